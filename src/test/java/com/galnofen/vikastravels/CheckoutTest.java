package com.galnofen.vikastravels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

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

import stub.CheckoutOperations;
import stub.StubServer;

/** Checkout (PaymentSelectionActivityV2), the pass-card booking and the ticket after payment. */
public class CheckoutTest extends AppTestBase {

    static final String ONWARD = StubServer.trip("11", "101", "2030-01-15");
    static final String RETURN = StubServer.trip("12", "102", "2030-01-20");

    /** The search, seat and boarding steps' saves: a logged-in user, two seats A1 (M) and A2 (F) a trip. */
    static void storeTrip(boolean withReturn) {
        Activity a = Robolectric.buildActivity(Activity.class).create().get();
        SessionManager session = new SessionManager(a);
        session.setFromCity(1, "Pune");
        session.setToCity(2, "Mumbai");
        session.setOnwardJourney("2030-01-15", "Tuesday");
        session.setReturnJourney("2030-01-20", "Sunday");
        session.setReturnTrip(withReturn ? 2 : 1);
        session.setLogin(true);
        session.setUserId(5);
        session.setRegistration(true, "Asha Rao", "9876543210", "asha@example.com");
        session.setRegpassenger(false, "Asha Rao", "9876543210", "asha@example.com");
        TripPreferences onward = new TripPreferences(a);
        onward.saveTripDetails(1, "Galnofen Bus Co", 1, "Pune", 2, "Mumbai", 11, 101, "Pune - Mumbai", "21:30",
                "21:30", "05:30", 1, "AC Sleeper", "2030-01-15", 3, "2x1", "500", "500", "500", "400", "400", "400",
                "", "", 30, ONWARD, "25", "25", "25", "20", "20", "20", "500", "500", "500", "400", "400", "400",
                1, "25", "0", 1, "PR1", "GBC", "PRR1", "MH12AB1234", "8h", "Pune", "Maharashtra", "1", "0", "S1",
                "T1", "AT1", "GBC", "1", "TC1");
        onward.saveSeatTotals(2, "A1,A2", "1050.0", "50.0", "1000.0", "A1,M|A2,F", 2, 0, 0, "1050.0", "0", "0",
                "525.0,525.0", "M,F", ",25.0,25.0", ",500.0,500.0", "A1,M,500.0,1,0*A2,F,500.0,1,0",
                "A1,M,500.0,25.0,525.0#A2,F,500.0,25.0,525.0", "0");
        onward.savePickup("Swargate", 5, "Swargate", "21:15");
        onward.saveDrop("Dadar", 7, "Dadar", "05:30");
        if (withReturn) {
            ReturnTripPreferences back = new ReturnTripPreferences(a);
            back.saveTripDetails(1, "Galnofen Bus Co", 2, "Mumbai", 1, "Pune", 12, 102, "Mumbai - Pune", "22:00",
                    "22:00", "06:00", 1, "AC Sleeper", "2030-01-20", 3, "2x1", "500", "500", "500", "400", "400", "400",
                    "", "", 30, RETURN, "25", "25", "25", "20", "20", "20", "500", "500", "500", "400", "400", "400",
                    1, "25", "0", 1, "PR2", "GBC", "PRR2", "MH12AB1234", "8h", "Mumbai", "Maharashtra", "1", "0", "S2",
                    "T2", "AT2", "GBC", "1", "TC2");
            back.saveSeatTotals(2, "B1,B2", "1050.0", "50.0", "1000.0", "B1,M|B2,F", 2, 0, 0, "1050.0", "0", "0",
                    "525.0,525.0", "M,F", ",25.0,25.0", ",500.0,500.0", "B1,M,500.0,1,0*B2,F,500.0,1,0",
                    "B1,M,500.0,25.0,525.0#B2,F,500.0,25.0,525.0", "0");
            back.savePickup("Dadar", 8, "Dadar", "21:45");
            back.saveDrop("Swargate", 6, "Swargate", "06:00");
        }
    }

    /** Opens the checkout (the contact details prefilled, the default coupon applied) and fills each passenger row. */
    static PaymentSelectionActivityV2 openCheckout(boolean withReturn) {
        storeTrip(withReturn);
        PaymentSelectionActivityV2 pay = start(PaymentSelectionActivityV2.class);
        waitFor(() -> pay.findViewById(R.id.btn_Pay_Paynow).isEnabled());
        fillPassengers((ViewGroup) pay.findViewById(R.id.ll_passenger_detail), "Asha Rao,Ravi Rao");
        if (withReturn) {
            fillPassengers((ViewGroup) pay.findViewById(R.id.ll_passenger_detail_r), "Asha Rao,Ravi Rao");
        }
        ((CheckBox) pay.findViewById(R.id.chk_Pay_AcceptTerms)).setChecked(true);
        return pay;
    }

