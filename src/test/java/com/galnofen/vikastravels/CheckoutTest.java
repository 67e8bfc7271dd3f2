/*
 * Exercises the checkout screen against the stub server: stored trip details stand in for the
 * earlier search, seat and boarding steps, then passengers, coupons and the pass card drive seat
 * blocking, order placement and the handoff to the payment gateway. storeTrip must run before a
 * checkout screen starts, since the screen reads the session and trip preferences on creation;
 * openCheckout then waits for the default coupon before filling passenger rows. The gateway page,
 * paid status and cancel link come from the stub, so helpers fetch that page over HTTP and replay
 * the WebView's page-finished callback by hand. Shared helpers are package-visible because other
 * tests reuse the same checkout steps.
 */
package com.galnofen.vikastravels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import com.galnofen.vikastravels.activity.NavigationDrawerActivity;
import com.galnofen.vikastravels.activity.PayCCAvenueActivity;
import com.galnofen.vikastravels.activity.PaymentSelectionActivityV2;
import com.galnofen.vikastravels.activity.TicketPrintActivity;
import com.galnofen.vikastravels.preferences.ReturnTripPreferences;
import com.galnofen.vikastravels.preferences.SessionManager;
import com.galnofen.vikastravels.preferences.TripPreferences;

import java.net.URL;
import java.util.Map;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.CheckoutOperations;
import stub.StubServer;

/** Checkout (PaymentSelectionActivityV2), the pass-card booking and the ticket after payment. */
public class CheckoutTest extends AppTestBase {

    /**
     * Trip keys built by the stub for the onward and return trips, used to read their seat maps.
     */
    static final String ONWARD = StubServer.trip("101", "1", "2030-01-15");
    static final String RETURN = StubServer.trip("103", "1", "2030-01-20");

    /**
     * The search, seat and boarding steps' saves for Ravi (101), logged in: seats L3 (M) and L4 (F) of route 101
     * (Pune - Mumbai Night) on Tuesday 15-01-2030, and S1 (M) and S2 (F) of route 103 back on Sunday 20-01-2030.
     */
    static void storeTrip(boolean withReturn) {
        // A bare activity is created only as a Context for the preference wrappers.
        Activity a = Robolectric.buildActivity(Activity.class).create().get();
        SessionManager session = new SessionManager(a);
        session.setFromCity(1, "Pune");
        session.setToCity(2, "Mumbai");
        session.setOnwardJourney("15-01-2030", "Tuesday");
        session.setReturnJourney("20-01-2030", "Sunday");
        // A value of 2 marks a return journey and 1 a one-way one.
        session.setReturnTrip(withReturn ? 2 : 1);
        session.setLogin(true);
        session.setUserId(101);
        session.setRegistration(true, "Ravi Kumar", "9876543210", "ravi@example.com");
        session.setRegpassenger(false, "Ravi Kumar", "9876543210", "ravi@example.com");
        TripPreferences onward = new TripPreferences(a);
        onward.saveTripDetails(1, "Vikas Travels", 1, "Pune", 2, "Mumbai", 101, 1, "Pune - Mumbai Night", "21:30",
                "21:30", "01:30", 0, "A/C Seater Sleeper", "2030-01-15", 1, "A/C Seater Sleeper", "500", "800", "0", "0",
                "0", "0", "11|Shivaji Nagar|21:30#12|Hinjewadi|22:00", "13|Dadar|01:00#14|Borivali|01:30", 14, ONWARD,
                "25", "40", "0", "0", "0", "0", "475", "760", "0", "0", "0", "0", 3, "5", "0", 1, "11", "Vikas Travels",
                ONWARD, "MH12AB1234", "4h 0m", "Pune", "Maharashtra", "1", "0", "1", "0", "0", "VT", "1", "VT101-1");
        // The onward seat totals sum to 1000.0 for two seats at 500.0 each, the amount shown when
        // no coupon applies.
        onward.saveSeatTotals(2, "L3,L4", "1000.0", "50.0", "950.0", "L3,M|L4,F", 2, 0, 0, "1000.0", "0.0", "0.0",
                "500.0,500.0", "M,F", ",25.0,25.0", ",475.0,475.0", "L3,M,500.0,0,0*L4,F,500.0,0,0",
                "L3,M,475.0,25.0,500.0#L4,F,475.0,25.0,500.0", "0.0");
        onward.savePickup("21:30 @ Shivaji Nagar", 11, "Shivaji Nagar", "21:30");
        onward.saveDrop("01:00 @ Dadar", 13, "Dadar", "01:00");
        if (withReturn) {
            ReturnTripPreferences back = new ReturnTripPreferences(a);
            back.saveTripDetails(1, "Vikas Travels", 2, "Mumbai", 1, "Pune", 103, 1, "Mumbai - Pune Evening", "18:00",
                    "18:00", "22:00", 1, "Non A/C Seater", "2030-01-20", 2, "Non A/C Seater", "0", "0", "0", "300", "0",
                    "0", "31|Dadar|18:00", "32|Swargate|22:00", 12, RETURN, "0", "0", "0", "15", "0", "0", "0", "0", "0",
                    "285", "0", "0", 1, "5", "0", 1, "31", "Vikas Travels", RETURN, "MH14CD5678", "4h 0m", "Mumbai",
                    "Maharashtra", "1", "0", "1", "0", "0", "VT", "1", "VT103-1");
            // The return leg stores two seats at 300.0 each, 600.0 in all.
            back.saveSeatTotals(2, "S1,S2", "600.0", "30.0", "570.0", "S1,M|S2,F", 2, 0, 0, "600.0", "0.0", "0.0",
                    "300.0,300.0", "M,F", ",15.0,15.0", ",285.0,285.0", "S1,M,300.0,1,0*S2,F,300.0,1,0",
                    "S1,M,285.0,15.0,300.0#S2,F,285.0,15.0,300.0", "0.0");
            back.savePickup("18:00 @ Dadar", 31, "Dadar", "18:00");
            back.saveDrop("22:00 @ Swargate", 32, "Swargate", "22:00");
        }
    }

