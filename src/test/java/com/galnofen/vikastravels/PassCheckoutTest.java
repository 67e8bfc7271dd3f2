/*
 * Robolectric tests of PaymentSelectionActivityV3, the pass-and-wallet checkout, each starting
 * from the trip CheckoutTest stores. The screen calls the stub in a fixed order. It fetches the
 * wallet balance and redeems any coupon, then calls BlockSeatV2 to hold seats and
 * Insert_ConfirmPassBooking to book. Finally it opens the gateway, whose payment turns held seats
 * into booked ones. Further tests cover round trips, pass cards with an OTP, a missing stored
 * name, dropping the return trip, input checks, the wallet flag and a seat taken before the block.
 * The stub's seat map and recorded requests show the state after each step.
 */
package com.galnofen.vikastravels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galnofen.vikastravels.activity.NavigationDrawerActivity;
import com.galnofen.vikastravels.activity.PayCCAvenueActivity;
import com.galnofen.vikastravels.activity.PaymentSelectionActivityV2;
import com.galnofen.vikastravels.activity.PaymentSelectionActivityV3;
import com.galnofen.vikastravels.activity.TicketPrintActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Checkout with pass or wallet (PaymentSelectionActivityV3), from the trip the earlier steps saved. */
public class PassCheckoutTest extends AppTestBase {

    /** The saved trip (CheckoutTest.storeTrip) for Ravi, logged in, who has a wallet; the screen opened and filled. */
    static PaymentSelectionActivityV3 openCheckout(boolean withReturn) {
        // Delegates to CheckoutTest with this screen's class, so both checkout versions share one
        // setup.
        return CheckoutTest.openCheckout(PaymentSelectionActivityV3.class, withReturn);
    }

    @Test
    public void walletBalanceCouponBlockPassBookingGatewayAndTheTicketOncePaid() throws Exception {
        PaymentSelectionActivityV3 pay = openCheckout(false);
        // The balance arrives after start, so the test waits for its ending before checking the
        // whole text.
        waitFor(() -> text(pay, R.id.txt_wallet_balance).endsWith("350.00"));
        assertEquals("Your Wallet Balance is :- \u20B9 350.00", text(pay, R.id.txt_wallet_balance));
        // The amount shown before any coupon is redeemed.
        assertEquals("905.0", text(pay, R.id.tv_Pay_Amount));

        click(pay, R.id.btn_redeem);
        setText(pay, R.id.et_coupon_code, "FLAT50");
        click(pay, R.id.btn_redeem_code);
        // The payable changes to 950.0 once the server accepts the code, and the dialog title
        // carries the server's message.
        waitFor(() -> text(pay, R.id.tv_Pay_Amount).equals("950.0"));
        assertEquals("FLAT50 applied: Rs 50 off", dialogTitle());
        press(ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive));

        CheckoutTest.payNow(pay);
        PayCCAvenueActivity gateway = follow(pay, PayCCAvenueActivity.class);
        // The gateway receives CheckoutTest.md5 of the string 1001|41 as ORDER_ID, not the raw
        // order number.
        assertEquals(CheckoutTest.md5("1001|41"), gateway.getIntent().getStringExtra("ORDER_ID"));
        // Before payment the onward seat L4 is only HELD; after paid, L3 reads BOOKED.
        assertEquals("HELD", stub.seatsOf(CheckoutTest.ONWARD).get("L4"));
        Map<String, String> booking = stub.lastRequest("Insert_ConfirmPassBooking");
        // Coupon code, payable after the coupon, and passenger names are joined into one string so
        // one assertion covers the booking request.
        assertEquals("FLAT50 950.0 Ravi Kumar,Priya Kumar", booking.get("CouponCode") + " " + booking.get("TotalPayable")
                + " " + booking.get("PassengerNames"));

