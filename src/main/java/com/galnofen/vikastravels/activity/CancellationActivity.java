/*
 * Lets a user find a booking to cancel by PNR, email, source and destination city and journey
 * date, then opens ConfirmCancelActivity with the booking's details. onCreate connects the views:
 * city suggestions come from the DatabaseHelper cache, or from a GetSources_B2CV2 request when the
 * cache holds one name or fewer. RequestTask sends each SOAP request on a worker thread and, back
 * on the UI thread, chooses a branch by operation name. Each branch calls parse methods that write
 * into shared fields and arrays, then reads those fields, so parsing must finish before a branch
 * uses them. The cancellation policy is fetched when the policy panel is first opened and is shown
 * in a WebView.
 */
package com.galnofen.vikastravels.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnofen.vikastravels.R;
import com.galnofen.vikastravels.model.City;
import com.galnofen.vikastravels.more.ActivityNavigator;
import com.galnofen.vikastravels.more.AlertHelper;
import com.galnofen.vikastravels.more.CrashHandler;
import com.galnofen.vikastravels.preferences.DatabaseHelper;
import com.galnofen.vikastravels.preferences.SessionManager;
import com.galnofen.vikastravels.webservice.SoapRequestBuilder;
import com.galnofen.vikastravels.webservice.WebServiceClient;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Listeners and RequestTask.onPostExecute all run on the UI thread and share the fields below.
 * doInBackground touches only serviceClient.
 */
public class CancellationActivity extends AppCompatActivity {


    /**
     * requestBuilder builds the request body for each operation. serviceClient both sends it from
     * doInBackground and parses the XML reply in each parse method.
     */
    SoapRequestBuilder requestBuilder = new SoapRequestBuilder();
    WebServiceClient serviceClient = new WebServiceClient();
    String journeyDate, returnJourneyDate;
    private ArrayAdapter<String> cityAdapter;
    private SessionManager session;
    private Date currentDate;
    private Button btn_submit, btn_JourneyDate, policy, policyclose;
    private ProgressDialog progressDialog;
    /**
     * fromCityIds, toCityIds, pnrNumbers and totalPax run parallel to the String and double arrays
     * filled by parseCancellationDetails: index i of each holds one field of the i-th record.
     * sourceCityId and destCityId are set only when a suggestion is picked, and submit requires
     * both to be positive.
     */
    private int sourceCityId, destCityId, userId, totalPax[], fromCityIds[], toCityIds[], pnrNumbers[];
    SimpleDateFormat weekdayFormat;
    private SimpleDateFormat simpleDateFormat, changeFormat;
    private AutoCompleteTextView actv_SourceCity, actv_DestCity;
    private Calendar calendar;
    /**
     * isoJourneyDate (yyyy-MM-dd) is the form sent in the request, while displayJourneyDate
     * (dd-MM-yyyy) is the form shown on the date button. status and statusMessage come from
     * parseBookingStatus, and policy_Status and policyStatusMessage come from parsePolicyStatus.
     */
    private String sourceCityName, destCityName, isoJourneyDate, displayJourneyDate, cancellationPolicy, journeyDates[], orderDetailIds[], orderIds[], status, policy_Status, statusMessage, customerName, customerMobile, seatStrings[], pnrAmounts[], policyStatusMessage, subRoutes[];
    private DatabaseHelper cityDb;
    private String[] cityNames, refundPercents;
    String[] seatNames;
    private double[] orderAmounts, refundAmounts;
    private EditText et_email, et_PNR;
    private CheckBox agreeTandC;
    private TextView term_cancel;
    List<City> cityList;
    int journeyCount = 0, pendingCount = 0;
    /**
     * Becomes true only after a policy reply with status "1". Until then, every opening of the
     * policy panel sends a new request.
     */
    private boolean policy_loaded = false;
    LinearLayout bTextlayout;
    WebView wv;
    String screenName = "Cancellation Activity";

