/*
 * Robolectric tests that drive the account screens (login, registration, OTP verification, forgot
 * password and terms) against a stub service. Each test starts an activity, fills fields by view
 * id, clicks, and then follows the activity that was launched. It then checks the message of the
 * dialog on screen, what SessionManager stored and which requests the stub recorded. Some tests
 * replace a stub operation so it returns an empty answer or blocks on a latch, which lets them
 * control what the app receives and when. smsReceived and septets build a raw SMS broadcast, so
 * the verification screen's reading of the code from an incoming message can be tested.
 */
package com.galnofen.vikastravels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.StubServer.row;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.galnofen.vikastravels.activity.Activity_ForgotPassword;
import com.galnofen.vikastravels.activity.LoginActivity;
import com.galnofen.vikastravels.activity.NavigationDrawerActivity;
import com.galnofen.vikastravels.activity.RegistrationActivity;
import com.galnofen.vikastravels.activity.TermsConditionActivity;
import com.galnofen.vikastravels.activity.VerificationActivity;
import com.galnofen.vikastravels.preferences.SessionManager;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.AccountOperations;

public class AccountTest extends AppTestBase {

    /**
     * Reaches the login screen the way a user does: the home screen, then the drawer item, then
     * the activity the drawer launched.
     */
    private LoginActivity openLogin() {
        NavigationDrawerActivity home = start(NavigationDrawerActivity.class);
        openFromDrawer(home, R.id.nav_login);
        return follow(home, LoginActivity.class);
    }

    private void logIn(LoginActivity login, String email, String password) {
        setText(login, R.id.txtEmail_login, email);
        setText(login, R.id.rg_login_password, password);
        click(login, R.id.btnlogin);
    }

    @Test
    public void loginSavesTheSessionAndItsWalletThenOpensHome() {
        LoginActivity login = openLogin();
        logIn(login, "asha@example.com", "asha123");
        follow(login, NavigationDrawerActivity.class);
        // The stub's account for this email is expected to give user 102, the name and the wallet
        // id checked below.
        SessionManager session = new SessionManager(login);
        assertTrue(session.isLogin());
        assertEquals(102, session.getUserId());
        assertEquals("Asha Rao", session.getRegName());
        assertEquals("W000102", session.getPassWalletId());
    }

    @Test
    public void loginRefusesABadEmailAndShowsTheServersAnswerToAWrongPassword() {
        LoginActivity login = openLogin();
        // An address without "@" is refused on the device, and the next assertion shows that no
        // MyBookingLogin request reached the stub.
        logIn(login, "ravi.example.com", "secret1");
        assertEquals(login.getString(R.string.ValidMail), dialogMessage());
        assertNull(stub.lastRequest("MyBookingLogin"));

        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        logIn(login, "ravi@example.com", "wrong1");
        // The wrong password does reach the stub, its message is shown unchanged, and the session
        // stays logged out.
        assertEquals("Invalid email or password", dialogMessage());
        assertTrue(!new SessionManager(login).isLogin());
    }

