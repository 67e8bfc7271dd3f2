package com.galnofen.vikastravels.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galnofen.vikastravels.R;
import com.galnofen.vikastravels.more.DialogUtils;
import com.galnofen.vikastravels.more.NavigationHelper;
import com.galnofen.vikastravels.more.NetworkChecker;
import com.galnofen.vikastravels.preferences.ReturnTripPreferences;
import com.galnofen.vikastravels.preferences.SessionManager;
import com.galnofen.vikastravels.preferences.TripPreferences;
import com.galnofen.vikastravels.util.NumberUtils;
import com.galnofen.vikastravels.webservice.SoapRequestBuilder;
import com.galnofen.vikastravels.webservice.WebServiceClient;

/**
 * Checkout screen for a one-way or return booking. It collects contact details, applies the
 * default discount coupon, shows a fare summary, blocks the chosen seats and creates the order
 * before handing off to the payment activity. All server calls go through BookingTask and return
 * to the UI thread.
 */
public class PaymentSelectionActivityV2 extends AppCompatActivity {
    String onwardCouponSeatDetails;
    String returnCouponSeatDetails;
    String onwardSeatDetails;
    String returnSeatDetails;
    public double onwardBaseFare;
    public double onwardGst;
    public double onwardServiceCharge;
    public String onwardCouponCode;
    public String onwardCouponName;
    public String onwardCouponId;
    public double returnBaseFare;
    public double returnNetFare;
    public double onwardNetFare;
    public double returnGst;
    public double returnServiceCharge;
    public String returnCouponCode;
    public String returnCouponName;
    public String returnCouponId;
    public double totalDiscount;
    private SessionManager session;
    private TripPreferences onwardTrip;
    private ReturnTripPreferences returnTrip;
    /**
     * Needs at least three parts; they are sent in reverse order, index 2 first, joined with "-".
     */
    private String[] onwardDateParts;
    private String[] returnDateParts;
    private String ecommerceOrderId;
    private String discountCategory;
    private String passengerName;
    private String emailAddress;
    private String mobileNumber;
    private double onwardPayable;
    private double returnPayable;
    private double totalPayable;
    private double totalGst;
    private double totalBaseFare;
    private double appliedDiscount;
    private int couponId;
    private int defaultCouponId;
    private Button payButton;
    Spinner[] onwardGenderSpinners;
    Spinner[] returnGenderSpinners;
    Button otpButton;
    EditText cardNumberEdit;
    EditText otpEdit;
    private String onwardBlockResult;
    private String returnBlockResult;
    private String onwardBlockStatus;
    private String returnBlockStatus;
    private String onwardSeatList;
    private String returnSeatList;
    /**
     * Filled together per fare entry: index i in each array below describes one entry, and
     * tripTypes[i] marks it as onward (1) or return (2).
     */
    private int[] tripTypes;
    private double[] baseFares;
    private double[] netFares;
    private double[] gstAmounts;
    private double[] payableAmounts;
    private double[] discountAmounts;
    private double[] serviceCharges;
    private String[] couponCodes;
    private String[] couponNames;
    private String[] couponIds;
    private String[] couponSeatDetails;
    private String returnSeatFare;
    private EditText nameEdit;
    private EditText mobileEdit;
    private EditText emailEdit;
    private TextView payableText;
    private TextView totalAmountText;
    private TextView discountText;
    private TextView totalAmountLabel;
    private TextView discountLabel;
    private ProgressDialog progressDialog;
    private String blockResult;
    private Dialog messageDialog;
    private int bookingChannel;
    private String confirmPassMessage;
    private int confirmPassStatus;
    private String confirmPassRedirectUrl;
    private String confirmPassOrderId;
    private int customerId;
    private String returnSeatTax;
    private String onwardSeatTax;
    private String onwardSeatFare;
    private int onwardRouteId;
    private int onwardRouteTimeId;
    private int companyId;
    private String blockErrorMessage;
    private NetworkChecker networkChecker;
    private double totalSurcharge;
    private String loginName;
    private String loginEmail;
    private String loginMobile;
    private String loginStatus;
    private String loginPassword;
    double couponDiscount;
    double onwardTotalAmount;
    double returnTotalAmount;
    View rootView;
    TextView titleView;
    String couponMessage;
    String statusMessage;
    TextView gstLabel;
    TextView gstText;
    String onwardJourneyDate;
    String returnJourneyDate;
    int selectedIndex;
    SoapRequestBuilder requestBuilder = new SoapRequestBuilder();
    WebServiceClient webServiceClient = new WebServiceClient();
    /**
     * These start as empty strings rather than null, so string checks on them before the first
     * reply do not throw.
     */
    private String contactNumber = "";
    private String couponCode = "";
    private String redirectUrl = "";
    private String orderMessage = "";
    String defaultCouponCode = "";
    private int onwardSeatCount = 0;
    private int returnSeatCount = 0;
    private double onwardDiscount = 0.0;
    private double returnDiscount = 0.0;
    /**
     * Must equal 2 before a return booking's order is sent; it is reset to 0 each time the summary
     * is built.
     */
    int bookingStep = 0;
    private String onwardRemarks = "";
    private String returnRemarks = "";
    private String onwardNotes = "";
    private String returnNotes = "";
    /**
     * 1 builds the seat strings from the gender spinners; any other value takes them from the trip
     * preferences.
     */
    private int passengerDetailsMode = 0;
    /**
     * The fare summary opens only while this is 1. A failed reply, a failed block, an order error
     * or Cancel sets it back to 0.
     */
    private int payRequested = 0;
    /**
     * While this is 1, each coupon reply shows couponMessage in a dialog.
     */
    private int showCouponMessage = 0;
    private String onwardSeatGenders = "";
    private String returnSeatGenders = "";
    /**
     * A value of 0 after a card check means the card was rejected.
     */
    private int cardValid = 0;
    private String cardMessage = "";
    private String otpMessage = "";

    // Runs a server request and handles its reply according to the request name.
    public class BookingTask extends AsyncTask {
        /**
         * handleResponse picks its branch by comparing this name.
         */
        String methodName;

