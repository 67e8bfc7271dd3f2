/*
 * End-to-end Robolectric test that chains the other screen tests' helpers into one booking. It
 * runs search, seat choice, boarding and dropping points, passengers, gateway payment, the ticket,
 * the My Booking list and cancellation. The stub server keeps seat state across all steps. The
 * seat map is therefore opened three times, to see L3 free, then taken, then free again. Each
 * follow picks up the activity the previous step started, so the steps must run in this order.
 */
package com.galnofen.vikastravels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galnofen.vikastravels.activity.AvailableRoutesActivity;
import com.galnofen.vikastravels.activity.CancellationActivity;
import com.galnofen.vikastravels.activity.ConfirmCancelActivity;
import com.galnofen.vikastravels.activity.DroppingBoardingSelectionActivity;
import com.galnofen.vikastravels.activity.MyBookingActivity;
import com.galnofen.vikastravels.activity.NavigationDrawerActivity;
import com.galnofen.vikastravels.activity.PayCCAvenueActivity;
import com.galnofen.vikastravels.activity.PaymentSelectionActivityV3;
import com.galnofen.vikastravels.activity.SeatArrangementActivity;
import com.galnofen.vikastravels.activity.TicketPrintActivity;
import com.galnofen.vikastravels.fragments.BoardingFragment;
import com.galnofen.vikastravels.fragments.DroppingFragment;

import org.junit.Test;

/** A booking made through the app's own screens, from the home search to its cancellation. */
public class JourneyTest extends AppTestBase {

    /** The seat map of the Pune - Mumbai Night route (101) on BusSearchTest.MONDAY, searched from home. */
    private static SeatArrangementActivity seatMap(NavigationDrawerActivity home) {
        // Searches again from the given home screen on every call, so each seat map reflects the
        // stub's seats at that moment.
        BusSearchTest.search(home, "Pune", "Mumbai", BusSearchTest.MONDAY);
        return BusSearchTest.pick(follow(home, AvailableRoutesActivity.class), 0);
    }

    @Test
    public void aBookingPaidThroughCheckoutIsListedAndItsCancellationFreesItsSeatsOnTheSeatMap() throws Exception {
        // Customer 101 is logged in before searching, so the new booking joins that customer's
        // list.
        NavigationDrawerActivity home = BusSearchTest.withCities(
                MyBookingTest.homeAs(101, "Ravi Kumar", "9876543210", "ravi@example.com"));
        SeatArrangementActivity seats = seatMap(home);
        press(BusSearchTest.seat(seats, "L3"));
        press(BusSearchTest.seat(seats, "L4"));
        click(seats, R.id.btn_done);
        DroppingBoardingSelectionActivity points = follow(seats, DroppingBoardingSelectionActivity.class);
        press(BusSearchTest.pointRow(points, BoardingFragment.class, 0));
        press(BusSearchTest.pointRow(points, DroppingFragment.class, 0));
        PaymentSelectionActivityV3 pay = follow(points, PaymentSelectionActivityV3.class);
        // Waits for Pay now to be enabled before filling passengers and accepting the terms.
        waitFor(() -> pay.findViewById(R.id.btn_Pay_Paynow).isEnabled());
        CheckoutTest.fillPassengers((ViewGroup) pay.findViewById(R.id.ll_passenger_detail));
        click(pay, R.id.chk_Pay_AcceptTerms);
        CheckoutTest.payNow(pay);
        PayCCAvenueActivity gateway = follow(pay, PayCCAvenueActivity.class);
        // paid completes gateway order 1001 and returns the ticket URL, fetched below to check
        // both seats.
        String ticket = CheckoutTest.paid(gateway, "1001");
        follow(gateway, TicketPrintActivity.class);
        assertTrue(CheckoutTest.fetch(ticket).contains("Seats L3,L4"));
        // A fresh search shows L3 disabled, so the paid booking reached the stub's seat state.
        assertFalse(BusSearchTest.seat(seatMap(home), "L3").isEnabled());

        openFromDrawer(home, R.id.nav_my_booking);
        MyBookingActivity bookings = follow(home, MyBookingActivity.class);
        ListView list = (ListView) bookings.findViewById(R.id.lvMyBooking);
        waitFor(() -> list.getAdapter() != null);
        // Four rows are customer 101's three earlier bookings plus this one, which is last at
        // index 3 with PNR 10011.
        assertEquals(4, list.getAdapter().getCount());
        // populateItems lays out the ListView rows so getChildAt can return them.
        shadowOf(list).populateItems();
        View row = list.getChildAt(3);
        assertEquals("PNR No: 10011", ((TextView) row.findViewById(R.id.tvPNRNO)).getText().toString());
        assertEquals("Sub Route: Pune - Mumbai", ((TextView) row.findViewById(R.id.tvSubRoute)).getText().toString());

        click(bookings, R.id.btnCancelTicket);
        // The lookup is given the new PNR and email together with the booked route and date.
        CancellationActivity lookup = CancellationTest.withCities(follow(bookings, CancellationActivity.class));
        CancellationTest.fill(lookup, "10011", "ravi@example.com", "Pune", "Mumbai", BusSearchTest.MONDAY);
        click(lookup, R.id.btn_CancelDetails);
        ConfirmCancelActivity confirm = follow(lookup, ConfirmCancelActivity.class);
        click(confirm, R.id.chk_Pay_AcceptTerms_Confirm);
        click(confirm, R.id.btn_confirmCancel);
        // The cancellation goes through after the positive button of the dialog returned by
        // exitDialog(null), and the message then becomes visible.
        press(CancellationTest.exitDialog(null).findViewById(R.id.btnPositive));
        waitFor(() -> confirm.findViewById(R.id.tv_Message).getVisibility() == View.VISIBLE);
        assertTrue(((TextView) confirm.findViewById(R.id.tv_Message)).getText().toString().endsWith("PNR 10011 cancelled"));

        // The final search shows L3 and L4 enabled again, so the cancellation released them in the
        // stub.
        SeatArrangementActivity again = seatMap(home);
        assertTrue(BusSearchTest.seat(again, "L3").isEnabled() && BusSearchTest.seat(again, "L4").isEnabled());
    }
}
