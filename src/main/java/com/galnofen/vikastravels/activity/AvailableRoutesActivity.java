/*
 * Lists the bus routes for one leg of a search and hands the chosen one on to booking. onCreate
 * reads the trip type, cities and date from SessionManager and starts RouteTask. RouteTask's
 * onPostExecute parses the SOAP reply into the routes list, one tag-to-text map per route, then
 * builds the parallel arrays that the list adapter takes. A tap uses the row position as an index
 * into routes, so the adapter rows and routes must stay in the same order. saveRoute copies the
 * map into TripPreferences or ReturnTripPreferences according to the same trip type, and
 * onBackPressed steps that type back from 2 to 1.
 */
package com.galnofen.vikastravels.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnofen.vikastravels.R;
import com.galnofen.vikastravels.adapter.AvailableRoutesAdapter;
import com.galnofen.vikastravels.more.ActivityNavigator;
import com.galnofen.vikastravels.more.AlertHelper;
import com.galnofen.vikastravels.more.CrashHandler;
import com.galnofen.vikastravels.preferences.ReturnTripPreferences;
import com.galnofen.vikastravels.preferences.SessionManager;
import com.galnofen.vikastravels.preferences.TripPreferences;
import com.galnofen.vikastravels.webservice.SoapRequestBuilder;
import com.galnofen.vikastravels.webservice.WebServiceClient;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The route list: the buses of the searched day (the return leg's day, from the destination back,
 * when trip type is 2). Picking one saves it in the onward or return trip store and opens its seat
 * map.
 */
public class AvailableRoutesActivity extends AppCompatActivity {

