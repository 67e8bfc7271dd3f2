/*
 * Fetches and lists the logged-in user's bookings. onCreate shows a non-cancelable progress dialog
 * and starts BookingListTask with a request built from the session's user id. Its onPostExecute
 * dismisses the dialog, then either opens the internet error screen on an empty reply or passes
 * the reply to showBookings. showBookings fills parallel arrays from the MyBookings rows for the
 * adapter. The static text helper is shared with AvailableRoutesActivity to read the server's
 * StatusMessage.
 */
package com.galnofen.vikastravels.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galnofen.vikastravels.R;
import com.galnofen.vikastravels.adapter.BookingDetailAdapter;
import com.galnofen.vikastravels.more.ActivityNavigator;
import com.galnofen.vikastravels.more.AlertHelper;
import com.galnofen.vikastravels.more.CrashHandler;
import com.galnofen.vikastravels.preferences.SessionManager;
import com.galnofen.vikastravels.webservice.SoapRequestBuilder;
import com.galnofen.vikastravels.webservice.WebServiceClient;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The logged-in user's bookings, one row each (BookingDetailAdapter), and the way to cancel one.
 */
public class MyBookingActivity extends AppCompatActivity {
    WebServiceClient serviceClient = new WebServiceClient();
    SoapRequestBuilder requestBuilder = new SoapRequestBuilder();
    ProgressDialog progressDialog;
    ListView bookingList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_booking);
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, "MyBookingActivity"));
        findViewById(R.id.img_action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.txt_toolbar_title)).setText(getString(R.string.my_bookings));
        // Opens the cancellation screen on its own; no booking from the list is passed to it.
        findViewById(R.id.btnCancelTicket).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyBookingActivity.this, CancellationActivity.class));
                ActivityNavigator.animateForward(MyBookingActivity.this);
            }
        });
        bookingList = (ListView) findViewById(R.id.lvMyBooking);
        // Shown before the task starts and dismissed only in onPostExecute; because it is not
        // cancelable, the user waits for the reply.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);
        progressDialog.show();
        new BookingListTask().execute(requestBuilder.getMyBookings(new SessionManager(this).getUserId()));
    }

    @Override
    public void onBackPressed() {
        finish();
        ActivityNavigator.animateBack(this);
    }

    /** Shows the MyBookings rows of the reply in the list, or the server's message when there are none. */
    void showBookings(String reply) {
        Document document = serviceClient.parseXml(reply);
        NodeList rows = document.getElementsByTagName("MyBookings");
        // Zero rows means the reply held no bookings; the first StatusMessage element is shown
        // instead and the list gets no adapter.
        int count = rows.getLength();
        if (count == 0) {
            AlertHelper.showAlert(this, text((Element) document.getElementsByTagName("StatusMessage").item(0), "StatusMessage"));
            return;
        }
        String[] customerNames = new String[count], journeyDates = new String[count], journeyTimes = new String[count];
        String[] subRoutes = new String[count], seatLists = new String[count], pickupNames = new String[count];
        int[] orderNumbers = new int[count], pnrNumbers = new int[count], statuses = new int[count];
        // OrderNo, PNRNo and Status must be integer text. text returns "" for a missing tag and
        // Integer.parseInt("") throws, so one row missing any of them stops the whole list. Index
        // i refers to the same row in every array.
        for (int i = 0; i < count; i++) {
            Element row = (Element) rows.item(i);
            customerNames[i] = text(row, "CustName");
            orderNumbers[i] = Integer.parseInt(text(row, "OrderNo"));
            pnrNumbers[i] = Integer.parseInt(text(row, "PNRNo"));
            journeyDates[i] = text(row, "JourneyDate");
            journeyTimes[i] = text(row, "JourneyTime");
            subRoutes[i] = text(row, "SubRoute");
            seatLists[i] = text(row, "SeatList");
            statuses[i] = Integer.parseInt(text(row, "Status"));
            pickupNames[i] = text(row, "PickupName");
        }
        bookingList.setAdapter(new BookingDetailAdapter(this, customerNames, orderNumbers, pnrNumbers, journeyDates,
                journeyTimes, subRoutes, seatLists, statuses, pickupNames));
    }

    /**
     * Searches the descendants of element in document order and returns the first match's text.
     * element itself is never matched, and no match gives "".
     */
    static String text(Element element, String tag) {
        NodeList list = element.getElementsByTagName(tag);
        return list.getLength() > 0 ? list.item(0).getTextContent() : "";
    }

    class BookingListTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... request) {
            // The service method name is fixed here; request[0] is the body built in onCreate.
            return serviceClient.callService("GetMyBookings", request[0]);
        }

        @Override
        protected void onPostExecute(String reply) {
            progressDialog.dismiss();
            // An empty reply means no answer came back, so the error screen opens and finish
            // removes this one.
            if (reply.equals("")) {
                startActivity(new Intent(MyBookingActivity.this, InternetErrorActivity.class));
                finish();
                return;
            }
            showBookings(reply);
        }
    }
}
