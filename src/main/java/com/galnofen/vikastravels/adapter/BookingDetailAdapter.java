/*
 * Lists a user's bookings as rows showing PNR, journey date, sub route and time, taken from
 * parallel arrays at the row's position. A row with a positive PNR and status 2 or 3 shows two
 * buttons. One starts the track-bus screen with that booking's fields passed as extras. The other
 * toggles a detail text and, when the detail is opened while still empty, fetches passenger
 * journey details over SOAP through a PassengerDetailTask. The task shows the shared progress
 * dialog and calls the service off the main thread. It then either opens the internet error screen
 * on an empty reply, or parses the reply into shared fields and shows the detail text or an alert.
 */
package com.galnofen.vikastravels.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnofen.vikastravels.R;
import com.galnofen.vikastravels.activity.InternetErrorActivity;
import com.galnofen.vikastravels.activity.TrackMyBusActivity;
import com.galnofen.vikastravels.more.ActivityNavigator;
import com.galnofen.vikastravels.more.AlertHelper;
import com.galnofen.vikastravels.preferences.SessionManager;
import com.galnofen.vikastravels.webservice.SoapRequestBuilder;
import com.galnofen.vikastravels.webservice.WebServiceClient;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/*
 * Booking Detail Adapter
 * Contains booking details in a dynamic list
 */
