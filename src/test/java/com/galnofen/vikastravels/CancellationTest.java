/*
 * Drives the bus-ticket cancellation flow end to end against the in-process stub server: the
 * cancellation screen loads its cities, the user fills PNR, email, route and date, and a lookup
 * opens the confirm screen with the booking and its refund. Each test then either confirms a full,
 * partial or onward-only cancellation and checks the stub's booking and seat maps, or feeds
 * malformed server replies and checks that dialogs show and no screen crashes. The helpers must
 * run in order: cities loaded, then fields filled, then the lookup clicked, and only then is the
 * confirm screen followed. Server state lives in the shared stub, so assertions read its bookings
 * and seat maps directly.
 */
package com.galnofen.vikastravels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galnofen.vikastravels.activity.CancellationActivity;
import com.galnofen.vikastravels.activity.ConfirmCancelActivity;
import com.galnofen.vikastravels.activity.TicketPrintActivity;
import com.galnofen.vikastravels.preferences.SessionManager;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.StubServer;

public class CancellationTest extends AppTestBase {

    /** The cancellation screen once its cities have come from the server. */
    private static CancellationActivity cancellationScreen() {
        // Every test starts here, because the city fields only work once the server's city list
        // has arrived.
        return withCities(start(CancellationActivity.class));
    }

    static CancellationActivity withCities(CancellationActivity screen) {
        // The source field's adapter is set only when the city list has arrived, so a non-null
        // adapter marks the screen as ready for picking cities.
        waitFor(() -> ((AutoCompleteTextView) screen.findViewById(R.id.actv_SourceCity_Cancel)).getAdapter() != null);
        return screen;
    }

