/*
 * Drives the booking flow from the home screen through StubServer: search, route list, seat map,
 * boarding and dropping tabs, and on to the payment screen. Each test starts
 * NavigationDrawerActivity, either directly or after SplashScreen, waits for its city list, then
 * types cities and a date and follows every screen the app starts. Results are checked both on the
 * screens and in what TripPreferences and ReturnTripPreferences hold afterwards. Some tests first
 * change the stub's settings, seat states or operation replies to reach other cases. The
 * package-visible static helpers wrap these steps.
 */
package com.galnofen.vikastravels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.view.View;
import android.view.ViewGroup;

import com.galnofen.vikastravels.activity.Activity_RecentSearchList;
import com.galnofen.vikastravels.activity.AvailableRoutesActivity;
import com.galnofen.vikastravels.activity.DroppingBoardingSelectionActivity;
import com.galnofen.vikastravels.activity.NavigationDrawerActivity;
import com.galnofen.vikastravels.activity.PaymentSelectionActivityV2;
import com.galnofen.vikastravels.activity.SeatArrangementActivity;
import com.galnofen.vikastravels.activity.SplashScreen;
import com.galnofen.vikastravels.fragments.BoardingFragment;
import com.galnofen.vikastravels.fragments.DroppingFragment;
import com.galnofen.vikastravels.preferences.ReturnTripPreferences;
import com.galnofen.vikastravels.preferences.TripPreferences;

import org.junit.Test;

import stub.StubServer;

/** Search buses, recent searches, choose seats, boarding and dropping. */
public class BusSearchTest extends AppTestBase {

    /** 14-01-2030 is a Monday: routes 101 and 102 run from Pune to Mumbai, none to Goa. */
    static final String MONDAY = "14-01-2030";

    private NavigationDrawerActivity home() {
        // Starts the home screen directly, without SplashScreen.
        return withCities(start(NavigationDrawerActivity.class));
    }

    static NavigationDrawerActivity withCities(NavigationDrawerActivity home) {
        // The source field's adapter is only non-null once it has been set, which these tests
        // treat as the city list having loaded.
        waitFor(() -> ((AutoCompleteTextView) home.findViewById(R.id.actv_SourceCity)).getAdapter() != null);
        return home;
    }

    static void search(Activity home, String from, String to, String date) {
        setText(home, R.id.actv_SourceCity, from);
        setText(home, R.id.actv_DestCity, to);
        // The date is typed into the button's text as day-month-year, for example MONDAY.
        setText(home, R.id.btn_JourneyDate, date);
        // Only taps Search; callers follow the started screen themselves or wait for a dialog.
        click(home, R.id.btn_SearchBus);
    }

    private static ListView routes(AvailableRoutesActivity list) {
        ListView routes = (ListView) list.findViewById(R.id.lv_AvailableRoutes);
        // The adapter is only non-null once it has been set, which the callers treat as the routes
        // having arrived.
        waitFor(() -> routes.getAdapter() != null);
        return routes;
    }

    /** Picks a route of the list and waits for its seat map with the trip's points loaded. */
    static SeatArrangementActivity pick(AvailableRoutesActivity list, int position) {
        ListView routes = routes(list);
        // getChildAt indexes the laid-out rows, which match adapter positions only while the list
        // shows its first rows.
        assertReachable(routes.getChildAt(position));
        // Fires the list's item-click listener as a tap on that row would.
        routes.performItemClick(routes.getChildAt(position), position, 0);
        SeatArrangementActivity seats = follow(list, SeatArrangementActivity.class);
        // pickupPoints is a static list on SeatArrangementActivity; waiting for it to be non-empty
        // ensures the trip's points have been loaded.
        waitFor(() -> SeatArrangementActivity.pickupPoints.size() > 0);
        return seats;
    }

    static Button seat(Activity seats, String seatNo) {
        ViewGroup deck = (ViewGroup) seats.findViewById(R.id.li_Arrangement);
        for (int i = 0; i < deck.getChildCount(); i++) {
            // Seats are matched by their label, such as "L2"; every child is cast to Button, so
            // any other child type throws. Only li_Arrangement is searched.
            if (((Button) deck.getChildAt(i)).getText().toString().equals(seatNo)) {
                return (Button) deck.getChildAt(i);
            }
        }
        throw new AssertionError("no seat " + seatNo);
    }

