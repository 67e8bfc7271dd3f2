/*
 * Launches SplashScreen under Robolectric with the same device id and SMS permissions that
 * AppTestBase sets. It then keeps running the main looper, opening each in-app activity that an
 * earlier screen starts and printing each new dialog that shows. The run ends once eight seconds
 * pass with no new screen or dialog. Every printed view has its visible texts written to standard
 * output and, once it is laid out, a PNG saved under target/screens with a rising number prefix.
 */
package com.galnofen.vikastravels;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galnofen.vikastravels.activity.SplashScreen;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as the device would: launches SplashScreen against the web service at the
 * setting vikastravels.service.url, then starts each screen that the app opens, printing it with
 * its visible text and saving a picture of it under target/screens/. It presses nothing for the
 * app. Run by the README's start command; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppLauncher {

    /**
     * Counts the pictures saved so far; pre-incremented per file so names start at 1 and sort in
     * the order screens appeared.
     */
    private int shown;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS);
        // Holds the latest opened activity; it is only used to name the screen a dialog appeared
        // on.
        Activity screen = open(new Intent(app, SplashScreen.class));
        Dialog lastDialog = null;
        long quietSince = System.currentTimeMillis();
        // quietSince is reset by every new screen or dialog, so a chain of screens keeps the loop
        // alive and it ends only after 8000 ms with nothing new.
        while (System.currentTimeMillis() - quietSince < 8000) {
            // Runs the work posted to the main thread, including results that background requests
            // post back, before looking for started activities or dialogs.
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity removes the intent from the shadow's queue, so each started
            // activity is opened once, at most one per pass.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                screen = open(next);
                quietSince = System.currentTimeMillis();
            } else if (next != null) {
                System.out.println("== opens outside the app: " + next);
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The identity check against lastDialog prints each dialog once even though
            // getLatestDialog keeps returning it on later passes.
            if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
                lastDialog = dialog;
                print("dialog on " + screen.getClass().getSimpleName(), dialog.getWindow().getDecorView());
                quietSince = System.currentTimeMillis();
            }
            // Gives the app's background threads time to run between passes.
            Thread.sleep(50);
        }
    }

    private Activity open(Intent intent) throws Exception {
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        print(type.getSimpleName(), activity.getWindow().getDecorView());
        return activity;
    }

    private void print(String title, View root) throws Exception {
        StringBuilder text = new StringBuilder();
        collectText(root, text);
        System.out.println("== " + title + "\n" + text);
        // A view that was never laid out has zero size, and Bitmap.createBitmap rejects zero width
        // or height, so such a view gets only its text printed.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            // Spaces become underscores, so the third picture titled "dialog on SplashScreen" is
            // saved as target/screens/3-dialog_on_SplashScreen.png, relative to the working
            // directory.
            File file = new File("target/screens/" + (++shown) + "-" + title.replace(' ', '_') + ".png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   picture: " + file);
        }
    }

    private static void collectText(View view, StringBuilder text) {
        // isShown is false when this view or any ancestor is hidden, so a whole hidden subtree is
        // skipped here.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView field = (TextView) view;
            // An empty EditText contributes its hint instead, as a user would see it; empty texts
            // and null hints add nothing.
            CharSequence shown = field.getText().length() == 0 && view instanceof EditText ? field.getHint() : field.getText();
            if (shown != null && shown.length() > 0) {
                text.append("   ").append(shown).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            // Children are visited depth-first in index order, so lines come out in view-tree
            // order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
