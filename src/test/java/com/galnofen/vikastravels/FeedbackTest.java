/*
 * Robolectric test of the feedback form. The form is prefilled from the registration stored in
 * SessionManager. Each failing check refuses the submit with its own dialog, and Send_Feedback
 * goes to the stub only once all checks pass. The server's thank-you dialog then appears, and its
 * OK button closes the form. The refused helper drives one rejected submit and clears its dialog
 * so the next attempt starts clean.
 */
package com.galnofen.vikastravels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.galnofen.vikastravels.activity.FeedbackActivity;
import com.galnofen.vikastravels.activity.NavigationDrawerActivity;
import com.galnofen.vikastravels.preferences.SessionManager;

import java.util.Map;

import org.junit.Test;

public class FeedbackTest extends AppTestBase {

    /**
     * Clicks submit and checks the dialog shows the given string resource. It then dismisses the
     * dialog and idles the looper, so nothing from this attempt carries into the next one.
     */
    private static void refused(FeedbackActivity form, int message) {
        click(form, R.id.btn_submit_Feedback);
        assertEquals(form.getString(message), dialogMessage());
        waitForDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void feedbackIsCheckedInOrderSentAndAnsweredThenOkGoesHome() {
        NavigationDrawerActivity home = start(NavigationDrawerActivity.class);
        // Registration is written before the drawer opens the form, so the form reads these values
        // when it is created.
        new SessionManager(home).setRegistration(true, "Ravi Kumar", "9876543210", "ravi@example.com");
        openFromDrawer(home, R.id.nav_feedback);
        FeedbackActivity form = follow(home, FeedbackActivity.class);
        assertEquals("Ravi Kumar", ((TextView) form.findViewById(R.id.fb_et_name)).getText().toString());
        assertEquals("9876543210", ((TextView) form.findViewById(R.id.fb_et_phone)).getText().toString());
        assertEquals("ravi@example.com", ((TextView) form.findViewById(R.id.fb_et_email)).getText().toString());

        // Only the first failing check is shown: empty fields, then the mobile, the email, the comment.
        setText(form, R.id.fb_et_name, "");
        // All three fields start wrong at once; each later step fixes one field, so the expected
        // message changes only as the earlier check starts to pass.
        setText(form, R.id.fb_et_phone, "98765");
        setText(form, R.id.fb_et_email, "ravi@example");
        refused(form, R.string.FillDetails);
        setText(form, R.id.fb_et_name, "Ravi Kumar");
        refused(form, R.string.validMobileNo);
        setText(form, R.id.fb_et_phone, "9876543210");
        refused(form, R.string.ValidMail);
        setText(form, R.id.fb_et_email, "ravi@example.com");
        refused(form, R.string.addCmt);
        // None of the four refused attempts reached the server.
        assertNull(stub.lastRequest("Send_Feedback"));

        // Picks position 1 of the type spinner and position 2 of the subject spinner, then idles
        // so their selection callbacks run before the comment is typed.
        select((Spinner) form.findViewById(R.id.sp_feedbackType), 1);
        select((Spinner) form.findViewById(R.id.sp_subject), 2);
        shadowOf(Looper.getMainLooper()).idle();
        setText(form, R.id.fb_et_comment, "The bus left late.");
        click(form, R.id.btn_submit_Feedback);
        Dialog answer = waitForDialog();
        // The title echoes the stored name, the chosen type and subject, and feedback number 1
        // from the stub.
        assertEquals("Thank you, Ravi Kumar. Your complaint about Schedule is registered as feedback no. 1.",
                ((TextView) answer.findViewById(R.id.txtTitle)).getText().toString());
        Map<String, String> sent = stub.lastRequest("Send_Feedback");
        assertEquals("9876543210", sent.get("MobileNo"));
        // The Feedback field ends with the version shown on the form, then the comment, each on
        // its own line.
        assertTrue(sent.get("Feedback").endsWith("\nApplication Version: "
                + ((TextView) form.findViewById(R.id.tv_currentVersion)).getText() + "\nComment: The bus left late."));

        // OK in the answer dialog finishes the form.
        press(answer.findViewById(R.id.btnPositive));
        assertTrue(form.isFinishing());
    }
}