        String ticketUrl = CheckoutTest.paid(gateway, "1001");
        follow(gateway, TicketPrintActivity.class);
        assertTrue(CheckoutTest.fetch(ticketUrl).contains("PNR 10011"));
        assertEquals("BOOKED", stub.seatsOf(CheckoutTest.ONWARD).get("L3"));
    }

    @Test
    public void aPassCardBooksWithTheOtpFromItsSmsAndGoesToTheGateway() throws Exception {
        PaymentSelectionActivityV3 pay = openCheckout(false);
        // After the pass-card booking the gateway gets the same hashed order id, and the pass
        // check is sent with the stored customer name.
        CheckoutTest.bookWithPassCard(pay);
        PayCCAvenueActivity gateway = follow(pay, PayCCAvenueActivity.class);
        assertEquals(CheckoutTest.md5("1001|41"), gateway.getIntent().getStringExtra("ORDER_ID"));
        assertEquals("Ravi Kumar", stub.lastRequest("B2C_CheckValidConfirmPass").get("CustomerName"));
        assertEquals("HELD", stub.seatsOf(CheckoutTest.ONWARD).get("L4"));
        // The page loaded in the gateway's WebView is fetched from the stub and shows 0.0 left to
        // pay for order 1001.
        assertTrue(CheckoutTest.fetch(shadowOf((WebView) gateway.findViewById(R.id.web_payment)).getLastLoadedUrl())
                .contains("Order 1001: Rs 0.0 to pay"));
    }

    @Test
    public void aRoundTripBlocksBothTripsAndBooksThemTogether() {
        PaymentSelectionActivityV3 pay = openCheckout(true);
        // The round-trip total shown before any request.
        assertEquals("1448.0", text(pay, R.id.tv_Pay_Amount));
        CheckoutTest.payNow(pay);
        assertEquals(PayCCAvenueActivity.class.getName(), waitForStarted(pay).getComponent().getClassName());
        // Return seat S1 is held as well, and the single booking request carries the return seats
        // and the reversed route.
        assertEquals("HELD", stub.seatsOf(CheckoutTest.RETURN).get("S1"));
        Map<String, String> booking = stub.lastRequest("Insert_ConfirmPassBooking");
        assertEquals("S1,S2 Mumbai To Pune", booking.get("ReturnSeats") + " " + booking.get("ReturnFromCity") + " To "
                + booking.get("ReturnToCity"));
    }

    @Test
    public void aRoundTripBooksBothTripsWithThePassCardAndTheServerChecksTheTypedOtp() {
        PaymentSelectionActivityV3 pay = openCheckout(true);
        // The return seat is held here too, so the typed-OTP path blocks both trips.
        CheckoutTest.bookWithTypedOtp(pay);
        assertEquals("HELD", stub.seatsOf(CheckoutTest.RETURN).get("S1"));
    }

    /** A stored phone but no stored name: the name is asked for, and the phone typed again after the names books. */
    @Test
    public void withoutAStoredNameTheScreenAsksForItAndPayStillBooks() {
        // The trip is stored first and REG_NAME then blanked, so the screen starts with a phone
        // but an empty name.
        CheckoutTest.storeTrip(false);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("REG_NAME", "").commit();
        PaymentSelectionActivityV3 pay = start(PaymentSelectionActivityV3.class);
        // The screen asks for the name in a dialog as soon as it starts.
        assertEquals(pay.getString(R.string.PleaseEnterName), dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        CheckoutTest.fillPassengers((ViewGroup) pay.findViewById(R.id.ll_passenger_detail));
        // The phone is typed again after the passengers; the booking's Name is then Ravi Kumar,
        // the name filled for the first passenger.
        setText(pay, R.id.et_Pay_PhoneNo, "9876543210");
        waitFor(() -> pay.findViewById(R.id.btn_Pay_Paynow).isEnabled());
        click(pay, R.id.chk_Pay_AcceptTerms);
        CheckoutTest.payNow(pay);
        assertEquals(PayCCAvenueActivity.class.getName(), waitForStarted(pay).getComponent().getClassName());
        assertEquals("Ravi Kumar", stub.lastRequest("Insert_ConfirmPassBooking").get("Name"));
    }

    @Test
    public void discardReturnTripOpensTheCheckoutForTheOnwardTripAlone() {
        PaymentSelectionActivityV3 pay = openCheckout(true);
        // Discarding asks for confirmation, then opens the onward-only V2 screen and finishes this
        // one.
        click(pay, R.id.btn_discardReturnTrip);
        press(waitForDialog().findViewById(R.id.btnPositive));
        PaymentSelectionActivityV2 onward = follow(pay, PaymentSelectionActivityV2.class);
        waitFor(() -> onward.findViewById(R.id.btn_Pay_Paynow).isEnabled());
        // V2 shows the onward fare alone and hides the return passenger block.
        assertEquals("905.0", text(onward, R.id.tv_Pay_Amount));
        assertEquals(View.GONE, onward.findViewById(R.id.ll_passenger_detail_r).getVisibility());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void wrongInputIsRefusedAndFlag17OffShowsNoWallet() {
        PaymentSelectionActivityV3 pay = openCheckout(false);
        // Refused input never reaches the seat block.
        CheckoutTest.wrongAgeAndEmailAreRefused(pay);
        assertNull(stub.lastRequest("BlockSeatV2"));

        // Resets the stub before the second screen, so the request check below concerns only that
        // screen.
        stub.reset();
        // flag 18 (index 17) off as the splash stores it; unset flags read as on
        PreferenceManager.getDefaultSharedPreferences(pay).edit().putString("WalletRechargeActivity", "18:0").commit();
        PaymentSelectionActivityV3 noWallet = start(PaymentSelectionActivityV3.class);
        waitFor(() -> noWallet.findViewById(R.id.btn_Pay_Paynow).isEnabled());
        // With flag 18 off the balance line is hidden and ITSWalletDetails is never requested.
        assertEquals(View.GONE, noWallet.findViewById(R.id.txt_wallet_balance).getVisibility());
        assertNull(stub.lastRequest("ITSWalletDetails"));
    }

    @Test
    public void aSeatTakenMeanwhileIsRefusedAtTheBlockAndNothingIsBooked() {
        PaymentSelectionActivityV3 pay = openCheckout(false);
        // L4 is marked booked after the screen loaded, so the seat chosen earlier is taken by the
        // time Pay now blocks seats.
        stub.seatsOf(CheckoutTest.ONWARD).put("L4", "BOOKED");
        CheckoutTest.payNow(pay);
        // The block's refusal becomes the dialog title, no booking is sent, and OK leads back to
        // the home screen.
        assertEquals("Seat L4 is already booked", dialogTitle());
        assertNull(stub.lastRequest("Insert_ConfirmPassBooking"));
        press(ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive));
        assertEquals(NavigationDrawerActivity.class.getName(), waitForStarted(pay).getComponent().getClassName());
    }
}
