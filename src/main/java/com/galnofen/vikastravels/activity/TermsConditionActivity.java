/*
 * Fetches the terms and conditions from a SOAP web service and shows them as HTML in a WebView
 * that is added to the layout at runtime. onCreate builds the view, shows a non-cancelable
 * progress dialog and starts TermsTask with the action name and a request body built for the
 * session's user id. The task calls the service off the UI thread, and onPostExecute dismisses the
 * dialog. An empty reply opens the internet error screen; otherwise parseTerms and parseStatus
 * fill the shared termsText, status and statusMessage fields, and status decides between loading
 * the HTML and showing an alert.
 */
package com.galnofen.vikastravels.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnofen.vikastravels.R;
import com.galnofen.vikastravels.more.ActivityNavigator;
import com.galnofen.vikastravels.more.CrashHandler;
import com.galnofen.vikastravels.preferences.SessionManager;
import com.galnofen.vikastravels.webservice.SoapRequestBuilder;
import com.galnofen.vikastravels.webservice.WebServiceClient;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TermsConditionActivity extends AppCompatActivity {

    private WebView webView;
    private ProgressDialog progressDialog;
    /**
     * Both are set only by parseStatus, and onPostExecute reads status right after that call.
     */
    private String status, statusMessage;
    SoapRequestBuilder requestBuilder = new SoapRequestBuilder();
    WebServiceClient serviceClient = new WebServiceClient();
    /**
     * Starts empty, so loadData still gets a string when no TermsAndConditions child is found.
     */
    private String termsText = "";
    private int customerId;
    SessionManager session;
    String logTag = "Term Condition Activity";

    /**
     * Parses the reply into a DOM and, for every element named tagName, copies the text of its
     * first TermsAndConditions descendant into termsText, so with several matches the last one
     * wins. A missing child throws at item(0); the exception is swallowed and termsText keeps its
     * earlier value.
     */
    public void parseTerms(String response, String tagName) {
        Document doc = serviceClient.parseXml(response);
        NodeList nodeList = doc.getElementsByTagName(tagName);
        Element e;
        if (nodeList.getLength() > 0) {

            // The bound is inclusive, and NodeList.item returns null for an index equal to the
            // length, so the null check below skips that last pass.
            for (int i = 0; i <= nodeList.getLength(); i++) {
                e = (Element) nodeList.item(i);
                if (e != null) {
                    try {
                        termsText = e.getElementsByTagName("TermsAndConditions").item(0).getTextContent();
                    } catch (Exception err) {

                    }
                }
            }
        }
    }

    /**
     * Follows the same pattern as parseTerms for Status and StatusMessage, each read in its own
     * try so that a missing Status does not stop StatusMessage from being read.
     */
    public void parseStatus(String response, String tagName) {
        Document doc = serviceClient.parseXml(response);
        NodeList nodeList = doc.getElementsByTagName(tagName);
        Element e;
        if (nodeList.getLength() > 0) {

            for (int i = 0; i <= nodeList.getLength(); i++) {
                e = (Element) nodeList.item(i);
                if (e != null) {
                    try {
                        status = e.getElementsByTagName("Status").item(0).getTextContent();

                    } catch (Exception err) {
                    }
                    try {
                        statusMessage = e.getElementsByTagName("StatusMessage").item(0).getTextContent();

                    } catch (Exception err) {
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        try {
            ActivityNavigator.animateBack(TermsConditionActivity.this);
        } catch (Exception e) {

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_termscondition);
        // This sets the default handler for the whole process, so uncaught exceptions on any
        // thread go to CrashHandler, not only those from this screen.
        Thread.setDefaultUncaughtExceptionHandler(
                new CrashHandler(TermsConditionActivity.this, logTag));


        // The WebView is built in code and appended to the bText LinearLayout; alpha 0.8 leaves it
        // partly see-through over what lies behind it.
        webView = new WebView(this);
        webView.setBackgroundColor(Color.WHITE);
        webView.setAlpha(0.8f);
        LinearLayout linear = (LinearLayout) findViewById(R.id.bText);

        linear.addView(webView);

        ImageView imgBack = (ImageView) findViewById(R.id.img_action_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("InlinedApi")
            @Override
            public void onClick(View v) {
                finish();
                try {
                    ActivityNavigator.animateBack(TermsConditionActivity.this);
                } catch (Exception e) {

                }
            }
        });
        TextView txtPageTitle = (TextView) findViewById(R.id.txt_toolbar_title);
        txtPageTitle.setText(getString(R.string.TermsAndConditions));

        // The user id read here goes into the request body that is built when the task starts at
        // the end of onCreate.
        session = new SessionManager(TermsConditionActivity.this);
        customerId = session.getUserId();

        //*******************progress dialog**********************
        try {
            progressDialog = new ProgressDialog(TermsConditionActivity.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception e) {

        }
        // The array order matters: element 0 is the service method name and element 1 the request
        // body, and doInBackground reads them in that order.
        new TermsTask("GetTermsAndConditions").execute(new String[]{"GetTermsAndConditions", requestBuilder.getTermsAndConditions(customerId)});
    }

    /**
     * Raw AsyncTask: the parameters arrive as Object[] and the result as Object, so both are cast
     * back to String types.
     */
    public class TermsTask extends AsyncTask {

        String action = "";

        public TermsTask(String action) {
            this.action = action;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // execute is varargs, so the String[] passed in becomes params itself, and this cast
            // succeeds.
            String[] methodParams = (String[]) params;
            // The action from the first parameter replaces the one given to the constructor; in
            // this file both are "GetTermsAndConditions".
            action = methodParams[0];
            return serviceClient.callService(methodParams[0], methodParams[1]);
        }

        @Override
        protected void onPostExecute(Object result) {
            String returnValue = (String) result;

            // callService returning an empty string is treated as a network failure.
            if (returnValue.equals("")) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {

                    }
                }
                Intent intent = new Intent(TermsConditionActivity.this, InternetErrorActivity.class);
                intent.putExtra("caller", "TermsConditionActivity");
                // This screen is not finished, so it stays underneath the error screen.
                startActivity(intent);
            } else {
                // Only this action is handled; for any other value the progress dialog stays on
                // screen.
                if (action.equals("GetTermsAndConditions")) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {

                        }
                    }
                    // Terms come from TermsAndConditions elements and the status from
                    // StatusMessage elements; for example, a reply whose Status is "1" loads
                    // termsText as HTML, and any other value shows statusMessage in an alert.
                    parseTerms(returnValue, "TermsAndConditions");
                    parseStatus(returnValue, "StatusMessage");
                    if (status.equalsIgnoreCase("1")) {

                        webView.setVerticalScrollBarEnabled(true);
                        webView.loadData(termsText, "text/html", "utf-8");
                    } else {

                        AlertDialog.Builder builder = new AlertDialog.Builder(TermsConditionActivity.this);
                        builder.setMessage(statusMessage).setTitle(getString(R.string.alert))
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                        // The alert is non-cancelable, so only the OK button closes it, and the
                        // screen stays open behind it.
                        final AlertDialog alert = builder.create();
                        alert.show();
                    }

                }

            }
        }
    }

}
