/*
 * Robolectric tests of My Booking and bus tracking. homeAs, also used by other tests, starts the
 * home screen and writes registration, customer id and login flag to SessionManager, so screens
 * behind login open directly. The tests check the booking rows, the inline detail, the tracking
 * URL and the cancel link. They also cover the redirect to login, a customer with no bookings, and
 * how tracking reports a reply without a URL.
 */
package com.galnofen.vikastravels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.StubServer.row;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnofen.vikastravels.activity.CancellationActivity;
import com.galnofen.vikastravels.activity.LoginActivity;
import com.galnofen.vikastravels.activity.MyBookingActivity;
import com.galnofen.vikastravels.activity.NavigationDrawerActivity;
import com.galnofen.vikastravels.activity.TrackMyBusActivity;
import com.galnofen.vikastravels.preferences.SessionManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MyBookingTest extends AppTestBase {

    /** The home screen with the user logged in as the app's login leaves the session. */
    static NavigationDrawerActivity homeAs(int custId, String name, String mobile, String email) {
        NavigationDrawerActivity home = start(NavigationDrawerActivity.class);
        SessionManager session = new SessionManager(home);
        session.setRegistration(true, name, mobile, email);
        // The customer id decides which bookings the stub returns: 101 has three, 103 none.
        session.setUserId(custId);
        session.setLogin(true);
        return home;
    }

    @Test
    public void myBookingsListsTheUsersBookingsWithDetailTrackAndCancel() {
        NavigationDrawerActivity home = homeAs(101, "Ravi Kumar", "9876543210", "ravi@example.com");
        openFromDrawer(home, R.id.nav_my_booking);
        MyBookingActivity bookings = follow(home, MyBookingActivity.class);
        ListView list = (ListView) bookings.findViewById(R.id.lvMyBooking);
        waitFor(() -> list.getAdapter() != null);
        // All three of customer 101's bookings are listed, including the cancelled one at index 2.
        assertEquals(3, list.getAdapter().getCount());
        shadowOf(list).populateItems();
        View first = list.getChildAt(0);
        assertEquals("PNR No: 100001", ((TextView) first.findViewById(R.id.tvPNRNO)).getText().toString());
        assertEquals("Sub Route: Pune - Goa", ((TextView) first.findViewById(R.id.tvSubRoute)).getText().toString());
        // the cancelled booking has no detail or track
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.llButtonContainer).getVisibility());

        // More detail fills the row's own text after a request, hence the wait; no new screen
        // opens.
        press(first.findViewById(R.id.btnMoreDetail));
        TextView detail = (TextView) first.findViewById(R.id.tvMoreDetail);
        waitFor(() -> detail.getText().toString().contains("Seat L6: Priya Kumar (F), fare 1000"));

        // The row is fetched from the list again; its track button opens the tracker, whose
        // WebView loads the stub's TrackBus page for PNR 100001.
        press(list.getChildAt(0).findViewById(R.id.btnTrackBuses));
        TrackMyBusActivity track = follow(bookings, TrackMyBusActivity.class);
        WebView page = (WebView) track.findViewById(R.id.wvTrackMyBus);
        waitFor(() -> (stub.baseUrl() + "/TrackBus.aspx?pnr=100001").equals(shadowOf(page).getLastLoadedUrl()));

        // Cancel ticket leads to the cancellation lookup screen.
        click(bookings, R.id.btnCancelTicket);
        follow(bookings, CancellationActivity.class);
    }

    @Test
    public void myBookingsNeedsALoginAndSaysWhenThereAreNone() {
        NavigationDrawerActivity home = start(NavigationDrawerActivity.class);
        openFromDrawer(home, R.id.nav_my_booking);
        // Without a login the same drawer item starts LoginActivity instead.
        assertEquals(LoginActivity.class.getName(), waitForStarted(home).getComponent().getClassName());

        // Customer 103 is logged in, so the screen opens, but it shows the no-bookings dialog.
        home = homeAs(103, "Nina Shah", "9000000003", "nina@example.com");
        openFromDrawer(home, R.id.nav_my_booking);
        follow(home, MyBookingActivity.class);
        assertEquals("You have no bookings yet.", dialogMessage());
    }

    @Test
    public void trackWithoutAnAddressShowsTheServersMessage() {
        NavigationDrawerActivity home = homeAs(101, "Ravi Kumar", "9876543210", "ravi@example.com");
        // Both extras carry 100003; the stub gives no tracking address for it, so the screen shows
        // the server's message and finishes on OK.
        Intent intent = new Intent(home, TrackMyBusActivity.class).putExtra("orderNo", 100003).putExtra("pnrNo", 100003);
        TrackMyBusActivity track = start(TrackMyBusActivity.class, intent);
        assertEquals("Tracking is not available for this booking.", dialogMessage());
        // button1 is the platform's positive dialog button; idling lets the work queued by the
        // click run.
        press(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(track.isFinishing());

        // a reply without the URL element at all
        stub.operation("GetBusLocation", request -> row("BusLocation", "STATUS", 0, "Message", "Tracking starts an hour before departure."));
        start(TrackMyBusActivity.class, intent);
        assertEquals("Tracking starts an hour before departure.", dialogMessage());
    }
}
