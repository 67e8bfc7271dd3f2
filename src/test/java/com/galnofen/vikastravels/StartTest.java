/*
 * Robolectric tests of app start against the stub's version settings. The splash stores the
 * eighteen activity flags in SessionManager and caches current banners in DatabaseHelper. It then
 * opens home, DisabledActivity, an update dialog or the internet error screen. Flag settings are
 * built from ALL_ON by string edits, and getActivityPrefs reads the stored flags back as a comma
 * list, one value per flag in order. The last test raises an exception through the default handler
 * to check the crash report.
 */
package com.galnofen.vikastravels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.galnofen.vikastravels.activity.DisabledActivity;
import com.galnofen.vikastravels.activity.ExceptionHandlerActivity;
import com.galnofen.vikastravels.activity.InternetErrorActivity;
import com.galnofen.vikastravels.activity.LoginActivity;
import com.galnofen.vikastravels.activity.NavigationDrawerActivity;
import com.galnofen.vikastravels.activity.SplashScreen;
import com.galnofen.vikastravels.preferences.DatabaseHelper;
import com.galnofen.vikastravels.preferences.SessionManager;
import com.galnofen.vikastravels.webservice.WebServiceClient;

import java.util.Map;

import org.junit.Test;

import stub.StubServer;

public class StartTest extends AppTestBase {

    @Test
    public void splashSavesTheSettingsCachesBannersAndOpensHome() {
        SplashScreen splash = start(SplashScreen.class);
        NavigationDrawerActivity home = follow(splash, NavigationDrawerActivity.class);
        assertTrue(splash.isFinishing());
        // Eighteen ones: every flag in the default settings is on.
        assertEquals("1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1", new SessionManager(home).getActivityPrefs());
        // the banner whose dates hold today is cached; the expired one is not served
        DatabaseHelper db = new DatabaseHelper(home);
        // The cache is read per banner type; type 4 holds nothing here.
        assertEquals("Book your seat in a minute", db.getType1Banners().get(0).detail);
        assertEquals(0, db.getType4Banners().size());
    }

    @Test
    public void aBannerIdThatIsNoNumberLeavesTheCacheWritableForTheHomeScreen() {
        // The id is B1 and Type and Duration arrive as strings. The splash must still cache the
        // banner and open home, whose source city list then holds its three entries.
        stub.operation("ApplicationSplashScreenList", request -> StubServer.dataSet(StubServer.row("SplashScreenList",
                "id", "B1", "Type", "1", "Details", "Welcome", "StartDate", "2020-01-01T00:00:00+0530",
                "EndDate", "2035-12-31T23:59:59+0530", "Duration", "5"), StubServer.status(1, "OK")));
        NavigationDrawerActivity home = BusSearchTest.withCities(follow(start(SplashScreen.class), NavigationDrawerActivity.class));
        assertEquals(3, ((AutoCompleteTextView) home.findViewById(R.id.actv_SourceCity)).getAdapter().getCount());
    }

    @Test
    public void flagOneOffOpensDisabledActivityAndEachFlagIsStored() {
        // Swapping the first three characters for 1:0 turns flag 1 off, and the replace turns flag
        // 17 off. Flag 1 off sends the splash to DisabledActivity, and the list stores 0 at
        // positions 1 and 17.
        stub.setSetting("version", "activity", "1:0" + ALL_ON.substring(3).replace("17:1", "17:0"));
        SplashScreen splash = start(SplashScreen.class);
        follow(splash, DisabledActivity.class);
        assertEquals("0,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,0,1", new SessionManager(splash).getActivityPrefs());
    }

    @Test
    public void fewerThanEighteenFlagsStoreThoseGivenAndLeaveTheRestAtTheirDefault() {
        // Cuts ALL_ON before its seventeenth entry and turns flag 16 off. Positions 17 and 18 keep
        // their default 1, while position 16 stores 0.
        stub.setSetting("version", "activity", ALL_ON.substring(0, ALL_ON.indexOf(",17:1")).replace("16:1", "16:0"));
        SplashScreen splash = start(SplashScreen.class);
        SessionManager session = new SessionManager(follow(splash, NavigationDrawerActivity.class));
        assertEquals("1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,0,1,1", session.getActivityPrefs());
        // the sign-in screen checks the version too
        stub.setSetting("version", "activity", ALL_ON.substring(0, ALL_ON.indexOf(",16:1")));
        start(LoginActivity.class);
        waitFor(() -> session.getActivityPrefs().equals("1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1"));
    }

    @Test
    public void newerVersionOffersAnOptionalOrForcedUpdate() {
        // With code 2, downloadType 1 gives an update dialog with a visible negative button, and
        // pressing it continues to home; downloadType 2 hides that button.
        stub.setSetting("version", "code", "2");
        stub.setSetting("version", "downloadType", "1");
        SplashScreen splash = start(SplashScreen.class);
        Dialog optional = waitForDialog();
        assertEquals(View.VISIBLE, optional.findViewById(R.id.btnNegative).getVisibility());
        press(optional.findViewById(R.id.btnNegative));
        follow(splash, NavigationDrawerActivity.class);

        stub.setSetting("version", "downloadType", "2");
        start(SplashScreen.class);
        Dialog forced = waitForDialog();
        assertEquals(View.GONE, forced.findViewById(R.id.btnNegative).getVisibility());
    }

    @Test
    public void serverDownOpensInternetErrorAndRetryReturnsToTheSplash() {
        // Points the service URL at the stub's /gone path, so the splash's call fails. The error
        // screen then carries caller SplashScreen, and Retry starts the splash again.
        System.setProperty(WebServiceClient.SERVICE_URL_SETTING, stub.baseUrl() + "/gone");
        SplashScreen splash = start(SplashScreen.class);
        Intent error = waitForStarted(splash);
        assertEquals("SplashScreen", error.getStringExtra("caller"));
        InternetErrorActivity errorScreen = start(InternetErrorActivity.class, error);
        click(errorScreen, R.id.btn_Retry);
        assertEquals(SplashScreen.class.getName(), shadowOf(errorScreen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void crashIsReportedToTheServer() {
        SplashScreen splash = start(SplashScreen.class);
        NavigationDrawerActivity home = follow(splash, NavigationDrawerActivity.class);
        // the open screen installed its crash handler as the default one
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        // The handler opens ExceptionHandlerActivity from home and sends insertException naming
        // the activity and carrying the stack trace.
        follow(home, ExceptionHandlerActivity.class);
        waitFor(() -> stub.lastRequest("insertException") != null);
        Map<String, String> report = stub.lastRequest("insertException");
        assertEquals("NavigationDrawerActivity", report.get("ActivityName"));
        assertTrue(report.get("StackTrace").contains("IllegalStateException: boom"));
    }
}
