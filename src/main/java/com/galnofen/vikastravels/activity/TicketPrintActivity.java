/*
 * Opens the ticket page whose URL is stored in the session in a JavaScript-enabled WebView and
 * reacts to each navigation. onPageStarted and onPageFinished keep currentUrl at the last URL that
 * is not about:blank and show or hide one shared loading dialog. When a finished page's URL
 * contains "Ticket" or "ticket", the searched trip is saved to the session as booked. When a page
 * looks like an error, index, news or cancel page, the view is blanked and a dialog sends the user
 * to the navigation drawer in a fresh task. Load errors also blank the view and offer either a
 * retry of currentUrl or a return to the drawer.
 */
package com.galnofen.vikastravels.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnofen.vikastravels.R;
import com.galnofen.vikastravels.more.ActivityNavigator;
import com.galnofen.vikastravels.more.CrashHandler;
import com.galnofen.vikastravels.more.NetworkChecker;
import com.galnofen.vikastravels.preferences.SessionManager;

import java.util.HashMap;
import java.util.Map;

public class TicketPrintActivity extends AppCompatActivity {

    SessionManager session;
    /**
     * Updated by both page callbacks and reloaded by the retry button, so a retry goes back to the
     * last real page rather than to the blank page.
     */
    String currentUrl;
    /**
     * Holds only the first URL loaded.
     */
    String ticketUrl;
    private WebView webView;
    /**
     * Kept as a field so the button listeners can cancel it; each error or cancel page replaces it
     * with a new dialog.
     */
    private Dialog errorDialog;
    NetworkChecker networkChecker;
    Bundle extras;

