/*
 * Runs the app's launch sequence. onCreate does a one-time cleanup of the private data directory
 * and puts device and version details into static fields, preferences and NumberUtils. It also
 * buckets the screen by its diagonal and, on Android 6.0 and later, waits until two SMS
 * permissions are granted. It then clears four cached tables and starts VersionCheckTask with a
 * SOAP version check; the parsed reply is saved to preferences and may show an update dialog. A
 * second task fetches the splash banners, stores them, and hands off to the drawer screen or a
 * disabled screen based on the first stored activity flag.
 */
package com.galnofen.vikastravels.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.galnofen.vikastravels.R;
import com.galnofen.vikastravels.webservice.SoapRequestBuilder;
import com.galnofen.vikastravels.webservice.WebServiceClient;
import com.galnofen.vikastravels.model.Banner;
import com.galnofen.vikastravels.more.ActivityNavigator;
import com.galnofen.vikastravels.more.CrashHandler;
import com.galnofen.vikastravels.util.NumberUtils;
import com.galnofen.vikastravels.preferences.DatabaseHelper;
import com.galnofen.vikastravels.preferences.SessionManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The parse methods fill instance fields that handleResponse reads right afterwards on the UI
 * thread, so each parse call must come before the reads that depend on it.
 */
public class SplashScreen extends Activity {

    /**
     * Holds ANDROID_ID, or a random 16-character id on very old releases; it is static so later
     * code can read it after this activity finishes.
     */
    public static String deviceId;
    public static String versionName;
    /**
     * The installed version code kept as text, set from the same PackageInfo as versionName.
     */
    public static String versionCodeText;
    public String packageName;
    int versionCode;
    String appName, appVersionName;
    /**
     * Built in the constructor; parses XML replies and performs the SOAP calls for
     * VersionCheckTask.
     */
    WebServiceClient apiClient;
    SessionManager prefs;
    /**
     * Filled by parseStatusXml from the StatusMessage element of the version reply.
     */
    private String status, statusMessage;
    /**
     * The server's version code; when it is greater than versionCode, downloadType chooses how the
     * update prompt appears. It stays 0 if the reply lacks a numeric VersionCode.
     */
    private int latestVersionCode;
    /**
     * A value of 1 gives an update dialog with a Not now button, and 2 gives one with only Update
     * now; any other value moves straight on to the splash list.
     */
    private int downloadType;
    private String formattedDate;
    private String isSurcharge;
    private int applicationUploading;
    private String uploadingMessage;
    private int isDisplay;
    private String whatsNew;
    private Date currentDate;
    String randomId;
    private Dialog updateDialog;
    SoapRequestBuilder requestBuilder;
    List<Banner> splashList;
    private int userType;
    /**
     * Starts empty so the activity preferences are written only when the reply supplies an
     * Activity value longer than one character.
     */
    private String activityValue = "";
    /**
     * The stored activity preferences split on commas; an entry of "0" at index 0 sends the user
     * to DisabledActivity instead of the main screen.
     */
    String[] settings;
    /**
     * Always 18 slots long once set, so the fixed indexes 0 to 17 in handleResponse stay within
     * bounds.
     */
    private String[] activityNames;
    SimpleDateFormat dateFormat;
    DatabaseHelper dbHelper;
    String tag = "Splash Activity";
    /**
     * Set in onCreate to 1 to 4 by screen diagonal (at most 4, 5 or 6 inches, or larger) and sent
     * twice in the splash-list request; it is 0 only before that point.
     */
    private int screenSizeCategory = 0;
    /**
     * onRequestPermissionsResult checks for exactly two grant results, so adding or removing an
     * entry here means changing that check too.
     */
    private String[] requiredPermissions = {Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS

    };
    /**
     * Returns true below API 23, or when context or permissions is null, because there is nothing
     * to check at runtime then. Otherwise it returns false at the first permission not granted. An
     * empty permission list also gives true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Runs before onCreate, so the client, request builder and the yyyy-MM-dd formatter exist
     * before any callback uses them.
     */
    public SplashScreen() {
        apiClient = new WebServiceClient();
        requestBuilder = new SoapRequestBuilder();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    }