    static void fillPassengers(ViewGroup rows, String names) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            ((EditText) row.getChildAt(0)).setText(names.split(",")[i]);
            ((EditText) row.getChildAt(1)).setText(String.valueOf(30 + i));
            ((Spinner) row.getChildAt(2)).setSelection(i % 2);
        }
    }

    /** Pay, then Pay Now on the fare summary; returns the summary text. */
    static String payNow(Activity pay) {
        click(pay, R.id.btn_Pay_Paynow);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        String summary = dialogMessage();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return summary;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String fetch(String url) throws Exception {
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    static String md5(String text) throws Exception {
        byte[] d = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        return String.format("%032x", new java.math.BigInteger(1, d));
    }

    /** The test's own call sets the order paid; the gateway's page then leads to the ticket, whose address is returned. */
    static String paid(PayCCAvenueActivity gateway, String orderNumber) throws Exception {
        CheckoutOperations.setPaid(orderNumber);
        WebView web = (WebView) gateway.findViewById(R.id.web_payment);
        String ticketUrl = fetch(shadowOf(web).getLastLoadedUrl()).replaceAll("(?s).*url=([^\"]*)\".*", "$1");
        shadowOf(web).getWebViewClient().onPageFinished(web, ticketUrl);
        return ticketUrl;
    }

    @Test
    public void checkoutWithATypedCouponBlocksTheSeatsPlacesTheOrderAndOpensTheGateway() throws Exception {
        PaymentSelectionActivityV2 pay = openCheckout(false);
        assertEquals("SAVE10", stub.lastRequest("ApplyDiscountCoupon").get("CouponCode"));
        assertEquals("950.0", text(pay, R.id.tv_Pay_Amount));

        click(pay, R.id.btn_redeem);
        setText(pay, R.id.et_coupon_code, "FLAT50");
        click(pay, R.id.btn_redeem_code);
        waitFor(() -> text(pay, R.id.tv_Pay_Amount).equals("1000.0"));
        assertEquals("FLAT50 applied: Rs 50 off", ((TextView) waitForDialog().findViewById(R.id.txtTitle)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();

        String summary = payNow(pay);
        assertTrue(summary, summary.contains("Pune To Mumbai") && summary.contains("Seat List: \tA1,M|A2,F")
                && summary.contains("Total Discount Amount: \t50.0") && summary.contains("Total Amount: \t1000.0"));
        Intent intent = waitForStarted(pay);
        assertEquals(PayCCAvenueActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(md5("1001|41"), intent.getStringExtra("ORDER_ID"));
        assertEquals("HELD", stub.seatsOf(ONWARD).get("A2"));
        Map<String, String> order = stub.lastRequest("Insert_Order");
        assertEquals("FLAT50", order.get("CouponCode"));
        assertEquals("1000.0", order.get("TotalPayable"));
        assertEquals("Asha Rao,Ravi Rao", order.get("PassengerNames"));

        PayCCAvenueActivity gateway = start(PayCCAvenueActivity.class, intent);
        String page = fetch(shadowOf((WebView) gateway.findViewById(R.id.web_payment)).getLastLoadedUrl());
        assertTrue(page, page.contains("Order 1001: Rs 1000.0 to pay"));
    }

    @Test
    public void aReturnBookingBlocksBothTripsAndReachesTheGateway() {
        PaymentSelectionActivityV2 pay = openCheckout(true);
        assertEquals("1900.0", text(pay, R.id.tv_Pay_Amount));
        String summary = payNow(pay);
        assertTrue(summary, summary.contains("Mumbai To Pune") && summary.contains("Total Payable Amount : \t1900.0"));
        assertEquals(PayCCAvenueActivity.class.getName(), waitForStarted(pay).getComponent().getClassName());
        assertEquals("HELD", stub.seatsOf(RETURN).get("B1"));
        assertEquals("B1,B2", stub.lastRequest("Insert_Order").get("ReturnSeats"));
    }

    @Test
    public void aGuestsOrderOpensTheirAccountAndTheAppLogsIntoIt() {
        PaymentSelectionActivityV2 pay = openCheckout(false);
        SessionManager session = new SessionManager(pay);
        session.setLogin(false);
        setText(pay, R.id.et_Pay_EmailID, "meena@example.com");
        payNow(pay);
        assertEquals(PayCCAvenueActivity.class.getName(), waitForStarted(pay).getComponent().getClassName());
        waitFor(session::isLogin);
        assertEquals("meena@example.com", session.getRegEmail());
    }

    @Test
    public void wrongInputAndUnknownCouponsAreRefused() {
        PaymentSelectionActivityV2 pay = openCheckout(false);
        ((EditText) ((ViewGroup) ((ViewGroup) pay.findViewById(R.id.ll_passenger_detail)).getChildAt(1)).getChildAt(1)).setText("");
        click(pay, R.id.btn_Pay_Paynow);
        assertEquals(pay.getString(R.string.validAge), dialogMessage());
        fillPassengers((ViewGroup) pay.findViewById(R.id.ll_passenger_detail), "Asha Rao,Ravi Rao");
        setText(pay, R.id.et_Pay_EmailID, "asha@example");
        click(pay, R.id.btn_Pay_Paynow);
        assertEquals(pay.getString(R.string.validEmail), ((EditText) pay.findViewById(R.id.et_Pay_EmailID)).getError());

        setText(pay, R.id.et_Pay_EmailID, "asha@example.com");
        click(pay, R.id.btn_redeem);
        setText(pay, R.id.et_coupon_code, "BOGUS");
        click(pay, R.id.btn_redeem_code);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txtTitle) != null);
        assertEquals("Invalid coupon code BOGUS", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("1050.0", text(pay, R.id.tv_Pay_Amount));
    }

    @Test
    public void aSeatBookedMeanwhileIsRefusedAtTheBlock() {
        PaymentSelectionActivityV2 pay = openCheckout(false);
        stub.seatsOf(ONWARD).put("A2", "BOOKED");
        payNow(pay);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txtTitle) != null);
        assertEquals("Seat A2 is already booked", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtTitle)).getText().toString());
        assertNull(stub.lastRequest("Insert_Order"));
    }

    @Test
    public void aPassCardBooksWithTheOtpFromItsSms() throws Exception {
        PaymentSelectionActivityV2 pay = openCheckout(false);
        click(pay, R.id.btnReedemCard);
        setText(pay, R.id.txtCardNo, "4000123412341234");
        click(pay, R.id.btnGenerateOtp);
        waitFor(() -> text(pay, R.id.btnGenerateOtp).equals(pay.getString(R.string.resend_otp)));
        LocalBroadcastManager.getInstance(pay).sendBroadcast(new Intent("otp")
                .putExtra("SMSBody", "Your OTP for the pass card is " + CheckoutOperations.otpOf("4000123412341234") + "."));
        waitFor(() -> text(pay, R.id.txtOtp).equals(CheckoutOperations.otpOf("4000123412341234")));

        click(pay, R.id.btnBookCard);
        Intent intent = waitForStarted(pay);
        assertEquals(PayCCAvenueActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(md5("1001|41"), intent.getStringExtra("ORDER_ID"));
        assertEquals("4000123412341234", stub.lastRequest("B2C_ConfirmPassBookingV2").get("CardNo"));
        assertEquals("HELD", stub.seatsOf(ONWARD).get("A1"));
    }

    @Test
    public void aPaidOrderReturnsToItsTicket() throws Exception {
        PaymentSelectionActivityV2 pay = openCheckout(false);
        payNow(pay);
        PayCCAvenueActivity gateway = follow(pay, PayCCAvenueActivity.class);
        String ticketUrl = paid(gateway, "1001");

        TicketPrintActivity ticket = follow(gateway, TicketPrintActivity.class);
        assertEquals(ticketUrl, shadowOf((WebView) ticket.findViewById(R.id.web_ticket)).getLastLoadedUrl());
        assertTrue(fetch(ticketUrl).contains("PNR 10011"));
        Map<String, String> booking = stub.bookings.get("10011");
        assertEquals("A1,A2 2030-01-15 Asha Rao,Ravi Rao 950.0", booking.get("Seats") + " " + booking.get("JourneyDate")
                + " " + booking.get("PassengerNames") + " " + booking.get("TotalFare"));
        assertEquals("BOOKED", stub.seatsOf(ONWARD).get("A1"));
    }

    @Test
    public void aCancelledPaymentSaysSoAndGoesHome() throws Exception {
        PaymentSelectionActivityV2 pay = openCheckout(false);
        payNow(pay);
        PayCCAvenueActivity gateway = follow(pay, PayCCAvenueActivity.class);
        WebView web = (WebView) gateway.findViewById(R.id.web_payment);
        String cancelUrl = stub.baseUrl() + fetch(shadowOf(web).getLastLoadedUrl()).replaceAll("(?s).*href=\"([^\"]*)\".*", "$1");
        fetch(cancelUrl);
        shadowOf(web).getWebViewClient().onPageFinished(web, cancelUrl);
        Dialog dialog = waitForDialog();
        assertEquals(gateway.getString(R.string.cancelerror), ((TextView) dialog.findViewById(R.id.txtTitle)).getText().toString());
        dialog.findViewById(R.id.btnPositive).performClick();
        assertEquals(NavigationDrawerActivity.class.getName(), waitForStarted(gateway).getComponent().getClassName());
        assertFalse(stub.seatsOf(ONWARD).containsKey("A1"));
    }
}