    @Override
    public void onBackPressed() {
        // The two flags start the drawer as the root of a new task, which drops this screen and
        // those under it from the back stack.
        Intent i = new Intent(TicketPrintActivity.this, NavigationDrawerActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
        try {
            ActivityNavigator.animateBack(this);
        } catch (Exception e) {

        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_print);
        Thread.setDefaultUncaughtExceptionHandler(
                new CrashHandler(TicketPrintActivity.this, "TicketPrintActivity"));
        ImageView imgBack = (ImageView) findViewById(R.id.img_action_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("InlinedApi")
            @Override
            public void onClick(View v) {

                Intent i = new Intent(TicketPrintActivity.this, NavigationDrawerActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
                try {
                    ActivityNavigator.animateBack(TicketPrintActivity.this);
                } catch (Exception e) {

                }
            }
        });
        TextView txtPageTitle = (TextView) findViewById(R.id.txt_toolbar_title);
        txtPageTitle.setText("Ticket Print");


        extras = getIntent().getExtras();

        session = new SessionManager(TicketPrintActivity.this);
        networkChecker = new NetworkChecker(TicketPrintActivity.this);

        webView = (WebView) findViewById(R.id.web_ticket);

        currentUrl = session.getTicket();
        // The dialog is created and shown at once; it is final so the client callbacks can reuse
        // it, and onPageStarted shows it again on every navigation.
        final ProgressDialog loading = ProgressDialog.show(TicketPrintActivity.this, "", "loading, please wait...", true);
        // An empty header map, passed to both the first load and the retry.
        final Map<String, String> header = new HashMap<String, String>();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());

        ticketUrl = currentUrl;

        webView.getSettings();
        // From Lollipop on, compatibility mode lets some insecure subresources load inside a
        // secure page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.loadUrl(ticketUrl, header);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {

                try {
                    loading.dismiss();
                } catch (Exception e) {

                }

                try {
                    // Blank loads, used below to clear the page, are skipped, so currentUrl keeps
                    // the last real page.
                    if (!url.contains("about:blank")) {
                        currentUrl = url;
                    }
                } catch (Exception e) {
                }
                // This test uses currentUrl, while the else branch tests url itself, and the two
                // are equal for any page other than about:blank. Matching is a case-sensitive
                // substring check, which is why both capitalisations are listed; for example, a
                // URL ending in "Cancel_txn.jsp" is caught by the "Cancel" check as well.
                if (currentUrl.contains("Ticket") || currentUrl.contains("ticket")) {

                    String source = session.getFromCityName();
                    String destination = session.getToCityName();
                    String date = session.getOnwardJourneyDate();
                    // Saves the searched source, destination and date as the booked trip, with the
                    // flag set to true.
                    session.setBookingDetails(true, source, destination, date);

                    networkChecker.isConnected();
                } else if (url.contains("Error.aspx") || url.contains("error.aspx")
                        || url.contains("LatestNews.aspx") || url.contains("Index.aspx")
                        || url.contains("transtatus.aspx") || url.contains("index.aspx")
                        || url.contains("Cancel_txn.jsp") || url.contains("cancel_txn.jsp")
                        || url.contains("Cancel") || url.contains("cancel")) {

                    // stop loading
                    webView.loadUrl("about:blank");
                    // show dialog
                    errorDialog = new Dialog(TicketPrintActivity.this);
                    // The custom layout brings its own title text and buttons, so the window title
                    // is removed.
                    errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    errorDialog.setContentView(R.layout.exitdialog);
                    // Non-cancelable, so back and outside touches do nothing and only OK closes
                    // it.
                    errorDialog.setCancelable(false);

                    TextView textView = (TextView) errorDialog.findViewById(R.id.txtTitle);
                    String message = getResources().getString(R.string.cancelerror);
                    textView.setText(message);
                    Button btnOK = (Button) errorDialog.findViewById(R.id.btnPositive);
                    String btnMsg = getResources().getString(R.string.ok);
                    btnOK.setText(btnMsg);
                    Button btnCancel = (Button) errorDialog.findViewById(R.id.btnNegative);
                    // This dialog has one button: OK leads back to the drawer.
                    btnCancel.setVisibility(View.GONE);
                    btnOK.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    errorDialog.cancel();


                                    // OK starts the drawer as a new task root and finishes this
                                    // screen, so the user cannot come back to the cancelled page.
                                    Intent i = new Intent(TicketPrintActivity.this, NavigationDrawerActivity.class);
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(i);
                                    finish();
                                }
                            }
                    );
                    errorDialog.show();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The superclass call runs before currentUrl is updated and the loading dialog is
                // shown.
                super.onPageStarted(view, url, favicon);
                try {
                    if (!url.contains("about:blank")) {
                        currentUrl = url;
                    }
                } catch (Exception e) {

                }

                try {
                    // Shown again on each page start, including the about:blank loads that clear
                    // the view.
                    loading.show();
                } catch (Exception e) {

                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                try {
                    view.stopLoading();

                    // Loading about:blank replaces the WebView's own error page; currentUrl is
                    // untouched because blank URLs are skipped.
                    view.loadUrl("about:blank");
                } catch (Exception e) {

                }
                try {
                    // The null check is only a guard here, since loading is assigned once, when it
                    // is declared.
                    if (loading != null)
                        loading.dismiss();
                } catch (Exception e) {

                }
                // show error dialog
                errorDialog = new Dialog(TicketPrintActivity.this);
                errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                errorDialog.setContentView(R.layout.exitdialog);
                errorDialog.setCancelable(false);

                TextView textView = (TextView) errorDialog.findViewById(R.id.txtTitle);
                String message = getResources().getString(R.string.nointernetconnection);
                textView.setText(message);
                Button btnOK = (Button) errorDialog.findViewById(R.id.btnPositive);
                String btnMsg = getResources().getString(R.string.tryagain);
                btnOK.setText(btnMsg);
                Button btnCancel = (Button) errorDialog.findViewById(R.id.btnNegative);
                btnOK.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                errorDialog.cancel();

                                // A retry reloads the last real page with the same empty headers,
                                // which also brings the loading dialog back through onPageStarted.
                                webView.loadUrl(currentUrl, header);
                            }
                        }
                );
                // Unlike the cancel-page dialog, this one keeps the negative button, and it leads
                // to the drawer in a fresh task.
                btnCancel.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                errorDialog.cancel();

                                Intent i = new Intent(TicketPrintActivity.this, NavigationDrawerActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(i);
                                finish();
                            }
                        }
                );
                errorDialog.show();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                // The handler is cancelled for every certificate error, so a page with an SSL
                // error does not load.
                handler.cancel();
            }

        });

    }

}