    /**
     * Works depth first: every child of a directory is removed before the directory itself. It
     * returns false at the first child that cannot be deleted, which leaves the remaining siblings
     * in place. A plain file goes straight to delete.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursive(new File(fileOrDirectory, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return fileOrDirectory.delete();
    }

    /**
     * Reads each element with the given tag and copies its child values into fields. Each child is
     * read in its own try block, so a missing child or a non-numeric value leaves that field as it
     * was while the others still update. If several elements match, the last one's values remain.
     */
    public void parseVersionXml(String response, String elementTag) {

        Document doc = apiClient.parseXml(response);
        NodeList nodeList = doc.getElementsByTagName(elementTag);
        if (nodeList.getLength() > 0) {
            // The bound includes getLength(); item at that index is null, and the null check below
            // skips it.
            for (int i = 0; i <= nodeList.getLength(); i++) {
                Element e = (Element) nodeList.item(i);
                if (e != null) {
                    try {
                        appName = e.getElementsByTagName("AppName").item(0).getTextContent();
                    } catch (Exception e1) {
                    }
                    try {
                        appVersionName = e.getElementsByTagName("VersionName").item(0).getTextContent();
                    } catch (Exception e1) {
                    }
                    try {
                        latestVersionCode = Integer.parseInt(e.getElementsByTagName("VersionCode").item(0).getTextContent());
                    } catch (Exception e1) {
                    }
                    try {
                        downloadType = Integer.parseInt(e.getElementsByTagName("AppDownloadType").item(0).getTextContent());
                    } catch (Exception e1) {
                    }
                    try {
                        activityValue = e.getElementsByTagName("Activity").item(0).getTextContent();
                        if (activityValue != null && activityValue.length() > 1) {
                            // For the value "1,0,1" this produces 18 slots with the three flags
                            // first. A one-character value such as "1" skips this step and leaves
                            // activityNames unchanged.
                            activityNames = Arrays.copyOf(activityValue.split(","), 18);
                        }
                    } catch (Exception e1) {
                    }
                    try {
                        whatsNew = e.getElementsByTagName("WhatsNew").item(0).getTextContent();
                    } catch (Exception e1) {
                    }
                    try {
                        isDisplay = Integer.parseInt(e.getElementsByTagName("IsDisplayDisplay").item(0).getTextContent());
                    } catch (Exception e1) {
                    }
                    try {
                        applicationUploading = Integer.parseInt(e.getElementsByTagName("IsApplicationUploading").item(0).getTextContent());
                    } catch (Exception e1) {
                    }
                    try {
                        uploadingMessage = e.getElementsByTagName("UploadingMessage").item(0).getTextContent();
                    } catch (Exception e1) {
                    }
                    try {
                        isSurcharge = e.getElementsByTagName("IsSurcharge").item(0).getTextContent();
                    } catch (Exception e1) {
                    }
                    try {
                        activityValue = e.getElementsByTagName("Activity").item(0).getTextContent();
                        if (activityValue != null && activityValue.length() > 1) {
                            activityNames = Arrays.copyOf(activityValue.split(","), 18);
                        }
                    } catch (Exception e1) {
                    }
                }
            }
        }
    }

    /**
     * Uses the same loop as parseVersionXml but fills only status and statusMessage. Children
     * missing from the matched element leave the earlier values in place.
     */
    public void parseStatusXml(String response, String elementTag) {

        Document doc = apiClient.parseXml(response);
        NodeList nodeList = doc.getElementsByTagName(elementTag);
        if (nodeList.getLength() > 0) {
            for (int i = 0; i <= nodeList.getLength(); i++) {
                Element e = (Element) nodeList.item(i);
                if (e != null) {
                    try {
                        status = e.getElementsByTagName("Status").item(0).getTextContent();
                    } catch (Exception e1) {
                    }
                    try {
                        statusMessage = e.getElementsByTagName("StatusMessage").item(0).getTextContent();
                    } catch (Exception e1) {
                    }
                }
            }
        }
    }