    /**
     * Builds City objects from every element named node and appends them to cityList without
     * clearing it first. Each tag is read in its own try, so a missing CM_CityID or CM_CityName
     * tag, or a non-numeric id, skips only that assignment. The city is kept only if it then has a
     * positive id and a non-empty name.
     */
    public void parseCities(String in, String node) {
        Document doc = serviceClient.parseXml(in);
        NodeList nList = doc.getElementsByTagName(node);
        if (nList.getLength() > 0) {
            // The index runs up to and including getLength(). NodeList.item returns null for an
            // index equal to the length, and the null check below skips that index.
            for (int i = 0; i <= nList.getLength(); i++) {
                Node nNode = nList.item(i);
                if (nNode != null) {
                    City city = new City();
                    try {
                        city.cityId = (Integer.parseInt(((Element) nNode).getElementsByTagName("CM_CityID").item(0).getTextContent()));
                    } catch (Exception e) {
                    }

                    try {
                        city.cityName = (((Element) nNode).getElementsByTagName("CM_CityName").item(0).getTextContent());
                    } catch (Exception e) {
                    }


                    try {
                        if (city.cityId > 0 && city.cityName != null && city.cityName.length() > 0) {
                            cityList.add(city);
                        }

                    } catch (Exception e) {

                    }
                }
            }

        }
    }


    /**
     * Sizes every per-record array to the number of matching elements before the loop. An empty
     * reply therefore leaves all of them at length zero, and onPostExecute then opens no screen. A
     * missing or unparsable tag leaves 0, 0.0 or null at that index.
     */
    public void parseCancellationDetails(String in, String node) {
        Document doc = serviceClient.parseXml(in);
        NodeList nList = doc.getElementsByTagName(node);
        fromCityIds = new int[nList.getLength()];
        toCityIds = new int[nList.getLength()];
        subRoutes = new String[nList.getLength()];
        pnrNumbers = new int[nList.getLength()];
        orderDetailIds = new String[nList.getLength()];
        orderIds = new String[nList.getLength()];
        orderAmounts = new double[nList.getLength()];
        refundAmounts = new double[nList.getLength()];
        seatNames = new String[nList.getLength()];
        refundPercents = new String[nList.getLength()];
        journeyDates = new String[nList.getLength()];
        seatStrings = new String[nList.getLength()];
        totalPax = new int[nList.getLength()];
        pnrAmounts = new String[nList.getLength()];

        if (nList.getLength() > 0) {
            for (int i = 0; i <= nList.getLength(); i++) {
                Node nNode = nList.item(i);
                if (nNode != null) {

                    try {
                        fromCityIds[i] = Integer.parseInt(((Element) nNode).getElementsByTagName("FromCityId").item(0).getTextContent());
                    } catch (Exception e) {

                    }

                    try {
                        toCityIds[i] = Integer.parseInt(((Element) nNode).getElementsByTagName("ToCityId").item(0).getTextContent());
                    } catch (Exception e) {

                    }

                    try {
                        subRoutes[i] = (((Element) nNode).getElementsByTagName("SubRoute").item(0).getTextContent());
                    } catch (Exception e) {

                    }

                    try {
                        pnrNumbers[i] = Integer.parseInt(((Element) nNode).getElementsByTagName("PNRNo").item(0).getTextContent());
                    } catch (Exception e) {

                    }
                    try {
                        orderDetailIds[i] = (((Element) nNode).getElementsByTagName("OrderDetailID").item(0).getTextContent());
                    } catch (Exception e) {

                    }

                    try {
                        orderIds[i] = (((Element) nNode).getElementsByTagName("M_OrderID").item(0).getTextContent());
                    } catch (Exception e) {

                    }

                    try {
                        orderAmounts[i] = (Double.parseDouble(((Element) nNode).getElementsByTagName("OrderAmount").item(0).getTextContent()));
                    } catch (Exception e) {

                    }

                    try {
                        refundAmounts[i] = (Double.parseDouble(((Element) nNode).getElementsByTagName("RefundAmount").item(0).getTextContent()));
                    } catch (Exception e) {

                    }
                    try {
                        seatNames[i] = (((Element) nNode).getElementsByTagName("SeatNames").item(0).getTextContent());
                    } catch (Exception e) {

                    }
                    try {
                        refundPercents[i] = (((Element) nNode).getElementsByTagName("RefundPer").item(0).getTextContent());
                    } catch (Exception e) {

                    }
                    try {
                        journeyDates[i] = (((Element) nNode).getElementsByTagName("JourneyDate").item(0).getTextContent());
                    } catch (Exception e) {

                    }
                    try {
                        // customerName and customerMobile are single fields, not arrays. With two
                        // records, the second record's values are the ones kept.
                        customerName = (((Element) nNode).getElementsByTagName("CustName").item(0).getTextContent());
                    } catch (Exception e) {

                    }

                    try {
                        customerMobile = (((Element) nNode).getElementsByTagName("CustMobile").item(0).getTextContent());
                    } catch (Exception e) {

                    }

                    try {
                        // Only this field and PNRAmount print a stack trace on failure. Every
                        // other field fails silently.
                        seatStrings[i] = (((Element) nNode).getElementsByTagName("SeatList").item(0).getTextContent());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        pnrAmounts[i] = (((Element) nNode).getElementsByTagName("PNRAmount").item(0).getTextContent());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        totalPax[i] = Integer.parseInt(((Element) nNode).getElementsByTagName("TotalPax").item(0).getTextContent());
                    } catch (Exception e) {

                    }

                }
            }

        }
    }

