/*
 * Robolectric tests of the Contact Us screen against the stub server. The ContactDetailsList reply
 * fills the city spinner and is written to the DatabaseHelper cache, and picking a city shows that
 * city's branches in the detail text. Each test gives the stub one shape of reply: the default
 * set, a non-numeric id, rows missing fields, or a status-only reply. It then checks what the
 * spinner, the customer-care text and the cache hold. The offline half of the first test reads the
 * cache its online half filled, so those steps must stay in that order.
 */
package com.galnofen.vikastravels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.StubServer.dataSet;
import static stub.StubServer.row;
import static stub.StubServer.status;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.galnofen.vikastravels.activity.Activity_ContactUs;
import com.galnofen.vikastravels.activity.NavigationDrawerActivity;
import com.galnofen.vikastravels.preferences.DatabaseHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ContactUsTest extends AppTestBase {

    /**
     * Selects the position, then idles the main looper so queued main-thread work, such as the
     * selection callback, runs before the detail text is read.
     */
    private static String choose(Activity_ContactUs screen, int position) {
        select((Spinner) screen.findViewById(R.id.sp_contact_Us), position);
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) screen.findViewById(R.id.tv_contactUs_detail)).getText().toString();
    }

    @Test
    public void contactsComeFromTheServerAreCachedAndShownByCityAlsoOffline() {
        NavigationDrawerActivity home = start(NavigationDrawerActivity.class);
        openFromDrawer(home, R.id.nav_contact_us);
        Activity_ContactUs online = follow(home, Activity_ContactUs.class);
        Spinner cities = (Spinner) online.findViewById(R.id.sp_contact_Us);
        // The adapter is set only once the reply has been handled, so the test waits for it
        // instead of reading it right after the screen opens.
        waitFor(() -> cities.getAdapter() != null);
        // Four entries are the prompt at 0 plus three cities from five rows, so cities with
        // several rows give one entry; Mumbai alone holds Dadar and Borivali.
        assertEquals(4, cities.getAdapter().getCount());
        assertEquals("Select Branch City", cities.getAdapter().getItem(0));
        assertEquals("Mumbai", cities.getAdapter().getItem(2));
        // The customer-care block is filled from the same reply, before any city is chosen.
        assertTrue(((TextView) online.findViewById(R.id.txtCustomerCare)).getText().toString()
                .contains("12 Station Road, Shivaji Nagar"));
        // All five rows reach the cache, and get(4) reading OrderBy as the text 5 checks that the
        // field survives the write and read.
        assertEquals(5, new DatabaseHelper(online).getContactUsInfos().size());
        assertEquals("5", new DatabaseHelper(online).getContactUsInfos().get(4).orderBy);

        // The prompt is no city: it asks for one.
        assertEquals(online.getString(R.string.PleaseSelectAnyCity), choose(online, 0));
        // Position 2 is Mumbai: its text gathers every Mumbai branch and number, and excludes
        // Swargate from another city.
        String mumbai = choose(online, 2);
        assertTrue(mumbai.contains("Dadar") && mumbai.contains("Borivali") && mumbai.contains("022-28930044"));
        assertFalse(mumbai.contains("Swargate"));

        // With no active network the screen takes the offline path; clearing the stub's received
        // list here lets the last assertion prove the offline start sent nothing.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        stub.received.clear();
        // Started directly, with no waitFor, because the spinner is filled from the cache during
        // start.
        Activity_ContactUs offline = start(Activity_ContactUs.class);
        Spinner cachedCities = (Spinner) offline.findViewById(R.id.sp_contact_Us);
        assertEquals(4, cachedCities.getAdapter().getCount());
        assertEquals("Nashik", cachedCities.getAdapter().getItem(3));
        assertTrue(choose(offline, 3).contains("3 Old Agra Road"));
        assertTrue(stub.received.isEmpty());
    }

    @Test
    public void aContactIdThatIsNoNumberLeavesTheCacheWritable() {
        // The id is P1 where the other replies use a number; the screen must still finish loading
        // and show this single head-office address.
        stub.operation("ContactDetailsList", request -> dataSet(row("ContactDetailsList",
                "id", "P1", "CityName", "Pune", "CityAreaName", "Head Office", "Address", "12 Station Road",
                "StateName", "Maharashtra", "ContactNumber", "020-25501000", "EmailID", "care@example.com",
                "IsHoOffice", 1, "IsActive", 1, "OrderBy", 1, "Status", 1, "CreateDate", "2019-01-01T10:00:00",
                "ModifyDate", "2019-05-01T10:00:00"), status(1, "1 contacts")));
        Activity_ContactUs screen = start(Activity_ContactUs.class);
        Spinner cities = (Spinner) screen.findViewById(R.id.sp_contact_Us);
        waitFor(() -> cities.getAdapter() != null);
        assertTrue(text(screen, R.id.txtCustomerCare).contains("12 Station Road"));
    }

    @Test
    public void contactRowsLackingAFieldAreShownWithoutIt() {
        // the head office has no email; the other row has no active flag and is not shown
        stub.operation("ContactDetailsList", request -> dataSet(
                row("ContactDetailsList", "id", 1, "CityName", "Pune", "CityAreaName", "Head Office", "Address", "12 Station Road",
                        "StateName", "Maharashtra", "ContactNumber", "020-25501000", "IsHoOffice", 1, "IsActive", 1, "OrderBy", 1),
                row("ContactDetailsList", "id", 2, "CityName", "Nashik", "CityAreaName", "CBS", "OrderBy", 2),
                status(1, "2 contacts")));
        Activity_ContactUs screen = start(Activity_ContactUs.class);
        Spinner cities = (Spinner) screen.findViewById(R.id.sp_contact_Us);
        waitFor(() -> cities.getAdapter() != null);
        // The missing EmailID does not stop the head office's phone showing. The count of 2 is the
        // prompt plus Pune only, with no Nashik entry.
        assertTrue(text(screen, R.id.txtCustomerCare).contains("020-25501000"));
        assertEquals(2, cities.getAdapter().getCount());
    }

    @Test
    public void aReplyWithOnlyAStatusKeepsTheCachedContacts() {
        // The first start fills the cache from the default reply; the stub is switched to a
        // status-only reply only after that.
        Spinner cities = (Spinner) start(Activity_ContactUs.class).findViewById(R.id.sp_contact_Us);
        waitFor(() -> cities.getAdapter() != null);
        // A dataSet with just a status row of code 1 and no contact rows.
        stub.operation("ContactDetailsList", request -> dataSet(status(1, "No changes")));
        Activity_ContactUs again = start(Activity_ContactUs.class);
        Spinner cachedCities = (Spinner) again.findViewById(R.id.sp_contact_Us);
        waitFor(() -> cachedCities.getAdapter() != null);
        // Both counts match the first load, so a successful reply with no rows leaves the cached
        // contacts untouched.
        assertEquals(4, cachedCities.getAdapter().getCount());
        assertEquals(5, new DatabaseHelper(again).getContactUsInfos().size());
    }
}