    ListView routeList;
    SessionManager session;
    ProgressDialog progressDialog;
    /** The routes of the reply, each a map of its fields by tag name. */
    List<Map<String, String>> routes = new ArrayList<>();
    SoapRequestBuilder requestBuilder = new SoapRequestBuilder();
    WebServiceClient serviceClient = new WebServiceClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_available_routes);
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, "AvailableRoutesActivity"));
        session = new SessionManager(this);
        findViewById(R.id.img_action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Trip type 2 means the onward leg is already chosen, so the cities are swapped and the
        // return date is used; types 0 and 1 both search the onward leg.
        boolean returnLeg = session.getIsReturnTrip() == 2;
        int fromId = returnLeg ? session.getToCityId() : session.getFromCityId();
        int toId = returnLeg ? session.getFromCityId() : session.getToCityId();
        String date = returnLeg ? session.getReturnJourneyDate() : session.getOnwardJourneyDate();
        ((TextView) findViewById(R.id.txt_toolbar_title)).setText(
                (returnLeg ? session.getToCityName() + " To " + session.getFromCityName()
                        : session.getFromCityName() + " To " + session.getToCityName()) + ", " + date);

        routeList = (ListView) findViewById(R.id.lv_AvailableRoutes);
        routeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes routes directly because row i of the adapter was built from
                // routes.get(i).
                saveRoute(routes.get(position));
            }
        });

        // The dialog is dismissed in RouteTask.onPostExecute; both places catch every exception,
        // so a failed show or dismiss does not stop the search.
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.loadingRoutes));
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception e) {
        }
        // The session keeps dd-MM-yyyy; the service takes yyyy-MM-dd.
        String[] dateParts = date.split("-");
        // The date must have three dash-separated parts, or dateParts[2] throws; the parts are
        // joined in reverse order, so the day ends up last. The first argument is the service
        // method name and the second the request body; doInBackground reads them as params[0] and
        // params[1].
        new RouteTask().execute("GetAvailableRoutes", requestBuilder.getAvailableRoutes(fromId, toId,
                dateParts[2] + "-" + dateParts[1] + "-" + dateParts[0]));
    }

    /** Saves the picked route in the store of its leg and opens its seat map. */
    void saveRoute(Map<String, String> r) {
        // Both branches pass the same values in the same order and differ only in the store, so a
        // new field must be added to both calls. Every number(...) tag must be present and hold an
        // integer, or the call throws while its arguments are built, before the store is written.
        if (session.getIsReturnTrip() == 2) {
            new ReturnTripPreferences(this).saveTripDetails(number(r, "CompanyID"), r.get("CompanyName"),
                    number(r, "FromCityID"), r.get("FromCityName"), number(r, "ToCityID"), r.get("ToCityName"),
                    number(r, "RouteID"), number(r, "RouteTimeID"), r.get("RouteName"), r.get("RouteTime"),
                    r.get("CityTime"), r.get("ArrivalTime"), number(r, "BusType"), r.get("BusTypeName"),
                    r.get("BookingDate"), number(r, "ArrangementID"), r.get("ArrangementName"),
                    r.get("AcSeatRate"), r.get("AcSleeperRate"), r.get("AcSlumberRate"),
                    r.get("NonAcSeatRate"), r.get("NonAcSleeperRate"), r.get("NonAcSlumberRate"),
                    r.get("BoardingPoints"), r.get("DroppingPoints"), number(r, "EmptySeats"), r.get("ReferenceNumber"),
                    r.get("AcSeatServiceTax"), r.get("AcSleeperServiceTax"), r.get("AcSlumberServiceTax"),
                    r.get("NonAcSeatServiceTax"), r.get("NonAcSleeperServiceTax"), r.get("NonAcSlumberServiceTax"),
                    r.get("BaseAcSeat"), r.get("BaseAcSleeper"), r.get("BaseAcSlumber"),
                    r.get("BaseNonAcSeat"), r.get("BaseNonAcSleeper"), r.get("BaseNonAcSlumber"),
                    number(r, "BusSeatType"), r.get("ServiceTax"), r.get("ServiceTaxRoundUp"), number(r, "IsIncludeTax"),
                    r.get("PickupReference"), r.get("Provider"), r.get("ProviderReference"), r.get("BusID"),
                    r.get("Duration"), r.get("BoardingCity"), r.get("BoardingState"), r.get("LedgerStatus"),
                    r.get("Markup"), r.get("ServerID"), r.get("TransactionID"), r.get("AdvanceTransactionID"),
                    r.get("OperatorCode"), r.get("BookingMode"), r.get("TripCode"));
        } else {
            new TripPreferences(this).saveTripDetails(number(r, "CompanyID"), r.get("CompanyName"),
                    number(r, "FromCityID"), r.get("FromCityName"), number(r, "ToCityID"), r.get("ToCityName"),
                    number(r, "RouteID"), number(r, "RouteTimeID"), r.get("RouteName"), r.get("RouteTime"),
                    r.get("CityTime"), r.get("ArrivalTime"), number(r, "BusType"), r.get("BusTypeName"),
                    r.get("BookingDate"), number(r, "ArrangementID"), r.get("ArrangementName"),
                    r.get("AcSeatRate"), r.get("AcSleeperRate"), r.get("AcSlumberRate"),
                    r.get("NonAcSeatRate"), r.get("NonAcSleeperRate"), r.get("NonAcSlumberRate"),
                    r.get("BoardingPoints"), r.get("DroppingPoints"), number(r, "EmptySeats"), r.get("ReferenceNumber"),
                    r.get("AcSeatServiceTax"), r.get("AcSleeperServiceTax"), r.get("AcSlumberServiceTax"),
                    r.get("NonAcSeatServiceTax"), r.get("NonAcSleeperServiceTax"), r.get("NonAcSlumberServiceTax"),
                    r.get("BaseAcSeat"), r.get("BaseAcSleeper"), r.get("BaseAcSlumber"),
                    r.get("BaseNonAcSeat"), r.get("BaseNonAcSleeper"), r.get("BaseNonAcSlumber"),
                    number(r, "BusSeatType"), r.get("ServiceTax"), r.get("ServiceTaxRoundUp"), number(r, "IsIncludeTax"),
                    r.get("PickupReference"), r.get("Provider"), r.get("ProviderReference"), r.get("BusID"),
                    r.get("Duration"), r.get("BoardingCity"), r.get("BoardingState"), r.get("LedgerStatus"),
                    r.get("Markup"), r.get("ServerID"), r.get("TransactionID"), r.get("AdvanceTransactionID"),
                    r.get("OperatorCode"), r.get("BookingMode"), r.get("TripCode"));
        }
        // BusType goes along as an extra as well as into the store, parsed the same way.
        Intent intent = new Intent(this, SeatArrangementActivity.class);
        intent.putExtra("BUSTYPE", number(r, "BusType"));
        startActivity(intent);
        ActivityNavigator.animateForward(this);
    }

    /**
     * Reads a route field as an int; Integer.parseInt throws NumberFormatException for a missing
     * tag (null) or for non-integer text such as "12.0".
     */
    private static int number(Map<String, String> route, String tag) {
        return Integer.parseInt(route.get(tag));
    }

    /** A fare of the route's seat class: its A/C or its non-A/C rate, the other one being 0. */
    private static double fare(Map<String, String> route, String seatClass) {
        // Both rates must be present and numeric, since Double.parseDouble throws on null or bad
        // text; for example AcSleeperRate "850.00" and NonAcSleeperRate "0" give 850.0.
        return Double.parseDouble(route.get("Ac" + seatClass + "Rate")) + Double.parseDouble(route.get("NonAc" + seatClass + "Rate"));
    }

    @Override
    public void onBackPressed() {
        // Back from the return leg's routes goes back to the onward leg's choice.
        if (session.getIsReturnTrip() == 2) {
            // Only trip type 2 is reset; types 0 and 1 leave the session as it was when this
            // screen closes.
            session.setReturnTrip(1);
        }
        finish();
        ActivityNavigator.animateBack(this);
    }

    /** Asks for the routes of the day and lists them, or shows the server's message. */
    class RouteTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread; onPostExecute treats an empty string from callService as
            // no connection.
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
            // An empty reply opens the internet error screen and finishes this one instead of
            // showing an empty list.
            if (result.equals("")) {
                startActivity(new Intent(AvailableRoutesActivity.this, InternetErrorActivity.class));
                finish();
                return;
            }
            Document document = serviceClient.parseXml(result);
            NodeList nodes = document.getElementsByTagName("AvailableRoutes");
            for (int i = 0; i < nodes.getLength(); i++) {
                Map<String, String> route = new HashMap<>();
                // Only direct element children are read. The instanceof check skips whitespace
                // text between tags, nested tags end up inside their parent's text, and a repeated
                // tag keeps its last value.
                for (Node field = nodes.item(i).getFirstChild(); field != null; field = field.getNextSibling()) {
                    if (field instanceof Element) {
                        route.put(((Element) field).getTagName(), field.getTextContent());
                    }
                }
                // routes is only appended to and never cleared; it is filled once per activity
                // because onCreate starts a single task.
                routes.add(route);
            }
            // No AvailableRoutes element means no buses. The reply's first StatusMessage element
            // goes to MyBookingActivity.text, its result is shown, and the list is left without an
            // adapter.
            if (routes.isEmpty()) {
                Element status = (Element) document.getElementsByTagName("StatusMessage").item(0);
                AlertHelper.showAlert(AvailableRoutesActivity.this, MyBookingActivity.text(status, "StatusMessage"));
                return;
            }
            // The arrays are parallel, index i taken from routes.get(i). Each fare is the sum of
            // its A/C and non-A/C rates, and EmptySeats and BusType must be integer text.
            int n = routes.size();
            String[] names = new String[n], codes = new String[n], departures = new String[n], arrivals = new String[n];
            String[] amenities = new String[n];
            double[] seatFares = new double[n], slumberFares = new double[n], sleeperFares = new double[n];
            int[] vacant = new int[n], acNonAc = new int[n];
            for (int i = 0; i < n; i++) {
                Map<String, String> route = routes.get(i);
                names[i] = route.get("RouteName");
                codes[i] = route.get("RouteID");
                departures[i] = route.get("CityTime");
                arrivals[i] = route.get("ArrivalTime");
                amenities[i] = route.get("Amenities");
                seatFares[i] = fare(route, "Seat");
                slumberFares[i] = fare(route, "Slumber");
                sleeperFares[i] = fare(route, "Sleeper");
                vacant[i] = number(route, "EmptySeats");
                acNonAc[i] = number(route, "BusType");
            }
            // The arrays created here are passed with their default contents: zeros for the double
            // and int arrays and nulls for the String array.
            routeList.setAdapter(new AvailableRoutesAdapter(AvailableRoutesActivity.this, names, codes, departures,
                    seatFares, slumberFares, sleeperFares, new double[n], new double[n], new double[n], vacant, acNonAc,
                    arrivals, new String[n], new int[n], amenities));
        }
    }
}