    /** Types the city and picks it from the suggestions. */
    private static void pickCity(Activity screen, int field, String city) {
        AutoCompleteTextView view = (AutoCompleteTextView) screen.findViewById(field);
        type(view, city);
        // Typing alone does not select a city; calling the item-click listener for position 0
        // picks the first suggestion, with null parent and view.
        view.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    static void fill(CancellationActivity screen, String pnr, String email, String from, String to, String date) {
        pickCity(screen, R.id.actv_SourceCity_Cancel, from);
        pickCity(screen, R.id.actv_DestiCity_Cancel, to);
        setText(screen, R.id.et_Pay_PNR, pnr);
        setText(screen, R.id.et_email, email);
        setText(screen, R.id.et_journeyD, date);
        // A click toggles the checkbox, so it is pressed only when unchecked; a second fill on the
        // same screen, after a test has ticked it by hand, would otherwise untick it.
        if (!((CheckBox) screen.findViewById(R.id.chk_Pay_AcceptTerms_cancel)).isChecked()) {
            click(screen, R.id.chk_Pay_AcceptTerms_cancel);
        }
    }

    private static ConfirmCancelActivity lookUp(String pnr, String email, String from, String to, String date) {
        CancellationActivity screen = cancellationScreen();
        fill(screen, pnr, email, from, to, date);
        // The lookup runs through the server, so the confirm screen is only reachable through
        // follow after this click.
        click(screen, R.id.btn_CancelDetails);
        return follow(screen, ConfirmCancelActivity.class);
    }

    /** Waits for a yes/no dialog of the screen (not a progress dialog) other than the one given. */
    static Dialog exitDialog(Dialog before) {
        // Passing null accepts any showing dialog; passing an earlier one waits for the next.
        // Progress dialogs have no btnPositive view, which is how they are excluded.
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static CheckBox seatBox(Activity screen, int index) {
        // Each child of the seat row is a group whose first child is the seat's checkbox; index 1
        // is the second seat of the booking, which the partial tests show as L6.
        return (CheckBox) ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.llHorizontalul)).getChildAt(index)).getChildAt(0);
    }

    @Test
    public void lookupShowsThePolicyAndOpensTheBooking() {
        CancellationActivity screen = cancellationScreen();
        // The stub serves four cities, so the adapter count shows the full list arrived.
        assertEquals(4, ((AutoCompleteTextView) screen.findViewById(R.id.actv_SourceCity_Cancel)).getAdapter().getCount());
        click(screen, R.id.btn_cancelpolicy);
        WebView policy = (WebView) ((ViewGroup) screen.findViewById(R.id.bTextcancel)).getChildAt(0);
        // The policy is loaded into the WebView as data rather than a URL, so the wait polls the
        // last loaded data until the stub's refund rule appears.
        waitFor(() -> String.valueOf(shadowOf(policy).getLastLoadData().data).contains("48 hours or more: 90% refund"));

        fill(screen, "100001", "ravi@example.com", "Pune", "Goa", "19-01-2035");
        click(screen, R.id.btn_CancelDetails);
        ConfirmCancelActivity confirm = follow(screen, ConfirmCancelActivity.class);
        assertEquals("100001", text(confirm, R.id.tv_PNR));
        assertEquals("Pune - Goa", text(confirm, R.id.tv_subRoute));
        assertEquals("19-01-2035", text(confirm, R.id.tv_journeyDate));
        // The booking's order amount is 2000 and the policy refunds 90%, giving 1800; the space
        // before the bracket is how the server-supplied figure is formatted.
        assertEquals("1800 ( 90% )", text(confirm, R.id.tv_refundAmount));
    }

    @Test
    public void lookupRefusesEmptyFieldsAndShowsTheServersMessage() {
        CancellationActivity screen = cancellationScreen();
        click(screen, R.id.btn_CancelDetails);
        // The checks run in a fixed order: terms first, then empty fields, then city validity;
        // each click here meets only the next unmet check.
        assertEquals("Please agree to the terms and conditions", dialogMessage());
        click(screen, R.id.chk_Pay_AcceptTerms_cancel);
        click(screen, R.id.btn_CancelDetails);
        assertEquals("Please fill in all details", dialogMessage());
        setText(screen, R.id.et_Pay_PNR, "100001");
        setText(screen, R.id.et_email, "ravi@example.com");
        click(screen, R.id.btn_CancelDetails);
        // PNR and email are now set but no city was picked from the suggestions, so the city check
        // is the one that fails.
        assertEquals("Please select a valid city", dialogMessage());

        fill(screen, "100001", "asha@example.com", "Pune", "Goa", "19-01-2035");
        click(screen, R.id.btn_CancelDetails);
        // The PNR exists but under another email, so the server's own "no match" message is shown
        // as is.
        assertEquals("No booking matches this PNR, email, date and route.", dialogMessage());
    }

    @Test
    public void fullCancellationRefundsByThePolicyAndFreesTheSeats() {
        ConfirmCancelActivity confirm = lookUp("100001", "ravi@example.com", "Pune", "Goa", "19-01-2035");
        click(confirm, R.id.chk_Pay_AcceptTerms_Confirm);
        click(confirm, R.id.btn_confirmCancel);
        // The first yes/no dialog asks for confirmation; pressing its positive button sends the
        // cancellation.
        press(exitDialog(null).findViewById(R.id.btnPositive));
        waitFor(() -> confirm.findViewById(R.id.tv_Message).getVisibility() == View.VISIBLE);
        // The message view turns visible only after the server replies, which is why the wait
        // comes before reading its text.
        assertEquals("Refund Status : Refund of 1800 initiated  \n\n Ticket Status : PNR 100001 cancelled",
                text(confirm, R.id.tv_Message));
        assertEquals("CANCELLED", stub.bookings.get("100001").get("Status"));
        Map<String, String> seats = stub.seatsOf(StubServer.trip("104", "1", "2035-01-19"));
        // Cancelling frees both seats, so neither remains in the trip's seat map.
        assertFalse(seats.containsKey("L5") || seats.containsKey("L6"));
    }

    @Test
    public void partialCancellationOfChosenSeats() {
        ConfirmCancelActivity confirm = lookUp("100001", "ravi@example.com", "Pune", "Goa", "19-01-2035");
        click(confirm, R.id.chk_Partial_Cancel);
        press(seatBox(confirm, 1));
        click(confirm, R.id.chk_Pay_AcceptTerms_Confirm);
        click(confirm, R.id.btn_confirmCancel);
        Dialog ask = exitDialog(null);
        // After one of the two seats is chosen the refund is recomputed locally: 1800 for two
        // seats halves to 900, written without a space before the bracket.
        assertEquals("900( 90% )", text(confirm, R.id.tv_refundAmount));
        press(ask.findViewById(R.id.btnPositive));
        // The second dialog holds the result; passing the first one makes the wait skip it.
        Dialog result = exitDialog(ask);
        assertEquals("Onward Journey \nSeats L6 of PNR 100001 cancelled\nRefund Amount :900",
                ((TextView) result.findViewById(R.id.txtTitle)).getText().toString());
        press(result.findViewById(R.id.btnPositive));
        follow(confirm, TicketPrintActivity.class);
        // After a partial cancellation the session's stored ticket points at the remaining-ticket
        // page for the same PNR.
        assertEquals(stub.baseUrl() + "/RemainingTicket.aspx?pnr=100001", new SessionManager(confirm).getTicket());

        Map<String, String> booking = stub.bookings.get("100001");
        assertEquals("L5", booking.get("Seats"));
        assertEquals("BOOKED", booking.get("Status"));
        Map<String, String> seats = stub.seatsOf(StubServer.trip("104", "1", "2035-01-19"));
        // Only the cancelled seat is freed; the kept seat stays in the trip's seat map and the
        // booking stays booked.
        assertTrue(seats.containsKey("L5") && !seats.containsKey("L6"));
    }

    @Test
    public void partialNeedsTheServersFlagAndShowsTheFullRefundPercentApart() {
        // The partial-cancellation checkbox depends on this stored preference: with the part after
        // the colon at 0 it is hidden, and with 1 it is shown.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("AllowPartialCancellation_PREF", "13:0").commit();
        ConfirmCancelActivity confirm = lookUp("100001", "ravi@example.com", "Pune", "Goa", "19-01-2035");
        assertEquals(View.GONE, confirm.findViewById(R.id.chk_Partial_Cancel).getVisibility());

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("AllowPartialCancellation_PREF", "13:1").commit();
        // The preference is read when the confirm screen opens, so a fresh lookup is needed for
        // the new value to apply.
        confirm = lookUp("100001", "ravi@example.com", "Pune", "Goa", "19-01-2035");
        click(confirm, R.id.chk_Partial_Cancel);
        press(seatBox(confirm, 1));
        click(confirm, R.id.btnload);
        // The lambdas below need an effectively final variable, and confirm is reassigned above.
        ConfirmCancelActivity screen = confirm;
        // btnload asks the server; the wait ends when the refund for the one chosen seat, 900, is
        // shown.
        waitFor(() -> text(screen, R.id.tv_refundAmount).equals("900( 90% )"));
        // the user goes back to the whole ticket and asks again
        click(confirm, R.id.chk_Partial_Cancel);
        // Unticking partial restores the whole booking's refund at once, in the local format
        // without a space.
        assertEquals("1800( 90% )", text(confirm, R.id.tv_refundAmount));
        click(confirm, R.id.btnload);
        // The reply is known to have arrived only when the text changes; the server's format, with
        // a space, differs from the local one.
        waitFor(() -> !text(screen, R.id.tv_refundAmount).equals("1800( 90% )"));
        assertEquals("1800 ( 90% )", text(confirm, R.id.tv_refundAmount));
    }

    @Test
    public void onwardOnlyCancellationOfAReturnBookingKeepsTheReturnLeg() {
        ConfirmCancelActivity confirm = lookUp("100004", "asha@example.com", "Pune", "Mumbai", "10-03-2035");
        // The booking looked up is the onward leg of a return booking, whose return PNR shows in
        // its own field.
        assertEquals("100005", text(confirm, R.id.r_tv_PNR));
        click(confirm, R.id.chk_Pay_AcceptTerms_Confirm);
        click(confirm, R.id.btn_confirmCancel);
        press(exitDialog(null).findViewById(R.id.btnPositive));
        waitFor(() -> confirm.findViewById(R.id.tv_Message).getVisibility() == View.VISIBLE);
        assertEquals("CANCELLED", stub.bookings.get("100004").get("Status"));
        // Only the onward PNR is cancelled; the return PNR stays booked.
        assertEquals("BOOKED", stub.bookings.get("100005").get("Status"));
    }

    @Test
    public void aPolicyReplyWithoutStatusShowsItsMessageOnBothScreens() {
        // The policy reply holds a StatusMessage row but no status row, which both screens must
        // show as a plain message.
        stub.operation("GetCancellationPolicy", request -> StubServer.dataSet(StubServer.row("StatusMessage", "StatusMessage", "Policy not available")));
        click(cancellationScreen(), R.id.btn_cancelpolicy);
        assertEquals("Policy not available", dialogMessage());
        // The dialog must be dismissed before the lookup, or it would still be the latest dialog.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        ConfirmCancelActivity confirm = lookUp("100001", "ravi@example.com", "Pune", "Goa", "19-01-2035");
        click(confirm, R.id.btn_policy);
        assertEquals("Policy not available", dialogMessage());
    }

    /** A found booking's record; a null seat list leaves out its SeatList and PNRAmount. */
    private static String record(int pnr, String date, String seatList) {
        // The row carries order amount 2000 and refund 1800 at 90% for two seats, the same figures
        // as the stub's own booking.
        String record = StubServer.row("CancellationDetails", "FromCityId", 1, "ToCityId", 3, "SubRoute", "Pune - Goa",
                "PNRNo", pnr, "OrderDetailID", pnr, "M_OrderID", 100001, "OrderAmount", 2000, "RefundAmount", 1800,
                "SeatNames", "L5, L6", "RefundPer", 90, "JourneyDate", date, "TotalPax", 2);
        // The optional elements are spliced in just before the closing tag, so they stay inside
        // the same record.
        return seatList == null ? record : record.replace("</CancellationDetails>",
                "<SeatList>" + seatList + "</SeatList><PNRAmount>2000</PNRAmount></CancellationDetails>");
    }

    @Test
    public void lookupRepliesWithoutStatusSeatListOrRecordsDoNotCrashTheScreen() {
        CancellationActivity screen = cancellationScreen();
        fill(screen, "100001", "ravi@example.com", "Pune", "Goa", "19-01-2035");
        // A reply with a StatusMessage row but no status row must show its message rather than
        // open the confirm screen.
        stub.operation("CancellationDetails", request -> StubServer.dataSet(StubServer.row("StatusMessage", "StatusMessage", "Service unavailable")));
        click(screen, R.id.btn_CancelDetails);
        assertEquals("Service unavailable", dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        // A found record without SeatList and PNRAmount must still open the confirm screen.
        stub.operation("CancellationDetails", request -> StubServer.dataSet(record(100001, "2035-01-19", null), StubServer.status(1, "Booking found")));
        click(screen, R.id.btn_CancelDetails);
        assertEquals("100001", text(follow(screen, ConfirmCancelActivity.class), R.id.tv_PNR));
        // With two records the second is taken as the return leg, so its PNR shows in the return
        // field.
        stub.operation("CancellationDetails", request -> StubServer.dataSet(record(100001, "2035-01-19", "L5,L6"),
                record(100002, "2035-01-25", null), StubServer.status(1, "Booking found")));
        click(screen, R.id.btn_CancelDetails);
        assertEquals("100002", text(follow(screen, ConfirmCancelActivity.class), R.id.r_tv_PNR));

        // a found status with no record, after the bookings above
        stub.operation("CancellationDetails", request -> StubServer.dataSet(StubServer.status(1, "Booking found")));
        click(screen, R.id.btn_CancelDetails);
        // The dialog latest right after the click is the progress dialog; once it closes the reply
        // has been handled.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        // A found status with no record opens no new screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