@SuppressLint("ViewHolder")
public class BookingDetailAdapter extends ArrayAdapter<String> {
    /**
     * This context must be an Activity, because the session, the finish on error and the forward
     * animation all cast it.
     */
    private Context context;
    /**
     * One entry per booking in each of these arrays. customerNames is passed to super, so it sets
     * the row count.
     */
    private String[] customerNames;
    private int[]orderNumbers;
    private int[] pnrNumbers;
    private String[] journeyDates;
    private String[] journeyTimes;
    private String[] subRoutes;
    private String[] seatLists;
    private int[] statuses;
    private String[] pickupNames;
    /**
     * journeyDetail, statusCode and statusMessage are shared by all rows and hold the last parsed
     * reply; they have meaning only right after parseJourneyDetails.
     */
    SessionManager session;
    String journeyDetail;
    int statusCode;
    String statusMessage;
    /**
     * A single progress dialog is shared by every row's request.
     */
    ProgressDialog progressDialog;
    WebServiceClient serviceClient = new WebServiceClient();
    SoapRequestBuilder requestBuilder = new SoapRequestBuilder();
    public BookingDetailAdapter(Context context, String[] customerNames,  int[]orderNumbers,  int[]pnrNumbers,String[] journeyDates, String[] journeyTimes,String[] subRoutes,String[] seatLists, int[] statuses, String[] pickupNames) {
        super(context, R.layout.list_mybooking_detail_new, customerNames);
        this.context = context;
        this.customerNames=customerNames;
        this.orderNumbers=orderNumbers;
        this.pnrNumbers=pnrNumbers;
        this.journeyDates = journeyDates;
        this.journeyTimes = journeyTimes;
        this.subRoutes = subRoutes;
        this.seatLists = seatLists;
        this.statuses = statuses;
        this.pickupNames = pickupNames;
        session = new SessionManager((Activity) context);
        try{
            progressDialog= new ProgressDialog(context);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(context.getString(R.string.loading));
            progressDialog.setCancelable(false);
        }
        catch (Exception e){}
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View rowView = inflater.inflate(R.layout.list_mybooking_detail_new,
                parent, false);
        //Page Controls
        TextView pnr = (TextView) rowView.findViewById(R.id.tvPNRNO);
        TextView journeyDate = (TextView) rowView.findViewById(R.id.tvDate);
        TextView subRoute = (TextView) rowView.findViewById(R.id.tvSubRoute);
        TextView time = (TextView) rowView.findViewById(R.id.tvTime);
        final LinearLayout ll_moredetail = (LinearLayout) rowView.findViewById(R.id.llMoreDetail);
        LinearLayout ll_btnContainer = (LinearLayout) rowView.findViewById(R.id.llButtonContainer);
        // The buttons appear only for a PNR above 0 with status 2 or 3; for example, PNR 0 or
        // status 1 hides both.
        if(pnrNumbers[position] > 0 && (statuses[position] == 2 || statuses[position] == 3)){
            ll_btnContainer.setVisibility(View.VISIBLE);
            ll_moredetail.setVisibility(View.VISIBLE);
        }else{
            ll_btnContainer.setVisibility(View.GONE);
            ll_moredetail.setVisibility(View.GONE);
        }
        final Button btnMoreDetail=(Button) rowView.findViewById(R.id.btnMoreDetail);
        Button btnTrackBuses=(Button) rowView.findViewById(R.id.btnTrackBuses);
        final  TextView tvMoreDetail = (TextView)rowView.findViewById(R.id.tvMoreDetail);

        //action to perform in case of track button click
        btnTrackBuses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTrackMyBus(position);
            }
        });

        //action to perform in case of button click
        btnMoreDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail view also stores state: GONE means closed, and empty text means not
                // yet fetched. Reopening after a successful fetch therefore sends no new request.
                if(tvMoreDetail.getVisibility()== View.GONE){
                    tvMoreDetail.setVisibility(View.VISIBLE);
                    btnMoreDetail.setText("Hide Detail");
                    if(tvMoreDetail.getText().toString().equals("")){
                        // From Honeycomb on, execute runs tasks one at a time, so the thread pool
                        // executor lets requests from several rows run in parallel.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            PassengerDetailTask detailTask = new PassengerDetailTask("GetPassengerJourneyDetail", tvMoreDetail);
                            // Parameters are the SOAP action name, then the request body built
                            // from the user id, order number and PNR.
                            detailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"GetPassengerJourneyDetail",requestBuilder.getPassengerJourneyDetail(session.getUserId(), orderNumbers[position], pnrNumbers[position]));//SOAP_Action, SoapRequest
                        }
                        else {
                            PassengerDetailTask detailTask = new PassengerDetailTask("GetPassengerJourneyDetail", tvMoreDetail);
                            detailTask.execute("GetPassengerJourneyDetail",requestBuilder.getPassengerJourneyDetail(session.getUserId(), orderNumbers[position], pnrNumbers[position]));//SOAPAction, SoapRequest
                        }
                    }
                }else{
                    tvMoreDetail.setVisibility(View.GONE);
                    btnMoreDetail.setText("More Detail");
                }
            }
        });

        pnr.setText("PNR No: " +pnrNumbers[position]);
        journeyDate.setText("Journey Date: "+journeyDates[position]);
        subRoute.setText("Sub Route: "+subRoutes[position]);
        time.setText("Time: " + journeyTimes[position]);

        return rowView;
    }

    /**
     * Every field of the booking at this position is passed as an extra; the status goes under the
     * key "stauts".
     */
    public void openTrackMyBus(int position){
        Intent intent = new Intent(context, TrackMyBusActivity.class);
        intent.putExtra("custName",customerNames[position]);
        intent.putExtra("orderNo",orderNumbers[position]);
        intent.putExtra("pnrNo",pnrNumbers[position]);
        intent.putExtra("journeyDate",journeyDates[position]);
        intent.putExtra("journeyTime", journeyTimes[position]);
        intent.putExtra("subRoute",subRoutes[position]);
        intent.putExtra("seatList",seatLists[position]);
        intent.putExtra("stauts",statuses[position]);
        intent.putExtra("pickupName",pickupNames[position]);
        context.startActivity(intent);
        // The cast and the animation are wrapped, so a failure there does not undo the activity
        // start that has already happened.
        try{
            ActivityNavigator.animateForward((Activity) context);
        }catch(Exception e){}
    }

    /**
     * Results go into journeyDetail, statusCode and statusMessage. When several elements match,
     * the last one wins. They are cleared first, so no row shows what another row's reply set.
     */
    public void parseJourneyDetails(String SoapResponse, String keyName) {
        journeyDetail = null;
        statusCode = 0;
        statusMessage = null;
        //Getting a list of all tags with the given key name
        NodeList nl = serviceClient.parseXml(SoapResponse).getElementsByTagName(keyName);
        if(nl.getLength() > 0){
            for (int i = 0; i <= nl.getLength(); i++) {
                Element journeyDetailE = (Element) nl.item(i);
                if(journeyDetailE != null) {
                    // If a child is missing or STATUS is not an integer, the exception stops that
                    // element's reads part way, and the fields set just before keep their values.
                    try{
                        journeyDetail = journeyDetailE.getElementsByTagName("PassengerJourneyDetailString").item(0).getTextContent();
                        statusCode = Integer.parseInt(journeyDetailE.getElementsByTagName("STATUS").item(0).getTextContent());
                        statusMessage = journeyDetailE.getElementsByTagName("Message").item(0).getTextContent();
                    }catch (Exception e){}
                }
            }
        }
    }

    /**
     * Runs one SOAP call. params[0] is the action name and params[1] the request body; the reply
     * string reaches onPostExecute on the main thread.
     */
    public class PassengerDetailTask extends AsyncTask<String, String, String> {
        String requestName;
        TextView tvMoreDetail;

        public PassengerDetailTask(String requestName, TextView tvMoreDetail) {
            super();
            this.requestName = requestName;
            this.tvMoreDetail = tvMoreDetail;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // The action passed in params replaces the constructor's requestName, and
            // onPostExecute branches on that action.
            requestName = params[0];
            return serviceClient.callService(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            // An empty reply is treated as no connection: the error screen opens, tagged with this
            // caller, and the hosting activity finishes.
            if (result.equals("")) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                    }
                }
                Intent intent = new Intent(context, InternetErrorActivity.class);
                intent.putExtra("caller", "MyBooking Adapter");
                context.startActivity(intent);
                ((Activity) context).finish();
            } else {
                // Only this action name is handled here; any other name gets no handling.
                if (requestName.equals("GetPassengerJourneyDetail")) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {
                        }
                    }

                    parseJourneyDetails(result, "PassengerJourneyDetail");
                    // The parse resets statusCode to 0, so when STATUS never parses, the message
                    // path is taken and statusMessage may be null.
                    if(statusCode == 0)
                    {
                        AlertHelper.showAlert(context, statusMessage);
                    }else{
                        // The text is set only for a non-empty detail. An empty detail leaves the
                        // view blank, so the next open fetches again.
                        if(journeyDetail != null && journeyDetail.length() > 0)
                            tvMoreDetail.setText(journeyDetail);
                    }
                }
            }
        }
    }
}
