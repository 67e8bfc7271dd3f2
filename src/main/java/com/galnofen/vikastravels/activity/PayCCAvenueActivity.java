/*
 * Runs the payment in a WebView and decides the outcome only from the address of each finished
 * page. onCreate loads the gateway page once. Each onPageFinished checks the address for ticket
 * text first, then for cancel or failure text, and ignores pages that match neither. On a ticket
 * address the session keeps it for TicketPrintActivity and this screen finishes. On cancel or
 * failure, showCancelled blanks the WebView and offers only a way home.
 */
package com.galnofen.vikastravels.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.galnofen.vikastravels.R;
import com.galnofen.vikastravels.more.ActivityNavigator;
import com.galnofen.vikastravels.more.CrashHandler;
import com.galnofen.vikastravels.preferences.SessionManager;

/**
 * The payment step of a booking: the payment gateway's page for the order, in a WebView. It is
 * started with RedirectURL (the gateway address from the order reply) and ORDER_ID (the order
 * number hashed with its "|41" suffix). When the gateway sends the page back to the ticket page,
 * the ticket address is saved in the session and TicketPrintActivity shows it. A cancelled or
 * failed payment is reported and the user goes home.
 */
public class PayCCAvenueActivity extends AppCompatActivity {

    SessionManager session;
    private WebView webView;
    private Dialog errorDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_ccavenue);
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, "PayCCAvenueActivity"));
        session = new SessionManager(this);
        ((TextView) findViewById(R.id.txt_toolbar_title)).setText(getString(R.string.paymentselectionTitle));
        findViewById(R.id.img_action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        webView = (WebView) findViewById(R.id.web_payment);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Matching is by substring in either capitalisation, and the ticket test runs
                // first, so an address containing both "ticket" and "cancel" counts as paid.
                if (url.contains("Ticket") || url.contains("ticket")) {
                    // paid: the gateway has sent the page back to the booking's ticket
                    session.setTicket(url);
                    startActivity(new Intent(PayCCAvenueActivity.this, TicketPrintActivity.class));
                    finish();
                    ActivityNavigator.animateForward(PayCCAvenueActivity.this);
                } else if (url.contains("Cancel") || url.contains("cancel")
                        || url.contains("Failure") || url.contains("failure")) {
                    showCancelled();
                }
            }
        });
        // ORDER_ID is appended as given after "?order_id=", with no encoding.
        webView.loadUrl(getIntent().getStringExtra("RedirectURL") + "?order_id=" + getIntent().getStringExtra("ORDER_ID"));
    }

    /** Says that the payment was cancelled or failed; OK goes home. */
    private void showCancelled() {
        // Blanking the page keeps the gateway content from showing behind the dialog; the blank
        // address matches neither test when it finishes loading.
        webView.loadUrl("about:blank");
        errorDialog = new Dialog(this);
        errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        errorDialog.setContentView(R.layout.exitdialog);
        // The dialog is not cancelable and its negative button is hidden, so OK is the only way
        // out.
        errorDialog.setCancelable(false);
        ((TextView) errorDialog.findViewById(R.id.txtTitle)).setText(getString(R.string.cancelerror));
        errorDialog.findViewById(R.id.btnNegative).setVisibility(View.GONE);
        Button ok = (Button) errorDialog.findViewById(R.id.btnPositive);
        ok.setText(getString(R.string.ok));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorDialog.cancel();
                Intent i = new Intent(PayCCAvenueActivity.this, NavigationDrawerActivity.class);
                // NEW_TASK together with CLEAR_TASK empties the task, so the home screen starts
                // fresh with no booking screens to go back to.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }
        });
        errorDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back leaves the payment without changing any session value or reporting an outcome.
        finish();
        ActivityNavigator.animateBack(this);
    }
}