    /**
     * Reads Status and StatusMessage from each element named node, so with several such elements
     * the last one's values remain. With none, both fields keep whatever an earlier reply set.
     * submit clears statusMessage before each request, but it does not clear status.
     */
    public void parseBookingStatus(String in, String node) {
        Document doc = serviceClient.parseXml(in);
        NodeList nList = doc.getElementsByTagName(node);
        if (nList.getLength() > 0) {
            for (int i = 0; i <= nList.getLength(); i++) {
                Node nNode = nList.item(i);
                if (nNode != null) {

                    try {
                        status = (((Element) nNode).getElementsByTagName("Status").item(0).getTextContent());
                    } catch (Exception e) {

                    }

                    try {
                        statusMessage = (((Element) nNode).getElementsByTagName("StatusMessage").item(0).getTextContent());
                    } catch (Exception e) {

                    }
                }
            }

        }
    }

    /**
     * Keeps the CancellationPolicy text of the last matching element. The same reply string is
     * parsed again by parsePolicyStatus for its status.
     */
    public void parsePolicy(String in, String node) {
        Document doc = serviceClient.parseXml(in);
        NodeList nList = doc.getElementsByTagName(node);
        if (nList.getLength() > 0) {
            for (int i = 0; i <= nList.getLength(); i++) {
                Node nNode = nList.item(i);
                if (nNode != null) {
                    try {
                        cancellationPolicy = (((Element) nNode).getElementsByTagName("CancellationPolicy").item(0).getTextContent());
                    } catch (Exception e) {

                    }
                }
            }

        }
    }

    /**
     * Same pattern as parseBookingStatus, but it writes policy_Status and policyStatusMessage.
     * This keeps policy results apart from booking-lookup results.
     */
    public void parsePolicyStatus(String in, String node) {
        Document doc = serviceClient.parseXml(in);
        NodeList nList = doc.getElementsByTagName(node);
        if (nList.getLength() > 0) {
            for (int i = 0; i <= nList.getLength(); i++) {
                Node nNode = nList.item(i);
                if (nNode != null) {
                    try {
                        policy_Status = (((Element) nNode).getElementsByTagName("Status").item(0).getTextContent());
                    } catch (Exception e) {

                    }

                    try {
                        policyStatusMessage = (((Element) nNode).getElementsByTagName("StatusMessage").item(0).getTextContent());
                    } catch (Exception e) {

                    }
                }
            }

        }
    }

    /**
     * Finishes first, then plays the back transition. A failure in the animation is ignored, so
     * back always closes the screen.
     */
    @Override
    public void onBackPressed() {
        finish();
        try {
            ActivityNavigator.animateBack(CancellationActivity.this);
        } catch (Exception e) {

        }
    }


    /**
     * execute takes two arguments: the operation name, which is passed to callService and is also
     * the key onPostExecute branches on, and the request body from requestBuilder.
     */
    public class RequestTask extends AsyncTask<String, Void, String> {

        String node;

        public RequestTask(String node) {
            this.node = node;
        }