    /**
     * Builds one Banner per matched element and appends it to splashList, which onCreate creates
     * empty. Only banners that pass the id and type checks at the end are added.
     */
    public void parseSplashList(String response, String elementTag) {

        Document doc = apiClient.parseXml(response);
        NodeList nodeList = doc.getElementsByTagName(elementTag);
        if (nodeList.getLength() > 0) {
            for (int i = 0; i <= nodeList.getLength(); i++) {
                Element e = (Element) nodeList.item(i);
                Banner banner = new Banner();
                if (e != null) {
                    try {
                        banner.id = e.getElementsByTagName("id").item(0).getTextContent();
                    } catch (Exception e1) {
                    }
                    try {
                        banner.type = e.getElementsByTagName("Type").item(0).getTextContent();
                    } catch (Exception e1) {
                    }
                    try {
                        banner.detail = e.getElementsByTagName("Details").item(0).getTextContent();
                    } catch (Exception e1) {
                    }
                    try {
                        // StartDate is stored as raw text before parsing. If parsing fails, the
                        // raw text stays; if it succeeds, it becomes epoch milliseconds as a
                        // string. The Z pattern expects an RFC 822 zone offset such as +0530.
                        banner.startDate = e.getElementsByTagName("StartDate").item(0).getTextContent();
                        SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
                        Date dd = dft.parse(banner.startDate);
                        banner.startDate = String.valueOf(dd.getTime());
                    } catch (Exception e1) {
                    }
                    try {
                        banner.endDate = e.getElementsByTagName("EndDate").item(0).getTextContent();
                        SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
                        Date dd = dft.parse(banner.endDate);
                        banner.endDate = String.valueOf(dd.getTime());
                    } catch (Exception e1) {
                    }
                    try {
                        // A Duration of empty text or "0" becomes "5". If the Duration element is
                        // absent, item(0) is null and the exception skips this default, so the
                        // field keeps the Banner's own initial value.
                        banner.duration = e.getElementsByTagName("Duration").item(0).getTextContent();
                        if (banner.duration == null || banner.duration.equals("") || banner.duration.equals("0")) {
                            banner.duration = "5";
                        }
                    } catch (Exception e1) {
                    }

                    // A banner is kept only when its trimmed id is non-empty and its trimmed type
                    // is 1, 2 or 4; for example, type "3" is dropped.
                    if (banner.id.trim() != null) {
                        if (banner.id.trim().length() > 0) {
                            if (banner.type.trim() != null) {
                                if (banner.type.trim().equals("1") || banner.type.trim().equals("2") || banner.type.trim().equals("4")) {
                                    splashList.add(banner);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Closes the splash screen. Nothing here cancels a running VersionCheckTask, whose
     * onPostExecute can still start the next screen.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Order matters: the crash handler, cleanup and preferences come first, then device and
     * version data, the screen size and the permission gate. The network request starts only after
     * those values exist, because the request and the reply handling use them.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Installed before any other work so that failures later in startup, on any thread, reach
        // CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(SplashScreen.this, tag));

        prefs = new SessionManager(SplashScreen.this);

        boolean clearDataFlag = prefs.isClearDataFlag();
        if (!clearDataFlag) {
            // wipe the app's data directory once, keeping the native libraries
            File cacheDir = getCacheDir();
            // The parent of the cache directory is the app's private data directory; everything in
            // it except "lib" is deleted.
            File dataMainPackageDir = new File(cacheDir.getParent());
            boolean dataDirExists = dataMainPackageDir.exists();

            if (dataDirExists) {
                for (String s : dataMainPackageDir.list()) {
                    if (!s.equals("lib")) {
                        File f = new File(dataMainPackageDir, s);
                        SplashScreen.deleteRecursive(f);
                        Log.i("TAG", "File /data/data/APP_PACKAGE/" + s + " DELETED");
                    }
                }
            }

            // Set after the deletion, so the cleanup does not repeat on later launches while this
            // stored flag stays true.
            prefs.setClearDataFlag(true);
        }
        dbHelper = new DatabaseHelper(SplashScreen.this);
        // Reset on every launch.
        prefs.setCoded(false);

        // Below API 9 the id is 16 characters drawn at random from lowercase letters and digits.
        // It is regenerated on each launch because nothing here stores it.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD) {

            char[] chars = "abcdefghijklmnopqrstuvwxyz0123456789".toCharArray();
            StringBuilder sb = new StringBuilder();
            Random random = new Random();
            for (int i = 0; i < 16; i++) {
                char c = chars[random.nextInt(chars.length)];
                sb.append(c);
            }
            randomId = sb.toString();
            deviceId = randomId;
        } else {
            deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        splashList = new ArrayList<Banner>();
        userType = prefs.getUserType();
        assert pInfo != null;
        // The same version name and code go into static fields, preferences and NumberUtils, so
        // other screens can read them from whichever source they use.
        SplashScreen.versionName = pInfo.versionName;
        SplashScreen.versionCodeText = "" + pInfo.versionCode;
        prefs.setVersion(pInfo.versionCode, pInfo.versionName);
        packageName = getApplicationContext().getPackageName();
        versionCode = pInfo.versionCode;
        // Today's date in yyyy-MM-dd form, sent with the splash-list request.
        currentDate = new Date();
        try {
            formattedDate = dateFormat.format(currentDate);
        } catch (Exception e) {
        }
        try {
            NumberUtils.deviceId = deviceId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            NumberUtils.versionCode = pInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            NumberUtils.versionName = pInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            NumberUtils.deviceModel = android.os.Build.MODEL + " :: " + android.os.Build.VERSION.RELEASE;
        } catch (Exception e) {
            e.printStackTrace();
        }
// Now get the display metrics of the device
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // These are the display's pixel sizes; dividing by xdpi and ydpi turns them into inches.
        int height = metrics.heightPixels, width = metrics.widthPixels;
// calculate the size of the device in inches
        double diagonalInches = Math.sqrt(
                Math.pow((double) width / metrics.xdpi, 2) + Math.pow((double) height / metrics.ydpi, 2)
        );
// Worked example: 1080 by 1920 pixels at 441 dpi gives 2.449 and 4.354 inches. Their squares sum
// to about 24.95, the diagonal is about 4.995, and the category is 2.
if(diagonalInches<=4){
    screenSizeCategory = 1;
}else if(diagonalInches<=5){
    screenSizeCategory = 2;
}else if(diagonalInches<=6){
    screenSizeCategory = 3;
}else{
    screenSizeCategory = 4;
}
        // On API 23 and later, a missing SMS permission triggers a request with code 510, and
        // startup continues in onRequestPermissionsResult. On older releases the permissions are
        // granted at install, so startup goes on directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasPermissions(SplashScreen.this, requiredPermissions)) {
                ActivityCompat.requestPermissions(SplashScreen.this, requiredPermissions, 510);
            } else {
                // The four tables are cleared before the version check so that cities, banners,
                // contacts and seat layouts from a previous run are not reused. Failures here are
                // ignored and startup continues.
                try {
                    dbHelper.clearSourceCities();
                    dbHelper.clearBanners();
                    dbHelper.clearContactData();
                    dbHelper.clearSeatLayouts();
                } catch (Exception e) {
                }
                try {
                    // The first array element is both the SOAP operation name and, in the
                    // constructor, the task name that handleResponse branches on.
                    new VersionCheckTask("ApplicationVersionCheck").execute(new String[]{"ApplicationVersionCheck", requestBuilder.checkApplicationVersion(0)});
                } catch (Exception e) {
                }
            }
        } else {
            try {
                dbHelper.clearSourceCities();
                dbHelper.clearBanners();
                dbHelper.clearContactData();
                dbHelper.clearSeatLayouts();
            } catch (Exception e) {
            }
            try {
                new VersionCheckTask("ApplicationVersionCheck").execute(new String[]{"ApplicationVersionCheck", requestBuilder.checkApplicationVersion(0)});
            } catch (Exception e) {
            }
        }


    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 510 is handled. Startup continues only when both SMS permissions are
        // granted. Otherwise, including the empty result of an interrupted request, a toast
        // appears and the activity stays on the splash screen with no request sent.
        switch (requestCode) {
            case 510:
                if ((grantResults.length == 2) && (grantResults[0] == PackageManager.PERMISSION_GRANTED) && (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    try {
                        dbHelper.clearSourceCities();
                        dbHelper.clearBanners();
                        dbHelper.clearContactData();
                        dbHelper.clearSeatLayouts();
                    } catch (Exception e) {
                    }
                    try {
                        new VersionCheckTask("ApplicationVersionCheck").execute(new String[]{"ApplicationVersionCheck", requestBuilder.checkApplicationVersion(0)});
                    } catch (Exception e) {
                    }

                } else {
                    Toast.makeText(this, "permission Not Granted", Toast.LENGTH_SHORT).show();
                }
                return;
        }
    }


    /**
     * Performs one SOAP call off the UI thread and handles the reply on the UI thread. taskName
     * selects the branch, and the input array must hold the operation name first and the request
     * body second.
     */
    public class VersionCheckTask extends AsyncTask {


        String taskName;

        public VersionCheckTask(String taskName) {
            this.taskName = taskName;
        }

        @Override
        protected Object doInBackground(Object[] input) {
            return fetchData((String[]) input);
        }

        @Override
        protected void onPostExecute(Object output) {
            handleResponse((String) output);
        }

        /**
         * Returns whatever callService gives back; handleResponse treats an empty string as a
         * connection failure.
         */
        protected String fetchData(String... input) {
            String operationName = input[0];
            String soapRequest = input[1];
            return apiClient.callService(operationName, soapRequest);
        }

        /**
         * For an empty reply it opens InternetErrorActivity with caller set to SplashScreen and
         * leaves this activity open. For a version reply it parses, stores the results and then
         * prompts for an update or requests the splash list. For a splash-list reply it routes to
         * the next screen.
         */
        protected void handleResponse(final String response) {

            if (response.equals("")) {
                Intent intent = new Intent(SplashScreen.this, InternetErrorActivity.class);
                intent.putExtra("caller", "SplashScreen");
                startActivity(intent);
            } else {

                if (taskName.equals("ApplicationVersionCheck")) {
                    parseVersionXml(response, "ApplicationVersion");
                    parseStatusXml(response, "StatusMessage");
                    prefs.setDownloadInfo(latestVersionCode, latestVersionCode, downloadType);
                    // Stores the display, uploading and surcharge values from parseVersionXml,
                    // whichever of them the reply supplied.
                    prefs.setDisplayInfo(isDisplay, whatsNew, applicationUploading, uploadingMessage, isSurcharge);
                    if (activityValue != null && activityValue.length() > 1) {
                        // activityNames holds 18 slots. An entry missing from the Activity value
                        // is null here, which removes its stored flag so that it reads as its
                        // default; any entries beyond the 18th are ignored.
                        prefs.setActivityPrefs(activityNames[0], activityNames[1], activityNames[2], activityNames[3], activityNames[4], activityNames[5], activityNames[6], activityNames[7],
                                activityNames[8], activityNames[9], activityNames[10], activityNames[11], activityNames[12], activityNames[13], activityNames[14],
                                activityNames[15], activityNames[16], activityNames[17]);
                    }
                    // Example: with 12 installed and 14 on the server, type 1 shows the dialog
                    // with Not now, type 2 shows it without, and any other type goes straight to
                    // the splash list. If the installed version is equal or newer, the splash list
                    // is requested at once.
                    if (versionCode < latestVersionCode) {
                        if (versionCode < latestVersionCode && downloadType == 1) {
                            updateDialog = new Dialog(SplashScreen.this);
                            updateDialog.setTitle(getResources().getString(R.string.newupdateavilable));
                            updateDialog.setContentView(R.layout.exitdialog);
                            updateDialog.setCancelable(false);


                            TextView text = (TextView) updateDialog.findViewById(R.id.txtTitle);
                            text.setText(getResources().getString(R.string.newversionavailable));

                            Button dialogButtonPositive = (Button) updateDialog.findViewById(R.id.btnPositive);
                            dialogButtonPositive.setText(getResources().getString(R.string.updatenow));
                            Button dialogButtonNegative = (Button) updateDialog.findViewById(R.id.btnNegative);
                            dialogButtonNegative.setText(getResources().getString(R.string.notnow));
                            dialogButtonPositive.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    updateDialog.cancel();
                                    try {
                                        // The store app's link is tried first. If no activity can
                                        // handle it, ActivityNotFoundException triggers the web
                                        // link instead, and the splash screen finishes in both
                                        // cases.
                                        SplashScreen.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.galnofen.vikastravels")));
                                        finish();
                                    } catch (ActivityNotFoundException anfe) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.galnofen.vikastravels"));
                                        SplashScreen.this.startActivity(intent);
                                        finish();
                                    }
                                }
                            });
                            dialogButtonNegative.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    updateDialog.cancel();
                                    // Not now continues with the same splash-list request used
                                    // when no update is needed.
                                    new VersionCheckTask("ApplicationSplashScreenList").execute(new String[]{"ApplicationSplashScreenList", requestBuilder.getApplicationSplashScreenList(userType, formattedDate, screenSizeCategory, screenSizeCategory)});

                                }
                            });
                            updateDialog.show();
                        } else if (versionCode < latestVersionCode && downloadType == 2) {
                            updateDialog = new Dialog(SplashScreen.this);
                            updateDialog.setTitle(getResources().getString(R.string.newupdateavilable));
                            updateDialog.setContentView(R.layout.exitdialog);
                            updateDialog.setCancelable(false);
                            TextView text = (TextView) updateDialog.findViewById(R.id.txtTitle);
                            text.setText(getResources().getString(R.string.newversionavailable));


                            Button dialogButtonPositive = (Button) updateDialog.findViewById(R.id.btnPositive);
                            dialogButtonPositive.setText(getResources().getString(R.string.updatenow));
                            Button dialogButtonNegative = (Button) updateDialog.findViewById(R.id.btnNegative);
                            // With the negative button hidden and the dialog not cancelable, the
                            // only way forward is the update button.
                            dialogButtonNegative.setVisibility(View.GONE);

                            dialogButtonPositive.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    updateDialog.cancel();
                                    try {
                                        SplashScreen.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.galnofen.vikastravels")));
                                        finish();
                                    } catch (ActivityNotFoundException anfe) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.galnofen.vikastravels"));
                                        SplashScreen.this.startActivity(intent);
                                        finish();
                                    }

                                }
                            });
                            updateDialog.show();
                        } else {
                            new VersionCheckTask("ApplicationSplashScreenList").execute(new String[]{"ApplicationSplashScreenList", requestBuilder.getApplicationSplashScreenList(userType, formattedDate, screenSizeCategory, screenSizeCategory)});

                        }
                    } else {
                        new VersionCheckTask("ApplicationSplashScreenList").execute(new String[]{"ApplicationSplashScreenList", requestBuilder.getApplicationSplashScreenList(userType, formattedDate, screenSizeCategory, screenSizeCategory)});
                    }
                } else if (taskName.equals("ApplicationSplashScreenList")) {
                    // The splash banners are parsed first, and the stored activity preferences are
                    // read after them. Because these preferences were written earlier in the
                    // version step, the flags that reply supplied are already in place.
                    parseSplashList(response, "SplashScreenList");
                    Intent intent;
                    settings = prefs.getActivityPrefs().split(",");
                    if (splashList != null && splashList.size() > 0) {
                        if (settings[0].equals("0")) {
                            intent = new Intent(SplashScreen.this, DisabledActivity.class);
                            intent.putExtra("Activity", "SplashScreen");
                            startActivity(intent);
                            finish();
                        } else {

                            // Banners are saved only when at least one passed the filter, and the
                            // helper is closed right after.
                            dbHelper.saveBanners(splashList);
                            dbHelper.close();
                            intent = new Intent(SplashScreen.this, NavigationDrawerActivity.class);
                            // NEW_TASK together with CLEAR_TASK clears the back stack, so pressing
                            // back from the drawer screen does not return here. The forward
                            // animation is applied after finish.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                            ActivityNavigator.animateForward(SplashScreen.this);
                        }
                    } else {
                        settings = prefs.getActivityPrefs().split(",");
                        if (settings[0].equals("0")) {
                            // With no usable banners, routing follows the same flag but nothing is
                            // saved, and the disabled screen is started from the application
                            // context.
                            intent = new Intent(getApplicationContext(), DisabledActivity.class);
                            intent.putExtra("Activity", "SplashScreen");
                            startActivity(intent);
                            finish();
                        } else {
                            intent = new Intent(SplashScreen.this, NavigationDrawerActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                            ActivityNavigator.animateForward(SplashScreen.this);
                        }
                    }
                }
            }
        }
    }

}
