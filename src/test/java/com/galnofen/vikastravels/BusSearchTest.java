package com.galnofen.vikastravels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.galnofen.vikastravels.activity.Activity_RecentSearchList;
import com.galnofen.vikastravels.activity.AvailableRoutesActivity;
import com.galnofen.vikastravels.activity.DroppingBoardingSelectionActivity;
import com.galnofen.vikastravels.activity.NavigationDrawerActivity;
import com.galnofen.vikastravels.activity.SeatArrangementActivity;
import com.galnofen.vikastravels.activity.SplashScreen;
import com.galnofen.vikastravels.fragments.BoardingFragment;
import com.galnofen.vikastravels.fragments.DroppingFragment;
import com.galnofen.vikastravels.preferences.TripPreferences;

import org.junit.Test;

import stub.StubServer;

/** Search buses, recent searches, choose seats, boarding and dropping. */
public class BusSearchTest extends AppTestBase {

    /** 14-01-2030 is a Monday: routes 101 and 102 run from Pune to Mumbai, none to Nagpur. */
    private static final String MONDAY = "14-01-2030";

    private NavigationDrawerActivity home() {
        NavigationDrawerActivity home = start(NavigationDrawerActivity.class);
        waitFor(() -> ((AutoCompleteTextView) home.findViewById(R.id.actv_SourceCity)).getAdapter() != null);
        return home;
    }

    private void search(Activity home, String from, String to, String date) {
        setText(home, R.id.actv_SourceCity, from);
        setText(home, R.id.actv_DestCity, to);
        setText(home, R.id.btn_JourneyDate, date);
        click(home, R.id.btn_SearchBus);
    }

    private static ListView routes(AvailableRoutesActivity list) {
        ListView routes = (ListView) list.findViewById(R.id.lv_AvailableRoutes);
        waitFor(() -> routes.getAdapter() != null);
        return routes;
    }

    /** Picks a route of the list and waits for its seat map with the trip's points loaded. */
    private static SeatArrangementActivity pick(AvailableRoutesActivity list, int position) {
        routes(list).performItemClick(null, position, 0);
        SeatArrangementActivity seats = follow(list, SeatArrangementActivity.class);
        waitFor(() -> SeatArrangementActivity.pickupPoints.size() > 0);
        return seats;
    }

    private static Button seat(Activity seats, String seatNo) {
        ViewGroup deck = (ViewGroup) seats.findViewById(R.id.li_Arrangement);
        for (int i = 0; i < deck.getChildCount(); i++) {
            if (((Button) deck.getChildAt(i)).getText().toString().equals(seatNo)) {
                return (Button) deck.getChildAt(i);
            }
        }
        throw new AssertionError("no seat " + seatNo);
    }

    private static void answer(int button) {
        ((AlertDialog) waitForDialog()).getButton(button).performClick();
        waitFor(() -> true);
    }

    @Test
    public void searchListsTheRoutesOfTheDayAndOpensTheSeatMapOfThePickedOne() {
        NavigationDrawerActivity home = home();
        search(home, "Pune", "Mumbai", MONDAY);
        AvailableRoutesActivity list = follow(home, AvailableRoutesActivity.class);
        ListView routes = routes(list);
        assertEquals(2, routes.getAdapter().getCount());
        assertEquals("Pune - Mumbai Day", routes.getAdapter().getItem(1));

        SeatArrangementActivity seats = pick(list, 1);
        TripPreferences trip = new TripPreferences(seats);
        assertEquals(102, trip.getRouteId());
        assertEquals("102/1/2030-01-14", trip.getReferenceNumber());
        assertEquals("21|Swargate|07:00", trip.getBoardingPoints());
        assertEquals("Pune To Mumbai", ((TextView) seats.findViewById(R.id.tv_FromTo)).getText().toString());
        assertEquals(12, ((ViewGroup) seats.findViewById(R.id.li_Arrangement)).getChildCount());
    }

    @Test
    public void searchRefusesAMissingOrRepeatedCityAndShowsTheServersMessageForADayWithoutBuses() {
        NavigationDrawerActivity home = home();
        search(home, "", "Mumbai", MONDAY);
        assertEquals(home.getString(R.string.selectSourceDestination), dialogMessage());
        search(home, "Pune", "Pune", MONDAY);
        assertEquals(home.getString(R.string.sameSourceDestination), dialogMessage());

        search(home, "Pune", "Nagpur", MONDAY);
        AvailableRoutesActivity list = follow(home, AvailableRoutesActivity.class);
        assertEquals("No buses run between these cities on 2030-01-14.", dialogMessage());
    }

    @Test
    public void recentSearchesAreListedAndAPickedOneGoesBackIntoTheHomeSearch() {
        NavigationDrawerActivity home = home();
        search(home, "Pune", "Mumbai", MONDAY);
        waitForStarted(home);
        search(home, "Pune", "Nagpur", "18-01-2030");
        waitForStarted(home);
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu()
                .findItem(R.id.nav_recent_search));
        Activity_RecentSearchList recent = follow(home, Activity_RecentSearchList.class);
        ListView list = (ListView) recent.findViewById(R.id.listView1);
        assertEquals(2, list.getAdapter().getCount());

        list.getAdapter().getView(1, null, list).performClick();
        NavigationDrawerActivity back = follow(recent, NavigationDrawerActivity.class);
        assertEquals("Pune", ((TextView) back.findViewById(R.id.actv_SourceCity)).getText().toString());
        assertEquals("Mumbai", ((TextView) back.findViewById(R.id.actv_DestCity)).getText().toString());
        assertEquals(MONDAY, ((TextView) back.findViewById(R.id.btn_JourneyDate)).getText().toString());
    }
}