    /** A row of the boarding or dropping tab's list. */
    static View pointRow(DroppingBoardingSelectionActivity points, Class<?> tab, int position) {
        // getFragments holds both tabs' fragments; the first instance of the requested class is
        // used.
        for (Fragment fragment : points.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recycler_points);
                // A fixed 480 by 800 measure and layout makes the RecyclerView create its rows,
                // since before layout it has no children and getChildAt returns null.
                list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 480, 800);
                return list.getChildAt(position);
            }
        }
        throw new AssertionError("no tab " + tab);
    }

    @Test
    public void searchListsTheRoutesOfTheDayAndOpensTheSeatMapOfThePickedOne() {
        NavigationDrawerActivity home = home();
        search(home, "Pune", "Mumbai", MONDAY);
        AvailableRoutesActivity list = follow(home, AvailableRoutesActivity.class);
        ListView routes = routes(list);
        // Per MONDAY's data, two routes run that day; the second entry is the day service.
        assertEquals(2, routes.getAdapter().getCount());
        assertEquals("Pune - Mumbai Day", routes.getAdapter().getItem(1));

        // Position 1 picks the second route, 102.
        SeatArrangementActivity seats = pick(list, 1);
        TripPreferences trip = new TripPreferences(seats);
        assertEquals(102, trip.getRouteId());
        // The reference joins route 102 and the journey date, typed as 14-01-2030 and stored as
        // 2030-01-14.
        assertEquals("102/1/2030-01-14", trip.getReferenceNumber());
        assertEquals("21|Swargate|07:00", trip.getBoardingPoints());
        assertEquals("Pune To Mumbai", text(seats, R.id.tv_FromTo));
        // Route 102's seat map here has 12 seats in li_Arrangement.
        assertEquals(12, ((ViewGroup) seats.findViewById(R.id.li_Arrangement)).getChildCount());
    }

    @Test
    public void aCityWithoutAnIdIsLeftOutOfTheCityList() {
        // Replaces the city reply with two rows; the row with CM_CityID 0 must be dropped from the
        // list.
        stub.operation("GetSources_B2CV2", request -> StubServer.dataSet(
                StubServer.row("ITSSources", "CM_CityID", 1, "CM_CityName", "Pune"),
                StubServer.row("ITSSources", "CM_CityID", 0, "CM_CityName", "Other")));
        AutoCompleteTextView from = (AutoCompleteTextView) home().findViewById(R.id.actv_SourceCity);
        assertEquals(1, from.getAdapter().getCount());
        assertEquals("Pune", from.getAdapter().getItem(0));
    }

    @Test
    public void searchRefusesAMissingOrRepeatedCityAndShowsTheServersMessageForADayWithoutBuses() {
        NavigationDrawerActivity home = home();
        // An empty source is refused with a dialog before any screen is started.
        search(home, "", "Mumbai", MONDAY);
        assertEquals(home.getString(R.string.selectSourceDestination), dialogMessage());
        search(home, "Pune", "Pune", MONDAY);
        assertEquals(home.getString(R.string.sameSourceDestination), dialogMessage());

        // Goa passes the home checks; the refusal comes as the server's message, shown on the
        // routes screen with the date in year-month-day form.
        search(home, "Pune", "Goa", MONDAY);
        follow(home, AvailableRoutesActivity.class);
        assertEquals("No buses run between these cities on 2030-01-14.", dialogMessage());
    }

    @Test
    public void recentSearchesAreListedAndAPickedOneGoesBackIntoTheHomeSearch() {
        NavigationDrawerActivity home = home();
        search(home, "Pune", "Mumbai", MONDAY);
        // Consumes the started intent without opening the routes screen, so home stays current and
        // can run the next search; both searches are recorded.
        waitForStarted(home);
        search(home, "Pune", "Goa", "18-01-2030");
        waitForStarted(home);
        openFromDrawer(home, R.id.nav_recent_search);
        Activity_RecentSearchList recent = follow(home, Activity_RecentSearchList.class);
        ListView list = (ListView) recent.findViewById(R.id.listView1);
        assertEquals(2, list.getAdapter().getCount());

        // With two searches recorded, row 1 holds the earlier Pune to Mumbai one, so the list puts
        // the latest search first.
        press(list.getChildAt(1));
        NavigationDrawerActivity back = follow(recent, NavigationDrawerActivity.class);
        assertEquals("Pune", text(back, R.id.actv_SourceCity));
        assertEquals("Mumbai", text(back, R.id.actv_DestCity));
        assertEquals(MONDAY, text(back, R.id.btn_JourneyDate));
    }

    @Test
    public void twoSeatsChosenWithGendersAreSavedAndASeatBookedInTheStubIsTaken() {
        // Turns activity flag 14 off and leaves the others on; this test then starts at
        // SplashScreen instead of the home screen.
        stub.setSetting("version", "activity", ALL_ON.replace("14:1", "14:0"));
        // Marks L3 booked on route 101 for 2030-01-14, so its seat button must be disabled.
        stub.seatsOf(StubServer.trip("101", "1", "2030-01-14")).put("L3", "BOOKED");
        NavigationDrawerActivity home = withCities(follow(start(SplashScreen.class), NavigationDrawerActivity.class));
        search(home, "Pune", "Mumbai", MONDAY);
        SeatArrangementActivity seats = pick(follow(home, AvailableRoutesActivity.class), 0);
        assertFalse(seat(seats, "L3").isEnabled());
        assertTrue(seat(seats, "L2").isEnabled());

        press(seat(seats, "L2"));
        // The answer to the seat dialog sets the gender: positive gave L2 "M" and negative gave L4
        // "F", as saved below.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        press(seat(seats, "L4"));
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("L2,L4", text(seats, R.id.txt_Seatname_list));
        click(seats, R.id.btn_done);
        follow(seats, DroppingBoardingSelectionActivity.class);
        TripPreferences trip = new TripPreferences(seats);
        assertEquals(2, trip.getTotalSeat());
        assertEquals("L2,L4", trip.getSeats());
        assertEquals("M,F", trip.getSeatGenders());
        // Each seat costs 500.0, so the total is 1000.0; the summary joins seats with '*' and each
        // seat's fields with ','.
        assertEquals("500.0,500.0", trip.getSeatFares());
        assertEquals("1000.0", trip.getTotalPay());
        assertEquals("L2,M,500.0,0,0*L4,F,500.0,0,0", trip.getSeatDetailsSummary());
    }

    @Test
    public void aBusWithOnlyAnUpperDeckShowsItsSeatsAndADecimalSurchargeOpensTheSeatDialog() {
        stub.setSetting("version", "activity", ALL_ON.replace("14:1", "14:0"));
        // With the surcharge setting on, the seat dialog adds the reply's Surcharges to its fare.
        stub.setSetting("version", "surcharge", "1");
        // A single seat on the upper berth with TotalFare 800.00 and Surcharges 12.50; the dialog
        // must show 800 + 12.5 = 812.5.
        stub.operation("GetSeatArrangementDetails_STax", request -> StubServer.dataSet(StubServer.row("ITSSeatDetails",
                "SeatID", 1, "SeatNo", "U1", "IsLadiesSeat", "N", "SeatType", 1, "SeatCategory", 1, "SeatRate", 800,
                "Row", 1, "Column", 1, "RowSpan", 1, "ColumnSpan", 0, "BlockType", 0, "UpLowBerth", "UB",
                "Available", "Y", "IsLowPrice", 0, "ServiceTax", "40.00", "TotalFare", "800.00", "BaseFare", "760.00",
                "StrMsg", "", "Surcharges", "12.50")));
        NavigationDrawerActivity home = withCities(follow(start(SplashScreen.class), NavigationDrawerActivity.class));
        search(home, "Pune", "Mumbai", MONDAY);
        SeatArrangementActivity seats = pick(follow(home, AvailableRoutesActivity.class), 0);
        // The only seat is the first child of the upper-deck layout, which the seat() helper does
        // not search.
        press(((ViewGroup) seats.findViewById(R.id.li_UpLower)).getChildAt(0));
        assertTrue(dialogMessage().endsWith("Total Fare: 812.5"));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        click(seats, R.id.btn_done);
        follow(seats, DroppingBoardingSelectionActivity.class);
        assertEquals("U1", new TripPreferences(seats).getSeats());
    }

    @Test
    public void doneWithNoSeatAndAnEleventhSeatAreRefused() {
        NavigationDrawerActivity home = home();
        search(home, "Pune", "Mumbai", MONDAY);
        SeatArrangementActivity seats = pick(follow(home, AvailableRoutesActivity.class), 1);
        click(seats, R.id.btn_done);
        assertEquals(seats.getString(R.string.Pleaseselectatleastseat), dialogMessage());
        // Dismissing it means the next dialogMessage call waits for a new dialog instead of
        // reading this one.
        waitForDialog().dismiss();

        // Eleven taps: the first ten are selected, the eleventh is refused with the ten-seat
        // message and stays unselected.
        for (int i = 1; i <= 11; i++) {
            press(seat(seats, "S" + i));
        }
        assertEquals(seats.getString(R.string.YoucannotselectmorethanTenSeats), dialogMessage());
        assertTrue(seat(seats, "S10").isSelected());
        assertFalse(seat(seats, "S11").isSelected());
    }

    /** Chooses seat seatNo on the map, Done, and opens the boarding and dropping tabs. */
    private static DroppingBoardingSelectionActivity oneSeat(SeatArrangementActivity seats, String seatNo) {
        // No seat dialog is answered here; the callers use route 102 and the default flags.
        press(seat(seats, seatNo));
        click(seats, R.id.btn_done);
        return follow(seats, DroppingBoardingSelectionActivity.class);
    }

    @Test
    public void boardingAndDroppingPointsAreSavedAndTheOneWayTripGoesToThePaymentScreen() {
        NavigationDrawerActivity home = home();
        search(home, "Pune", "Mumbai", MONDAY);
        DroppingBoardingSelectionActivity points = oneSeat(pick(follow(home, AvailableRoutesActivity.class), 0), "L2");

        // Boarding row 1 saves pickup id 12, Hinjewadi, and moves the pager to the dropping tab at
        // index 1.
        press(pointRow(points, BoardingFragment.class, 1));
        TripPreferences trip = new TripPreferences(points);
        assertEquals(12, trip.getPickupId());
        assertEquals("Hinjewadi", DroppingBoardingSelectionActivity.boardingSubtitle.getText().toString());
        assertEquals(1, ((ViewPager) points.findViewById(R.id.viewpager)).getCurrentItem());
        // Dropping row 0 saves drop id 13, Dadar; after that the payment screen starts with no
        // further tap.
        press(pointRow(points, DroppingFragment.class, 0));
        assertEquals(13, trip.getDropId());
        assertEquals("Dadar", DroppingBoardingSelectionActivity.droppingSubtitle.getText().toString());

        PaymentSelectionActivityV2 pay = follow(points, PaymentSelectionActivityV2.class);
        // One seat at 500, so the amount text must come to contain "500" once the screen has
        // loaded it.
        waitFor(() -> text(pay, R.id.tv_Pay_Amount).contains("500"));
    }

    @Test
    public void aReturnTripChoosesItsReturnLegAfterTheOnwardPointsThenGoesToThePaymentScreen() {
        NavigationDrawerActivity home = home();
        // Ticks the return-trip box and types the return date before searching.
        click(home, R.id.chk_ReturnTrip);
        setText(home, R.id.btn_ReturnDate, "15-01-2030");
        search(home, "Pune", "Mumbai", MONDAY);
        DroppingBoardingSelectionActivity points = oneSeat(pick(follow(home, AvailableRoutesActivity.class), 0), "L2");
        press(pointRow(points, BoardingFragment.class, 0));
        press(pointRow(points, DroppingFragment.class, 0));

        // With a return trip, choosing the onward points opens the reversed route list for the
        // return date instead of the payment screen.
        AvailableRoutesActivity returnLeg = follow(points, AvailableRoutesActivity.class);
        assertEquals("Mumbai To Pune, 15-01-2030", text(returnLeg, R.id.txt_toolbar_title));
        SeatArrangementActivity returnSeats = pick(returnLeg, 0);
        assertEquals("Mumbai To Pune", text(returnSeats, R.id.tv_FromTo));
        DroppingBoardingSelectionActivity returnPoints = oneSeat(returnSeats, "S1");
        press(pointRow(returnPoints, BoardingFragment.class, 0));
        press(pointRow(returnPoints, DroppingFragment.class, 0));
        // The return leg's seat and points go to ReturnTripPreferences, while TripPreferences
        // still holds the onward seat L2.
        ReturnTripPreferences back = new ReturnTripPreferences(returnPoints);
        assertEquals("S1", back.getSeats());
        assertEquals(31, back.getPickupId());
        assertEquals(32, back.getDropId());
        assertEquals("L2", new TripPreferences(returnPoints).getSeats());
        follow(returnPoints, PaymentSelectionActivityV2.class);
    }
}