    static PaymentSelectionActivityV2 openCheckout(boolean withReturn) {
        // Delegates with the usual checkout screen class.
        return openCheckout(PaymentSelectionActivityV2.class, withReturn);
    }

    /** Opens the checkout screen (the contact details prefilled, the default coupon applied) and fills each passenger row. */
    static <T extends Activity> T openCheckout(Class<T> screen, boolean withReturn) {
        // The trip must be stored before the screen starts, because it reads the stored trip when
        // created.
        storeTrip(withReturn);
        T pay = start(screen);
        // Pay becomes enabled only after the screen has loaded and applied its default coupon, so
        // filling rows before this could be overwritten.
        waitFor(() -> pay.findViewById(R.id.btn_Pay_Paynow).isEnabled());
        fillPassengers((ViewGroup) pay.findViewById(R.id.ll_passenger_detail));
        if (withReturn) {
            fillPassengers((ViewGroup) pay.findViewById(R.id.ll_passenger_detail_r));
        }
        // Accepting the terms is the last step, so every returned screen can go straight to Pay.
        click(pay, R.id.chk_Pay_AcceptTerms);
        return pay;
    }

    static void fillPassengers(ViewGroup rows) {
        // There is one row per seat; each row holds name, age and gender views in that order.
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            // The name comes from a fixed two-name list by row index, so at most two rows can be
            // filled.
            type((EditText) row.getChildAt(0), "Ravi Kumar,Priya Kumar".split(",")[i]);
            // Ages run from 30 upwards by row.
            type((EditText) row.getChildAt(1), String.valueOf(30 + i));
            // Genders alternate by row, matching the stored M then F seat genders.
            select((Spinner) row.getChildAt(2), i % 2);
        }
    }

    /** A passenger without an age, then a wrong email, are refused on Pay. */
    static void wrongAgeAndEmailAreRefused(Activity pay) {
        ViewGroup passengers = (ViewGroup) pay.findViewById(R.id.ll_passenger_detail);
        // Clearing the second passenger's age makes age the first check to fail.
        type((EditText) ((ViewGroup) passengers.getChildAt(1)).getChildAt(1), "");
        click(pay, R.id.btn_Pay_Paynow);
        assertEquals(pay.getString(R.string.validAge), dialogMessage());
        // Refilling the rows restores the age, so the email check is reached next.
        fillPassengers(passengers);
        setText(pay, R.id.et_Pay_EmailID, "ravi@example");
        click(pay, R.id.btn_Pay_Paynow);
        // An email without a domain suffix is shown as an error on the field itself rather than in
        // a dialog.
        assertEquals(pay.getString(R.string.validEmail), ((EditText) pay.findViewById(R.id.et_Pay_EmailID)).getError());
    }

    /** Asks the pass card's OTP, which its SMS fills in, and books with the card. */
    static void bookWithPassCard(Activity pay) {
        String otp = checkPassCard(pay);
        // The screen fills the OTP from a local broadcast with action "otp" and the SMS text in
        // its SMSBody extra; the OTP is embedded in a sentence, so the screen must pick it out.
        LocalBroadcastManager.getInstance(pay).sendBroadcast(new Intent("otp").putExtra("SMSBody", "Your OTP is " + otp + "."));
        // The broadcast is handled asynchronously, so the wait confirms the field was filled
        // before booking.
        waitFor(() -> text(pay, R.id.txtOtp).equals(otp));
        click(pay, R.id.btnBookCard);
    }

    /** Checks the pass card, which sends its OTP; returns that OTP. */
    static String checkPassCard(Activity pay) {
        click(pay, R.id.btnReedemCard);
        setText(pay, R.id.txtCardNo, "4000123412341234");
        click(pay, R.id.btnGenerateOtp);
        // The button changes to the resend label only once the OTP request has been answered.
        waitFor(() -> text(pay, R.id.btnGenerateOtp).equals(pay.getString(R.string.resend_otp)));
        // The stub keeps the OTP it generated for each card number, so the test reads it from
        // there.
        return CheckoutOperations.otpOf("4000123412341234");
    }

    /** Books with the pass card: the server refuses a mistyped OTP, then takes the OTP as typed. */
    static void bookWithTypedOtp(Activity pay) {
        String otp = checkPassCard(pay);
        // Changing only the first digit guarantees a different OTP of the same length: 1234
        // becomes 2234, and 4821 becomes 1821.
        String mistyped = (otp.startsWith("1") ? "2" : "1") + otp.substring(1);
        setText(pay, R.id.txtOtp, mistyped);
        click(pay, R.id.btnBookCard);
        waitFor(() -> "Invalid card or OTP".equals(ShadowToast.getTextOfLatestToast()));
        // The OTP sent is the one typed, so the server, not the screen, refuses it.
        assertEquals(mistyped, stub.lastRequest("B2C_ConfirmPassBookingV2").get("OTP"));
        setText(pay, R.id.txtOtp, otp);
        click(pay, R.id.btnBookCard);
        assertEquals(PayCCAvenueActivity.class.getName(), waitForStarted(pay).getComponent().getClassName());
    }

    /** Pay, then Pay Now on the fare summary; returns the summary text. */
    static String payNow(Activity pay) {
        click(pay, R.id.btn_Pay_Paynow);
        // ProgressDialog is a subclass of AlertDialog, so the extra check keeps the wait from
        // stopping on the progress dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        String summary = dialogMessage();
        // The summary is read before pressing, since the dialog closes on the positive button.
        press(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        return summary;
    }

    static String fetch(String url) throws Exception {
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
            // The delimiter "\A" matches only at the start of input, so one next call returns the
            // whole body; an empty body makes next throw NoSuchElementException.
            return in.useDelimiter("\\A").next();
        }
    }

    static String md5(String text) throws Exception {
        byte[] d = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        // BigInteger drops leading zero bytes, so zero-padding to 32 digits keeps the usual hex
        // form; a digest starting with 0x0a prints as "0a..." rather than "a...".
        return String.format("%032x", new java.math.BigInteger(1, d));
    }

    /** The test's own call sets the order paid; the gateway's page then leads to the ticket, whose address is returned. */
    static String paid(PayCCAvenueActivity gateway, String orderNumber) throws Exception {
        // The order must be marked paid before the gateway page is fetched, so the page leads to
        // the ticket.
        CheckoutOperations.setPaid(orderNumber);
        WebView web = (WebView) gateway.findViewById(R.id.web_payment);
        // With (?s) the pattern spans the whole page and keeps only what follows "url=" up to the
        // next quote; with no match the whole page is returned unchanged.
        String ticketUrl = fetch(shadowOf(web).getLastLoadedUrl()).replaceAll("(?s).*url=([^\"]*)\".*", "$1");
        // Robolectric's WebView loads nothing, so the page-finished callback is invoked by hand
        // with the ticket address.
        shadowOf(web).getWebViewClient().onPageFinished(web, ticketUrl);
        return ticketUrl;
    }

    @Test
    public void checkoutWithATypedCouponBlocksTheSeatsPlacesTheOrderAndOpensTheGateway() throws Exception {
        PaymentSelectionActivityV2 pay = openCheckout(false);
        // Opening checkout applies the SAVE10 coupon by itself, which is why the amount is already
        // below the 1000.0 total.
        assertEquals("SAVE10", stub.lastRequest("ApplyDiscountCoupon").get("CouponCode"));
        assertEquals("905.0", text(pay, R.id.tv_Pay_Amount));

        click(pay, R.id.btn_redeem);
        setText(pay, R.id.et_coupon_code, "FLAT50");
        click(pay, R.id.btn_redeem_code);
        // The typed coupon replaces the default: 1000.0 less the flat 50 gives 950.0.
        waitFor(() -> text(pay, R.id.tv_Pay_Amount).equals("950.0"));
        assertEquals("FLAT50 applied: Rs 50 off", dialogTitle());
        press(ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive));

        String summary = payNow(pay);
        assertTrue(summary, summary.contains("Pune To Mumbai") && summary.contains("Seat List: \tL3,M|L4,F")
                && summary.contains("Total Discount Amount: \t50.0") && summary.contains("Total Amount: \t950.0"));
        Intent intent = waitForStarted(pay);
        assertEquals(PayCCAvenueActivity.class.getName(), intent.getComponent().getClassName());
        // The gateway receives an MD5 hex string, not the raw order number 1001.
        assertEquals(md5("1001|41"), intent.getStringExtra("ORDER_ID"));
        // Blocking seats happens before the order is placed, so the seat is already held.
        assertEquals("HELD", stub.seatsOf(ONWARD).get("L4"));
        Map<String, String> order = stub.lastRequest("Insert_Order");
        assertEquals("FLAT50", order.get("CouponCode"));
        assertEquals("950.0", order.get("TotalPayable"));
        assertEquals("Ravi Kumar,Priya Kumar", order.get("PassengerNames"));

        PayCCAvenueActivity gateway = start(PayCCAvenueActivity.class, intent);
        String page = fetch(shadowOf((WebView) gateway.findViewById(R.id.web_payment)).getLastLoadedUrl());
        // The stub's gateway page repeats the order number and amount, showing the order was
        // placed at 950.0.
        assertTrue(page, page.contains("Order 1001: Rs 950.0 to pay"));
    }

    @Test
    public void aReturnBookingBlocksBothTripsAndReachesTheGateway() {
        PaymentSelectionActivityV2 pay = openCheckout(true);
        // Both legs together come to 1448.0 after the default coupon.
        assertEquals("1448.0", text(pay, R.id.tv_Pay_Amount));
        String summary = payNow(pay);
        assertTrue(summary, summary.contains("Mumbai To Pune") && summary.contains("Total Payable Amount : \t1448.0"));
        assertEquals(PayCCAvenueActivity.class.getName(), waitForStarted(pay).getComponent().getClassName());
        assertEquals("HELD", stub.seatsOf(RETURN).get("S1"));
        // The return seats travel in the same order request as the onward ones.
        assertEquals("S1,S2", stub.lastRequest("Insert_Order").get("ReturnSeats"));
    }

    @Test
    public void aGuestsOrderOpensTheirAccountAndTheAppLogsIntoIt() {
        PaymentSelectionActivityV2 pay = openCheckout(false);
        SessionManager session = new SessionManager(pay);
        // Clearing the login after the screen is open makes the order run as a guest with the
        // typed email.
        session.setLogin(false);
        setText(pay, R.id.et_Pay_EmailID, "meena@example.com");
        payNow(pay);
        assertEquals(PayCCAvenueActivity.class.getName(), waitForStarted(pay).getComponent().getClassName());
        // Logging in happens after the gateway opens, so it is waited for separately.
        waitFor(session::isLogin);
        assertEquals("meena@example.com", session.getRegEmail());
    }

    @Test
    public void wrongInputAndUnknownCouponsAreRefused() {
        PaymentSelectionActivityV2 pay = openCheckout(false);
        wrongAgeAndEmailAreRefused(pay);

        setText(pay, R.id.et_Pay_EmailID, "ravi@example.com");
        click(pay, R.id.btn_redeem);
        setText(pay, R.id.et_coupon_code, "BOGUS");
        click(pay, R.id.btn_redeem_code);
        assertEquals("Invalid coupon code BOGUS", dialogTitle());
        // An unknown coupon drops the default discount, leaving the undiscounted 1000.0.
        assertEquals("1000.0", text(pay, R.id.tv_Pay_Amount));
    }

    @Test
    public void aSeatBookedMeanwhileIsRefusedAtTheBlock() {
        PaymentSelectionActivityV2 pay = openCheckout(false);
        // Marking the seat booked after checkout opened makes the seat block fail.
        stub.seatsOf(ONWARD).put("L4", "BOOKED");
        payNow(pay);
        assertEquals("Seat L4 is already booked", dialogTitle());
        // A failed block places no order.
        assertNull(stub.lastRequest("Insert_Order"));
    }

    @Test
    public void aPassCardBooksWithTheOtpFromItsSms() throws Exception {
        PaymentSelectionActivityV2 pay = openCheckout(false);
        bookWithPassCard(pay);
        Intent intent = waitForStarted(pay);
        assertEquals(PayCCAvenueActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(md5("1001|41"), intent.getStringExtra("ORDER_ID"));
        // The pass-card booking sends the card number along with the OTP.
        assertEquals("4000123412341234", stub.lastRequest("B2C_ConfirmPassBookingV2").get("CardNo"));
        assertEquals("HELD", stub.seatsOf(ONWARD).get("L3"));
    }

    @Test
    public void aReturnTripBooksWithThePassCardAndTheServerChecksTheTypedOtp() throws Exception {
        PaymentSelectionActivityV2 pay = openCheckout(true);
        bookWithTypedOtp(pay);
        // With a return trip the pass-card booking also carries the return date.
        assertEquals("2030-01-20", stub.lastRequest("B2C_ConfirmPassBookingV2").get("ReturnJourneyDate"));
        assertEquals("HELD", stub.seatsOf(RETURN).get("S1"));
    }

    @Test
    public void aReturnBlockAfterAnOnwardReplyWithoutStatusPlacesNoOrder() {
        int[] blocks = {0};
        // The first block reply, for the onward trip, is an empty data set without a status; the
        // second, for the return trip, says the seats are held.
        stub.operation("BlockSeatV2", request -> blocks[0]++ == 0 ? StubServer.dataSet()
                : StubServer.row("ITSBlockSeatV2", "BlockID", "BLK1", "Status", 1, "Message", "Seats held"));
        PaymentSelectionActivityV2 pay = openCheckout(true);
        payNow(pay);
        // a task queued behind both block requests runs once both replies are posted to the screen
        boolean[] replied = {false};
        // AsyncTask.SERIAL_EXECUTOR runs its tasks one at a time in order, so this flag is set
        // only after both block requests have finished.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> replied[0] = true);
        waitFor(() -> replied[0]);
        // Their results are posted to the main looper, so idling it delivers them to the screen
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // Both blocks were requested even though the onward reply had no status.
        assertEquals(2, blocks[0]);
        assertNull(stub.lastRequest("Insert_Order"));
        assertFalse(pay.isFinishing());
    }

    @Test
    public void aSavedContactWithoutAPassengerNameAsksForItAndThenPays() {
        storeTrip(false);
        new SessionManager(Robolectric.buildActivity(Activity.class).create().get())
                .setRegpassenger(false, "", "9876543210", "ravi@example.com");
        PaymentSelectionActivityV2 pay = start(PaymentSelectionActivityV2.class);
        assertEquals(pay.getString(R.string.PleaseEnterName), dialogMessage());
        // The prompt must be dismissed before the rows can be filled.
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        fillPassengers((ViewGroup) pay.findViewById(R.id.ll_passenger_detail));
        click(pay, R.id.chk_Pay_AcceptTerms);
        payNow(pay);
        assertEquals(PayCCAvenueActivity.class.getName(), waitForStarted(pay).getComponent().getClassName());
    }

    @Test
    public void aPaidOrderReturnsToItsTicket() throws Exception {
        PaymentSelectionActivityV2 pay = openCheckout(false);
        payNow(pay);
        PayCCAvenueActivity gateway = follow(pay, PayCCAvenueActivity.class);
        // The gateway's order number is 1001, as placed by the checkout above.
        String ticketUrl = paid(gateway, "1001");

        TicketPrintActivity ticket = follow(gateway, TicketPrintActivity.class);
        // The ticket screen loads exactly the address the paid page pointed to.
        assertEquals(ticketUrl, shadowOf((WebView) ticket.findViewById(R.id.web_ticket)).getLastLoadedUrl());
        assertTrue(fetch(ticketUrl).contains("PNR 10011</h2><p>Ravi Kumar, Priya Kumar<br>"));
        Map<String, String> booking = stub.bookings.get("10011");
        // The stub's booking keeps the seats, journey date, names and the 905.0 fare from the
        // default coupon.
        assertEquals("L3,L4 2030-01-15 Ravi Kumar,Priya Kumar 905.0", booking.get("Seats") + " " + booking.get("JourneyDate")
                + " " + booking.get("PassengerNames") + " " + booking.get("TotalFare"));
        // Paying turns the held seat into a booked one.
        assertEquals("BOOKED", stub.seatsOf(ONWARD).get("L3"));
    }

    @Test
    public void aCancelledPaymentSaysSoAndGoesHome() throws Exception {
        PaymentSelectionActivityV2 pay = openCheckout(false);
        payNow(pay);
        PayCCAvenueActivity gateway = follow(pay, PayCCAvenueActivity.class);
        WebView web = (WebView) gateway.findViewById(R.id.web_payment);
        // The href of the gateway page's cancel link is relative, so the stub's base URL is
        // prepended.
        String cancelUrl = stub.baseUrl() + fetch(shadowOf(web).getLastLoadedUrl()).replaceAll("(?s).*href=\"([^\"]*)\".*", "$1");
        // Fetching the cancel address is what tells the stub the payment was cancelled; the
        // callback below only tells the screen.
        fetch(cancelUrl);
        shadowOf(web).getWebViewClient().onPageFinished(web, cancelUrl);
        assertEquals(gateway.getString(R.string.cancelerror), dialogTitle());
        press(ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive));
        assertEquals(NavigationDrawerActivity.class.getName(), waitForStarted(gateway).getComponent().getClassName());
        // A cancelled payment releases the held seat, so it leaves the trip's seat map.
        assertFalse(stub.seatsOf(ONWARD).containsKey("L3"));
    }
}