        /**
         * Handles one reply. An empty reply counts as a failure for every request. Otherwise the
         * requests chain into each other. FetchDefaultDiscountCoupon sends ApplyDiscountCoupon.
         * Its reply refreshes the totals and, while payment is requested, opens a fare summary.
         * Pay Now on that summary sends one BlockSeatV2 per trip that has seats. A successful
         * block reply sends Insert_Order, and its reply opens the payment activity. Only the
         * ApplyDiscountCoupon and Insert_Order sends reach the shared execute at the end; every
         * other branch returns first.
         */
        protected void handleResponse(String s) {
            if (s.equals("")) {
                PaymentSelectionActivityV2.this.payRequested = 0;
                PaymentSelectionActivityV2.this.showCouponMessage = 0;
                try {
                    if (PaymentSelectionActivityV2.this.progressDialog != null && PaymentSelectionActivityV2.this.progressDialog.isShowing()) {
                        PaymentSelectionActivityV2.this.progressDialog.dismiss();
                    }
                } catch (Exception error) {}
                if (methodName.equals("FetchDefaultDiscountCoupon") || methodName.equals("ApplyDiscountCoupon")) {
                    PaymentSelectionActivityV2.this.mobileEdit.setText("");
                    PaymentSelectionActivityV2.this.mobileEdit.setError("Something Went Wrong,Please Re-Enter Mobile No");
                    PaymentSelectionActivityV2.this.mobileEdit.requestFocus();
                }
                Intent intent = new Intent(PaymentSelectionActivityV2.this, InternetErrorActivity.class);
                intent.putExtra("caller", "PaymentSelectionActivity");
                PaymentSelectionActivityV2.this.startActivity(intent);
                return;
            }
            BookingTask task;
            String[] params;
            if (!methodName.equals("FetchDefaultDiscountCoupon")) {
                if (methodName.equals("ApplyDiscountCoupon")) {
                    try {
                        if (PaymentSelectionActivityV2.this.progressDialog != null && PaymentSelectionActivityV2.this.progressDialog.isShowing()) {
                            PaymentSelectionActivityV2.this.progressDialog.dismiss();
                        }
                    } catch (Exception error) {}
                    PaymentSelectionActivityV2.this.parseCouponList(s, "DefaultDiscountCoupon");
                    // These totals are zeroed before the loop, so a trip type missing from the
                    // reply adds 0 to the sums below. Base fares, net fares, service charges and
                    // the coupon fields are not reset here. A missing trip type leaves those
                    // holding whatever they held before.
                    PaymentSelectionActivityV2.this.totalPayable = 0.0;
                    PaymentSelectionActivityV2.this.couponDiscount = 0.0;
                    PaymentSelectionActivityV2.this.onwardDiscount = 0.0;
                    PaymentSelectionActivityV2.this.returnDiscount = 0.0;
                    PaymentSelectionActivityV2.this.onwardPayable = 0.0;
                    PaymentSelectionActivityV2.this.returnPayable = 0.0;
                    PaymentSelectionActivityV2.this.onwardGst = 0.0;
                    PaymentSelectionActivityV2.this.returnGst = 0.0;
                    PaymentSelectionActivityV2.this.totalBaseFare = 0.0;
                    // tripTypes, baseFares and the other fare arrays are read with the same index,
                    // so each must hold at least tripTypes.length entries. Type 1 fills the onward
                    // fields and type 2 fills the return fields; any other type is skipped. If two
                    // entries share a type, the later one wins.
                    for (int i = 0; i < PaymentSelectionActivityV2.this.tripTypes.length; i++) {
                        // These three are assigned on every pass with the same values, so the
                        // effect is a single assignment. An empty tripTypes leaves them unchanged.
                        PaymentSelectionActivityV2.this.couponCode = PaymentSelectionActivityV2.this.defaultCouponCode;
                        PaymentSelectionActivityV2.this.couponId = PaymentSelectionActivityV2.this.defaultCouponId;
                        PaymentSelectionActivityV2.this.discountCategory = "General";
                        if (PaymentSelectionActivityV2.this.tripTypes[i] == 1) {
                            PaymentSelectionActivityV2.this.onwardBaseFare = PaymentSelectionActivityV2.this.baseFares[i];
                            PaymentSelectionActivityV2.this.onwardGst = PaymentSelectionActivityV2.this.gstAmounts[i];
                            PaymentSelectionActivityV2.this.onwardNetFare = PaymentSelectionActivityV2.this.netFares[i];
                            PaymentSelectionActivityV2.this.onwardPayable = PaymentSelectionActivityV2.this.payableAmounts[i];
                            PaymentSelectionActivityV2.this.onwardDiscount = PaymentSelectionActivityV2.this.discountAmounts[i];
                            PaymentSelectionActivityV2.this.onwardServiceCharge = PaymentSelectionActivityV2.this.serviceCharges[i];
                            PaymentSelectionActivityV2.this.onwardCouponCode = PaymentSelectionActivityV2.this.couponCodes[i];
                            PaymentSelectionActivityV2.this.onwardCouponName = PaymentSelectionActivityV2.this.couponNames[i];
                            PaymentSelectionActivityV2.this.onwardCouponId = PaymentSelectionActivityV2.this.couponIds[i];
                            PaymentSelectionActivityV2.this.onwardCouponSeatDetails = PaymentSelectionActivityV2.this.couponSeatDetails[i];
                        } else if (PaymentSelectionActivityV2.this.tripTypes[i] == 2) {
                            PaymentSelectionActivityV2.this.returnBaseFare = PaymentSelectionActivityV2.this.baseFares[i];
                            PaymentSelectionActivityV2.this.returnNetFare = PaymentSelectionActivityV2.this.netFares[i];
                            PaymentSelectionActivityV2.this.returnGst = PaymentSelectionActivityV2.this.gstAmounts[i];
                            PaymentSelectionActivityV2.this.returnPayable = PaymentSelectionActivityV2.this.payableAmounts[i];
                            PaymentSelectionActivityV2.this.returnDiscount = PaymentSelectionActivityV2.this.discountAmounts[i];
                            PaymentSelectionActivityV2.this.returnServiceCharge = PaymentSelectionActivityV2.this.serviceCharges[i];
                            PaymentSelectionActivityV2.this.returnCouponCode = PaymentSelectionActivityV2.this.couponCodes[i];
                            PaymentSelectionActivityV2.this.returnCouponName = PaymentSelectionActivityV2.this.couponNames[i];
                            PaymentSelectionActivityV2.this.returnCouponId = PaymentSelectionActivityV2.this.couponIds[i];
                            PaymentSelectionActivityV2.this.returnCouponSeatDetails = PaymentSelectionActivityV2.this.couponSeatDetails[i];
                        }
                    }
                    // For example, an onward payable of 950 and a return payable of 900 give a
                    // totalPayable of 1850.
                    PaymentSelectionActivityV2.this.totalPayable = PaymentSelectionActivityV2.this.onwardPayable
                            + PaymentSelectionActivityV2.this.returnPayable;
                    PaymentSelectionActivityV2.this.totalDiscount = PaymentSelectionActivityV2.this.onwardDiscount
                            + PaymentSelectionActivityV2.this.returnDiscount;
                    // The discount and GST totals are rounded before they are shown and sent with
                    // the order; totalPayable is summed without rounding.
                    PaymentSelectionActivityV2.this.totalDiscount = NumberUtils.roundToTwoDecimals(PaymentSelectionActivityV2.this.totalDiscount);
                    PaymentSelectionActivityV2.this.totalGst = PaymentSelectionActivityV2.this.onwardGst
                            + PaymentSelectionActivityV2.this.returnGst;
                    PaymentSelectionActivityV2.this.totalGst = NumberUtils.roundToTwoDecimals(PaymentSelectionActivityV2.this.totalGst);
                    PaymentSelectionActivityV2.this.totalBaseFare = PaymentSelectionActivityV2.this.onwardBaseFare
                            + PaymentSelectionActivityV2.this.returnBaseFare;
                    PaymentSelectionActivityV2.this.appliedDiscount = PaymentSelectionActivityV2.this.totalDiscount;
                    // && binds tighter than ||. So the total row shows whenever there is any GST,
                    // or when both the base fare and the discount are positive.
                    if (PaymentSelectionActivityV2.this.totalBaseFare > 0.0 && PaymentSelectionActivityV2.this.totalDiscount > 0.0
                            || PaymentSelectionActivityV2.this.totalGst > 0.0) {
                        // Visibility 0 is View.VISIBLE and 8 is View.GONE. GONE also frees the
                        // space the row would take.
                        PaymentSelectionActivityV2.this.totalAmountLabel.setVisibility(0);
                        PaymentSelectionActivityV2.this.totalAmountText.setVisibility(0);
                        PaymentSelectionActivityV2.this.totalAmountLabel.setText("Total Amount : ");
                        // This row shows the base fare with the discount added back. For example,
                        // a totalBaseFare of 1700 and a totalDiscount of 80 show 1780.0.
                        PaymentSelectionActivityV2.this.totalAmountText.setText(String.valueOf(PaymentSelectionActivityV2.this.totalBaseFare
                                + PaymentSelectionActivityV2.this.totalDiscount));
                    } else {
                        PaymentSelectionActivityV2.this.totalAmountLabel.setVisibility(8);
                        PaymentSelectionActivityV2.this.totalAmountText.setVisibility(8);
                    }
                    TextView view;
                    String payableValue;
                    // Journey type "1" includes totalSurcharge in the payable shown; for example,
                    // 1850 plus 40 shows 1890.0. Other journey types show totalPayable unchanged.
                    if (PaymentSelectionActivityV2.this.session.getJourneyType().equals("1")) {
                        view = PaymentSelectionActivityV2.this.payableText;
                        payableValue = "" + (PaymentSelectionActivityV2.this.totalPayable + PaymentSelectionActivityV2.this.totalSurcharge);
                    } else {
                        view = PaymentSelectionActivityV2.this.payableText;
                        payableValue = String.valueOf(PaymentSelectionActivityV2.this.totalPayable);
                    }
                    view.setText(payableValue);
                    if (PaymentSelectionActivityV2.this.totalDiscount > 0.0) {
                        PaymentSelectionActivityV2.this.discountLabel.setVisibility(0);
                        PaymentSelectionActivityV2.this.discountText.setVisibility(0);
                        PaymentSelectionActivityV2.this.discountText.setText(String.valueOf(PaymentSelectionActivityV2.this.totalDiscount));
                    } else {
                        PaymentSelectionActivityV2.this.discountLabel.setVisibility(8);
                        PaymentSelectionActivityV2.this.discountText.setVisibility(8);
                    }
                    // A payable of zero or less is treated as a bad result. The mobile number is
                    // cleared and flagged, and payRequested drops to 0 so the summary below cannot
                    // open. The pay button is left as it was; it is not disabled here.
                    if (PaymentSelectionActivityV2.this.totalPayable <= 0.0) {
                        PaymentSelectionActivityV2.this.mobileEdit.setError(PaymentSelectionActivityV2.this.getString(R.string.pleaseReentermobilenumber));
                        PaymentSelectionActivityV2.this.mobileEdit.setText("");
                        PaymentSelectionActivityV2.this.mobileEdit.requestFocus();
                        PaymentSelectionActivityV2.this.payRequested = 0;
                    } else {
                        PaymentSelectionActivityV2.this.payButton.setEnabled(true);
                    }
                    if (PaymentSelectionActivityV2.this.totalGst > 0.0) {
                        PaymentSelectionActivityV2.this.gstLabel.setVisibility(0);
                        PaymentSelectionActivityV2.this.gstText.setVisibility(0);
                        PaymentSelectionActivityV2.this.gstText.setText(String.valueOf(PaymentSelectionActivityV2.this.totalGst));
                    } else {
                        PaymentSelectionActivityV2.this.gstLabel.setVisibility(8);
                        PaymentSelectionActivityV2.this.gstText.setVisibility(8);
                    }
                    // showCouponMessage stays 1 until OK is pressed or a reply fails. While it is
                    // 1, each coupon reply builds this dialog again.
                    if (PaymentSelectionActivityV2.this.showCouponMessage == 1) {
                        try {
                            PaymentSelectionActivityV2.this.messageDialog = new Dialog(PaymentSelectionActivityV2.this);
                            // Feature 1 is Window.FEATURE_NO_TITLE, so the dialog shows only the
                            // layout's own title text.
                            PaymentSelectionActivityV2.this.messageDialog.requestWindowFeature(1);
                            PaymentSelectionActivityV2.this.messageDialog.setContentView(R.layout.exitdialog);
                            PaymentSelectionActivityV2.this.messageDialog.setCancelable(false);
                            ((TextView) PaymentSelectionActivityV2.this.messageDialog.findViewById(R.id.txtTitle))
                                    .setText(PaymentSelectionActivityV2.this.couponMessage);
                            Button button = (Button) PaymentSelectionActivityV2.this.messageDialog.findViewById(R.id.btnPositive);
                            button.setText("OK");
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    PaymentSelectionActivityV2.this.messageDialog.cancel();
                                    PaymentSelectionActivityV2.this.showCouponMessage = 0;
                                }
                            });
                            ((Button) PaymentSelectionActivityV2.this.messageDialog.findViewById(R.id.btnNegative))
                                    .setVisibility(8);
                            PaymentSelectionActivityV2.this.messageDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                            PaymentSelectionActivityV2.this.messageDialog.show();
                        } catch (Exception error) {
                            error.printStackTrace();
                        }
                    }
                    // The summary opens only when payment has been requested, that is, when
                    // payRequested is 1. A coupon reply without that request only refreshes the
                    // totals above.
                    if (PaymentSelectionActivityV2.this.totalPayable > 0.0 && PaymentSelectionActivityV2.this.payButton.isEnabled()
                            && PaymentSelectionActivityV2.this.payRequested == 1) {
                        PaymentSelectionActivityV2.this.bookingStep = 0;
                        PaymentSelectionActivityV2.this.passengerName = PaymentSelectionActivityV2.this.nameEdit.getText().toString();
                        PaymentSelectionActivityV2.this.mobileNumber = PaymentSelectionActivityV2.this.mobileEdit.getText().toString();
                        PaymentSelectionActivityV2 activity;
                        String contact;
                        // A contact number stored in the session wins. The typed mobile number is
                        // used only when the session holds an empty string.
                        if (PaymentSelectionActivityV2.this.session.getContactNumber().equals("")) {
                            activity = PaymentSelectionActivityV2.this;
                            contact = PaymentSelectionActivityV2.this.mobileEdit.getText().toString();
                        } else {
                            activity = PaymentSelectionActivityV2.this;
                            contact = PaymentSelectionActivityV2.this.session.getContactNumber();
                        }
                        activity.contactNumber = contact;
                        PaymentSelectionActivityV2.this.emailAddress = PaymentSelectionActivityV2.this.emailEdit.getText().toString();
                        Exception error;
                        // A return booking shows both trip summaries in one dialog and blocks
                        // seats for both trips. One-way shows only the onward part and blocks only
                        // the onward seats.
                        if (PaymentSelectionActivityV2.this.session.getTripCount() == 2) {
                            StringBuilder builder;
                            double totalAmount;
                            // These labeled blocks choose one of four onward summaries. For any
                            // journey type other than "1", break onwardPlain skips the surcharge
                            // lines and the total is onwardPayable alone. Journey type "1" adds a
                            // Surcharge line and adds the trip surcharge to the total. A positive
                            // discount adds two leading newlines and shows the base fare with the
                            // onward discount added back.
                            onwardDone: {
                                double baseFare;
                                onwardPlain: {
                                    double surchargeBaseFare;
                                    if (PaymentSelectionActivityV2.this.totalDiscount > 0.0) {
                                        if (!PaymentSelectionActivityV2.this.session.getJourneyType().equals("1")) {
                                            builder = new StringBuilder();
                                            builder.append("\n\n\t*Onward Journey*\n\n");
                                            builder.append(PaymentSelectionActivityV2.this.session.getFromCity());
                                            builder.append(" To ");
                                            builder.append(PaymentSelectionActivityV2.this.session.getToCity());
                                            builder.append("\nJourney Date: \t");
                                            builder.append(PaymentSelectionActivityV2.this.session.getJourneyDate());
                                            builder.append("\nDeparture Time: \t");
                                            builder.append(PaymentSelectionActivityV2.this.onwardTrip.getCityTime());
                                            builder.append("\nArrival Time: \t");
                                            builder.append(PaymentSelectionActivityV2.this.onwardTrip.getArrivalTime());
                                            builder.append("\nTotal Passenger: \t");
                                            builder.append(PaymentSelectionActivityV2.this.onwardTrip.getTotalSeat());
                                            builder.append("\nSeat List: \t");
                                            builder.append(PaymentSelectionActivityV2.this.onwardSeatList);
                                            builder.append("\nBase Fare: \t");
                                            // The base fare is shown with the discount added back.
                                            // For example, a base fare of 900 after a discount of
                                            // 100 appears as 1000.0.
                                            baseFare = PaymentSelectionActivityV2.this.onwardBaseFare + PaymentSelectionActivityV2.this.onwardDiscount;
                                            break onwardPlain;
                                        }
                                        builder = new StringBuilder();
                                        builder.append("\n\n\t*Onward Journey*\n\n");
                                        builder.append(PaymentSelectionActivityV2.this.session.getFromCity());
                                        builder.append(" To ");
                                        builder.append(PaymentSelectionActivityV2.this.session.getToCity());
                                        builder.append("\nJourney Date: \t");
                                        builder.append(PaymentSelectionActivityV2.this.session.getJourneyDate());
                                        builder.append("\nDeparture Time: \t");
                                        builder.append(PaymentSelectionActivityV2.this.onwardTrip.getCityTime());
                                        builder.append("\nArrival Time: \t");
                                        builder.append(PaymentSelectionActivityV2.this.onwardTrip.getArrivalTime());
                                        builder.append("\nTotal Passenger: \t");
                                        builder.append(PaymentSelectionActivityV2.this.onwardTrip.getTotalSeat());
                                        builder.append("\nSeat List: \t");
                                        builder.append(PaymentSelectionActivityV2.this.onwardSeatList);
                                        builder.append("\nBase Fare: \t");
                                        surchargeBaseFare = PaymentSelectionActivityV2.this.onwardBaseFare + PaymentSelectionActivityV2.this.onwardDiscount;
                                    } else {
                                        if (!PaymentSelectionActivityV2.this.session.getJourneyType().equals("1")) {
                                            builder = new StringBuilder();
                                            builder.append("\t*Onward Journey*\n\n");
                                            builder.append(PaymentSelectionActivityV2.this.session.getFromCity());
                                            builder.append(" To ");
                                            builder.append(PaymentSelectionActivityV2.this.session.getToCity());
                                            builder.append("\nJourney Date: \t");
                                            builder.append(PaymentSelectionActivityV2.this.session.getJourneyDate());
                                            builder.append("\nDeparture Time: \t");
                                            builder.append(PaymentSelectionActivityV2.this.onwardTrip.getCityTime());
                                            builder.append("\nArrival Time: \t");
                                            builder.append(PaymentSelectionActivityV2.this.onwardTrip.getArrivalTime());
                                            builder.append("\nTotal Passenger: \t");
                                            builder.append(PaymentSelectionActivityV2.this.onwardTrip.getTotalSeat());
                                            builder.append("\nSeat List: \t");
                                            builder.append(PaymentSelectionActivityV2.this.onwardSeatList);
                                            builder.append("\nBase Fare: \t");
                                            baseFare = PaymentSelectionActivityV2.this.onwardBaseFare;
                                            break onwardPlain;
                                        }
                                        builder = new StringBuilder();
                                        builder.append("\t*Onward Journey*\n\n");
                                        builder.append(PaymentSelectionActivityV2.this.session.getFromCity());
                                        builder.append(" To ");
                                        builder.append(PaymentSelectionActivityV2.this.session.getToCity());
                                        builder.append("\nJourney Date: \t");
                                        builder.append(PaymentSelectionActivityV2.this.session.getJourneyDate());
                                        builder.append("\nDeparture Time: \t");
                                        builder.append(PaymentSelectionActivityV2.this.onwardTrip.getCityTime());
                                        builder.append("\nArrival Time: \t");
                                        builder.append(PaymentSelectionActivityV2.this.onwardTrip.getArrivalTime());
                                        builder.append("\nTotal Passenger: \t");
                                        builder.append(PaymentSelectionActivityV2.this.onwardTrip.getTotalSeat());
                                        builder.append("\nSeat List: \t");
                                        builder.append(PaymentSelectionActivityV2.this.onwardSeatList);
                                        builder.append("\nBase Fare: \t");
                                        surchargeBaseFare = PaymentSelectionActivityV2.this.onwardBaseFare;
                                    }
                                    builder.append(surchargeBaseFare);
                                    builder.append("\nGST: \t");
                                    builder.append(PaymentSelectionActivityV2.this.onwardGst);
                                    builder.append("\nSurcharge: \t");
                                    builder.append(PaymentSelectionActivityV2.this.onwardTrip.getTotalSurcharge());
                                    builder.append("\nTotal Amount: \t");
                                    // For example, an onwardPayable of 950 with a trip surcharge
                                    // text of "30" gives a total of 980.0. getTotalSurcharge must
                                    // hold numeric text, or Double.parseDouble throws.
                                    totalAmount = PaymentSelectionActivityV2.this.onwardPayable
                                            + Double.parseDouble(PaymentSelectionActivityV2.this.onwardTrip.getTotalSurcharge());
                                    break onwardDone;
                                }
                                builder.append(baseFare);
                                builder.append("\nGST: \t");
                                builder.append(PaymentSelectionActivityV2.this.onwardGst);
                                builder.append("\nTotal Amount: \t");
                                totalAmount = PaymentSelectionActivityV2.this.onwardPayable;
                            }
                            // Each branch stops right after the "Total Amount" label and leaves
                            // the figure in totalAmount, so the number is appended exactly once,
                            // here.
                            String onwardSummary = builder.append(totalAmount).toString();
                            StringBuilder returnBuilder;
                            double payableAmount;
                            // For journey types other than "1", the branch writes its own return
                            // total, then labels the overall payable as totalPayable and breaks
                            // out. Journey type "1" falls through. It adds the return surcharge to
                            // the return total and totalSurcharge to the overall payable. With a
                            // discount, the discount total is printed in the return part only, so
                            // it appears once for the whole booking.
                            returnPlain: {
                                double returnAmount;
                                if (PaymentSelectionActivityV2.this.totalDiscount > 0.0) {
                                    if (!PaymentSelectionActivityV2.this.session.getJourneyType().equals("1")) {
                                        returnBuilder = new StringBuilder();
                                        returnBuilder.append("\t*Return Journey*\n\n");
                                        returnBuilder.append(PaymentSelectionActivityV2.this.session.getToCity());
                                        returnBuilder.append(" To ");
                                        returnBuilder.append(PaymentSelectionActivityV2.this.session.getFromCity());
                                        returnBuilder.append("\nJourney Date: \t");
                                        returnBuilder.append(PaymentSelectionActivityV2.this.session.getReturnDate());
                                        returnBuilder.append("\nDeparture Time: \t");
                                        returnBuilder.append(PaymentSelectionActivityV2.this.returnTrip.getCityTime());
                                        returnBuilder.append("\nArrival Time: \t");
                                        returnBuilder.append(PaymentSelectionActivityV2.this.returnTrip.getArrivalTime());
                                        returnBuilder.append("\nTotal Passenger: \t");
                                        returnBuilder.append(PaymentSelectionActivityV2.this.returnTrip.getTotalSeat());
                                        returnBuilder.append("\nSeat List: \t");
                                        returnBuilder.append(PaymentSelectionActivityV2.this.returnSeatList);
                                        returnBuilder.append("\nBase Fare: \t");
                                        returnBuilder.append(PaymentSelectionActivityV2.this.returnBaseFare
                                                + PaymentSelectionActivityV2.this.returnDiscount);
                                        returnBuilder.append("\nGST: \t");
                                        returnBuilder.append(PaymentSelectionActivityV2.this.returnGst);
                                        returnBuilder.append("\nTotal Amount: \t");
                                        returnBuilder.append(PaymentSelectionActivityV2.this.returnPayable);
                                        returnBuilder.append("\n\nTotal Discount Amount: \t");
                                        returnAmount = PaymentSelectionActivityV2.this.totalDiscount;
                                        returnBuilder.append(returnAmount);
                                        returnBuilder.append("\n\nTotal Payable Amount : \t");
                                        payableAmount = PaymentSelectionActivityV2.this.totalPayable;
                                        break returnPlain;
                                    }
                                    returnBuilder = new StringBuilder();
                                    returnBuilder.append("\t*Return Journey*\n\n");
                                    returnBuilder.append(PaymentSelectionActivityV2.this.session.getToCity());
                                    returnBuilder.append(" To ");
                                    returnBuilder.append(PaymentSelectionActivityV2.this.session.getFromCity());
                                    returnBuilder.append("\nJourney Date: \t");
                                    returnBuilder.append(PaymentSelectionActivityV2.this.session.getReturnDate());
                                    returnBuilder.append("\nDeparture Time: \t");
                                    returnBuilder.append(PaymentSelectionActivityV2.this.returnTrip.getCityTime());
                                    returnBuilder.append("\nArrival Time: \t");
                                    returnBuilder.append(PaymentSelectionActivityV2.this.returnTrip.getArrivalTime());
                                    returnBuilder.append("\nTotal Passenger: \t");
                                    returnBuilder.append(PaymentSelectionActivityV2.this.returnTrip.getTotalSeat());
                                    returnBuilder.append("\nSeat List: \t");
                                    returnBuilder.append(PaymentSelectionActivityV2.this.returnSeatList);
                                    returnBuilder.append("\nBase Fare: \t");
                                    returnBuilder.append(PaymentSelectionActivityV2.this.returnBaseFare
                                            + PaymentSelectionActivityV2.this.returnDiscount);
                                    returnBuilder.append("\nGST: \t");
                                    returnBuilder.append(PaymentSelectionActivityV2.this.returnGst);
                                    returnBuilder.append("\nSurcharge: \t");
                                    returnBuilder.append(PaymentSelectionActivityV2.this.returnTrip.getTotalSurcharge());
                                    returnBuilder.append("\n\nTotal Discount Amount: \t");
                                    returnBuilder.append(PaymentSelectionActivityV2.this.totalDiscount);
                                } else {
                                    if (!PaymentSelectionActivityV2.this.session.getJourneyType().equals("1")) {
                                        returnBuilder = new StringBuilder();
                                        returnBuilder.append("\t*Return Journey*\n\n");
                                        returnBuilder.append(PaymentSelectionActivityV2.this.session.getToCity());
                                        returnBuilder.append(" To ");
                                        returnBuilder.append(PaymentSelectionActivityV2.this.session.getFromCity());
                                        returnBuilder.append("\nJourney Date: \t");
                                        returnBuilder.append(PaymentSelectionActivityV2.this.session.getReturnDate());
                                        returnBuilder.append("\nDeparture Time: \t");
                                        returnBuilder.append(PaymentSelectionActivityV2.this.returnTrip.getCityTime());
                                        returnBuilder.append("\nArrival Time: \t");
                                        returnBuilder.append(PaymentSelectionActivityV2.this.returnTrip.getArrivalTime());
                                        returnBuilder.append("\nTotal Passenger: \t");
                                        returnBuilder.append(PaymentSelectionActivityV2.this.returnTrip.getTotalSeat());
                                        returnBuilder.append("\nSeat List: \t");
                                        returnBuilder.append(PaymentSelectionActivityV2.this.returnSeatList);
                                        returnBuilder.append("\nBase Fare: \t");
                                        returnBuilder.append(PaymentSelectionActivityV2.this.returnBaseFare);
                                        returnBuilder.append("\nGST: \t");
                                        returnBuilder.append(PaymentSelectionActivityV2.this.returnGst);
                                        returnBuilder.append("\nTotal Amount: \t");
                                        returnAmount = PaymentSelectionActivityV2.this.returnPayable;
                                        returnBuilder.append(returnAmount);
                                        returnBuilder.append("\n\nTotal Payable Amount : \t");
                                        payableAmount = PaymentSelectionActivityV2.this.totalPayable;
                                        break returnPlain;
                                    }
                                    returnBuilder = new StringBuilder();
                                    returnBuilder.append("\t*Return Journey*\n\n");
                                    returnBuilder.append(PaymentSelectionActivityV2.this.session.getToCity());
                                    returnBuilder.append(" To ");
                                    returnBuilder.append(PaymentSelectionActivityV2.this.session.getFromCity());
                                    returnBuilder.append("\nJourney Date: \t");
                                    returnBuilder.append(PaymentSelectionActivityV2.this.session.getReturnDate());
                                    returnBuilder.append("\nDeparture Time: \t");
                                    returnBuilder.append(PaymentSelectionActivityV2.this.returnTrip.getCityTime());
                                    returnBuilder.append("\nArrival Time: \t");
                                    returnBuilder.append(PaymentSelectionActivityV2.this.returnTrip.getArrivalTime());
                                    returnBuilder.append("\nTotal Passenger: \t");
                                    returnBuilder.append(PaymentSelectionActivityV2.this.returnTrip.getTotalSeat());
                                    returnBuilder.append("\nSeat List: \t");
                                    returnBuilder.append(PaymentSelectionActivityV2.this.returnSeatList);
                                    returnBuilder.append("\nBase Fare: \t");
                                    returnBuilder.append(PaymentSelectionActivityV2.this.returnBaseFare);
                                    returnBuilder.append("\nGST: \t");
                                    returnBuilder.append(PaymentSelectionActivityV2.this.returnGst);
                                    returnBuilder.append("\nSurcharge: \t");
                                    returnBuilder.append(PaymentSelectionActivityV2.this.returnTrip.getTotalSurcharge());
                                }
                                returnBuilder.append("\nTotal Amount: \t");
                                returnBuilder.append(PaymentSelectionActivityV2.this.returnPayable
                                        + Double.parseDouble(PaymentSelectionActivityV2.this.returnTrip.getTotalSurcharge()));
                                returnBuilder.append("\n\nTotal Payable Amount : \t");
                                // For example, a totalPayable of 1850 with a totalSurcharge of 40
                                // shows 1890.0 as the payable amount.
                                payableAmount = PaymentSelectionActivityV2.this.totalPayable + PaymentSelectionActivityV2.this.totalSurcharge;
                            }
                            // Same pattern as the onward part: every branch ends on the "Total
                            // Payable Amount" label, and the figure is appended here.
                            String returnSummary = returnBuilder.append(payableAmount).toString();
                            try {
                                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(PaymentSelectionActivityV2.this);
                                // The two parts are joined with a blank line. setCancelable(false)
                                // means back and outside taps do nothing, so the dialog closes
                                // only through Pay Now or Cancel.
                                dialogBuilder.setMessage(onwardSummary + "\n\n" + returnSummary).setCancelable(false)
                                        .setPositiveButton("Pay Now", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface di, int i) {
                                        di.cancel();
                                        // The dialog is closed before the network check. With no
                                        // connection the user sees the alert, nothing is sent, and
                                        // payRequested keeps its value.
                                        if (!PaymentSelectionActivityV2.this.networkChecker.isConnected()) {
                                            DialogUtils.showAlert(PaymentSelectionActivityV2.this,
                                                    "Check your network connection !");
                                            return;
                                        }
                                        // Both statuses are cleared before the block requests go
                                        // out. That way the block handler can read a null status
                                        // as a trip whose reply has not been read yet. Without
                                        // this, a status left over from an earlier attempt would
                                        // satisfy the checks there.
                                        PaymentSelectionActivityV2.this.onwardBlockStatus = null;
                                        PaymentSelectionActivityV2.this.returnBlockStatus = null;
                                        try {
                                            // This progress dialog stays open until a BlockSeatV2
                                            // reply closes it.
                                            PaymentSelectionActivityV2.this.progressDialog = new ProgressDialog(PaymentSelectionActivityV2.this);
                                            PaymentSelectionActivityV2.this.progressDialog.setIndeterminate(true);
                                            PaymentSelectionActivityV2.this.progressDialog.setMessage(PaymentSelectionActivityV2.this.getString(R.string.loading));
                                            PaymentSelectionActivityV2.this.progressDialog.setCancelable(false);
                                            PaymentSelectionActivityV2.this.progressDialog.show();
                                        } catch (Exception error) {}
                                        // Each trip with a seat selection sends its own
                                        // BlockSeatV2 request, so a return booking produces two
                                        // replies, each handled on its own. Both requests carry
                                        // the combined totalPayable, not the trip's own payable
                                        // amount.
                                        if (PaymentSelectionActivityV2.this.onwardTrip.getSeats() != null) {
                                            new BookingTask()
                                                    .execute(new String[]{"BlockSeatV2",
                                                    PaymentSelectionActivityV2.this.requestBuilder.blockSeatV2(PaymentSelectionActivityV2.this.companyId,
                                                    PaymentSelectionActivityV2.this.onwardTrip.getReferenceNumber(),
                                                    PaymentSelectionActivityV2.this.nameEdit.getText().toString(), "0",
                                                    PaymentSelectionActivityV2.this.onwardSeatList,
                                                    PaymentSelectionActivityV2.this.emailEdit.getText().toString(),
                                                    PaymentSelectionActivityV2.this.mobileEdit.getText().toString(),
                                                    PaymentSelectionActivityV2.this.onwardTrip.getPickupId(),
                                                    PaymentSelectionActivityV2.this.totalPayable,
                                                    PaymentSelectionActivityV2.this.onwardTrip.getTotalSeat())});
                                        }
                                        if (PaymentSelectionActivityV2.this.returnTrip.getSeats() != null) {
                                            new BookingTask()
                                                    .execute(new String[]{"BlockSeatV2",
                                                    PaymentSelectionActivityV2.this.requestBuilder.blockSeatV2(PaymentSelectionActivityV2.this.companyId,
                                                    PaymentSelectionActivityV2.this.returnTrip.getReferenceNumber(),
                                                    PaymentSelectionActivityV2.this.nameEdit.getText().toString(), "0",
                                                    PaymentSelectionActivityV2.this.returnSeatList,
                                                    PaymentSelectionActivityV2.this.emailEdit.getText().toString(),
                                                    PaymentSelectionActivityV2.this.mobileEdit.getText().toString(),
                                                    PaymentSelectionActivityV2.this.returnTrip.getPickupId(),
                                                    PaymentSelectionActivityV2.this.totalPayable,
                                                    PaymentSelectionActivityV2.this.returnTrip.getTotalSeat())});
                                        }
                                    }
                                });
                                dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface di, int i) {
                                        di.cancel();
                                        // Resetting payRequested stops the next coupon reply from
                                        // reopening this summary, because the summary opens only
                                        // while it is 1.
                                        PaymentSelectionActivityV2.this.payRequested = 0;
                                    }
                                });
                                AlertDialog dialog = dialogBuilder.create();
                                // getWindow() is read after create() so the window exists. The
                                // animation is set before show().
                                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                                dialog.show();
                                return;
                            } catch (Exception caught) {
                                error = caught;
                            }
                        } else {
                            StringBuilder builder;
                            double totalAmount;
                            double shownAmount;
                            // One-way summary. The base fare is shown with totalDiscount added
                            // back. Journey type "1" adds a Surcharge line and adds the trip
                            // surcharge to the total. For example, a totalPayable of 950 with a
                            // surcharge of "30" shows 980.0.
                            if (PaymentSelectionActivityV2.this.totalDiscount > 0.0) {
                                if (!PaymentSelectionActivityV2.this.session.getJourneyType().equals("1")) {
                                    builder = new StringBuilder();
                                    builder.append("\t*Onward Journey*\n\n");
                                    builder.append(PaymentSelectionActivityV2.this.session.getFromCity());
                                    builder.append(" To ");
                                    builder.append(PaymentSelectionActivityV2.this.session.getToCity());
                                    builder.append("\nJourney Date: \t");
                                    builder.append(PaymentSelectionActivityV2.this.session.getJourneyDate());
                                    builder.append("\nDeparture Time: \t");
                                    builder.append(PaymentSelectionActivityV2.this.onwardTrip.getCityTime());
                                    builder.append("\nArrival Time: \t");
                                    builder.append(PaymentSelectionActivityV2.this.onwardTrip.getArrivalTime());
                                    builder.append("\nTotal Passenger: \t");
                                    builder.append(PaymentSelectionActivityV2.this.onwardTrip.getTotalSeat());
                                    builder.append("\nSeat List: \t");
                                    builder.append(PaymentSelectionActivityV2.this.onwardSeatList);
                                    builder.append("\nBase Fare: \t");
                                    builder.append(PaymentSelectionActivityV2.this.onwardBaseFare + PaymentSelectionActivityV2.this.totalDiscount);
                                    builder.append("\nGST: \t");
                                    builder.append(PaymentSelectionActivityV2.this.onwardGst);
                                    builder.append("\nTotal Discount Amount: \t");
                                    shownAmount = PaymentSelectionActivityV2.this.totalDiscount;
                                    builder.append(shownAmount);
                                    builder.append("\nTotal Amount: \t");
                                    totalAmount = PaymentSelectionActivityV2.this.totalPayable;
                                } else {
                                    builder = new StringBuilder();
                                    builder.append("\t*Onward Journey*\n\n");
                                    builder.append(PaymentSelectionActivityV2.this.session.getFromCity());
                                    builder.append(" To ");
                                    builder.append(PaymentSelectionActivityV2.this.session.getToCity());
                                    builder.append("\nJourney Date: \t");
                                    builder.append(PaymentSelectionActivityV2.this.session.getJourneyDate());
                                    builder.append("\nDeparture Time: \t");
                                    builder.append(PaymentSelectionActivityV2.this.onwardTrip.getCityTime());
                                    builder.append("\nArrival Time: \t");
                                    builder.append(PaymentSelectionActivityV2.this.onwardTrip.getArrivalTime());
                                    builder.append("\nTotal Passenger: \t");
                                    builder.append(PaymentSelectionActivityV2.this.onwardTrip.getTotalSeat());
                                    builder.append("\nSeat List: \t");
                                    builder.append(PaymentSelectionActivityV2.this.onwardSeatList);
                                    builder.append("\nBase Fare: \t");
                                    builder.append(PaymentSelectionActivityV2.this.onwardBaseFare + PaymentSelectionActivityV2.this.totalDiscount);
                                    builder.append("\nGST: \t");
                                    builder.append(PaymentSelectionActivityV2.this.onwardGst);
                                    builder.append("\nSurcharge: \t");
                                    builder.append(PaymentSelectionActivityV2.this.onwardTrip.getTotalSurcharge());
                                    builder.append("\nTotal Discount Amount: \t");
                                    builder.append(PaymentSelectionActivityV2.this.totalDiscount);
                                    builder.append("\nTotal Amount: \t");
                                    totalAmount = PaymentSelectionActivityV2.this.totalPayable
                                            + Double.parseDouble(PaymentSelectionActivityV2.this.onwardTrip.getTotalSurcharge());
                                }
                            } else if (!PaymentSelectionActivityV2.this.session.getJourneyType().equals("1")) {
                                builder = new StringBuilder();
                                builder.append("\t*Onward Journey*\n\n");
                                builder.append(PaymentSelectionActivityV2.this.session.getFromCity());
                                builder.append(" To ");
                                builder.append(PaymentSelectionActivityV2.this.session.getToCity());
                                builder.append("\nJourney Date: \t");
                                builder.append(PaymentSelectionActivityV2.this.session.getJourneyDate());
                                builder.append("\nDeparture Time: \t");
                                builder.append(PaymentSelectionActivityV2.this.onwardTrip.getCityTime());
                                builder.append("\nArrival Time: \t");
                                builder.append(PaymentSelectionActivityV2.this.onwardTrip.getArrivalTime());
                                builder.append("\nTotal Passenger: \t");
                                builder.append(PaymentSelectionActivityV2.this.onwardTrip.getTotalSeat());
                                builder.append("\nSeat List: \t");
                                builder.append(PaymentSelectionActivityV2.this.onwardSeatList);
                                builder.append("\nBase Fare: \t");
                                builder.append(PaymentSelectionActivityV2.this.onwardBaseFare);
                                builder.append("\nGST: \t");
                                shownAmount = PaymentSelectionActivityV2.this.onwardGst;
                                builder.append(shownAmount);
                                builder.append("\nTotal Amount: \t");
                                totalAmount = PaymentSelectionActivityV2.this.totalPayable;
                            } else {
                                builder = new StringBuilder();
                                builder.append("\t*Onward Journey*\n\n");
                                builder.append(PaymentSelectionActivityV2.this.session.getFromCity());
                                builder.append(" To ");
                                builder.append(PaymentSelectionActivityV2.this.session.getToCity());
                                builder.append("\nJourney Date: \t");
                                builder.append(PaymentSelectionActivityV2.this.session.getJourneyDate());
                                builder.append("\nDeparture Time: \t");
                                builder.append(PaymentSelectionActivityV2.this.onwardTrip.getCityTime());
                                builder.append("\nArrival Time: \t");
                                builder.append(PaymentSelectionActivityV2.this.onwardTrip.getArrivalTime());
                                builder.append("\nTotal Passenger: \t");
                                builder.append(PaymentSelectionActivityV2.this.onwardTrip.getTotalSeat());
                                builder.append("\nSeat List: \t");
                                builder.append(PaymentSelectionActivityV2.this.onwardSeatList);
                                builder.append("\nBase Fare: \t");
                                builder.append(PaymentSelectionActivityV2.this.onwardBaseFare);
                                builder.append("\nGST: \t");
                                builder.append(PaymentSelectionActivityV2.this.onwardGst);
                                builder.append("\nSurcharge: \t");
                                builder.append(PaymentSelectionActivityV2.this.onwardTrip.getTotalSurcharge());
                                builder.append("\nTotal Amount: \t");
                                totalAmount = PaymentSelectionActivityV2.this.totalPayable
                                        + Double.parseDouble(PaymentSelectionActivityV2.this.onwardTrip.getTotalSurcharge());
                            }
                            String summary = builder.append(totalAmount).toString();
                            try {
                                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(PaymentSelectionActivityV2.this);
                                dialogBuilder.setMessage(summary).setCancelable(false)
                                        .setPositiveButton("Pay Now", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface di, int i) {
                                        di.cancel();
                                        if (!PaymentSelectionActivityV2.this.networkChecker.isConnected()) {
                                            DialogUtils.showAlert(PaymentSelectionActivityV2.this,
                                                    PaymentSelectionActivityV2.this.getString(R.string.checkyournetConnction));
                                            return;
                                        }
                                        PaymentSelectionActivityV2.this.onwardBlockStatus = null;
                                        PaymentSelectionActivityV2.this.returnBlockStatus = null;
                                        try {
                                            PaymentSelectionActivityV2.this.progressDialog = new ProgressDialog(PaymentSelectionActivityV2.this);
                                            PaymentSelectionActivityV2.this.progressDialog.setIndeterminate(true);
                                            PaymentSelectionActivityV2.this.progressDialog.setMessage("Loading...");
                                            PaymentSelectionActivityV2.this.progressDialog.setCancelable(false);
                                            PaymentSelectionActivityV2.this.progressDialog.show();
                                        } catch (Exception error) {}
                                        if (PaymentSelectionActivityV2.this.onwardTrip.getSeats() != null) {
                                            new BookingTask()
                                                    .execute(new String[]{"BlockSeatV2",
                                                    PaymentSelectionActivityV2.this.requestBuilder.blockSeatV2(PaymentSelectionActivityV2.this.companyId,
                                                    PaymentSelectionActivityV2.this.onwardTrip.getReferenceNumber(),
                                                    PaymentSelectionActivityV2.this.nameEdit.getText().toString(), "0",
                                                    PaymentSelectionActivityV2.this.onwardSeatList,
                                                    PaymentSelectionActivityV2.this.emailEdit.getText().toString(),
                                                    PaymentSelectionActivityV2.this.mobileEdit.getText().toString(),
                                                    PaymentSelectionActivityV2.this.onwardTrip.getPickupId(),
                                                    PaymentSelectionActivityV2.this.totalPayable,
                                                    PaymentSelectionActivityV2.this.onwardTrip.getTotalSeat())});
                                        }
                                    }
                                });
                                dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface di, int i) {
                                        di.cancel();
                                        PaymentSelectionActivityV2.this.payRequested = 0;
                                    }
                                });
                                AlertDialog dialog = dialogBuilder.create();
                                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                                dialog.show();
                                return;
                            } catch (Exception caught) {
                                error = caught;
                            }
                        }
                        // Reached only when building or showing one of the summary dialogs threw;
                        // the success paths return right after show().
                        error.printStackTrace();
                    }
                    return;
                }
                if (!methodName.equals("BlockSeatV2")) {
                    Exception error;
                    if (methodName.equals("Insert_Order")) {
                        PaymentSelectionActivityV2.this.parsePaymentGateway(s, "Insert_Order");
                        try {
                            if (PaymentSelectionActivityV2.this.progressDialog != null
                                    && PaymentSelectionActivityV2.this.progressDialog.isShowing()) {
                                PaymentSelectionActivityV2.this.progressDialog.dismiss();
                            }
                        } catch (Exception caught) {}
                        AlertDialog.Builder alertBuilder;
                        AlertDialog.Builder configuredBuilder;
                        DialogInterface.OnClickListener listener;
                        // An order id that is null, empty or "0" counts as no order, and
                        // orderMessage is shown instead of opening payment. A usable id also needs
                        // a non-empty redirectUrl.
                        if (PaymentSelectionActivityV2.this.ecommerceOrderId != null
                                && !PaymentSelectionActivityV2.this.ecommerceOrderId.equals("0")
                                && PaymentSelectionActivityV2.this.ecommerceOrderId.length() > 0) {
                            if (PaymentSelectionActivityV2.this.redirectUrl != null
                                    && PaymentSelectionActivityV2.this.redirectUrl.length() > 0) {
                                try {
                                    // MyBookingLogin is sent only for users not yet logged in. Its
                                    // reply is handled by the MyBookingLogin branch, and nothing
                                    // below waits for it. The payment activity can therefore start
                                    // before the login is saved.
                                    if (!PaymentSelectionActivityV2.this.session.isLoggedIn()) {
                                        new BookingTask()
                                                .execute(new String[]{"MyBookingLogin",
                                                PaymentSelectionActivityV2.this.requestBuilder.myBookingLogin(PaymentSelectionActivityV2.this.companyId,
                                                PaymentSelectionActivityV2.this.emailEdit.getText().toString().trim(),
                                                PaymentSelectionActivityV2.this.loginPassword)});
                                    }
                                    // The raw id is passed as EcommerceOrderId. ORDER_ID carries
                                    // the result of processValues on the id with its fixed suffix.
                                    // Both refer to the same order.
                                    String orderKey = PaymentSelectionActivityV2.this.ecommerceOrderId + "|41";
                                    String encodedOrderId = PaymentSelectionActivityV2.this.processValues(orderKey);
                                    // The name, mobile number and email are saved as they stand in
                                    // the text fields when the order reply arrives.
                                    PaymentSelectionActivityV2.this.session.saveUserDetails(false,
                                            PaymentSelectionActivityV2.this.nameEdit.getText().toString(),
                                            PaymentSelectionActivityV2.this.mobileEdit.getText().toString(),
                                            PaymentSelectionActivityV2.this.emailEdit.getText().toString());
                                    Intent intent = new Intent(PaymentSelectionActivityV2.this.getApplicationContext(),
                                            PayCCAvenueActivity.class);
                                    intent.putExtra("RedirectURL", PaymentSelectionActivityV2.this.redirectUrl);
                                    intent.putExtra("ORDER_ID", encodedOrderId);
                                    intent.putExtra("EcommerceOrderId", PaymentSelectionActivityV2.this.ecommerceOrderId);
                                    // IsReturnTrip carries the trip count itself as an int, not a
                                    // boolean.
                                    intent.putExtra("IsReturnTrip", PaymentSelectionActivityV2.this.session.getTripCount());
                                    String skuKey;
                                    StringBuilder skuBuilder;
                                    // A return booking sends both onward and return extras;
                                    // one-way sends only the onward ones. The final SKU extra is
                                    // put after this branch using skuKey, so both branches must
                                    // set skuKey and skuBuilder.
                                    if (PaymentSelectionActivityV2.this.session.getTripCount() == 2) {
                                        intent.putExtra("OnwardTotalPayableAmount",
                                                String.valueOf(PaymentSelectionActivityV2.this.onwardPayable));
                                        intent.putExtra("OnwardTotalSeat", PaymentSelectionActivityV2.this.onwardTrip.getTotalSeat());
                                        intent.putExtra("OnwardProduct",
                                                PaymentSelectionActivityV2.this.onwardTrip.getFromCityName() + " To "
                                                + PaymentSelectionActivityV2.this.onwardTrip.getToCityName());
                                        intent.putExtra("OnwardCategory",
                                                String.valueOf(PaymentSelectionActivityV2.this.onwardTrip.getBusType()));
                                        // SKU format is "routeId - routeTimeId". For example,
                                        // route 12 with time id 345 gives "12 - 345".
                                        intent.putExtra("OnwardProductSKU",
                                                String.valueOf(PaymentSelectionActivityV2.this.onwardTrip.getRouteId()) + " - "
                                                + String.valueOf(PaymentSelectionActivityV2.this.onwardTrip.getRouteTimeId()));
                                        intent.putExtra("ReturnTotalPayableAmount",
                                                String.valueOf(PaymentSelectionActivityV2.this.returnPayable));
                                        intent.putExtra("ReturnTotalSeat", PaymentSelectionActivityV2.this.returnTrip.getTotalSeat());
                                        intent.putExtra("ReturnProduct",
                                                PaymentSelectionActivityV2.this.returnTrip.getFromCityName() + " To "
                                                + PaymentSelectionActivityV2.this.returnTrip.getToCityName());
                                        intent.putExtra("ReturnCategory",
                                                String.valueOf(PaymentSelectionActivityV2.this.returnTrip.getBusType()));
                                        skuKey = "ReturnProductSKU";
                                        skuBuilder = new StringBuilder();
                                        skuBuilder.append(String.valueOf(PaymentSelectionActivityV2.this.returnTrip.getRouteId()));
                                        skuBuilder.append(" - ");
                                        skuBuilder.append(String.valueOf(PaymentSelectionActivityV2.this.returnTrip.getRouteTimeId()));
                                    } else {
                                        intent.putExtra("OnwardTotalPayableAmount",
                                                String.valueOf(PaymentSelectionActivityV2.this.onwardPayable));
                                        intent.putExtra("OnwardTotalSeat", PaymentSelectionActivityV2.this.onwardTrip.getTotalSeat());
                                        intent.putExtra("OnwardProduct",
                                                PaymentSelectionActivityV2.this.onwardTrip.getFromCityName() + " To "
                                                + PaymentSelectionActivityV2.this.onwardTrip.getToCityName());
                                        intent.putExtra("OnwardCategory",
                                                String.valueOf(PaymentSelectionActivityV2.this.onwardTrip.getBusType()));
                                        skuKey = "OnwardProductSKU";
                                        skuBuilder = new StringBuilder();
                                        skuBuilder.append(String.valueOf(PaymentSelectionActivityV2.this.onwardTrip.getRouteId()));
                                        skuBuilder.append(" - ");
                                        skuBuilder.append(String.valueOf(PaymentSelectionActivityV2.this.onwardTrip.getRouteTimeId()));
                                    }
                                    intent.putExtra(skuKey, skuBuilder.toString());
                                    PaymentSelectionActivityV2.this.startActivity(intent);
                                    // Runs after startActivity, so the payment activity has
                                    // already been requested when this navigation starts.
                                    NavigationHelper.navigateHome(PaymentSelectionActivityV2.this);
                                    return;
                                } catch (Exception caught) {
                                    error = caught;
                                    return;
                                }
                            }
                            // Reached when the order id is usable but the redirect URL is empty.
                            // payRequested is reset so a later coupon reply will not reopen the
                            // summary.
                            PaymentSelectionActivityV2.this.payRequested = 0;
                            alertBuilder = new AlertDialog.Builder(PaymentSelectionActivityV2.this);
                            configuredBuilder = alertBuilder.setMessage(PaymentSelectionActivityV2.this.orderMessage)
                                    .setTitle(PaymentSelectionActivityV2.this.getString(R.string.alert))
                                    .setCancelable(false);
                            listener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface di, int i) {
                                    di.cancel();
                                }
                            };
                        } else {
                            PaymentSelectionActivityV2.this.payRequested = 0;
                            alertBuilder = new AlertDialog.Builder(PaymentSelectionActivityV2.this);
                            configuredBuilder = alertBuilder.setMessage(PaymentSelectionActivityV2.this.orderMessage)
                                    .setTitle(PaymentSelectionActivityV2.this.getString(R.string.alert))
                                    .setCancelable(false);
                            listener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface di, int i) {
                                    di.cancel();
                                }
                            };
                        }
                        // AlertDialog.Builder setters return the same builder, so
                        // configuredBuilder and alertBuilder are one object, and create() on
                        // alertBuilder includes this OK button. Both branches above build the same
                        // dialog around orderMessage.
                        configuredBuilder.setPositiveButton("OK", listener);
                        AlertDialog dialog = alertBuilder.create();
                        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                        dialog.show();
                        return;
                    }
                    // Both the OTP resend and a valid card check fall through to startOtpTimer. A
                    // rejected card returns early and starts no timer.
                    if (methodName.equals("GetCardCustomerResendOTP")) {
                        try {
                            // The try absorbs a missing progress dialog, since this dismiss has no
                            // null check.
                            PaymentSelectionActivityV2.this.progressDialog.dismiss();
                        } catch (Exception caught) {}
                        PaymentSelectionActivityV2.this.parseStatusMessage(s, "ResendOTP");
                        // The literal 1 is Toast.LENGTH_LONG. The message is shown without
                        // checking its content.
                        Toast.makeText(PaymentSelectionActivityV2.this, "" + PaymentSelectionActivityV2.this.otpMessage, 1)
                                .show();
                    } else {
                        // Any request not named in this chain ends at the final return with no
                        // effect. That includes a MyBookingLogin reply that does not meet the
                        // login rule.
                        if (!methodName.equals("B2C_CheckValidConfirmPass")) {
                            if (methodName.equals("B2C_ConfirmPassBookingV2")) {
                                try {
                                    PaymentSelectionActivityV2.this.progressDialog.dismiss();
                                } catch (Exception caught) {}
                                PaymentSelectionActivityV2.this.parseOrderDetails(s, "ConfirmPassBooking");
                                // Success needs a status of 1 and a non-empty order id. The
                                // activity finishes after starting payment, so it leaves the back
                                // stack.
                                if (PaymentSelectionActivityV2.this.confirmPassStatus == 1
                                        && PaymentSelectionActivityV2.this.confirmPassOrderId != null
                                        && PaymentSelectionActivityV2.this.confirmPassOrderId.length() > 0) {
                                    // The same suffix-and-process step as on the Insert_Order
                                    // path; here only ORDER_ID and RedirectURL are passed.
                                    String orderKey = PaymentSelectionActivityV2.this.confirmPassOrderId + "|41";
                                    String encodedOrderId = PaymentSelectionActivityV2.this.processValues(orderKey);
                                    try {
                                        Intent intent = new Intent(PaymentSelectionActivityV2.this,
                                                PayCCAvenueActivity.class);
                                        intent.putExtra("ORDER_ID", encodedOrderId);
                                        intent.putExtra("RedirectURL", PaymentSelectionActivityV2.this.confirmPassRedirectUrl);
                                        PaymentSelectionActivityV2.this.startActivity(intent);
                                        PaymentSelectionActivityV2.this.finish();
                                        return;
                                    } catch (Exception caught) {
                                        error = caught;
                                        return;
                                    }
                                }
                                // Otherwise a toast shows the server message, or "Try Again !"
                                // when that message is null or empty.
                                PaymentSelectionActivityV2 activity;
                                String message;
                                if (PaymentSelectionActivityV2.this.confirmPassMessage != null
                                        && PaymentSelectionActivityV2.this.confirmPassMessage.length() > 0) {
                                    activity = PaymentSelectionActivityV2.this;
                                    message = PaymentSelectionActivityV2.this.confirmPassMessage;
                                } else {
                                    activity = PaymentSelectionActivityV2.this;
                                    message = "Try Again !";
                                }
                                Toast.makeText(activity, message, 1).show();
                                return;
                            }
                            if (methodName.equals("MyBookingLogin")) {
                                PaymentSelectionActivityV2.this.parseDiscountStatus(s, "LoginDetails");
                                PaymentSelectionActivityV2.this.parseCustomerDetails(s, "StatusMessage");
                                // A login counts only with a status of "1" and a positive
                                // customerId. Then the name, email, mobile number, customer id and
                                // the password used for the request are stored, and the session is
                                // marked logged in.
                                if (PaymentSelectionActivityV2.this.loginStatus.equals("1")
                                        && PaymentSelectionActivityV2.this.customerId > 0) {
                                    PaymentSelectionActivityV2.this.session.saveLogin(true, PaymentSelectionActivityV2.this.loginName,
                                            PaymentSelectionActivityV2.this.loginEmail, PaymentSelectionActivityV2.this.loginMobile);
                                    PaymentSelectionActivityV2.this.session.saveCustomerId(PaymentSelectionActivityV2.this.customerId);
                                    PaymentSelectionActivityV2.this.session.setGatewayPassword(PaymentSelectionActivityV2.this.loginPassword);
                                    PaymentSelectionActivityV2.this.session.setLoggedIn(Boolean.valueOf(true));
                                    return;
                                }
                            }
                            return;
                        }
                        try {
                            PaymentSelectionActivityV2.this.progressDialog.dismiss();
                        } catch (Exception caught) {}
                        PaymentSelectionActivityV2.this.parseCardDetails(s, "CheckValidConfirmPass");
                        // A cardValid of 0 means the card was rejected. Focus moves to the card
                        // field with the server message, or with the invalidcardno string when
                        // that message is empty.
                        if (PaymentSelectionActivityV2.this.cardValid == 0) {
                            try {
                                PaymentSelectionActivityV2.this.cardNumberEdit.requestFocus();
                                EditText field;
                                String message;
                                if (PaymentSelectionActivityV2.this.cardMessage != null
                                        && PaymentSelectionActivityV2.this.cardMessage.length() > 0) {
                                    field = PaymentSelectionActivityV2.this.cardNumberEdit;
                                    message = PaymentSelectionActivityV2.this.cardMessage;
                                } else {
                                    field = PaymentSelectionActivityV2.this.cardNumberEdit;
                                    message = PaymentSelectionActivityV2.this.getString(R.string.invalidcardno);
                                }
                                field.setError(message);
                                return;
                            } catch (Exception caught) {
                                error = caught;
                                return;
                            }
                        }
                        // On a valid card, focus moves to the OTP field and the button becomes a
                        // disabled resend button. startOtpTimer runs next.
                        PaymentSelectionActivityV2.this.otpEdit.requestFocus();
                        PaymentSelectionActivityV2.this.otpButton.setText(PaymentSelectionActivityV2.this.getString(R.string.resend_otp));
                        PaymentSelectionActivityV2.this.otpButton.setEnabled(false);
                    }
                    PaymentSelectionActivityV2.this.startOtpTimer();
                    return;
                }
                PaymentSelectionActivityV2.this.parseBlockStatus(s, "ITSBlockSeatV2");
                try {
                    // In a return booking, the first block reply to be handled closes the shared
                    // progress dialog. The second reply finds it no longer showing.
                    if (PaymentSelectionActivityV2.this.progressDialog != null && PaymentSelectionActivityV2.this.progressDialog.isShowing()) {
                        PaymentSelectionActivityV2.this.progressDialog.dismiss();
                    }
                } catch (Exception error) {}
                // A null blockResult stops the handler with no message shown; the progress dialog
                // has already been closed just above.
                if (PaymentSelectionActivityV2.this.blockResult == null) {
                    return;
                }
                PaymentSelectionActivityV2.this.passengerName = PaymentSelectionActivityV2.this.nameEdit.getText().toString();
                PaymentSelectionActivityV2.this.mobileNumber = PaymentSelectionActivityV2.this.mobileEdit.getText().toString();
                PaymentSelectionActivityV2 activity;
                String contact;
                if (PaymentSelectionActivityV2.this.session.getContactNumber().equals("")) {
                    activity = PaymentSelectionActivityV2.this;
                    contact = PaymentSelectionActivityV2.this.mobileEdit.getText().toString();
                } else {
                    activity = PaymentSelectionActivityV2.this;
                    contact = PaymentSelectionActivityV2.this.session.getContactNumber();
                }
                activity.contactNumber = contact;
                PaymentSelectionActivityV2.this.emailAddress = PaymentSelectionActivityV2.this.emailEdit.getText().toString();
                if (PaymentSelectionActivityV2.this.session.getTripCount() == 2) {
                    Button button;
                    View.OnClickListener listener;
                    // In a return booking each block reply lands here separately. A status of "0"
                    // marks a failed block. This branch reports an onward failure only while the
                    // return status is still null, that is, before a return reply has been read.
                    // Replies that come after that fall through to the checks below.
                    if (PaymentSelectionActivityV2.this.onwardBlockResult != null && PaymentSelectionActivityV2.this.onwardBlockResult.length() > 0
                            && PaymentSelectionActivityV2.this.onwardBlockStatus != null
                            && PaymentSelectionActivityV2.this.onwardBlockStatus.length() > 0
                            && PaymentSelectionActivityV2.this.onwardBlockStatus.equals("0")
                            && PaymentSelectionActivityV2.this.returnBlockStatus == null) {
                        PaymentSelectionActivityV2.this.payRequested = 0;
                        if (PaymentSelectionActivityV2.this.onwardBlockStatus.equals("0")) {
                            PaymentSelectionActivityV2.this.blockResult = PaymentSelectionActivityV2.this.onwardBlockResult;
                        }
                        // Each error replaces the messageDialog reference with a new dialog. The
                        // negative button is hidden and OK only closes the dialog.
                        PaymentSelectionActivityV2.this.messageDialog = new Dialog(PaymentSelectionActivityV2.this);
                        PaymentSelectionActivityV2.this.messageDialog.requestWindowFeature(1);
                        PaymentSelectionActivityV2.this.messageDialog.setContentView(R.layout.exitdialog);
                        PaymentSelectionActivityV2.this.messageDialog.setCancelable(false);
                        ((TextView) PaymentSelectionActivityV2.this.messageDialog.findViewById(R.id.txtTitle))
                                .setText(PaymentSelectionActivityV2.this.blockErrorMessage);
                        ((Button) PaymentSelectionActivityV2.this.messageDialog.findViewById(R.id.btnNegative))
                                .setVisibility(8);
                        button = (Button) PaymentSelectionActivityV2.this.messageDialog.findViewById(R.id.btnPositive);
                        button.setText("OK");
                        listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                PaymentSelectionActivityV2.this.messageDialog.cancel();
                            }
                        };
                        button.setOnClickListener(listener);
                        PaymentSelectionActivityV2.this.messageDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                        PaymentSelectionActivityV2.this.messageDialog.show();
                        return;
                    }
                    // Stops silently until the return reply has a non-empty result and a non-empty
                    // status. It also stops when the onward status is "0", so an onward failure
                    // never reaches the return checks or the order step.
                    if (PaymentSelectionActivityV2.this.returnBlockResult == null || PaymentSelectionActivityV2.this.returnBlockResult.length() <= 0
                            || PaymentSelectionActivityV2.this.returnBlockStatus == null
                            || PaymentSelectionActivityV2.this.returnBlockStatus.length() <= 0
                            || PaymentSelectionActivityV2.this.onwardBlockStatus.equals("0")) {
                        return;
                    }
                    // A failed return block is reported only when the onward block did not fail,
                    // so this path shows at most one block error per reply.
                    if (PaymentSelectionActivityV2.this.returnBlockStatus.equals("0")
                            && !PaymentSelectionActivityV2.this.onwardBlockStatus.equals("0")) {
                        PaymentSelectionActivityV2.this.payRequested = 0;
                        if (PaymentSelectionActivityV2.this.returnBlockStatus.equals("0")) {
                            PaymentSelectionActivityV2.this.blockResult = PaymentSelectionActivityV2.this.returnBlockResult;
                        }
                        PaymentSelectionActivityV2.this.messageDialog = new Dialog(PaymentSelectionActivityV2.this);
                        PaymentSelectionActivityV2.this.messageDialog.requestWindowFeature(1);
                        PaymentSelectionActivityV2.this.messageDialog.setContentView(R.layout.exitdialog);
                        PaymentSelectionActivityV2.this.messageDialog.setCancelable(false);
                        ((TextView) PaymentSelectionActivityV2.this.messageDialog.findViewById(R.id.txtTitle))
                                .setText(PaymentSelectionActivityV2.this.blockErrorMessage);
                        ((Button) PaymentSelectionActivityV2.this.messageDialog.findViewById(R.id.btnNegative))
                                .setVisibility(8);
                        button = (Button) PaymentSelectionActivityV2.this.messageDialog.findViewById(R.id.btnPositive);
                        button.setText("OK");
                        listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                PaymentSelectionActivityV2.this.messageDialog.cancel();
                            }
                        };
                        button.setOnClickListener(listener);
                        PaymentSelectionActivityV2.this.messageDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                        PaymentSelectionActivityV2.this.messageDialog.show();
                        return;
                    }
                    // For a return booking the order goes out only when bookingStep is 2. This
                    // method itself only ever sets bookingStep to 0, just before the summary is
                    // built. A reply that arrives while it holds any other value ends here: the
                    // progress dialog is already closed and nothing is sent.
                    if (PaymentSelectionActivityV2.this.bookingStep != 2) {
                        return;
                    }
                    try {
                        PaymentSelectionActivityV2.this.progressDialog = new ProgressDialog(PaymentSelectionActivityV2.this);
                        PaymentSelectionActivityV2.this.progressDialog.setIndeterminate(true);
                        // The progress dialog opened here stays up until the Insert_Order reply
                        // closes it.
                        PaymentSelectionActivityV2.this.progressDialog.setMessage(PaymentSelectionActivityV2.this.getString(R.string.Sendingbookingdetails));
                        PaymentSelectionActivityV2.this.progressDialog.setCancelable(false);
                        PaymentSelectionActivityV2.this.progressDialog.show();
                    } catch (Exception error) {}
                    task = new BookingTask();
                    // Return booking. The onward fields come first, then the return fields. In the
                    // return half the city ids swap: getToCityId is the origin and getFromCityId
                    // the destination. Names placed in the request have "&" replaced by "&amp;" so
                    // they stay valid inside the XML body. The seater, semi-sleeper and sleeper
                    // amounts of both trips must be numeric text, or Double.parseDouble throws.
                    params = new String[]{"Insert_Order",
                            PaymentSelectionActivityV2.this.requestBuilder.insertOrder(PaymentSelectionActivityV2.this.companyId,
                            PaymentSelectionActivityV2.this.couponCode, PaymentSelectionActivityV2.this.couponId,
                            PaymentSelectionActivityV2.this.emailEdit.getText().toString(),
                            PaymentSelectionActivityV2.this.mobileEdit.getText().toString(),
                            PaymentSelectionActivityV2.this.nameEdit.getText().toString(), PaymentSelectionActivityV2.this.totalPayable,
                            PaymentSelectionActivityV2.this.totalDiscount, PaymentSelectionActivityV2.this.mobileEdit.getText().toString(),
                            String.valueOf(PaymentSelectionActivityV2.this.totalSurcharge), PaymentSelectionActivityV2.this.onwardRemarks,
                            PaymentSelectionActivityV2.this.onwardTrip.getOperatorId(),
                            PaymentSelectionActivityV2.this.onwardTrip.getOperatorName().replaceAll("&", "&amp;"),
                            PaymentSelectionActivityV2.this.onwardBaseFare, PaymentSelectionActivityV2.this.onwardCouponCode,
                            PaymentSelectionActivityV2.this.onwardTrip.getBusType(),
                            PaymentSelectionActivityV2.this.onwardTrip.getBusTypeName().replaceAll("&", "&amp;"),
                            PaymentSelectionActivityV2.this.onwardTrip.getCityTime(), PaymentSelectionActivityV2.this.onwardDiscount,
                            PaymentSelectionActivityV2.this.onwardSeatDetails, PaymentSelectionActivityV2.this.onwardTrip.getDropId(),
                            PaymentSelectionActivityV2.this.onwardTrip.getDropName().replaceAll("&", "&amp;"),
                            PaymentSelectionActivityV2.this.onwardTrip.getDropTime(), PaymentSelectionActivityV2.this.session.getFromCityId(),
                            PaymentSelectionActivityV2.this.session.getFromCity(), PaymentSelectionActivityV2.this.onwardCouponSeatDetails,
                            PaymentSelectionActivityV2.this.onwardTrip.getArrangementId(),
                            PaymentSelectionActivityV2.this.onwardDateParts[2] + "-" + PaymentSelectionActivityV2.this.onwardDateParts[1] + "-"
                            + PaymentSelectionActivityV2.this.onwardDateParts[0],
                            PaymentSelectionActivityV2.this.onwardTrip.getRouteName().replaceAll("&", "&amp;"),
                            PaymentSelectionActivityV2.this.onwardTotalAmount, PaymentSelectionActivityV2.this.onwardPayable,
                            PaymentSelectionActivityV2.this.onwardNotes, PaymentSelectionActivityV2.this.onwardTrip.getPickupId(),
                            PaymentSelectionActivityV2.this.onwardTrip.getPickupName().replaceAll("&", "&amp;"),
                            PaymentSelectionActivityV2.this.onwardTrip.getPickupTime(), PaymentSelectionActivityV2.this.onwardTrip.getReferenceNumber(),
                            PaymentSelectionActivityV2.this.onwardCouponId, PaymentSelectionActivityV2.this.onwardTrip.getRouteId(),
                            PaymentSelectionActivityV2.this.onwardTrip.getRouteTime(), PaymentSelectionActivityV2.this.onwardTrip.getRouteTimeId(),
                            PaymentSelectionActivityV2.this.onwardNetFare, PaymentSelectionActivityV2.this.onwardServiceCharge,
                            PaymentSelectionActivityV2.this.onwardTrip.getIncludeTax(), PaymentSelectionActivityV2.this.onwardSeatGenders,
                            PaymentSelectionActivityV2.this.onwardTrip.getSeats(), PaymentSelectionActivityV2.this.onwardSeatList,
                            PaymentSelectionActivityV2.this.onwardGst, PaymentSelectionActivityV2.this.onwardCouponName,
                            PaymentSelectionActivityV2.this.onwardSeatFare, PaymentSelectionActivityV2.this.onwardSeatTax,
                            PaymentSelectionActivityV2.this.session.getFromCity() + " To " + PaymentSelectionActivityV2.this.session.getToCity(),
                            PaymentSelectionActivityV2.this.onwardTrip.getTotalSurcharge(), PaymentSelectionActivityV2.this.session.getToCityId(),
                            PaymentSelectionActivityV2.this.session.getToCity(), PaymentSelectionActivityV2.this.onwardTrip.getTotalSeat(),
                            Double.parseDouble(PaymentSelectionActivityV2.this.onwardTrip.getTotalSeaterAmt()),
                            PaymentSelectionActivityV2.this.onwardTrip.getTotalSeaters(),
                            Double.parseDouble(PaymentSelectionActivityV2.this.onwardTrip.getTotalSemiSleeperAmt()),
                            PaymentSelectionActivityV2.this.onwardTrip.getTotalSemiSleepers(),
                            Double.parseDouble(PaymentSelectionActivityV2.this.onwardTrip.getTotalSleeperAmt()),
                            PaymentSelectionActivityV2.this.onwardTrip.getTotalSleepers(), PaymentSelectionActivityV2.this.returnRemarks,
                            PaymentSelectionActivityV2.this.returnTrip.getOperatorId(),
                            PaymentSelectionActivityV2.this.returnTrip.getOperatorName().replaceAll("&", "&amp;"),
                            PaymentSelectionActivityV2.this.returnBaseFare, PaymentSelectionActivityV2.this.returnCouponCode,
                            PaymentSelectionActivityV2.this.returnTrip.getBusType(),
                            PaymentSelectionActivityV2.this.returnTrip.getBusTypeName().replaceAll("&", "&amp;"),
                            PaymentSelectionActivityV2.this.returnTrip.getCityTime(), PaymentSelectionActivityV2.this.returnDiscount,
                            PaymentSelectionActivityV2.this.returnSeatDetails, PaymentSelectionActivityV2.this.returnTrip.getDropId(),
                            PaymentSelectionActivityV2.this.returnTrip.getDropName().replaceAll("&", "&amp;"),
                            PaymentSelectionActivityV2.this.returnTrip.getDropTime(), PaymentSelectionActivityV2.this.session.getToCityId(),
                            PaymentSelectionActivityV2.this.session.getToCity(), PaymentSelectionActivityV2.this.returnCouponSeatDetails,
                            PaymentSelectionActivityV2.this.returnTrip.getArrangementId(),
                            PaymentSelectionActivityV2.this.returnDateParts[2] + "-" + PaymentSelectionActivityV2.this.returnDateParts[1] + "-"
                            + PaymentSelectionActivityV2.this.returnDateParts[0],
                            PaymentSelectionActivityV2.this.returnTrip.getRouteName().replaceAll("&", "&amp;"),
                            PaymentSelectionActivityV2.this.returnTotalAmount, PaymentSelectionActivityV2.this.returnPayable,
                            PaymentSelectionActivityV2.this.returnNotes, PaymentSelectionActivityV2.this.returnTrip.getPickupId(),
                            PaymentSelectionActivityV2.this.returnTrip.getPickupName().replaceAll("&", "&amp;"),
                            PaymentSelectionActivityV2.this.returnTrip.getPickupTime(), PaymentSelectionActivityV2.this.returnTrip.getReferenceNumber(),
                            PaymentSelectionActivityV2.this.returnCouponId, PaymentSelectionActivityV2.this.returnTrip.getRouteId(),
                            PaymentSelectionActivityV2.this.returnTrip.getRouteTime(), PaymentSelectionActivityV2.this.returnTrip.getRouteTimeId(),
                            PaymentSelectionActivityV2.this.returnNetFare, PaymentSelectionActivityV2.this.returnServiceCharge,
                            PaymentSelectionActivityV2.this.returnTrip.getIncludeTax(), PaymentSelectionActivityV2.this.returnSeatGenders,
                            PaymentSelectionActivityV2.this.returnTrip.getSeats(), PaymentSelectionActivityV2.this.returnSeatList,
                            PaymentSelectionActivityV2.this.returnGst, PaymentSelectionActivityV2.this.returnCouponName,
                            PaymentSelectionActivityV2.this.returnSeatFare, PaymentSelectionActivityV2.this.returnSeatTax,
                            PaymentSelectionActivityV2.this.session.getToCity() + " To " + PaymentSelectionActivityV2.this.session.getFromCity(),
                            PaymentSelectionActivityV2.this.returnTrip.getTotalSurcharge(), PaymentSelectionActivityV2.this.session.getFromCityId(),
                            PaymentSelectionActivityV2.this.session.getFromCity(), PaymentSelectionActivityV2.this.returnTrip.getTotalSeat(),
                            Double.parseDouble(PaymentSelectionActivityV2.this.returnTrip.getTotalSeaterAmt()),
                            PaymentSelectionActivityV2.this.returnTrip.getTotalSeaters(),
                            Double.parseDouble(PaymentSelectionActivityV2.this.returnTrip.getTotalSemiSleeperAmt()),
                            PaymentSelectionActivityV2.this.returnTrip.getTotalSemiSleepers(),
                            Double.parseDouble(PaymentSelectionActivityV2.this.returnTrip.getTotalSleeperAmt()),
                            PaymentSelectionActivityV2.this.returnTrip.getTotalSleepers())};
                } else {
                    // One-way: nothing happens until the onward reply has both a non-empty result
                    // and a non-empty status.
                    if (PaymentSelectionActivityV2.this.onwardBlockResult == null || PaymentSelectionActivityV2.this.onwardBlockResult.length() <= 0
                            || PaymentSelectionActivityV2.this.onwardBlockStatus == null
                            || PaymentSelectionActivityV2.this.onwardBlockStatus.length() <= 0) {
                        return;
                    }
                    // A status of "0" marks a failed block. The server message is shown, and
                    // payRequested is reset so the summary will not reopen by itself.
                    if (PaymentSelectionActivityV2.this.onwardBlockStatus.equals("0")) {
                        PaymentSelectionActivityV2.this.payRequested = 0;
                        PaymentSelectionActivityV2.this.blockResult = PaymentSelectionActivityV2.this.onwardBlockResult;
                        PaymentSelectionActivityV2.this.messageDialog = new Dialog(PaymentSelectionActivityV2.this);
                        PaymentSelectionActivityV2.this.messageDialog.requestWindowFeature(1);
                        PaymentSelectionActivityV2.this.messageDialog.setContentView(R.layout.exitdialog);
                        PaymentSelectionActivityV2.this.messageDialog.setCancelable(false);
                        ((TextView) PaymentSelectionActivityV2.this.messageDialog.findViewById(R.id.txtTitle))
                                .setText(PaymentSelectionActivityV2.this.blockErrorMessage);
                        ((Button) PaymentSelectionActivityV2.this.messageDialog.findViewById(R.id.btnNegative))
                                .setVisibility(8);
                        Button button = (Button) PaymentSelectionActivityV2.this.messageDialog.findViewById(R.id.btnPositive);
                        button.setText("OK");
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                PaymentSelectionActivityV2.this.messageDialog.cancel();
                            }
                        });
                        try {
                            if (PaymentSelectionActivityV2.this.messageDialog != null
                                    && PaymentSelectionActivityV2.this.messageDialog.isShowing()) {
                                PaymentSelectionActivityV2.this.messageDialog.dismiss();
                            }
                        } catch (Exception error) {}
                        PaymentSelectionActivityV2.this.messageDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                        PaymentSelectionActivityV2.this.messageDialog.show();
                        return;
                    }
                    try {
                        PaymentSelectionActivityV2.this.progressDialog = new ProgressDialog(PaymentSelectionActivityV2.this);
                        PaymentSelectionActivityV2.this.progressDialog.setIndeterminate(true);
                        PaymentSelectionActivityV2.this.progressDialog.setMessage(PaymentSelectionActivityV2.this.getString(R.string.Sendingbookingdetails));
                        PaymentSelectionActivityV2.this.progressDialog.setCancelable(false);
                        PaymentSelectionActivityV2.this.progressDialog.show();
                    } catch (Exception error) {}
                    task = new BookingTask();
                    params = new String[2];
                    params[0] = "Insert_Order";
                    // Same layout as the onward half of the return request, except that the onward
                    // discount slot carries totalDiscount. That equals onwardDiscount whenever no
                    // type-2 fare entry set returnDiscount, since returnDiscount is zeroed before
                    // the fare loop.
                    params[1] = PaymentSelectionActivityV2.this.requestBuilder.insertOrder(PaymentSelectionActivityV2.this.companyId,
                            PaymentSelectionActivityV2.this.couponCode, PaymentSelectionActivityV2.this.couponId,
                            PaymentSelectionActivityV2.this.emailEdit.getText().toString(),
                            PaymentSelectionActivityV2.this.mobileEdit.getText().toString(),
                            PaymentSelectionActivityV2.this.nameEdit.getText().toString(), PaymentSelectionActivityV2.this.totalPayable,
                            PaymentSelectionActivityV2.this.totalDiscount, PaymentSelectionActivityV2.this.mobileEdit.getText().toString(),
                            String.valueOf(PaymentSelectionActivityV2.this.totalSurcharge), PaymentSelectionActivityV2.this.onwardRemarks,
                            PaymentSelectionActivityV2.this.onwardTrip.getOperatorId(),
                            PaymentSelectionActivityV2.this.onwardTrip.getOperatorName().replaceAll("&", "&amp;"),
                            PaymentSelectionActivityV2.this.onwardBaseFare, PaymentSelectionActivityV2.this.onwardCouponCode,
                            PaymentSelectionActivityV2.this.onwardTrip.getBusType(),
                            PaymentSelectionActivityV2.this.onwardTrip.getBusTypeName().replaceAll("&", "&amp;"),
                            PaymentSelectionActivityV2.this.onwardTrip.getCityTime(), PaymentSelectionActivityV2.this.totalDiscount,
                            PaymentSelectionActivityV2.this.onwardSeatDetails, PaymentSelectionActivityV2.this.onwardTrip.getDropId(),
                            PaymentSelectionActivityV2.this.onwardTrip.getDropName().replaceAll("&", "&amp;"),
                            PaymentSelectionActivityV2.this.onwardTrip.getDropTime(), PaymentSelectionActivityV2.this.session.getFromCityId(),
                            PaymentSelectionActivityV2.this.session.getFromCity(), PaymentSelectionActivityV2.this.onwardCouponSeatDetails,
                            PaymentSelectionActivityV2.this.onwardTrip.getArrangementId(),
                            PaymentSelectionActivityV2.this.onwardDateParts[2] + "-" + PaymentSelectionActivityV2.this.onwardDateParts[1] + "-"
                            + PaymentSelectionActivityV2.this.onwardDateParts[0],
                            PaymentSelectionActivityV2.this.onwardTrip.getRouteName().replaceAll("&", "&amp;"),
                            PaymentSelectionActivityV2.this.onwardTotalAmount, PaymentSelectionActivityV2.this.onwardPayable,
                            PaymentSelectionActivityV2.this.onwardNotes, PaymentSelectionActivityV2.this.onwardTrip.getPickupId(),
                            PaymentSelectionActivityV2.this.onwardTrip.getPickupName().replaceAll("&", "&amp;"),
                            PaymentSelectionActivityV2.this.onwardTrip.getPickupTime(), PaymentSelectionActivityV2.this.onwardTrip.getReferenceNumber(),
                            PaymentSelectionActivityV2.this.onwardCouponId, PaymentSelectionActivityV2.this.onwardTrip.getRouteId(),
                            PaymentSelectionActivityV2.this.onwardTrip.getRouteTime(), PaymentSelectionActivityV2.this.onwardTrip.getRouteTimeId(),
                            PaymentSelectionActivityV2.this.onwardNetFare, PaymentSelectionActivityV2.this.onwardServiceCharge,
                            PaymentSelectionActivityV2.this.onwardTrip.getIncludeTax(), PaymentSelectionActivityV2.this.onwardSeatGenders,
                            PaymentSelectionActivityV2.this.onwardTrip.getSeats(), PaymentSelectionActivityV2.this.onwardSeatList,
                            PaymentSelectionActivityV2.this.onwardGst, PaymentSelectionActivityV2.this.onwardCouponName,
                            PaymentSelectionActivityV2.this.onwardSeatFare, PaymentSelectionActivityV2.this.onwardSeatTax,
                            PaymentSelectionActivityV2.this.session.getFromCity() + " To " + PaymentSelectionActivityV2.this.session.getToCity(),
                            PaymentSelectionActivityV2.this.onwardTrip.getTotalSurcharge(), PaymentSelectionActivityV2.this.session.getToCityId(),
                            PaymentSelectionActivityV2.this.session.getToCity(), PaymentSelectionActivityV2.this.onwardTrip.getTotalSeat(),
                            Double.parseDouble(PaymentSelectionActivityV2.this.onwardTrip.getTotalSeaterAmt()),
                            PaymentSelectionActivityV2.this.onwardTrip.getTotalSeaters(),
                            Double.parseDouble(PaymentSelectionActivityV2.this.onwardTrip.getTotalSemiSleeperAmt()),
                            PaymentSelectionActivityV2.this.onwardTrip.getTotalSemiSleepers(),
                            Double.parseDouble(PaymentSelectionActivityV2.this.onwardTrip.getTotalSleeperAmt()),
                            PaymentSelectionActivityV2.this.onwardTrip.getTotalSleepers());
                }
            } else {
                // The default coupon is read first, then the seat strings are built, then
                // ApplyDiscountCoupon is sent. The seat strings must exist before the request
                // because they travel inside it.
                PaymentSelectionActivityV2.this.processValues(s, "DefaultDiscountCoupon");
                try {
                    if (!PaymentSelectionActivityV2.this.defaultCouponCode.equals("") && (PaymentSelectionActivityV2.this.defaultCouponCode != null
                            || PaymentSelectionActivityV2.this.defaultCouponCode.length() > 0)) {
                        PaymentSelectionActivityV2.this.couponCode = PaymentSelectionActivityV2.this.defaultCouponCode;
                    } else {
                        PaymentSelectionActivityV2.this.couponCode = "";
                        PaymentSelectionActivityV2.this.defaultCouponCode = "";
                    }
                } catch (Exception error) {
                    PaymentSelectionActivityV2.this.couponCode = "";
                    PaymentSelectionActivityV2.this.defaultCouponCode = "";
                }
                // Cleared first, so a trip that is not rebuilt below sends empty strings rather
                // than values left from an earlier reply.
                PaymentSelectionActivityV2.this.onwardSeatDetails = "";
                PaymentSelectionActivityV2.this.returnSeatDetails = "";
                PaymentSelectionActivityV2.this.onwardSeatList = "";
                PaymentSelectionActivityV2.this.returnSeatList = "";
                // A passengerDetailsMode of 1 builds the seat strings from each seat's gender
                // spinner. Any other value copies them ready-made from the trip preferences and
                // clears notes and remarks.
                if (PaymentSelectionActivityV2.this.passengerDetailsMode == 1) {
                    if (PaymentSelectionActivityV2.this.session.getTripCount() == 2) {
                        // Seat names split on "|", escaped because split takes a regular
                        // expression; only the first comma-separated part of each entry is used.
                        // Fares and taxes drop their first character before splitting on commas,
                        // so ",500,520" gives ["500","520"]. An empty string there makes
                        // substring(1) throw.
                        String[] seatNames = PaymentSelectionActivityV2.this.onwardTrip.getSeatNames().split("\\|");
                        String[] seatFares = PaymentSelectionActivityV2.this.onwardTrip.getSeatBaseFare().substring(1).split(",");
                        String[] seatTaxes = PaymentSelectionActivityV2.this.onwardTrip.getSeatTaxes().substring(1).split(",");
                        // This loop runs over seatNames.length, so seatFares, seatTaxes and
                        // onwardGenderSpinners need at least that many entries.
                        for (int i = 0; i < seatNames.length; i++) {
                            // The total is a double. For example, "500" and "25" give 525.0, and
                            // it is written into the string as "525.0".
                            double seatTotal = Double.valueOf(seatFares[i]) + Double.valueOf(seatTaxes[i]);
                            String[] seatParts = seatNames[i].split(",");
                            PaymentSelectionActivityV2 activity;
                            StringBuilder builder;
                            Spinner spinner;
                            if (i == 0) {
                                // Details take the form "seat,gender,fare,tax,total" per seat,
                                // joined by "#". The seat list holds "seat,gender" per seat,
                                // joined by "|". Two seats give, for example,
                                // "A1,Male,500,25,525.0#A2,Female,500,25,525.0" and
                                // "A1,Male|A2,Female". The first seat starts both strings fresh;
                                // later seats append to them.
                                PaymentSelectionActivityV2.this.onwardSeatDetails = seatParts[0] + ","
                                        + PaymentSelectionActivityV2.this.onwardGenderSpinners[i].getSelectedItem().toString() + ","
                                        + seatFares[i] + "," + seatTaxes[i] + "," + seatTotal;
                                activity = PaymentSelectionActivityV2.this;
                                builder = new StringBuilder();
                                builder.append(seatParts[0]);
                                builder.append(",");
                                spinner = PaymentSelectionActivityV2.this.onwardGenderSpinners[i];
                            } else {
                                PaymentSelectionActivityV2.this.onwardSeatDetails = PaymentSelectionActivityV2.this.onwardSeatDetails + "#" + seatParts[0]
                                        + "," + PaymentSelectionActivityV2.this.onwardGenderSpinners[i].getSelectedItem().toString() + ","
                                        + seatFares[i] + "," + seatTaxes[i] + "," + seatTotal;
                                activity = PaymentSelectionActivityV2.this;
                                builder = new StringBuilder();
                                builder.append(PaymentSelectionActivityV2.this.onwardSeatList);
                                builder.append("|");
                                builder.append(seatParts[0]);
                                builder.append(",");
                                spinner = PaymentSelectionActivityV2.this.onwardGenderSpinners[i];
                            }
                            activity.onwardSeatList = builder.append(spinner.getSelectedItem().toString()).toString();
                        }
                        String[] returnSeatNames = PaymentSelectionActivityV2.this.returnTrip.getSeatNames().split("\\|");
                        String[] returnSeatFares = PaymentSelectionActivityV2.this.returnTrip.getSeatBaseFare().substring(1).split(",");
                        String[] returnSeatTaxes = PaymentSelectionActivityV2.this.returnTrip.getSeatTaxes().substring(1).split(",");
                        // This loop runs over returnTrip.getTotalSeat(), so the three split arrays
                        // and returnGenderSpinners need at least that many entries.
                        for (int i = 0; i < PaymentSelectionActivityV2.this.returnTrip.getTotalSeat(); i++) {
                            double seatTotal = Double.valueOf(returnSeatFares[i]) + Double.valueOf(returnSeatTaxes[i]);
                            String[] seatParts = returnSeatNames[i].split(",");
                            PaymentSelectionActivityV2 activity;
                            StringBuilder builder;
                            Spinner spinner;
                            if (i == 0) {
                                PaymentSelectionActivityV2.this.returnSeatDetails = seatParts[0] + ","
                                        + PaymentSelectionActivityV2.this.returnGenderSpinners[i].getSelectedItem().toString() + ","
                                        + returnSeatFares[i] + "," + returnSeatTaxes[i] + "," + seatTotal;
                                activity = PaymentSelectionActivityV2.this;
                                builder = new StringBuilder();
                                builder.append(seatParts[0]);
                                builder.append(",");
                                spinner = PaymentSelectionActivityV2.this.returnGenderSpinners[i];
                            } else {
                                PaymentSelectionActivityV2.this.returnSeatDetails = PaymentSelectionActivityV2.this.returnSeatDetails + "#" + seatParts[0]
                                        + "," + PaymentSelectionActivityV2.this.returnGenderSpinners[i].getSelectedItem().toString() + ","
                                        + returnSeatFares[i] + "," + returnSeatTaxes[i] + "," + seatTotal;
                                activity = PaymentSelectionActivityV2.this;
                                builder = new StringBuilder();
                                builder.append(PaymentSelectionActivityV2.this.returnSeatList);
                                builder.append("|");
                                builder.append(seatParts[0]);
                                builder.append(",");
                                spinner = PaymentSelectionActivityV2.this.returnGenderSpinners[i];
                            }
                            activity.returnSeatList = builder.append(spinner.getSelectedItem().toString()).toString();
                        }
                    } else {
                        PaymentSelectionActivityV2.this.returnSeatDetails = "";
                        String[] seatNames = PaymentSelectionActivityV2.this.onwardTrip.getSeatNames().split("\\|");
                        String[] seatFares = PaymentSelectionActivityV2.this.onwardTrip.getSeatBaseFare().substring(1).split(",");
                        String[] seatTaxes = PaymentSelectionActivityV2.this.onwardTrip.getSeatTaxes().substring(1).split(",");
                        // One-way: the loop runs over onwardTrip.getTotalSeat(), so the split
                        // arrays and onwardGenderSpinners need at least that many entries.
                        for (int i = 0; i < PaymentSelectionActivityV2.this.onwardTrip.getTotalSeat(); i++) {
                            double seatTotal = Double.valueOf(seatFares[i]) + Double.valueOf(seatTaxes[i]);
                            String[] seatParts = seatNames[i].split(",");
                            PaymentSelectionActivityV2 activity;
                            StringBuilder builder;
                            Spinner spinner;
                            if (i == 0) {
                                PaymentSelectionActivityV2.this.onwardSeatDetails = seatParts[0] + ","
                                        + PaymentSelectionActivityV2.this.onwardGenderSpinners[i].getSelectedItem().toString() + ","
                                        + seatFares[i] + "," + seatTaxes[i] + "," + seatTotal;
                                activity = PaymentSelectionActivityV2.this;
                                builder = new StringBuilder();
                                builder.append(seatParts[0]);
                                builder.append(",");
                                spinner = PaymentSelectionActivityV2.this.onwardGenderSpinners[i];
                            } else {
                                PaymentSelectionActivityV2.this.onwardSeatDetails = PaymentSelectionActivityV2.this.onwardSeatDetails + "#" + seatParts[0]
                                        + "," + PaymentSelectionActivityV2.this.onwardGenderSpinners[i].getSelectedItem().toString() + ","
                                        + seatFares[i] + "," + seatTaxes[i] + "," + seatTotal;
                                activity = PaymentSelectionActivityV2.this;
                                builder = new StringBuilder();
                                builder.append(PaymentSelectionActivityV2.this.onwardSeatList);
                                builder.append("|");
                                builder.append(seatParts[0]);
                                builder.append(",");
                                spinner = PaymentSelectionActivityV2.this.onwardGenderSpinners[i];
                            }
                            activity.onwardSeatList = builder.append(spinner.getSelectedItem().toString()).toString();
                        }
                    }
                } else {
                    PaymentSelectionActivityV2 activity;
                    String returnGenders;
                    if (PaymentSelectionActivityV2.this.session.getTripCount() == 2) {
                        PaymentSelectionActivityV2.this.onwardSeatDetails = PaymentSelectionActivityV2.this.onwardTrip.getSeatDetails();
                        PaymentSelectionActivityV2.this.returnSeatDetails = PaymentSelectionActivityV2.this.returnTrip.getSeatDetails();
                        PaymentSelectionActivityV2.this.onwardSeatList = PaymentSelectionActivityV2.this.onwardTrip.getSeatNames();
                        PaymentSelectionActivityV2.this.returnSeatList = PaymentSelectionActivityV2.this.returnTrip.getSeatNames();
                        PaymentSelectionActivityV2.this.onwardNotes = "";
                        PaymentSelectionActivityV2.this.returnNotes = "";
                        PaymentSelectionActivityV2.this.onwardRemarks = "";
                        PaymentSelectionActivityV2.this.returnRemarks = "";
                        PaymentSelectionActivityV2.this.onwardSeatGenders = PaymentSelectionActivityV2.this.onwardTrip.getSeatGenders();
                        activity = PaymentSelectionActivityV2.this;
                        returnGenders = PaymentSelectionActivityV2.this.returnTrip.getSeatGenders();
                    } else {
                        PaymentSelectionActivityV2.this.onwardSeatDetails = PaymentSelectionActivityV2.this.onwardTrip.getSeatDetails();
                        PaymentSelectionActivityV2.this.returnSeatDetails = "";
                        PaymentSelectionActivityV2.this.onwardSeatList = PaymentSelectionActivityV2.this.onwardTrip.getSeatNames();
                        PaymentSelectionActivityV2.this.returnSeatList = "";
                        PaymentSelectionActivityV2.this.onwardNotes = "";
                        PaymentSelectionActivityV2.this.returnNotes = "";
                        PaymentSelectionActivityV2.this.onwardRemarks = "";
                        PaymentSelectionActivityV2.this.returnRemarks = "";
                        PaymentSelectionActivityV2.this.onwardSeatGenders = PaymentSelectionActivityV2.this.onwardTrip.getSeatGenders();
                        activity = PaymentSelectionActivityV2.this;
                        returnGenders = "";
                    }
                    // Holds the return trip's genders for a return booking and an empty string for
                    // one-way.
                    activity.returnSeatGenders = returnGenders;
                }
                task = new BookingTask();
                // couponCode here is either the default coupon or "". onwardSeatFare and
                // returnSeatFare are both parsed with Double.valueOf, so both need numeric text
                // even on a one-way trip; a null throws NullPointerException.
                params = new String[]{"ApplyDiscountCoupon",
                        PaymentSelectionActivityV2.this.requestBuilder.applyDiscountCoupon(PaymentSelectionActivityV2.this.companyId,
                        PaymentSelectionActivityV2.this.couponCode, PaymentSelectionActivityV2.this.emailEdit.getText().toString(),
                        PaymentSelectionActivityV2.this.onwardRouteId, PaymentSelectionActivityV2.this.onwardRouteTimeId,
                        PaymentSelectionActivityV2.this.bookingChannel, PaymentSelectionActivityV2.this.mobileEdit.getText().toString(),
                        PaymentSelectionActivityV2.this.onwardSeatCount, PaymentSelectionActivityV2.this.onwardTotalAmount,
                        PaymentSelectionActivityV2.this.onwardJourneyDate, PaymentSelectionActivityV2.this.returnJourneyDate,
                        PaymentSelectionActivityV2.this.contactNumber, PaymentSelectionActivityV2.this.returnSeatCount,
                        PaymentSelectionActivityV2.this.returnTotalAmount, "", "", PaymentSelectionActivityV2.this.onwardSeatDetails,
                        PaymentSelectionActivityV2.this.returnSeatDetails,
                        Double.valueOf(PaymentSelectionActivityV2.this.onwardSeatFare).doubleValue(),
                        Double.valueOf(PaymentSelectionActivityV2.this.returnSeatFare).doubleValue(),
                        PaymentSelectionActivityV2.this.onwardSeatTax, PaymentSelectionActivityV2.this.returnSeatTax)};
            }
            // The shared send for ApplyDiscountCoupon and Insert_Order. Every other path has
            // already returned, so task and params are always assigned here.
            task.execute(params);
        }

        @Override
        protected Object doInBackground(Object[] os) {
            // Runs on a background thread. Each execute call passes the method name first and the
            // request body second. The result must be a String, because onPostExecute casts it.
            return processValues((String[]) os);
        }

        @Override
        protected void onPostExecute(Object o) {
            // Runs on the UI thread, so handleResponse can update views and open dialogs directly.
            handleResponse((String) o);
        }
    }
}