    @Test
    public void aFailedVersionCheckAtSignInKeepsTheSettingsAndIsTriedAgainWhenTheUserTapsOk() {
        // An empty answer is what callService also returns on any failure, so this stands in for a
        // failed version check.
        stub.operation("ApplicationVersionCheck", request -> "");
        // Settings are stored before the login screen opens, so the assertion on getIsSurcharge
        // can show that the failed check left them unchanged.
        new SessionManager(start(NavigationDrawerActivity.class)).setDisplayInfo(0, "", 0, "", "1");
        LoginActivity login = openLogin();
        assertEquals(login.getString(R.string.networkConnection), dialogMessage());
        // the settings stored from the last check stay
        assertEquals("1", new SessionManager(login).getIsSurcharge());
        // After one second there is still exactly one version check, which shows the app does not
        // retry on its own; the second request comes only after OK is pressed.
        long later = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > later);
        assertEquals(1, stub.received.stream().filter(r -> "ApplicationVersionCheck".equals(r.get("operation"))).count());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> stub.received.stream().filter(r -> "ApplicationVersionCheck".equals(r.get("operation"))).count() == 2);
    }

    /** Registers a new user on the form and returns the verification screen that follows. */
    private VerificationActivity register(String phone) {
        RegistrationActivity form = start(RegistrationActivity.class);
        setText(form, R.id.txtName, "Meena Iyer");
        setText(form, R.id.txtPhone, phone);
        setText(form, R.id.txtEmail, "meena@example.com");
        click(form, R.id.rb_female);
        setText(form, R.id.rg_et_password, "meena99");
        setText(form, R.id.rg_et_confirmpassword, "meena99");
        click(form, R.id.btn_Registration);
        // The form must have launched the verification screen, which is returned for the caller's
        // assertions.
        return follow(form, VerificationActivity.class);
    }

    @Test
    public void registrationSendsTheFormAndOpensVerificationWithTheDetails() {
        VerificationActivity verification = register("9000000001");
        Intent details = verification.getIntent();
        assertEquals("Meena Iyer", details.getStringExtra("REG_NAME"));
        assertEquals("Female", details.getStringExtra("REG_GENDER"));
        // The chosen radio button reaches the request as the text "Female" in the Gender field.
        assertEquals("Female", stub.lastRequest("ApplicationRegistration").get("Gender"));
        // The stub keeps an OTP for each phone number whose registration it received.
        assertTrue(AccountOperations.otpFor("9000000001") != null);
    }

    @Test
    public void registrationChecksTheFormInOrder() {
        RegistrationActivity form = start(RegistrationActivity.class);
        setText(form, R.id.txtName, "Meena Iyer");
        // Nine digits, so the phone check fails first, before gender is looked at.
        setText(form, R.id.txtPhone, "900000001");
        setText(form, R.id.txtEmail, "meena@example.com");
        click(form, R.id.btn_Registration);
        assertEquals(form.getString(R.string.Tendegitphoneno), dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        setText(form, R.id.txtPhone, "9000000001");
        click(form, R.id.btn_Registration);
        // The phone is now valid and no gender is chosen, so the gender check comes next.
        assertEquals("Select Gender", dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        click(form, R.id.rb_male);
        setText(form, R.id.rg_et_password, "meena99");
        setText(form, R.id.rg_et_confirmpassword, "meena98");
        click(form, R.id.btn_Registration);
        assertEquals(form.getString(R.string.validConfirmPwd), dialogMessage());
        // None of the three refusals sent a registration request.
        assertNull(stub.lastRequest("ApplicationRegistration"));
    }

    @Test
    public void aRefusalThatArrivesAfterTheUserLeftTheFormShowsNoAlert() {
        CountDownLatch leftTheForm = new CountDownLatch(1);
        // The handler blocks until the latch opens, so the refusal can only arrive after the user
        // has cancelled the progress dialog and left the form.
        stub.operation("ApplicationRegistration", request -> {
            leftTheForm.await();
            return row("ApplicationRegistration", "Status", 0, "StatusMessage", "This email is already registered");
        });
        RegistrationActivity form = start(RegistrationActivity.class);
        setText(form, R.id.txtName, "Ravi Kumar");
        setText(form, R.id.txtPhone, "9876543210");
        setText(form, R.id.txtEmail, "ravi@example.com");
        click(form, R.id.rb_male);
        setText(form, R.id.rg_et_password, "secret1");
        setText(form, R.id.rg_et_confirmpassword, "secret1");
        click(form, R.id.btn_Registration);
        // Back is pressed on the progress dialog first, then on the form itself.
        ShadowDialog.getLatestDialog().onBackPressed();
        form.onBackPressed();
        leftTheForm.countDown();
        long answered = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > answered);
        // The latest dialog is still the progress dialog, meaning no alert was created for the
        // late refusal.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    @Test
    public void theOtpFromTheSmsVerifiesTheUserWhoIsThenLoggedIn() {
        VerificationActivity verification = register("9000000002");
        String otp = AccountOperations.otpFor("9000000002");
        // The code arrives as a system SMS broadcast, and idling the main looper delivers it and
        // runs whatever the screen does with it on that thread.
        RuntimeEnvironment.getApplication().sendBroadcast(smsReceived("919800000000", "Your verification code is " + otp));
        shadowOf(Looper.getMainLooper()).idle();
        // The code from the message must have been filled into the code field.
        assertEquals(otp, ((EditText) verification.findViewById(R.id.et_VarificationCode)).getText().toString());

        click(verification, R.id.btn_Submit);
        assertEquals("Mobile verified", dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Pressing OK on "Mobile verified" must lead to the home screen with the user logged in.
        follow(verification, NavigationDrawerActivity.class);
        SessionManager session = new SessionManager(verification);
        assertTrue(session.isLogin());
        assertEquals("meena@example.com", session.getRegEmail());
        // a salted hash of the password is kept, never the password itself
        assertTrue(session.getUserPassword().length() > 0);
        // No stored preference may equal the password that was typed.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(verification).getAll().containsValue("meena99"));
    }

    @Test
    public void aWrongOtpIsRefusedAndResendNeedsTheCaptcha() {
        VerificationActivity verification = register("9000000003");
        // "Enter OTP manually" is enabled once the one-minute timer has run out
        shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS);
        click(verification, R.id.tv_click);
        setText(verification, R.id.et_captcha, "wrong");
        // The captcha is checked on the device before anything is sent.
        click(verification, R.id.btn_Resend);
        assertEquals(verification.getString(R.string.ValidCaptchacode), dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        // The expected captcha is read from the text shown on screen.
        String captcha = ((android.widget.TextView) verification.findViewById(R.id.tv_captcha)).getText().toString();
        setText(verification, R.id.et_captcha, captcha);
        int before = stub.received.size();
        click(verification, R.id.btn_Resend);
        // The request count is polled rather than checked at once, and the resend must repeat
        // ApplicationRegistration for the same mobile number.
        waitFor(() -> stub.received.size() > before);
        assertEquals("9000000003", stub.lastRequest("ApplicationRegistration").get("MobileNo"));

        setText(verification, R.id.et_VarificationCode, "000000");
        // The stub refuses this code and its message is shown unchanged.
        click(verification, R.id.btn_Submit);
        assertEquals("Invalid verification code", dialogMessage());
    }

    @Test
    public void forgotPasswordShowsTheServersAnswer() {
        Activity_ForgotPassword forgot = start(Activity_ForgotPassword.class);
        setText(forgot, R.id.et_EmailAddress, "ravi@example.com");
        setText(forgot, R.id.et_MobileNo, "9876543210");
        click(forgot, R.id.btn_submit);
        assertEquals("Your password has been sent to ravi@example.com", dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        // A fresh screen is started so the second attempt does not reuse the first one's state.
        forgot = start(Activity_ForgotPassword.class);
        setText(forgot, R.id.et_EmailAddress, "ravi@example.com");
        setText(forgot, R.id.et_MobileNo, "9123456780");
        // Same email with a different mobile number, which the stub answers with a refusal.
        click(forgot, R.id.btn_submit);
        assertEquals("No account has this email and mobile number", dialogMessage());
    }

    @Test
    public void termsShowTheServersPage() {
        TermsConditionActivity terms = start(TermsConditionActivity.class);
        // The WebView is the first child of the bText container, and its content is loaded later,
        // so the test waits until loadData has been called.
        WebView page = (WebView) ((ViewGroup) terms.findViewById(R.id.bText)).getChildAt(0);
        waitFor(() -> shadowOf(page).getLastLoadData() != null);
        assertTrue(shadowOf(page).getLastLoadData().data.contains("Carry a photo identity card"));
    }

    /** The system's SMS_RECEIVED broadcast of one message (a GSM 7-bit SMS-DELIVER PDU). */
    static Intent smsReceived(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);
        pdu.write(0x04);
        // The address length counts digits, not bytes, so "919800000000" writes 12.
        pdu.write(from.length());
        pdu.write(0x91);
        // An odd number of digits is padded with "F" so the digits fill whole bytes.
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            // Each pair is written with its second digit in the high nibble: "91" becomes 0x19,
            // and a padded last pair "5F" becomes 0xF5.
            pdu.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
        }
        pdu.write(0x00);
        pdu.write(0x00);
        pdu.write(new byte[] {0x62, 0x21, 0x61, 0x01, 0x00, 0x00, 0x00}, 0, 7);
        // The length is the number of characters, not packed bytes, so a 30-character text writes
        // 30 while its body takes 27 bytes (210 bits).
        pdu.write(text.length());
        byte[] body = septets(text);
        pdu.write(body, 0, body.length);
        // The broadcast carries one PDU in the "pdus" array, with the format given as "3gpp".
        return new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[] {pdu.toByteArray()}).putExtra("format", "3gpp");
    }

    /**
     * Packs each character's low 7 bits into a continuous bit stream, least significant bit first.
     * For example, for "Yo" (0x59, 0x6F) the value becomes 0x37D9 after two characters; one byte
     * 0xD9 is written, and the 6 bits left over give 0x37.
     */
    private static byte[] septets(String text) {
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        int bits = 0;
        int value = 0;
        for (char c : text.toCharArray()) {
            // Only the low 7 bits are kept, so a character above 0x7F loses its high bits.
            value |= (c & 0x7F) << bits;
            bits += 7;
            // Whole bytes are written as soon as 8 or more bits are waiting.
            while (bits >= 8) {
                packed.write(value & 0xFF);
                value >>= 8;
                bits -= 8;
            }
        }
        // The last partial byte is written with its unused high bits left as zero.
        if (bits > 0) {
            packed.write(value);
        }
        return packed.toByteArray();
    }
}
