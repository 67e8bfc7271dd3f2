/*
 * Shows a live tracking page for one bus booking. initView reads the booking details from the
 * launching Intent, sets up the toolbar and the WebView, shows a progress dialog and starts
 * BusLocationTask with a request built from the session's user id, the order number and the PNR.
 * The task calls the service in the background. onPostExecute then either opens the internet error
 * screen and closes this one, or it parses URL, STATUS and Message into shared fields and either
 * loads the URL or shows a message whose OK button closes the screen.
 */
package com.galnofen.vikastravels.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnofen.vikastravels.R;
import com.galnofen.vikastravels.more.ActivityNavigator;
import com.galnofen.vikastravels.preferences.SessionManager;
import com.galnofen.vikastravels.webservice.SoapRequestBuilder;
import com.galnofen.vikastravels.webservice.WebServiceClient;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TrackMyBusActivity extends AppCompatActivity {
    /**
     * Created and shown in initView; both result paths of the task dismiss it.
     */
    private ProgressDialog progressDialog;
    String customerName;
    String busStatus;
    String pickupName;
    String journeyDate;
    String journeyTime;
    String subRoute;
    String seatList;
    int userId;
    int orderNo;
    int pnrNo;
    SessionManager session;
    WebView trackWebView;
    WebServiceClient serviceClient = new WebServiceClient();
    /**
     * These three start empty, so after parsing an empty value means the reply had no such field.
     */
    String trackUrl = "";
    String trackStatus = "";
    String trackMessage = "";
    SoapRequestBuilder requestBuilder = new SoapRequestBuilder();

    /**
     * Runs one service call; the action string both names the method to call and picks the result
     * handling in onPostExecute.
     */
    public class BusLocationTask extends AsyncTask {

        String action = "";

        public BusLocationTask(String action) {
            this.action = action;
        }

        @Override
        protected Object doInBackground(Object[] params) {

            // execute receives a String[] as its varargs array, so params is that array and this
            // cast works.
            String[] methodParams = (String[]) params;
            action = methodParams[0];
            return serviceClient.callService(methodParams[0], methodParams[1]);
        }

        @Override
        protected void onPostExecute(Object result) {
            String returnValue = (String) result;
            // An empty reply is treated as a network failure.
            if (returnValue.equals("")) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {

                    }
                }
                Intent intent = new Intent(TrackMyBusActivity.this, InternetErrorActivity.class);
                intent.putExtra("caller", "TrackMyBusActivity");
                startActivity(intent);
                // This screen is finished as well, so leaving the error screen does not return
                // here.
                finish();
            } else {
                if (action.equals("GetBusLocation")) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {

                        }
                    }
                    parseBusLocation(returnValue, "BusLocation");
                    // If all three fields are empty, "No data found" is shown; if there is no URL
                    // but something else was found, trackMessage is shown. For example, a reply
                    // with a Message and no URL shows that message, and the OK button then leaves
                    // the screen.
                    if (trackUrl.equals("") && trackMessage.equals("") && trackStatus.equals("")) {
                        showMessageDialog("No data found");

                    } else if (trackUrl.equals("")) {
                        showMessageDialog(trackMessage);
                    }
                    // This is a separate check: when a URL is present, no dialog is shown and the
                    // page loads in the WebView.
                    if (!trackUrl.equals("")) {
                        trackWebView.loadUrl(trackUrl);
                    }

                }
            }
        }
    }

    /**
     * The dialog is non-cancelable, and its only button closes the screen through onBackPressed,
     * so every message shown here ends the tracking screen.
     */
    public void showMessageDialog(String msg) {

        AlertDialog.Builder builder = new AlertDialog.Builder(TrackMyBusActivity.this);
        builder.setMessage(msg).setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        TrackMyBusActivity.this.onBackPressed();

                    }
                });

        final AlertDialog alert = builder.create();
        // The window animation has to be set before show for it to take effect on this dialog.
        alert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        alert.show();
    }

    /**
     * Each field is read in its own try, so a missing URL, STATUS or Message leaves only that
     * field as it was.
     */
    public void parseBusLocation(String xmlData, String tag) {
        Document d = serviceClient.parseXml(xmlData);
        NodeList nl = d.getElementsByTagName(tag);
        Element e;
        if (nl.getLength() > 0) {

            // Inclusive bound; item returns null at index length, and the null check skips it.
            // With several BusLocation elements, the last one's values are kept.
            for (int i = 0; i <= nl.getLength(); i++) {
                e = (Element) nl.item(i);
                if (e != null) {
                    try {
                        trackUrl = e.getElementsByTagName("URL").item(0).getTextContent();
                    } catch (Exception err) {
                    }
                    try {
                        trackStatus = e.getElementsByTagName("STATUS").item(0).getTextContent();
                    } catch (Exception err) {
                    }
                    try {
                        trackMessage = e.getElementsByTagName("Message").item(0).getTextContent();

                    } catch (Exception err) {

                    }
                }
            }
        }
    }

    public void initView() {

        Intent intent = getIntent();
        customerName = intent.getStringExtra("custName");
        // Both numbers default to 0 when the extra is missing, and that 0 is then sent in the
        // request.
        orderNo = intent.getIntExtra("orderNo", 0);
        journeyDate = intent.getStringExtra("journeyDate");
        journeyTime = intent.getStringExtra("journeyTime");
        subRoute = intent.getStringExtra("subRoute");
        seatList = intent.getStringExtra("seatList");
        // The extra key is read as "stauts", so the sender must use the same spelling.
        busStatus = intent.getStringExtra("stauts");
        pickupName = intent.getStringExtra("pickupName");
        pnrNo = intent.getIntExtra("pnrNo", 0);

        ImageView imgBack = (ImageView) findViewById(R.id.img_action_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("InlinedApi")
            @Override
            public void onClick(View v) {
                finish();
                try {
                    ActivityNavigator.animateBack(TrackMyBusActivity.this);
                } catch (Exception e) {

                }
            }
        });
        TextView txtPageTitle = (TextView) findViewById(R.id.txt_toolbar_title);
        txtPageTitle.setText(getString(R.string.track_my_bus));

        session = new SessionManager(TrackMyBusActivity.this);
        userId = session.getUserId();

        // A view holds one click listener, so this replaces the one set above.
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                try {
                    ActivityNavigator.animateBack(TrackMyBusActivity.this);
                } catch (Exception e) {

                }
            }
        });
        trackWebView = (WebView) findViewById(R.id.wvTrackMyBus);
        // JavaScript is turned on for the tracking page that loads later in onPostExecute.
        trackWebView.getSettings().setJavaScriptEnabled(true);
        //********************progress dialog*********************
        try {

            progressDialog = new ProgressDialog(TrackMyBusActivity.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCancelable(false);
        } catch (Exception e) {

        }

        // Shown right before the task starts; onPostExecute dismisses it on the empty-reply path
        // and on the GetBusLocation path.
        progressDialog.show();
        // Element 0 is the service method name and element 1 the request body, the order
        // doInBackground reads them in.
        new BusLocationTask("GetBusLocation").execute(new String[]{"GetBusLocation",requestBuilder.getBusLocation(userId, orderNo, pnrNo)});

    }

    @Override
    public void onBackPressed() {
        // Also reached from the OK button of the message dialog, so that button finishes the
        // screen with the back transition.
        finish();
        try {
            ActivityNavigator.animateBack(TrackMyBusActivity.this);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_my_bus);
        initView();
    }
}
