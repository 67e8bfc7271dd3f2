/*
 * Base for Robolectric tests that drive the app's screens as a user would. Before each test it
 * restores the default uncaught-exception handler, starts StubServer if this class does not hold
 * one yet, resets it, and points WebServiceClient at it through a system property. waitFor is the
 * core: it alternates running the main looper with polling a condition, and the helpers for
 * following started screens and reading dialogs are built on it. The input helpers first assert
 * that a view is shown and enabled, so a test fails where a user could not act.
 */
package com.galnofen.vikastravels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.galnofen.vikastravels.webservice.WebServiceClient;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.StubServer;

/**
 * Runs the app's screens under Robolectric against the stub web service, started once on a free
 * port of this machine and reset to its seed data before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Created by the first test and kept in this static field; reset() before every test returns
     * it to its seed data so tests cannot see each other's changes.
     */
    protected static StubServer stub;

    /** The 18 activity flags of the stub's seed data, all on. */
    static final String ALL_ON = "1:1,2:1,3:1,4:1,5:1,6:1,7:1,8:1,9:1,10:1,11:1,12:1,13:1,14:1,15:1,16:1,17:1,18:1";

    /** The default uncaught-exception handler before any screen installed its CrashHandler. */
    private static final Thread.UncaughtExceptionHandler DEFAULT_HANDLER = Thread.getDefaultUncaughtExceptionHandler();

    /** The custom dialog whose title dialogTitle() read last. */
    private static Dialog titled;

    @Before
    public void startStub() throws Exception {
        // A screen may install its CrashHandler as the default handler; restoring the saved one
        // keeps it from carrying over into the next test.
        Thread.setDefaultUncaughtExceptionHandler(DEFAULT_HANDLER);
        if (stub == null) {
            // Port 0 lets the system choose a free port; serviceUrl() then reports the address
            // actually bound.
            stub = new StubServer(0, new File("stubs/data.xml"));
            stub.start();
        }
        stub.reset();
        // Set on every test, after the reset, so the app always reads this server's address.
        System.setProperty(WebServiceClient.SERVICE_URL_SETTING, stub.serviceUrl());
        // the device's own identity and the SMS permissions, granted as a user tapping Allow would
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS);
    }

    /** Runs the main looper until the condition holds, while the app's requests run in the background. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is 15 seconds from the call; past it the test fails with "timed out".
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // The looper is idled before each check, so a condition made true by a posted callback
            // is seen in the same pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                // The pause lets the app's request threads make progress between looper passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt is turned into a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    public static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible; the
        // idle then runs what those steps posted.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Waits for the screen that the activity starts next, checks its class and starts it. */
    public static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent intent = waitForStarted(from);
        // Class names are compared before building, so a wrong next screen fails here; the same
        // intent is then used so its extras reach the new activity.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    public static Intent waitForStarted(Activity from) {
        // A one-element array lets the lambda keep the intent, which is needed because
        // getNextStartedActivity removes it from the queue on the pass that finds it.
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Waits for a dialog other than a progress dialog to show and returns it. */
    public static Dialog waitForDialog() {
        // Only the latest dialog is examined, and a ProgressDialog never counts, so a loading
        // indicator shown during a request is waited past.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks a button (DialogInterface.BUTTON_POSITIVE …) of the showing alert dialog. */
    public static void clickDialogButton(int which) {
        Dialog dialog = waitForDialog();
        // Supports both the framework AlertDialog and the support-library v7 one; any other dialog
        // type fails with ClassCastException.
        Button button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(which);
        press(button);
    }

    /** The message of the latest alert dialog. */
    public static String dialogMessage() {
        // Alert dialogs carry their message in android.R.id.message; a custom dialog without that
        // view fails the assertNotNull.
        TextView message = (TextView) waitForDialog().findViewById(android.R.id.message);
        assertNotNull(message);
        return message.getText().toString();
    }

    /** The title (txtTitle) of a custom dialog once one shows other than the one this last read. */
    public static String dialogTitle() {
        // Comparing with titled makes two calls in a row wait for a second dialog instead of
        // reading the same one twice; being static, titled also carries over between tests.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != titled
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.txtTitle) != null);
        // Remembered so the next call can tell this dialog apart.
        titled = ShadowDialog.getLatestDialog();
        return ((TextView) titled.findViewById(R.id.txtTitle)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens a screen from the home screen's drawer menu, once its menu button has opened the drawer. */
    public static void openFromDrawer(Activity home, int item) {
        click(home, R.id.img_menu);
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        // the drawer slides in frame by frame, each frame's drawing moving it on
        for (int frame = 0; frame < 60 && !drawer.isDrawerOpen(GravityCompat.START); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // computeScroll advances the drawer's settle animation by the time that has passed.
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    public static void setText(Activity activity, int id, String text) {
        type((TextView) activity.findViewById(id), text);
    }

    /** Types into a field as a user can: only once it is shown and enabled. */
    public static void type(TextView field, String text) {
        assertReachable(field);
        // Sets the text directly, without key events.
        field.setText(text);
    }

    /** Picks an entry of a drop-down list as a user can: only once it is shown and enabled. */
    public static void select(Spinner list, int position) {
        assertReachable(list);
        list.setSelection(position);
    }

    public static void click(Activity activity, int id) {
        press(activity.findViewById(id));
    }

    /** Taps a view as a user can: only once it is shown and enabled. */
    public static void press(View view) {
        assertReachable(view);
        // performClick runs the click listener synchronously; the idle then runs whatever it
        // posted to the main thread.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void assertReachable(View view) {
        // The view itself is in each message, so a failure names the view that could not be
        // reached.
        assertTrue("not shown: " + view, view.isShown());
        assertTrue("not enabled: " + view, view.isEnabled());
    }
}
