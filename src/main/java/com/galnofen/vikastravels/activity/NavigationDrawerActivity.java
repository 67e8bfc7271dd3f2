/*
 * Home screen: a search form for source, destination, journey date and an optional return date,
 * plus a drawer menu leading to the other screens. onCreate stores one seat colour scheme if the
 * local database has none. It then fills the city suggestions from the cached names or, when only
 * the prompt entry is cached, fetches them with CityTask, which saves them and refills the
 * suggestions. search checks the cities against that cache and records a recent search. It then
 * writes cities, dates and trip type into SessionManager and opens AvailableRoutesActivity, which
 * reads those values. Dates pass between buttons, session and database as dd-MM-yyyy text.
 */
package com.galnofen.vikastravels.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;

import com.galnofen.vikastravels.R;
import com.galnofen.vikastravels.model.City;
import com.galnofen.vikastravels.model.RecentSearch;
import com.galnofen.vikastravels.model.SeatColorScheme;
import com.galnofen.vikastravels.more.ActivityNavigator;
import com.galnofen.vikastravels.more.AlertHelper;
import com.galnofen.vikastravels.more.CrashHandler;
import com.galnofen.vikastravels.preferences.DatabaseHelper;
import com.galnofen.vikastravels.preferences.SessionManager;
import com.galnofen.vikastravels.webservice.SoapRequestBuilder;
import com.galnofen.vikastravels.webservice.WebServiceClient;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The home screen, with the drawer that opens each screen of the app. */
public class NavigationDrawerActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    DrawerLayout drawer;
    AutoCompleteTextView sourceCity, destinationCity;
    Button journeyDate, returnDate;
    CheckBox returnTrip;
    DatabaseHelper cityDb;
    SessionManager session;
    ProgressDialog progressDialog;
    SoapRequestBuilder requestBuilder = new SoapRequestBuilder();
    WebServiceClient serviceClient = new WebServiceClient();
    /** Dates as the session keeps them: dd-MM-yyyy, with the day's name. */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
    /**
     * Locale.US keeps day names in English, such as "Monday", whatever the device language.
     */
    SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE", Locale.US);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_drawer);
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, "NavigationDrawerActivity"));
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);
        findViewById(R.id.img_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(GravityCompat.START);
            }
        });

        session = new SessionManager(this);
        cityDb = new DatabaseHelper(this);
        sourceCity = (AutoCompleteTextView) findViewById(R.id.actv_SourceCity);
        destinationCity = (AutoCompleteTextView) findViewById(R.id.actv_DestCity);
        journeyDate = (Button) findViewById(R.id.btn_JourneyDate);
        returnDate = (Button) findViewById(R.id.btn_ReturnDate);
        returnTrip = (CheckBox) findViewById(R.id.chk_ReturnTrip);
        // Both dates start at today; the return date is a copy and is read only when the checkbox
        // is ticked.
        journeyDate.setText(dateFormat.format(new Date()));
        returnDate.setText(journeyDate.getText());
        // A recent search picked from its list comes back here with its cities and date.
        if (getIntent().hasExtra("FROM_CITY")) {
            // These extras overwrite the defaults but leave the return date and the checkbox as
            // they were.
            sourceCity.setText(getIntent().getStringExtra("FROM_CITY"));
            destinationCity.setText(getIntent().getStringExtra("TO_CITY"));
            journeyDate.setText(getIntent().getStringExtra("JOURNEY_DATE"));
        }
        journeyDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(journeyDate);
            }
        });
        returnDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(returnDate);
            }
        });
        // Only visibility follows the checkbox; the return date text is kept, so unticking and
        // ticking again brings back the earlier choice.
        returnTrip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                returnDate.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        findViewById(R.id.btn_SearchBus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

        // The splash screen empties the seat colours and the cities on each start: the seat map's
        // colours are the app's own, the cities come from the server.
        if (cityDb.getSeatLayouts().size() == 0) {
            // One scheme with seatId 1 is stored, its four colours taken from the app's colour
            // resources as #RRGGBB text.
            SeatColorScheme colors = new SeatColorScheme();
            colors.seatId = 1;
            colors.seatAvailable = colour(R.color.seat_available);
            colors.seatBooked = colour(R.color.seat_booked);
            colors.seatLadies = colour(R.color.seat_ladies);
            colors.seatSelected = colour(R.color.seat_selected);
            cityDb.saveSeatLayouts(Collections.singletonList(colors));
        }
        String[] cityNames = cityDb.getSourceCityNames();
        // A length of 1 holds only the prompt, so the cache counts as filled only from two
        // entries. Otherwise the cities are fetched with a request that carries the session's user
        // id.
        if (cityNames.length > 1) {
            showCities(cityNames);
        } else {
            try {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.pdLoadingCity));
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (Exception e) {
            }
            new CityTask().execute("GetSources_B2CV2", requestBuilder.getSourcesB2cV2(session.getUserId()));
        }
    }

    private String colour(int id) {
        // getColor returns an ARGB int. Masking with 0xFFFFFF drops the alpha byte and %06X pads
        // to six hex digits, so 0xFF4CAF50 becomes "#4CAF50" and any transparency is lost.
        return String.format("#%06X", 0xFFFFFF & ContextCompat.getColor(this, id));
    }

    private void showCities(String[] cityNames) {
        // Index 0 of the cached names is the list's prompt, which is no city to suggest.
        ArrayAdapter<String> cityAdapter = new ArrayAdapter<>(this, R.layout.autocomplete_items,
                Arrays.copyOfRange(cityNames, 1, cityNames.length));
        // Both fields share one adapter, so source and destination suggest the same city list.
        sourceCity.setAdapter(cityAdapter);
        destinationCity.setAdapter(cityAdapter);
    }

    private void pickDate(final Button dateButton) {
        Calendar calendar = Calendar.getInstance();
        try {
            // If the button text does not parse as dd-MM-yyyy, the calendar stays at the current
            // date and the picker opens there.
            calendar.setTime(dateFormat.parse(dateButton.getText().toString()));
        } catch (Exception e) {
        }
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                // DatePicker and Calendar both count months from 0, so month passes through
                // unchanged; only the date part of picked is formatted.
                picked.set(year, month, dayOfMonth);
                dateButton.setText(dateFormat.format(picked.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /** The day's name of a dd-MM-yyyy date. */
    private String dayOf(String date) {
        try {
            // Returns "" when the text is not a dd-MM-yyyy date, and that empty name is then
            // stored in the session.
            return dayFormat.format(dateFormat.parse(date));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Checks the two cities, saves the search and the session's trip values, and opens the route
     * list.
     */
    private void search() {
        String from = sourceCity.getText().toString().trim();
        String to = destinationCity.getText().toString().trim();
        // Both names, the destination included, are looked up among the cached source cities; an
        // id of 0 is taken to mean the name was not found.
        int fromId = cityDb.getSourceCityId(from);
        int toId = cityDb.getSourceCityId(to);
        if (fromId == 0 || toId == 0) {
            AlertHelper.showAlert(this, getString(R.string.selectSourceDestination));
            return;
        }
        // This is checked after the not-found case, so two empty fields report a missing city
        // rather than the same city.
        if (fromId == toId) {
            AlertHelper.showAlert(this, getString(R.string.sameSourceDestination));
            return;
        }
        RecentSearch recentSearch = new RecentSearch();
        recentSearch.fromId = String.valueOf(fromId);
        recentSearch.toId = String.valueOf(toId);
        recentSearch.fromCity = from;
        recentSearch.toCity = to;
        recentSearch.date = journeyDate.getText().toString();
        // The search is saved before the trim, so the trim sees the new entry; it stays saved even
        // if the route list later finds no buses.
        cityDb.saveRecentSearch(recentSearch);
        cityDb.trimRecentSearches();

        session.setFromCity(fromId, from);
        session.setToCity(toId, to);
        // These session writes must happen before the route list starts, since its onCreate reads
        // them.
        session.setOnwardJourney(recentSearch.date, dayOf(recentSearch.date));
        // Trip type: 0 one-way, 1 a return trip whose onward leg is chosen first, 2 its return leg.
        if (returnTrip.isChecked()) {
            // The return date is written only for a return trip. For one-way the session keeps
            // whatever return date it held, and trip type 0 keeps AvailableRoutesActivity from
            // reading it.
            session.setReturnJourney(returnDate.getText().toString(), dayOf(returnDate.getText().toString()));
            session.setReturnTrip(1);
        } else {
            session.setReturnTrip(0);
        }
        startActivity(new Intent(this, AvailableRoutesActivity.class));
        ActivityNavigator.animateForward(this);
    }

    /** Fetches the source cities and caches them for the search fields. */
    class CityTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // params[0] is the service method and params[1] the request body, as passed in
            // onCreate.
            return serviceClient.callService(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
            }
            // Unlike the other screens, this one is not finished, so it stays under the error
            // screen; the caller extra tells the error screen where it came from.
            if (result.equals("")) {
                startActivity(new Intent(NavigationDrawerActivity.this, InternetErrorActivity.class)
                        .putExtra("caller", "NavigationDrawerActivity"));
                return;
            }
            List<City> cities = new ArrayList<>();
            NodeList nodes = serviceClient.parseXml(result).getElementsByTagName("ITSSources");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element node = (Element) nodes.item(i);
                City city = new City();
                // Each ITSSources element needs CM_CityID with integer text and CM_CityName; the
                // first match of each tag is used.
                city.cityId = Integer.parseInt(node.getElementsByTagName("CM_CityID").item(0).getTextContent());
                city.cityName = node.getElementsByTagName("CM_CityName").item(0).getTextContent();
                cities.add(city);
            }
            // The names are read back from the database instead of being built from cities, so
            // showCities gets the same shape as on the cached path.
            cityDb.saveSourceCities(cities);
            showCities(cityDb.getSourceCityNames());
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        drawer.closeDrawer(GravityCompat.START);
        Class<?> screen = null;
        switch (item.getItemId()) {
            case R.id.nav_login:
                screen = LoginActivity.class;
                break;
            case R.id.nav_register:
                screen = RegistrationActivity.class;
                break;
            case R.id.nav_terms:
                screen = TermsConditionActivity.class;
                break;
            case R.id.nav_my_booking:
                // My bookings needs a logged-in session; otherwise the login screen opens instead.
                screen = session.isLogin() ? MyBookingActivity.class : LoginActivity.class;
                break;
            case R.id.nav_cancel:
                screen = CancellationActivity.class;
                break;
            case R.id.nav_wallet:
                screen = WalletActivity.class;
                break;
            case R.id.nav_feedback:
                screen = FeedbackActivity.class;
                break;
            case R.id.nav_contact_us:
                screen = Activity_ContactUs.class;
                break;
            case R.id.nav_gallery:
                screen = GalleryActivity.class;
                break;
            case R.id.nav_recent_search:
                screen = Activity_RecentSearchList.class;
                break;
        }
        // An id outside the switch only closes the drawer; returning true marks the item as
        // handled either way.
        if (screen != null) {
            startActivity(new Intent(this, screen));
            ActivityNavigator.animateForward(this);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only with the drawer closed does it leave the screen.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
