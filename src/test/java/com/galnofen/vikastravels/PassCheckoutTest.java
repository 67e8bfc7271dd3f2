package com.galnofen.vikastravels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galnofen.vikastravels.activity.NavigationDrawerActivity;
import com.galnofen.vikastravels.activity.PayCCAvenueActivity;
import com.galnofen.vikastravels.activity.PaymentSelectionActivityV2;
import com.galnofen.vikastravels.activity.PaymentSelectionActivityV3;
import com.galnofen.vikastravels.activity.TicketPrintActivity;
import com.galnofen.vikastravels.preferences.SessionManager;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stub.CheckoutOperations;

/** Checkout with pass or wallet (PaymentSelectionActivityV3), from the trip the earlier steps saved. */
public class PassCheckoutTest extends AppTestBase {

    /** The saved trip (CheckoutTest.storeTrip) for Ravi, logged in, who has a wallet; the screen opened and filled. */
    static PaymentSelectionActivityV3 openCheckout(boolean withReturn) {
        CheckoutTest.storeTrip(withReturn);
        Activity a = Robolectric.buildActivity(Activity.class).create().get();
        new SessionManager(a).setRegistration(true, "Ravi Kumar", "9876543210", "ravi@example.com");
        PaymentSelectionActivityV3 pay = start(PaymentSelectionActivityV3.class);
        waitFor(() -> pay.findViewById(R.id.btn_Pay_Paynow).isEnabled());
        CheckoutTest.fillPassengers((ViewGroup) pay.findViewById(R.id.ll_passenger_detail), "Ravi Kumar,Priya Kumar");
        if (withReturn) {
            CheckoutTest.fillPassengers((ViewGroup) pay.findViewById(R.id.ll_passenger_detail_r), "Ravi Kumar,Priya Kumar");
        }
        ((CheckBox) pay.findViewById(R.id.chk_Pay_AcceptTerms)).setChecked(true);
        return pay;
    }