        @Override
        protected String doInBackground(String... params) {
            // The node given to the constructor is replaced here by the first execute argument, so
            // onPostExecute dispatches on params[0]. Keep both values the same.
            node = params[0];
            String response = serviceClient.callService(params[0], params[1]);
            return response;
        }

        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {
            // An empty reply is treated as a connection failure. The progress dialog is closed and
            // InternetErrorActivity is started on top of this screen, and nothing is parsed.
            if (result.equals("")) {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {

                }
                Intent intent = new Intent(CancellationActivity.this, InternetErrorActivity.class);
                startActivity(intent);
                return;
            }
            // The progress dialog is dismissed both before and after parsing. The isShowing check
            // makes the second call do nothing once the dialog is closed.
            if (node.equals("GetSources_B2CV2")) {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {

                }
                parseCities(result, "ITSSources");
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {

                }
                // The fetched cities are saved, and then the names are read back from the
                // database. The adapter therefore shows the same cached list that onCreate will
                // use next time. Both fields share this one adapter, so destination suggestions
                // are the source-city names.
                cityDb.saveSourceCities(cityList);
                cityNames = cityDb.getSourceCityNames();
                cityAdapter = new ArrayAdapter<String>(CancellationActivity.this, R.layout.autocomplete_items, cityNames);

                actv_SourceCity.setAdapter(cityAdapter);
                actv_DestCity.setAdapter(cityAdapter);
                // Moves the cursor to the end of any text already typed, so that setting the
                // adapter does not leave the cursor mid-word.
                actv_SourceCity.setSelection(actv_SourceCity.getText().length());
                actv_DestCity.setSelection(actv_DestCity.getText().length());

            } else if (node.equals("GetCancellationPolicy")) {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {

                }
                // Both parse calls read the same response: one reads inside GetCancellationPolicy
                // elements, the other reads the Status and StatusMessage inside StatusMessage
                // elements.
                parsePolicy(result, "GetCancellationPolicy");
                parsePolicyStatus(result, "StatusMessage");
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {

                }
                // Only status "1" loads the HTML and marks the policy as loaded. Any other or
                // missing status shows policyStatusMessage in a dialog that closes only through
                // OK, and policy_loaded stays false so the next opening asks again.
                if (policy_Status != null && policy_Status.equalsIgnoreCase("1")) {
                    wv.loadData(cancellationPolicy, "text/html", "utf-8");
                    policy_loaded = true;
                } else {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(CancellationActivity.this);
                    dialog.setMessage(policyStatusMessage)
                            .setTitle(CancellationActivity.this.getString(R.string.alert))
                            .setCancelable(false)
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                    AlertDialog alert = dialog.create();
                    alert.show();
                }


            } else if (node.equals("CancellationDetails")) {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {

                }
                // Details are parsed before status. The status check below decides whether the
                // arrays filled here are used at all.
                parseCancellationDetails(result, "CancellationDetails");
                parseBookingStatus(result, "StatusMessage");
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {

                }
                // Any status other than "0" means the booking was found. "0", or no status at all,
                // shows the server's message instead of moving on.
                if (status != null && !status.equalsIgnoreCase("0")) {

                    // one PNR per journey: 1 = single trip, 2 = return trip
                    journeyCount = 0;
                    // journeyCount ends up equal to the number of records. Three or more records
                    // match neither branch below, so no screen opens and no message is shown.
                    for (int i = 0; i < pnrNumbers.length; i++) {
                        // When no CancellationDetails record comes back, the loop body never runs
                        // and journeyCount stays 0, so no screen opens.
                        journeyCount = pnrNumbers.length;

                    }


                    // weekdayFormat is set here, but nothing below reads it.
                    weekdayFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
                    simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    DateFormat isoFormat;
                    try {
                        isoFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        // The server date is parsed and then formatted with the same yyyy-MM-dd
                        // pattern, which normalizes it. For example, a month of 3 and a day of 5
                        // come out as 03 and 05. DateFormat.parse ignores any text after the day,
                        // such as a time part. A value in another form throws ParseException,
                        // which is caught, and journeyDate keeps its previous value.
                        if (journeyCount == 1) {

                            Date date = simpleDateFormat.parse(journeyDates[0]);
                            journeyDate = isoFormat.format(date);
                        }
                        if (journeyCount == 2) {
                            Date date = simpleDateFormat.parse(journeyDates[0]);
                            Date returnDate = simpleDateFormat.parse(journeyDates[1]);
                            journeyDate = isoFormat.format(date);
                            returnJourneyDate = isoFormat.format(returnDate);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // A single trip sends every record field from index 0, plus the email and PNR
                    // exactly as typed. The extra names and value types, for example PNRNo as an
                    // int and OrderAmount as a double, are what the next screen receives, so
                    // renaming one changes that contract.
                    if (journeyCount == 1) {
                        Intent intent = new Intent(CancellationActivity.this, ConfirmCancelActivity.class);
                        intent.putExtra("OrderDetailID", orderDetailIds[0]);
                        intent.putExtra("OrderID", orderIds[0]);
                        intent.putExtra("OrderAmount", orderAmounts[0]);
                        intent.putExtra("RefundAmount", refundAmounts[0]);
                        intent.putExtra("SeatNames", seatNames[0]);
                        intent.putExtra("journeyDate", journeyDate);
                        intent.putExtra("subRoute", subRoutes[0]);
                        intent.putExtra("PNRNo", pnrNumbers[0]);
                        intent.putExtra("RefundPer", refundPercents[0]);
                        intent.putExtra("CustName", customerName);
                        intent.putExtra("CustMobile", customerMobile);
                        intent.putExtra("sel_SourceCityID", fromCityIds[0]);
                        intent.putExtra("sel_DestinationCityID", toCityIds[0]);
                        intent.putExtra("FromActivity", "CancellationActivity");
                        intent.putExtra("NojourneyType", journeyCount);
                        intent.putExtra("et_email", et_email.getText().toString());
                        intent.putExtra("et_Pay_PNR", et_PNR.getText().toString());
                        // The single-trip seat list goes under ITS_SeatString11, which is a
                        // different key from the ITS_SeatString0 and ITS_SeatString1 keys used for
                        // a return trip.
                        intent.putExtra("ITS_SeatString11", seatStrings[0]);
                        intent.putExtra("PNRAmount", pnrAmounts[0]);
                        intent.putExtra("TotalPax", totalPax[0]);
                        startActivity(intent);
                        try {
                            ActivityNavigator.animateForward(CancellationActivity.this);
                        } catch (Exception e) {

                        }

                    }

                    // A return trip sends record 0 as the outward journey under the plain keys,
                    // and record 1 under keys prefixed with r_. Customer name, mobile, email and
                    // PNR text are sent once for both journeys.
                    if (journeyCount == 2) {
                        Intent i = new Intent(CancellationActivity.this, ConfirmCancelActivity.class);
                        i.putExtra("OrderDetailID", orderDetailIds[0]);
                        i.putExtra("OrderID", orderIds[0]);
                        i.putExtra("OrderAmount", orderAmounts[0]);
                        i.putExtra("RefundAmount", refundAmounts[0]);
                        i.putExtra("SeatNames", seatNames[0]);
                        i.putExtra("journeyDate", journeyDate);
                        i.putExtra("subRoute", subRoutes[0]);
                        i.putExtra("PNRNo", pnrNumbers[0]);
                        i.putExtra("RefundPer", refundPercents[0]);
                        i.putExtra("CustName", customerName);
                        i.putExtra("CustMobile", customerMobile);
                        i.putExtra("sel_SourceCityID", fromCityIds[0]);
                        i.putExtra("sel_DestinationCityID", toCityIds[0]);
                        i.putExtra("FromActivity", "CancellationActivity");
                        i.putExtra("NojourneyType", journeyCount);
                        i.putExtra("r_OrderDetailID", orderDetailIds[1]);
                        i.putExtra("r_OrderID", orderIds[1]);
                        i.putExtra("r_OrderAmount", orderAmounts[1]);
                        i.putExtra("r_RefundAmount", refundAmounts[1]);
                        i.putExtra("r_SeatNames", seatNames[1]);
                        // returnJourneyDate is set only in the two-record branch of the date block
                        // above. If that parse failed, it keeps its previous value.
                        i.putExtra("r_journeyDate", returnJourneyDate);
                        i.putExtra("r_subRoute", subRoutes[1]);
                        i.putExtra("r_PNRNo", pnrNumbers[1]);
                        i.putExtra("r_RefundPer", refundPercents[1]);
                        i.putExtra("r_sel_SourceCityID", fromCityIds[1]);
                        i.putExtra("r_sel_DestinationCityID", toCityIds[1]);
                        i.putExtra("et_email", et_email.getText().toString());
                        i.putExtra("et_Pay_PNR", et_PNR.getText().toString());
                        i.putExtra("ITS_SeatString0", seatStrings[0]);
                        i.putExtra("ITS_SeatString1", seatStrings[1]);
                        i.putExtra("PNRAmount", pnrAmounts[0]);
                        i.putExtra("PNRAmount1", pnrAmounts[1]);
                        i.putExtra("TotalPax", totalPax[0]);
                        i.putExtra("r_TotalPax", totalPax[1]);

                        startActivity(i);
                        try {
                            ActivityNavigator.animateForward(CancellationActivity.this);
                        } catch (Exception e) {

                        }
                    }

                } else {
                    // Reached when status is "0" or was never set. statusMessage may be the empty
                    // string that submit stored, if the reply had no StatusMessage element.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(CancellationActivity.this);
                    dialog.setMessage(statusMessage)
                            .setTitle(CancellationActivity.this.getString(R.string.alert))
                            .setCancelable(false)
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                    AlertDialog alert = dialog.create();
                    alert.show();
                }

            }

        }
    }

    /**
     * A static nested fragment, so it holds no reference to the activity's fields. It writes the
     * picked date straight into the hosting activity's view with id et_journeyD, which is
     * btn_JourneyDate, and submit later reads the date back from that button's text.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        /**
         * The picker opens on today's date. setMinDate with the current time disables earlier days
         * in the picker. If building the dialog throws, null is returned.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePickerDialog = null;
            try {
                datePickerDialog = new DatePickerDialog(getActivity(), R.style.DateDialogTheme, this, year, month, day);
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
            } catch (Exception e) {

            }

            return datePickerDialog;
        }

        /**
         * month is 0-based here. The check rejects only an earlier day in the current month and
         * year; adding 1 to both sides compares the same months. For example, with today being day
         * 10, picking day 8 of this month shows the invalid-date alert and leaves the button
         * unchanged.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            final Calendar c = Calendar.getInstance();
            int cyear = c.get(Calendar.YEAR);
            int cmonth = c.get(Calendar.MONTH);
            int cday = c.get(Calendar.DAY_OF_MONTH);
            if (year == cyear && (month + 1) == (cmonth + 1) && day < cday) {

                AlertHelper.showAlert(getActivity(), getString(R.string.invalid_date));
                return;
            }
            Button btn_date = (Button) getActivity().findViewById(R.id.et_journeyD);
            StringBuilder dateBuilder = new StringBuilder();
            // Builds an unpadded day-month-year string. For example, day 5 with month index 2
            // gives "5-3-" followed by the year. Parsing and reformatting with dd-MM-yyyy pads it
            // to "05-03-" and the year, the form that submit parses back.
            dateBuilder.append(day).append("-").append(month + 1).append("-")
                    .append(year);
            SimpleDateFormat sdfInput = new SimpleDateFormat("dd-MM-yyyy",
                    Locale.getDefault());
            Date date = null;
            try {
                date = sdfInput.parse(dateBuilder.toString());
            } catch (Exception e) {

            }
            SimpleDateFormat sdfOutput = new SimpleDateFormat("dd-MM-yyyy",
                    Locale.getDefault());
            String formattedDate = sdfOutput.format(date);
            btn_date.setText(formattedDate);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancellation);
        // Replaces the process-wide handler for uncaught exceptions on any thread, tagged with
        // this screen's name, each time this activity is created.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(CancellationActivity.this, screenName));
        ImageView imgBack = (ImageView) findViewById(R.id.img_action_back);

        imgBack.setOnClickListener(new OnClickListener() {
            @Override
            @SuppressLint("InlinedApi")
            public void onClick(View v) {
                finish();
                try {
                    ActivityNavigator.animateBack(CancellationActivity.this);
                } catch (Exception e) {

                }

            }
        });
        TextView txt_toolbar_title = (TextView) findViewById(R.id.txt_toolbar_title);
        txt_toolbar_title.setText(getString(R.string.CancellationTitle));
        session = new SessionManager(CancellationActivity.this);
        cityDb = new DatabaseHelper(getApplicationContext());
        cityList = new ArrayList<City>();
        userId = session.getUserId();
        btn_JourneyDate = (Button) findViewById(R.id.et_journeyD);
        et_PNR = (EditText) findViewById(R.id.et_Pay_PNR);
        et_email = (EditText) findViewById(R.id.et_email);
        actv_SourceCity = (AutoCompleteTextView) findViewById(R.id.actv_SourceCity_Cancel);
        actv_DestCity = (AutoCompleteTextView) findViewById(R.id.actv_DestiCity_Cancel);
        btn_submit = (Button) findViewById(R.id.btn_CancelDetails);
        agreeTandC = (CheckBox) findViewById(R.id.chk_Pay_AcceptTerms_cancel);
        policy = (Button) findViewById(R.id.btn_cancelpolicy);
        policyclose = (Button) findViewById(R.id.btn_cancelpolicy_close);
        bTextlayout = (LinearLayout) findViewById(R.id.bTextcancel);
        // The WebView is created in code rather than taken from the layout. It is added to
        // bTextlayout when the policy panel opens and removed when it closes.
        wv = new WebView(CancellationActivity.this);
        term_cancel = (TextView)findViewById(R.id.btn_Pay_Terms_Cancel);
        term_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(CancellationActivity.this,TermsConditionActivity.class);
                startActivity(i);

            }
        });

        // The date button starts on today's date in dd-MM-yyyy. isoJourneyDate holds today in
        // yyyy-MM-dd and is used only if the button text cannot be parsed on submit.
        calendar = Calendar.getInstance();
        currentDate = new Date();

        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        changeFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

        isoJourneyDate = simpleDateFormat.format(calendar.getTime());
        displayJourneyDate = changeFormat.format(calendar.getTime());

        btn_JourneyDate.setText(displayJourneyDate);

        // Opens the policy panel: shows the container, swaps the open button for the close button,
        // and attaches the WebView.
        policy.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                bTextlayout.setVisibility(View.VISIBLE);
                policy.setVisibility(View.GONE);
                policyclose.setVisibility(View.VISIBLE);
                wv.setVerticalScrollBarEnabled(true);
                // A view that already has a parent cannot be added again; Android throws
                // IllegalStateException. The close handler's removeAllViews detaches the WebView,
                // and hiding this button while the panel is open keeps open and close alternating.
                bTextlayout.addView(wv);
                if (!policy_loaded) {
                    try {
                        progressDialog = new ProgressDialog(CancellationActivity.this);
                        progressDialog.setIndeterminate(true);
                        progressDialog.setMessage(getString(R.string.pdcancleLoading));
                        progressDialog.setCancelable(false);

                        progressDialog.show();
                    } catch (Exception e) {

                    }
                    // The policy is fetched only while none has loaded successfully. onPostExecute
                    // loads the fetched HTML into the WebView.
                    new RequestTask("GetCancellationPolicy").execute("GetCancellationPolicy", requestBuilder.getCancellationPolicy(userId));

                }

                // On the first opening the request has not returned yet, so this shows whatever
                // cancellationPolicy currently holds. On later openings after a successful load,
                // it shows the cached HTML without a new request.
                wv.loadData(cancellationPolicy, "text/html", "utf-8");


            }
        });
        // Closes the panel by detaching the WebView and restoring the open button. The cached
        // policy and policy_loaded are left as they are.
        policyclose.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                bTextlayout.removeAllViews();
                bTextlayout.setVisibility(View.GONE);
                policy.setVisibility(View.VISIBLE);
                policyclose.setVisibility(View.GONE);

            }
        });

        // When the cache has more than one name, only the source field gets the adapter here. The
        // destination field gets it when a source city is picked. Otherwise the city list is
        // fetched. This progress dialog, unlike the others, is not set non-cancelable.
        cityNames = cityDb.getSourceCityNames();
        // The first entry is always the "Select Source City" prompt, so an empty cache gives one.
        if (cityNames.length > 1) {
            cityAdapter = new ArrayAdapter<String>(CancellationActivity.this.getApplicationContext(), R.layout.autocomplete_items, cityNames);
            actv_SourceCity.setAdapter(cityAdapter);
        } else {
            try {
                progressDialog = new ProgressDialog(CancellationActivity.this);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage(getString(R.string.pdLoadingCity));
                progressDialog.show();
            } catch (Exception e) {

            }
            new RequestTask("GetSources_B2CV2").execute("GetSources_B2CV2", requestBuilder.getSourcesB2cV2(userId));
        }

        // Looks up the picked text in cityNames. With duplicate names the last match wins, and its
        // id comes from the database by name. The shared adapter is then given to the destination
        // field, and focus moves there.
        actv_SourceCity.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (int i = 0; i < cityNames.length; i++) {
                    if (cityNames[i].equals(actv_SourceCity.getText().toString())) {
                        sourceCityName = cityNames[i];
                        sourceCityId = cityDb.getSourceCityId(sourceCityName);
                    }
                }

                actv_DestCity.setAdapter(cityAdapter);
                actv_DestCity.requestFocus();
            }
        });

        // Stops at the first matching name. The destination id comes from getSourceCityId, the
        // same source-city table. The keyboard is hidden using the source field's window token,
        // which belongs to the same window.
        actv_DestCity.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (int i = 0; i < cityNames.length; i++) {
                    if (cityNames[i].equals(actv_DestCity.getText().toString())) {
                        destCityName = cityNames[i];
                        destCityId = cityDb.getSourceCityId(destCityName);
                        break;
                    }
                }
                InputMethodManager inputManager = (InputMethodManager)
                        CancellationActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(actv_SourceCity.getWindowToken(), 0);
            }
        });

        // DatePickerFragment extends the framework android.app.DialogFragment, so it is shown
        // through getFragmentManager rather than a support fragment manager.
        btn_JourneyDate.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogFragment newFragment = new DatePickerFragment();
                newFragment.show(getFragmentManager(), CancellationActivity.this.getString(R.string.datePicker));
            }

        });

        // Checks run in this order: terms checkbox, non-empty PNR and email, email pattern, and
        // both city ids positive. The first failing check shows its alert, and no request is sent.
        btn_submit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!agreeTandC.isChecked()) {
                    AlertHelper.showAlert(CancellationActivity.this, CancellationActivity.this.getString(R.string.agreeTandC));
                } else {
                    if (et_PNR.getText().toString().length() > 0 && et_email.getText().toString().length() > 0) {
                        String emailId = et_email.getText().toString();
                        boolean validEmail = emailId.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9]+\\.+[a-z.A-Z0-9]+");
                        if (validEmail) {
                            if (sourceCityId > 0 && destCityId > 0) {
                                // Cleared so that a reply without a StatusMessage element shows an
                                // empty message instead of one from an earlier lookup.
                                statusMessage = "";

                                SimpleDateFormat sdfInput;
                                Date date;
                                // Converts the button's dd-MM-yyyy text into the yyyy-MM-dd form
                                // for the request. If parsing fails, isoJourneyDate keeps its
                                // earlier value: today from onCreate, or the last submitted date.
                                try {
                                    sdfInput = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
                                    date = sdfInput.parse(btn_JourneyDate.getText().toString());
                                    isoJourneyDate = simpleDateFormat.format(date);

                                } catch (Exception e) {

                                }

                                try {
                                    progressDialog = new ProgressDialog(CancellationActivity.this);
                                    progressDialog.setIndeterminate(true);
                                    progressDialog.setMessage(getString(R.string.pdcancleLoading));
                                    progressDialog.setCancelable(false);
                                    progressDialog.show();
                                } catch (Exception e) {

                                }

                                // The request arguments go in this order: user id, email, source
                                // id, ISO date, PNR text, destination id. onPostExecute for
                                // "CancellationDetails" then decides whether to open the
                                // confirmation screen.
                                new RequestTask("CancellationDetails").execute("CancellationDetails", requestBuilder.getCancellationDetails(userId, et_email.getText().toString(), sourceCityId, isoJourneyDate, et_PNR.getText().toString(), destCityId));

                            } else {
                                AlertHelper.showAlert(CancellationActivity.this, CancellationActivity.this.getString(R.string.selectValidCity));
                            }
                        } else {
                            AlertHelper.showAlert(CancellationActivity.this, CancellationActivity.this.getString(R.string.ValidMail));
                        }
                    } else {
                        AlertHelper.showAlert(CancellationActivity.this, CancellationActivity.this.getString(R.string.FillDetails));
                    }
                }
            }
        });
    }
}