    @Test
    public void walletBalanceCouponBlockPassBookingGatewayAndTheTicketOncePaid() throws Exception {
        PaymentSelectionActivityV3 pay = openCheckout(false);
        waitFor(() -> CheckoutTest.text(pay, R.id.txt_wallet_balance).endsWith("350.00"));
        assertEquals("Your Wallet Balance is :- \u20B9 350.00", CheckoutTest.text(pay, R.id.txt_wallet_balance));
        assertEquals("950.0", CheckoutTest.text(pay, R.id.tv_Pay_Amount));

        click(pay, R.id.btn_redeem);
        setText(pay, R.id.et_coupon_code, "FLAT50");
        click(pay, R.id.btn_redeem_code);
        waitFor(() -> CheckoutTest.text(pay, R.id.tv_Pay_Amount).equals("1000.0"));
        assertEquals("FLAT50 applied: Rs 50 off", ((TextView) waitForDialog().findViewById(R.id.txtTitle)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();

        CheckoutTest.payNow(pay);
        PayCCAvenueActivity gateway = follow(pay, PayCCAvenueActivity.class);
        assertEquals(CheckoutTest.md5("1001|41"), gateway.getIntent().getStringExtra("ORDER_ID"));
        assertEquals("HELD", stub.seatsOf(CheckoutTest.ONWARD).get("A2"));
        Map<String, String> booking = stub.lastRequest("Insert_ConfirmPassBooking");
        assertEquals("FLAT50 1000.0 Ravi Kumar,Priya Kumar", booking.get("CouponCode") + " " + booking.get("TotalPayable")
                + " " + booking.get("PassengerNames"));

        String ticketUrl = CheckoutTest.paid(gateway, "1001");
        follow(gateway, TicketPrintActivity.class);
        assertTrue(CheckoutTest.fetch(ticketUrl).contains("PNR 10011"));
        assertEquals("BOOKED", stub.seatsOf(CheckoutTest.ONWARD).get("A1"));
    }

    @Test
    public void aPassCardBooksWithTheOtpFromItsSmsAndGoesToTheGateway() throws Exception {
        PaymentSelectionActivityV3 pay = openCheckout(false);
        click(pay, R.id.btnReedemCard);
        setText(pay, R.id.txtCardNo, "4000123412341234");
        click(pay, R.id.btnGenerateOtp);
        waitFor(() -> CheckoutTest.text(pay, R.id.btnGenerateOtp).equals(pay.getString(R.string.resend_otp)));
        String otp = CheckoutOperations.otpOf("4000123412341234");
        LocalBroadcastManager.getInstance(pay).sendBroadcast(new Intent("otp").putExtra("SMSBody", "Your OTP is " + otp + "."));
        waitFor(() -> CheckoutTest.text(pay, R.id.txtOtp).equals(otp));

        click(pay, R.id.btnBookCard);
        PayCCAvenueActivity gateway = follow(pay, PayCCAvenueActivity.class);
        assertEquals(CheckoutTest.md5("1001|41"), gateway.getIntent().getStringExtra("ORDER_ID"));
        assertEquals("HELD", stub.seatsOf(CheckoutTest.ONWARD).get("A2"));
        assertTrue(CheckoutTest.fetch(shadowOf((WebView) gateway.findViewById(R.id.web_payment)).getLastLoadedUrl())
                .contains("Order 1001: Rs 0.0 to pay"));
    }

    @Test
    public void aRoundTripBlocksBothTripsAndBooksThemTogether() {
        PaymentSelectionActivityV3 pay = openCheckout(true);
        assertEquals("1900.0", CheckoutTest.text(pay, R.id.tv_Pay_Amount));
        CheckoutTest.payNow(pay);
        assertEquals(PayCCAvenueActivity.class.getName(), waitForStarted(pay).getComponent().getClassName());
        assertEquals("HELD", stub.seatsOf(CheckoutTest.RETURN).get("B1"));
        Map<String, String> booking = stub.lastRequest("Insert_ConfirmPassBooking");
        assertEquals("B1,B2 Mumbai To Pune", booking.get("ReturnSeats") + " " + booking.get("ReturnFromCity") + " To "
                + booking.get("ReturnToCity"));
    }

    @Test
    public void discardReturnTripOpensTheCheckoutForTheOnwardTripAlone() {
        PaymentSelectionActivityV3 pay = openCheckout(true);
        click(pay, R.id.btn_discardReturnTrip);
        waitForDialog().findViewById(R.id.btnPositive).performClick();
        PaymentSelectionActivityV2 onward = follow(pay, PaymentSelectionActivityV2.class);
        waitFor(() -> onward.findViewById(R.id.btn_Pay_Paynow).isEnabled());
        assertEquals("950.0", CheckoutTest.text(onward, R.id.tv_Pay_Amount));
        assertEquals(View.GONE, onward.findViewById(R.id.ll_passenger_detail_r).getVisibility());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void wrongInputIsRefusedAndFlag17OffShowsNoWallet() {
        PaymentSelectionActivityV3 pay = openCheckout(false);
        ((EditText) ((ViewGroup) ((ViewGroup) pay.findViewById(R.id.ll_passenger_detail)).getChildAt(1)).getChildAt(1)).setText("");
        click(pay, R.id.btn_Pay_Paynow);
        assertEquals(pay.getString(R.string.validAge), dialogMessage());
        CheckoutTest.fillPassengers((ViewGroup) pay.findViewById(R.id.ll_passenger_detail), "Ravi Kumar,Priya Kumar");
        setText(pay, R.id.et_Pay_EmailID, "ravi@example");
        click(pay, R.id.btn_Pay_Paynow);
        assertEquals(pay.getString(R.string.validEmail), ((EditText) pay.findViewById(R.id.et_Pay_EmailID)).getError());
        assertNull(stub.lastRequest("BlockSeatV2"));

        stub.reset();
        new SessionManager(pay).setActivityPrefs("1:1", "2:1", "3:1", "4:1", "5:1", "6:1", "7:1", "8:1", "9:1",
                "10:1", "11:1", "12:1", "13:1", "14:1", "15:1", "16:1", "17:1", "18:0");
        PaymentSelectionActivityV3 noWallet = start(PaymentSelectionActivityV3.class);
        waitFor(() -> noWallet.findViewById(R.id.btn_Pay_Paynow).isEnabled());
        assertEquals(View.GONE, noWallet.findViewById(R.id.txt_wallet_balance).getVisibility());
        assertNull(stub.lastRequest("ITSWalletDetails"));
    }

    @Test
    public void aSeatTakenMeanwhileIsRefusedAtTheBlockAndNothingIsBooked() {
        PaymentSelectionActivityV3 pay = openCheckout(false);
        stub.seatsOf(CheckoutTest.ONWARD).put("A2", "BOOKED");
        CheckoutTest.payNow(pay);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txtTitle) != null);
        assertEquals("Seat A2 is already booked", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtTitle)).getText().toString());
        assertNull(stub.lastRequest("Insert_ConfirmPassBooking"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        assertEquals(NavigationDrawerActivity.class.getName(), waitForStarted(pay).getComponent().getClassName());
    }
}
