package com.galnofen.vikastravels.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.e;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galnofen.vikastravels.R;
import com.galnofen.vikastravels.more.ActivityNavigator;
import com.galnofen.vikastravels.more.AlertHelper;
import com.galnofen.vikastravels.more.NetworkChecker;
import com.galnofen.vikastravels.preferences.ReturnTripPreferences;
import com.galnofen.vikastravels.preferences.SessionManager;
import com.galnofen.vikastravels.preferences.TripPreferences;
import com.galnofen.vikastravels.util.NumberUtils;
import com.galnofen.vikastravels.webservice.SoapRequestBuilder;
import com.galnofen.vikastravels.webservice.WebServiceClient;

    /**
     * This screen applies discount coupons, shows the fare summary, blocks seats for one or both
     * legs, inserts the booking and then opens the payment activity.
     */
    public class PaymentSelectionActivityV3 extends e {

        String onwardSeatClass;
        String returnSeatClass;
        String onwardPassengerList;
        String returnPassengerList;
        /**
         * The public fields from here to totalDiscount are filled from the coupon items in
         * handleResult. Type 1 items fill the onward fields and type 2 items fill the return
         * fields.
         */
        public double onwardAmount;
        public double onwardGst;
        public double onwardServiceFee;
        /**
         * This field holds the onward coupon item's carrier value.
         */
        public String boardingPoint;
        /**
         * This field holds the onward coupon item's fare code.
         */
        public String droppingPoint;
        public String onwardClassType;
        public double returnBaseFare;
        public double returnFareAmount;
        public double discountAmount;
        /**
         * This field holds the return coupon item's GST, and it is added into totalGst.
         */
        public double convenienceFee;
        /**
         * This field holds the return coupon item's service fee.
         */
        public double netAmount;
        /**
         * This field holds the return coupon item's carrier value.
         */
        public String operatorName;
        public String returnDroppingPoint;
        public String busType;
        public double totalDiscount;
        EditText cardNumberInput;
        EditText otpInput;
        private SessionManager searchDetails;
        private TripPreferences onwardTrip;
        private ReturnTripPreferences returnTrip;
        /**
         * This array must have at least three parts. The booking sends them in reverse order.
         */
        private String[] onwardDate2;
        private String[] returnDate2;
        private String orderId;
        private String journeyCategory;
        private String passengerName;
        private String passengerEmail;
        private String passengerMobile;
        private double onwardBaseFare;
        private double returnBaseFare2;
        private double grandTotal;
        private double totalGst;
        private double totalBaseFare;
        private double appliedDiscount;
        private int onwardRequestId;
        private int returnRequestId;
        Spinner[] onwardPassengerSpinners;
        Spinner[] returnPassengerSpinners;
        Button generateOtpButton;
        private String onwardAlertMessage;
        private String returnAlertMessage;
        private String onwardAlertCode;
        private String returnAlertCode;
        private String onwardPassengerSummary;
        private String returnPassengerSummary;
        private int[] couponItemTypes;
        private double[] couponItemBaseFares;
        private double[] couponItemAmounts;
        private double[] couponItemGst;
        private double[] couponItemTotals;
        private double[] couponItemDiscounts;
        private double[] couponItemServiceFees;
        private String[] couponItemCarriers;
        private String[] couponItemFareCodes;
        private String[] couponItemClasses;
        private String[] couponItemSeatClasses;
        private Button payButton;
        private EditText nameInput;
        private EditText mobileInput;
        private EditText emailInput;
        private TextView grandTotalView;
        private TextView ticketAmountRsText;
        private TextView discountAmountRsText;
        private TextView ticketAmountText;
        private TextView discountAmountText;
        private ProgressDialog loadingDialog;
        private String pendingAlert;
        private Dialog alertDialog;
        private int couponRouteId;
        private double totalSurcharge;
        private String bookingMessage;
        private int bookingStatus;
        private String paymentRedirectUrl;
        private String bookingReference;
        private String bookingOrderId;
        private String returnFareCode;
        private String returnFareValue;
        private String onwardFareValue;
        private String onwardFareCode;
        private int fromCityId;
        private int toCityId;
        private int companyId;
        private String alertTitle;
        private NetworkChecker networkChecker;
        private int loginUserId;
        private String loginUserName;
        private String loginMobile;
        private String loginEmail;
        private String loginStatus;
        private String loginPassword;
        double appliedCouponDiscount;
        double onwardTotalFare;
        double returnTotalFare;
        View contentView;
        TextView titleView;
        String dialogTitle;
        String responseMessage;
        TextView gstAmountText;
        TextView gstAmountRsText;
        String onwardCouponInfo;
        String returnCouponInfo;
        int seatCount;
        SoapRequestBuilder apiRequestBuilder = new SoapRequestBuilder();
        WebServiceClient apiClient = new WebServiceClient();
        private String contactMobile = "";
        private String couponCodeApplied2 = "";
        private String redirectUrl = "";
        private String alertMessage = "";
        String couponCode = "";
        private int onwardTripId = 0;
        private int returnTripId = 0;
        private double onwardCouponDiscount = 0.0;
        private double returnCouponDiscount = 0.0;
        /**
         * The round-trip booking is sent only when this is 2.
         */
        int paymentMode = 0;
        private String onwardAgeList = "";
        private String returnAgeList = "";
        private String onwardNameList = "";
        private String returnNameList = "";
        /**
         * When this is 1, the passenger lists are rebuilt from the seat spinners instead of the
         * stored details.
         */
        private int passengerEditMode = 0;
        /**
         * A value of 1 means a pay request is pending. Failures, cancelling the dialog and a zero
         * total all reset it to 0.
         */
        private int confirmState = 0;
        /**
         * When this is 1, a dialog is shown once after the next coupon apply, and OK resets it.
         */
        private int errorShown = 0;
        private String onwardJourneyRef = "";
        private String returnJourneyRef = "";
        private int cardValidStatus = 0;
        private String cardValidMessage = "";
        private String resendMessage = "";
        String cardNumber = "";
        /**
         * Only broadcasts whose action is "otp" (compared ignoring case) are handled, and their
         * "SMSBody" extra is passed on. The action must be non-null.
         */
        private BroadcastReceiver otpReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equalsIgnoreCase("otp")) {
                    String message = intent.getStringExtra("SMSBody");
                    onOtpReceived(message);
                }
            }
        };

        /**
         * One task type serves every web call on this screen. The action name picks the branch in
         * handleResult, and several branches start the next step as a new task: default coupon,
         * then apply coupon, then confirm, then block seats, then insert booking, then payment.
         */
        public class FetchCouponTask extends AsyncTask<String, Integer, String> {
            String action;

            protected void handleResult(String res) {

                // An empty reply is treated as a failed call. Both flags are reset so the next pay
                // attempt starts clean, the spinner is closed and InternetErrorActivity is opened
                // with this screen as caller. res must be non-null, since equals is called on it.
                if (res.equals("")) {
                    confirmState = 0;
                    errorShown = 0;
                    try {
                        if (loadingDialog != null && loadingDialog.isShowing())
                            loadingDialog.dismiss();
                    } catch (Exception e) {
                    }

                    // After a coupon failure the mobile number is cleared and focused, so the user
                    // has to enter it again.
                    if (action.equals("FetchDefaultDiscountCoupon") || action.equals("ApplyDiscountCoupon")) {

                        mobileInput.setText("");
                        mobileInput.setError("Something Went Wrong,Please Re-Enter Mobile No");
                        mobileInput.requestFocus();
                    }
                    Intent offlineIntent = new Intent(PaymentSelectionActivityV3.this, InternetErrorActivity.class);
                    offlineIntent.putExtra("caller", "PaymentSelectionActivity");
                    startActivity(offlineIntent);

                } else {
                    // The response is processed before the copy below, so that couponCode holds
                    // whatever the default-coupon reply produced when it is copied into
                    // couponCodeApplied2.
                    if (action.equals("FetchDefaultDiscountCoupon")) {
                        process(res, "DefaultDiscountCoupon");
                        try {
                            // Any exception here, including a null couponCode reaching equals,
                            // falls back to applying no coupon.
                            if (!couponCode.equals("") && (couponCode != null || couponCode.length() > 0)) {
                                couponCodeApplied2 = couponCode;
                            } else {
                                couponCodeApplied2 = "";
                                couponCode = "";
                            }
                        } catch (Exception e) {
                            couponCodeApplied2 = "";
                            couponCode = "";
                        }
                        // The four lists are cleared first so that passengers from an earlier
                        // apply cannot leak into this request.
                        onwardPassengerList = "";
                        returnPassengerList = "";
                        onwardPassengerSummary = "";
                        returnPassengerSummary = "";

                        // When passengerEditMode is 1, the lists are built from the seat spinners.
                        // Each entry is "seat,selection,fare,tax,total", entries are joined with
                        // "#", and the summary joins "seat,selection" with "|". For example, seats
                        // "A1,..|A2,..", fares ",500,450" and taxes ",25,22.5" give
                        // "A1,s1,500,25,525.0#A2,s2,450,22.5,472.5".
                        if (passengerEditMode == 1) {
                            // each seat's details are joined with its fares and the value selected in its spinner
                            if (searchDetails.getTripType() == 2) {
                                String[] onwardSeats = onwardTrip.getSeatDetails().split("\\|");
                                // substring(1) drops the first character, so the stored fares and
                                // taxes must start with a separator, as in ",500,450", which gives
                                // ["500", "450"]. An empty string throws
                                // StringIndexOutOfBoundsException.
                                String[] onwardSeatFares = onwardTrip.getSeatFares().substring(1).split(",");
                                String[] onwardSeatTaxes = onwardTrip.getSeatTaxes().substring(1).split(",");
                                // The fare, tax and spinner arrays must have at least as many
                                // entries as this loop's bound, or an
                                // ArrayIndexOutOfBoundsException ends the task. In this round-trip
                                // branch the onward bound is the seat-detail count, while the
                                // other loops use getTotalSeats().
                                for (int i = 0; i < onwardSeats.length; i++) {
                                    // A non-numeric fare or tax throws NumberFormatException here.
                                    // Adding two doubles makes the total print with a decimal, for
                                    // example 525.0.
                                    double seatTotal = Double.valueOf(onwardSeatFares[i]) + Double.valueOf(onwardSeatTaxes[i]);
                                    String[] seatParts = onwardSeats[i].split(",");
                                    if (i == 0) {
                                        onwardPassengerList = seatParts[0] + "," + onwardPassengerSpinners[i].getSelectedItem().toString() + ","
                                                + onwardSeatFares[i] + "," + onwardSeatTaxes[i] + "," + seatTotal;
                                        onwardPassengerSummary = seatParts[0] + "," + onwardPassengerSpinners[i].getSelectedItem().toString();
                                    } else {
                                        onwardPassengerList = onwardPassengerList + "#" + seatParts[0] + "," + onwardPassengerSpinners[i].getSelectedItem().toString() + ","
                                                + onwardSeatFares[i] + "," + onwardSeatTaxes[i] + "," + seatTotal;
                                        onwardPassengerSummary = onwardPassengerSummary + "|" + seatParts[0] + "," + onwardPassengerSpinners[i].getSelectedItem().toString();
                                    }
                                }
                                String[] returnSeats = returnTrip.getSeatDetails().split("\\|");
                                String[] returnSeatFares = returnTrip.getSeatFares().substring(1).split(",");
                                String[] returnSeatTaxes = returnTrip.getSeatTaxes().substring(1).split(",");
                                // This loop is bounded by returnTrip.getTotalSeats(), so
                                // returnSeats, the return fares and taxes, and
                                // returnPassengerSpinners must each have at least that many
                                // entries.
                                for (int i = 0; i < returnTrip.getTotalSeats(); i++) {
                                    double seatTotal = Double.valueOf(returnSeatFares[i]) + Double.valueOf(returnSeatTaxes[i]);
                                    String[] seatParts = returnSeats[i].split(",");
                                    if (i == 0) {
                                        returnPassengerList = seatParts[0] + "," + returnPassengerSpinners[i].getSelectedItem().toString() + ","
                                                + returnSeatFares[i] + "," + returnSeatTaxes[i] + "," + seatTotal;
                                        returnPassengerSummary = seatParts[0] + "," + returnPassengerSpinners[i].getSelectedItem().toString();
                                    } else {
                                        returnPassengerList = returnPassengerList + "#" + seatParts[0] + "," + returnPassengerSpinners[i].getSelectedItem().toString() + ","
                                                + returnSeatFares[i] + "," + returnSeatTaxes[i] + "," + seatTotal;
                                        returnPassengerSummary = returnPassengerSummary + "|" + seatParts[0] + "," + returnPassengerSpinners[i].getSelectedItem().toString();
                                    }
                                }
                            } else {
                                returnPassengerList = "";
                                String[] onwardSeats = onwardTrip.getSeatDetails().split("\\|");
                                String[] onwardSeatFares = onwardTrip.getSeatFares().substring(1).split(",");
                                String[] onwardSeatTaxes = onwardTrip.getSeatTaxes().substring(1).split(",");
                                for (int i = 0; i < onwardTrip.getTotalSeats(); i++) {
                                    double seatTotal = Double.valueOf(onwardSeatFares[i]) + Double.valueOf(onwardSeatTaxes[i]);
                                    String[] seatParts = onwardSeats[i].split(",");
                                    if (i == 0) {
                                        onwardPassengerList = seatParts[0] + "," + onwardPassengerSpinners[i].getSelectedItem().toString() + ","
                                                + onwardSeatFares[i] + "," + onwardSeatTaxes[i] + "," + seatTotal;
                                        onwardPassengerSummary = seatParts[0] + "," + onwardPassengerSpinners[i].getSelectedItem().toString();
                                    } else {
                                        onwardPassengerList = onwardPassengerList + "#" + seatParts[0] + "," + onwardPassengerSpinners[i].getSelectedItem().toString() + ","
                                                + onwardSeatFares[i] + "," + onwardSeatTaxes[i] + "," + seatTotal;
                                        onwardPassengerSummary = onwardPassengerSummary + "|" + seatParts[0] + "," + onwardPassengerSpinners[i].getSelectedItem().toString();
                                    }
                                }
                            }
                        } else {
                            // Without edit mode, the stored passenger and seat details are sent as
                            // they are. The name and age lists are emptied, and a one-way trip
                            // sends empty return fields.
                            if (searchDetails.getTripType() == 2) {
                                onwardPassengerList = onwardTrip.getPassengerDetails();
                                returnPassengerList = returnTrip.getPassengerDetails();
                                onwardPassengerSummary = onwardTrip.getSeatDetails();
                                returnPassengerSummary = returnTrip.getSeatDetails();
                                onwardNameList = "";
                                returnNameList = "";
                                onwardAgeList = "";
                                returnAgeList = "";
                                onwardJourneyRef = onwardTrip.getJourneyReference();
                                returnJourneyRef = returnTrip.getJourneyReference();
                            } else {
                                onwardPassengerList = onwardTrip.getPassengerDetails();
                                returnPassengerList = "";
                                onwardPassengerSummary = onwardTrip.getSeatDetails();
                                returnPassengerSummary = "";
                                onwardNameList = "";
                                returnNameList = "";
                                onwardAgeList = "";
                                returnAgeList = "";
                                onwardJourneyRef = onwardTrip.getJourneyReference();
                                returnJourneyRef = "";
                            }
                        }

                        // The default-coupon step always chains straight into ApplyDiscountCoupon.
                        // onwardFareCode and returnFareCode are converted to double even for
                        // one-way trips, so both must hold numeric text. A null value throws
                        // NullPointerException and other text throws NumberFormatException.
                        new FetchCouponTask().execute(new String[]{
                                "ApplyDiscountCoupon",
                                apiRequestBuilder.applyDiscountCoupon(companyId, couponCodeApplied2, emailInput.getText().toString(), fromCityId, toCityId,
                                        couponRouteId, mobileInput.getText().toString(), onwardTripId, onwardTotalFare, onwardCouponInfo, returnCouponInfo,
                                        contactMobile, returnTripId, returnTotalFare, "", "", onwardPassengerList, returnPassengerList,
                                        Double.valueOf(onwardFareCode).doubleValue(), Double.valueOf(returnFareCode).doubleValue(),
                                        onwardFareValue, returnFareValue)
                        });

                    } else if (action.equals("ApplyDiscountCoupon")) {
                        try {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        } catch (Exception e) {
                        }


                        // The coupon response is parsed into the couponItem arrays before the
                        // totals are zeroed. The arrays must all be at least as long as
                        // couponItemTypes, or the loop below throws.
                        parseApplyDiscountCoupon(res, "DefaultDiscountCoupon");
                        // These totals are zeroed so that a leg with no matching coupon item
                        // counts as 0 instead of keeping the previous apply's figure.
                        grandTotal = 0.0;
                        appliedCouponDiscount = 0;
                        onwardCouponDiscount = 0;
                        returnCouponDiscount = 0;
                        onwardBaseFare = 0;
                        returnBaseFare2 = 0;
                        onwardGst = 0;
                        convenienceFee = 0;
                        totalBaseFare = 0;


                        // Each coupon item goes to one leg by its type. Type 1 fills the onward
                        // fields, type 2 the return fields, and any other type is ignored. If two
                        // items share a type, the last one wins. The fields not zeroed above keep
                        // their previous values when no item of that type arrives. An empty array
                        // leaves the zeroed totals at 0, which the grandTotal check below handles.
                        for (int f = 0; f < couponItemTypes.length; f++) {
                            couponCodeApplied2 = couponCode;
                            onwardRequestId = returnRequestId;
                            journeyCategory = "General";
                            if (couponItemTypes[f] == 1) {
                                onwardAmount = couponItemBaseFares[f];
                                onwardGst = couponItemGst[f];
                                discountAmount = couponItemAmounts[f];
                                onwardBaseFare = couponItemTotals[f];
                                onwardCouponDiscount = couponItemDiscounts[f];
                                onwardServiceFee = couponItemServiceFees[f];
                                boardingPoint = couponItemCarriers[f];
                                droppingPoint = couponItemFareCodes[f];
                                onwardClassType = couponItemClasses[f];
                                onwardSeatClass = couponItemSeatClasses[f];
                            } else if (couponItemTypes[f] == 2) {
                                returnBaseFare = couponItemBaseFares[f];
                                returnFareAmount = couponItemAmounts[f];
                                convenienceFee = couponItemGst[f];
                                returnBaseFare2 = couponItemTotals[f];
                                returnCouponDiscount = couponItemDiscounts[f];
                                netAmount = couponItemServiceFees[f];
                                operatorName = couponItemCarriers[f];
                                returnDroppingPoint = couponItemFareCodes[f];
                                busType = couponItemClasses[f];
                                returnSeatClass = couponItemSeatClasses[f];
                            }
                        }

                        // grandTotal is the sum of the two leg totals from the coupon items and
                        // never includes surcharge. For example, onward 525.0 and return 472.5
                        // give 997.5. totalGst adds convenienceFee, which the loop fills from the
                        // return item's GST, so onward GST 25 and return GST 22.5 give 47.5.
                        grandTotal = onwardBaseFare + returnBaseFare2;
                        totalDiscount = onwardCouponDiscount + returnCouponDiscount;
                        totalDiscount = NumberUtils.roundToTwoDecimals(totalDiscount);
                        totalGst = onwardGst + convenienceFee;
                        totalGst = NumberUtils.roundToTwoDecimals(totalGst);
                        totalBaseFare = onwardAmount + returnBaseFare;
                        appliedDiscount = totalDiscount;

                        // The "Total Amount" line shows the price before discount, base plus
                        // discount. For example, base 900 and discount 50 show 950.0. It is hidden
                        // unless there is both a base and a discount, or any GST.
                        if ((totalBaseFare > 0 && totalDiscount > 0) || totalGst > 0) {
                            ticketAmountText.setVisibility(View.VISIBLE);
                            ticketAmountRsText.setVisibility(View.VISIBLE);

                            ticketAmountText.setText("Total Amount : ");
                            ticketAmountRsText.setText(String.valueOf(totalBaseFare + totalDiscount));
                        } else {
                            ticketAmountText.setVisibility(View.GONE);
                            ticketAmountRsText.setVisibility(View.GONE);
                        }
                        // With surcharge flag "1", the surcharge is added only to the displayed
                        // total. grandTotal stays without it and is the amount sent when blocking
                        // seats and booking.
                        if (searchDetails.getSurchargeFlag().equals("1")) {
                            grandTotalView.setText("" + (grandTotal + totalSurcharge));
                        } else {
                            grandTotalView.setText(String.valueOf(grandTotal));
                        }

                        if (totalDiscount > 0) {
                            discountAmountText.setVisibility(View.VISIBLE);
                            discountAmountRsText.setVisibility(View.VISIBLE);
                            discountAmountRsText.setText(String.valueOf(totalDiscount));
                        } else {
                            discountAmountText.setVisibility(View.GONE);
                            discountAmountRsText.setVisibility(View.GONE);
                        }

                        // A total of zero or less is treated as a failed coupon calculation. The
                        // mobile number is cleared and confirmState is reset, so the confirmation
                        // dialog below cannot open, and the pay button is left as it was.
                        if (grandTotal <= 0) {
                            mobileInput.setError(getString(R.string.pleaseReentermobilenumber));
                            mobileInput.setText("");
                            mobileInput.requestFocus();
                            confirmState = 0;
                        } else {
                            payButton.setEnabled(true);
                        }
                        if (totalGst > 0) {
                            gstAmountText.setVisibility(View.VISIBLE);
                            gstAmountRsText.setVisibility(View.VISIBLE);
                            gstAmountRsText.setText(String.valueOf(totalGst));
                        } else {
                            gstAmountText.setVisibility(View.GONE);
                            gstAmountRsText.setVisibility(View.GONE);
                        }

                        // errorShown 1 shows dialogTitle in a dialog with one button, and OK
                        // resets the flag so the dialog appears only once.
                        if (errorShown == 1) {
                            // custom dialog
                            try {

                                alertDialog = new Dialog(PaymentSelectionActivityV3.this);
                                alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                alertDialog.setContentView(R.layout.exitdialog);
                                alertDialog.setCancelable(false);

                                TextView text = (TextView) alertDialog.findViewById(R.id.txtTitle);
                                text.setText(dialogTitle);

                                Button exitBtn = (Button) alertDialog.findViewById(R.id.btnPositive);
                                exitBtn.setText("OK");
                                exitBtn.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        alertDialog.cancel();
                                        errorShown = 0;
                                    }
                                });

                                Button cancelBtn = (Button) alertDialog.findViewById(R.id.btnNegative);
                                cancelBtn.setVisibility(View.GONE);

                                alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

                                alertDialog.show();
                            } catch (Exception badME) {
                                badME.printStackTrace();
                            }
                        }


                        // The confirmation dialog opens only if a pay request is already pending
                        // (confirmState 1) and the recalculated total is positive.
                        if (grandTotal > 0 && payButton.isEnabled() && confirmState == 1) {
                            paymentMode = 0;
                            passengerName = nameInput.getText().toString();
                            passengerMobile = mobileInput.getText().toString();
                            // The mobile number stored in the session takes precedence, and the
                            // typed number is used only when the session holds none.
                            if (searchDetails.getUserMobile().equals("")) {
                                contactMobile = mobileInput.getText().toString();
                            } else {
                                contactMobile = searchDetails.getUserMobile();
                            }
                            passengerEmail = emailInput.getText().toString();


                            if (searchDetails.getTripType() == 2) {

                                String onwardAmountSuccessMessage = "";
                                String returnAmountSuccessMessage = "";

                                // With a discount, the leg's base fare is shown with the coupon
                                // discount added back, giving the pre-discount figure. With
                                // surcharge flag "1", the trip surcharge is parsed as a double and
                                // added to the leg total, so it must be numeric text.
                                if (totalDiscount > 0) {
                                    if (searchDetails.getSurchargeFlag().equals("1")) {
                                        onwardAmountSuccessMessage = "\n\n\t*Onward Journey*\n\n" + searchDetails.getFromCityName() + " To " + searchDetails.getToCityName() + "\nJourney Date: \t" + searchDetails.getOnwardJourneyDate() + "\nDeparture Time: \t" + onwardTrip.getDepartureTime() + "\nArrival Time: \t" + onwardTrip.getArrivalTime() + "\nTotal Passenger: \t" + onwardTrip.getTotalSeats() + "\nSeat List: \t" + onwardPassengerSummary + "\nBase Fare: \t" + (onwardAmount + onwardCouponDiscount) + "\nGST: \t" + onwardGst + "\nSurcharge: \t" + (onwardTrip.getSurcharge()) + "\nTotal Amount: \t" + (onwardBaseFare + Double.parseDouble(onwardTrip.getSurcharge()));
                                    } else {
                                        onwardAmountSuccessMessage = "\n\n\t*Onward Journey*\n\n" + searchDetails.getFromCityName() + " To " + searchDetails.getToCityName() + "\nJourney Date: \t" + searchDetails.getOnwardJourneyDate() + "\nDeparture Time: \t" + onwardTrip.getDepartureTime() + "\nArrival Time: \t" + onwardTrip.getArrivalTime() + "\nTotal Passenger: \t" + onwardTrip.getTotalSeats() + "\nSeat List: \t" + onwardPassengerSummary + "\nBase Fare: \t" + (onwardAmount + onwardCouponDiscount) + "\nGST: \t" + onwardGst + "\nTotal Amount: \t" + onwardBaseFare;
                                    }
                                } else {
                                    if (searchDetails.getSurchargeFlag().equals("1")) {
                                        onwardAmountSuccessMessage = "\t*Onward Journey*\n\n" + searchDetails.getFromCityName() + " To " + searchDetails.getToCityName() + "\nJourney Date: \t" + searchDetails.getOnwardJourneyDate() + "\nDeparture Time: \t" + onwardTrip.getDepartureTime() + "\nArrival Time: \t" + onwardTrip.getArrivalTime() + "\nTotal Passenger: \t" + onwardTrip.getTotalSeats() + "\nSeat List: \t" + onwardPassengerSummary + "\nBase Fare: \t" + onwardAmount + "\nGST: \t" + onwardGst + "\nSurcharge: \t" + onwardTrip.getSurcharge() + "\nTotal Amount: \t" + (onwardBaseFare + Double.parseDouble(onwardTrip.getSurcharge()));
                                    } else {
                                        onwardAmountSuccessMessage = "\t*Onward Journey*\n\n" + searchDetails.getFromCityName() + " To " + searchDetails.getToCityName() + "\nJourney Date: \t" + searchDetails.getOnwardJourneyDate() + "\nDeparture Time: \t" + onwardTrip.getDepartureTime() + "\nArrival Time: \t" + onwardTrip.getArrivalTime() + "\nTotal Passenger: \t" + onwardTrip.getTotalSeats() + "\nSeat List: \t" + onwardPassengerSummary + "\nBase Fare: \t" + (onwardAmount) + "\nGST: \t" + onwardGst + "\nTotal Amount: \t" + onwardBaseFare;
                                    }
                                }

                                // The return text also carries the combined discount and the total
                                // payable, because it is shown after the onward text in one
                                // message.
                                if (totalDiscount > 0) {
                                    if (searchDetails.getSurchargeFlag().equals("1")) {
                                        returnAmountSuccessMessage = "\t*Return Journey*\n\n" + searchDetails.getToCityName() + " To " + searchDetails.getFromCityName() + "\nJourney Date: \t" + searchDetails.getReturnJourneyDate() + "\nDeparture Time: \t" + returnTrip.getDepartureTime() + "\nArrival Time: \t" + returnTrip.getArrivalTime() + "\nTotal Passenger: \t" + returnTrip.getTotalSeats() + "\nSeat List: \t" + returnPassengerSummary + "\nBase Fare: \t" + (returnBaseFare + returnCouponDiscount) + "\nGST: \t" + convenienceFee + "\nSurcharge: \t" + (returnTrip.getSurcharge()) + "\n\nTotal Discount Amount: \t" + totalDiscount + "\nTotal Amount: \t" + (returnBaseFare2 + Double.parseDouble(returnTrip.getSurcharge())) + "\n\nTotal Payable Amount : \t" + (grandTotal + totalSurcharge);
                                    } else {
                                        returnAmountSuccessMessage = "\t*Return Journey*\n\n" + searchDetails.getToCityName() + " To " + searchDetails.getFromCityName() + "\nJourney Date: \t" + searchDetails.getReturnJourneyDate() + "\nDeparture Time: \t" + returnTrip.getDepartureTime() + "\nArrival Time: \t" + returnTrip.getArrivalTime() + "\nTotal Passenger: \t" + returnTrip.getTotalSeats() + "\nSeat List: \t" + returnPassengerSummary + "\nBase Fare: \t" + (returnBaseFare + returnCouponDiscount) + "\nGST: \t" + convenienceFee + "\nTotal Amount: \t" + returnBaseFare2 + "\n\nTotal Discount Amount: \t" + (totalDiscount) + "\n\nTotal Payable Amount : \t" + (grandTotal);
                                    }
                                } else {
                                    if (searchDetails.getSurchargeFlag().equals("1")) {
                                        returnAmountSuccessMessage = "\t*Return Journey*\n\n" + searchDetails.getToCityName() + " To " + searchDetails.getFromCityName() + "\nJourney Date: \t" + searchDetails.getReturnJourneyDate() + "\nDeparture Time: \t" + returnTrip.getDepartureTime() + "\nArrival Time: \t" + returnTrip.getArrivalTime() + "\nTotal Passenger: \t" + returnTrip.getTotalSeats() + "\nSeat List: \t" + returnPassengerSummary + "\nBase Fare: \t" + returnBaseFare + "\nGST: \t" + convenienceFee + "\nSurcharge: \t" + (returnTrip.getSurcharge()) + "\nTotal Amount: \t" + (returnBaseFare2 + Double.parseDouble(returnTrip.getSurcharge())) + "\n\nTotal Payable Amount : \t" + (grandTotal + totalSurcharge);
                                    } else {
                                        returnAmountSuccessMessage = "\t*Return Journey*\n\n" + searchDetails.getToCityName() + " To " + searchDetails.getFromCityName() + "\nJourney Date: \t" + searchDetails.getReturnJourneyDate() + "\nDeparture Time: \t" + returnTrip.getDepartureTime() + "\nArrival Time: \t" + returnTrip.getArrivalTime() + "\nTotal Passenger: \t" + returnTrip.getTotalSeats() + "\nSeat List: \t" + returnPassengerSummary + "\nBase Fare: \t" + returnBaseFare + "\nGST: \t" + convenienceFee + "\nTotal Amount: \t" + returnBaseFare2 + "\n\nTotal Payable Amount : \t" + (grandTotal);
                                    }


                                }
                                try {
                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PaymentSelectionActivityV3.this);

                                    alertDialogBuilder
                                            .setMessage(onwardAmountSuccessMessage + "\n\n" + returnAmountSuccessMessage)
                                            .setCancelable(false)
                                            .setPositiveButton("Pay Now", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                    if (!networkChecker.isConnected()) {
                                                        AlertHelper.showAlert(PaymentSelectionActivityV3.this, "Check your network connection !");
                                                        return;
                                                    }
                                                    // Both block codes are cleared so that codes from a
                                                    // previous attempt cannot satisfy the BlockSeatV2
                                                    // checks.
                                                    onwardAlertCode = null;
                                                    returnAlertCode = null;

                                                    try {
                                                        loadingDialog = new ProgressDialog(PaymentSelectionActivityV3.this);

                                                        loadingDialog.setIndeterminate(true);
                                                        loadingDialog.setMessage(getString(R.string.loading));
                                                        loadingDialog.setCancelable(false);
                                                        loadingDialog.show();

                                                    } catch (Exception ex) {
                                                    }

                                                    // Each leg is blocked only if it has a block
                                                    // reference. In a round trip both requests run at
                                                    // the same time, each sends the combined grandTotal,
                                                    // and each reply comes back as its own BlockSeatV2
                                                    // result.
                                                    if (onwardTrip.getBlockReference() != null) {
                                                        new FetchCouponTask().execute(new String[]{

                                                                "BlockSeatV2",
                                                                apiRequestBuilder.blockSeatV2(companyId, onwardTrip.getTripId(), nameInput.getText().toString(), "0", onwardPassengerSummary, emailInput.getText().toString(),
                                                                        mobileInput.getText().toString(), onwardTrip.getDropId(), grandTotal, onwardTrip.getTotalSeats())

                                                        });
                                                    }
                                                    if (returnTrip.getBlockReference() != null) {
                                                        new FetchCouponTask().execute(new String[]{

                                                                "BlockSeatV2",
                                                                apiRequestBuilder.blockSeatV2(companyId, returnTrip.getTripId(), nameInput.getText().toString(), "0", returnPassengerSummary, emailInput.getText().toString(),
                                                                        mobileInput.getText().toString(), returnTrip.getDropId(), grandTotal, returnTrip.getTotalSeats())

                                                        });
                                                    }
                                                }
                                            })
                                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dia, int id) {
                                                    dia.cancel();
                                                    // Cancelling clears the pending pay request, so a
                                                    // later coupon result will not reopen this dialog.
                                                    confirmState = 0;
                                                }
                                            });

                                    AlertDialog dialog = alertDialogBuilder.create();
                                    // setting dialog animation
                                    dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

                                    // show it
                                    dialog.show();

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            } else {

                                String onwardAmountSuccessMessage = "";
                                // For a one-way trip the whole discount belongs to the single leg.
                                // The base fare is shown with totalDiscount added back, and the
                                // total is grandTotal plus the surcharge when the flag is "1".
                                if (totalDiscount > 0) {
                                    if (searchDetails.getSurchargeFlag().equals("1")) {
                                        onwardAmountSuccessMessage = "\t*Onward Journey*\n\n" + searchDetails.getFromCityName() + " To " + searchDetails.getToCityName() + "\nJourney Date: \t" + searchDetails.getOnwardJourneyDate() + "\nDeparture Time: \t" + onwardTrip.getDepartureTime() + "\nArrival Time: \t" + onwardTrip.getArrivalTime() + "\nTotal Passenger: \t" + onwardTrip.getTotalSeats() + "\nSeat List: \t" + onwardPassengerSummary + "\nBase Fare: \t" + (onwardAmount + totalDiscount) + "\nGST: \t" + onwardGst + "\nSurcharge: \t" + (onwardTrip.getSurcharge()) + "\nTotal Discount Amount: \t" + totalDiscount + "\nTotal Amount: \t" + (grandTotal + Double.parseDouble(onwardTrip.getSurcharge()));
                                    } else {
                                        onwardAmountSuccessMessage = "\t*Onward Journey*\n\n" + searchDetails.getFromCityName() + " To " + searchDetails.getToCityName() + "\nJourney Date: \t" + searchDetails.getOnwardJourneyDate() + "\nDeparture Time: \t" + onwardTrip.getDepartureTime() + "\nArrival Time: \t" + onwardTrip.getArrivalTime() + "\nTotal Passenger: \t" + onwardTrip.getTotalSeats() + "\nSeat List: \t" + onwardPassengerSummary + "\nBase Fare: \t" + (onwardAmount + totalDiscount) + "\nGST: \t" + onwardGst + "\nTotal Discount Amount: \t" + (totalDiscount) + "\nTotal Amount: \t" + grandTotal;
                                    }
                                } else {
                                    if (searchDetails.getSurchargeFlag().equals("1")) {
                                        onwardAmountSuccessMessage = "\t*Onward Journey*\n\n" + searchDetails.getFromCityName() + " To " + searchDetails.getToCityName() + "\nJourney Date: \t" + searchDetails.getOnwardJourneyDate() + "\nDeparture Time: \t" + onwardTrip.getDepartureTime() + "\nArrival Time: \t" + onwardTrip.getArrivalTime() + "\nTotal Passenger: \t" + onwardTrip.getTotalSeats() + "\nSeat List: \t" + onwardPassengerSummary + "\nBase Fare: \t" + onwardAmount + "\nGST: \t" + onwardGst + "\nSurcharge: \t" + onwardTrip.getSurcharge() + "\nTotal Amount: \t" + (grandTotal + Double.parseDouble(onwardTrip.getSurcharge()));
                                    } else {
                                        onwardAmountSuccessMessage = "\t*Onward Journey*\n\n" + searchDetails.getFromCityName() + " To " + searchDetails.getToCityName() + "\nJourney Date: \t" + searchDetails.getOnwardJourneyDate() + "\nDeparture Time: \t" + onwardTrip.getDepartureTime() + "\nArrival Time: \t" + onwardTrip.getArrivalTime() + "\nTotal Passenger: \t" + onwardTrip.getTotalSeats() + "\nSeat List: \t" + onwardPassengerSummary + "\nBase Fare: \t" + (onwardAmount) + "\nGST: \t" + onwardGst + "\nTotal Amount: \t" + grandTotal;
                                    }
                                }

                                try {
                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PaymentSelectionActivityV3.this);
                                    alertDialogBuilder
                                            .setMessage(onwardAmountSuccessMessage)
                                            .setCancelable(false)
                                            .setPositiveButton("Pay Now", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                    if (!networkChecker.isConnected()) {
                                                        AlertHelper.showAlert(PaymentSelectionActivityV3.this, getString(R.string.checkyournetConnction));
                                                        return;
                                                    }
                                                    onwardAlertCode = null;
                                                    returnAlertCode = null;

                                                    try {
                                                        loadingDialog = new ProgressDialog(PaymentSelectionActivityV3.this);

                                                        loadingDialog.setIndeterminate(true);
                                                        loadingDialog.setMessage("Loading...");
                                                        loadingDialog.setCancelable(false);
                                                        loadingDialog.show();

                                                    } catch (Exception ex) {
                                                    }

                                                    if (onwardTrip.getBlockReference() != null) {
                                                        new FetchCouponTask().execute(new String[]{
                                                                "BlockSeatV2",
                                                                apiRequestBuilder.blockSeatV2(companyId, onwardTrip.getTripId(), nameInput.getText().toString(), "0", onwardPassengerSummary, emailInput.getText().toString(),
                                                                        mobileInput.getText().toString(), onwardTrip.getDropId(), grandTotal, onwardTrip.getTotalSeats())
                                                        });
                                                    }
                                                }
                                            })
                                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dia, int id) {
                                                    dia.cancel();
                                                    confirmState = 0;
                                                }
                                            });
                                    AlertDialog dialog = alertDialogBuilder.create();
                                    // setting dialog animation
                                    dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

                                    // show it
                                    dialog.show();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                            }

                        }


                    } else if (action.equals("BlockSeatV2")) {
                        parseBlockSeat(res, "ITSBlockSeatV2");
                        try {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        } catch (Exception e) {
                        }
                        // A null pendingAlert after parsing stops this handler. Nothing further is
                        // sent, and the loading dialog is already closed.
                        if (pendingAlert == null) {
                            return;
                        }

                        passengerName = nameInput.getText().toString();
                        passengerMobile = mobileInput.getText().toString();
                        if (searchDetails.getUserMobile().equals("")) {
                            contactMobile = mobileInput.getText().toString();
                        } else {
                            contactMobile = searchDetails.getUserMobile();
                        }
                        passengerEmail = emailInput.getText().toString();


                        if (searchDetails.getTripType() == 2) {

                            // The onward leg failed (code "0") while the return leg has not
                            // answered yet (returnAlertCode still null). The user sees the onward
                            // message, and OK clears the task stack and opens
                            // NavigationDrawerActivity.
                            if (onwardAlertMessage != null && onwardAlertMessage.length() > 0
                                    && onwardAlertCode != null && onwardAlertCode.length() > 0
                                    && onwardAlertCode.equals("0") && returnAlertCode == null) {
                                confirmState = 0;

                                if (onwardAlertCode.equals("0")) {
                                    pendingAlert = onwardAlertMessage;
                                }

                                // custom dialog
                                alertDialog = new Dialog(PaymentSelectionActivityV3.this);
                                alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                alertDialog.setContentView(R.layout.exitdialog);
                                alertDialog.setCancelable(false);
                                TextView text = (TextView) alertDialog.findViewById(R.id.txtTitle);
                                text.setText(alertTitle);

                                Button cancelBtn = (Button) alertDialog.findViewById(R.id.btnNegative);
                                cancelBtn.setVisibility(View.GONE);

                                Button exitBtn = (Button) alertDialog.findViewById(R.id.btnPositive);
                                exitBtn.setText("OK");
                                exitBtn.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        alertDialog.cancel();


                                        Intent i = new Intent(PaymentSelectionActivityV3.this, NavigationDrawerActivity.class);
                                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(i);
                                        finish();
                                    }
                                });

                                alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

                                alertDialog.show();
                                return;
                            }

                            // The handler goes on only when the return leg has a message and a
                            // code and the onward leg did not fail. Otherwise it waits for the
                            // other block reply, or stops after an onward failure.
                            if (returnAlertMessage == null || returnAlertMessage.length() <= 0
                                    || returnAlertCode == null || returnAlertCode.length() <= 0
                                    || onwardAlertCode.equals("0")) {
                                return;
                            }

                            // The return leg failed while the onward leg did not. The same dialog
                            // is shown, and it leaves this screen.
                            if (returnAlertCode.equals("0") && !onwardAlertCode.equals("0")) {
                                confirmState = 0;

                                if (returnAlertCode.equals("0")) {
                                    pendingAlert = returnAlertMessage;
                                }


                                // custom dialog
                                alertDialog = new Dialog(PaymentSelectionActivityV3.this);
                                alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                alertDialog.setContentView(R.layout.exitdialog);
                                alertDialog.setCancelable(false);
                                TextView text = (TextView) alertDialog.findViewById(R.id.txtTitle);
                                text.setText(alertTitle);
                                Button cancelBtn = (Button) alertDialog.findViewById(R.id.btnNegative);
                                cancelBtn.setVisibility(View.GONE);

                                Button exitBtn = (Button) alertDialog.findViewById(R.id.btnPositive);
                                exitBtn.setText("OK");
                                exitBtn.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        alertDialog.cancel();

                                        Intent i = new Intent(PaymentSelectionActivityV3.this, NavigationDrawerActivity.class);
                                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(i);
                                        finish();
                                    }
                                });

                                alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

                                alertDialog.show();
                                return;
                            }

                            // The round-trip booking is sent only when paymentMode is 2. The
                            // confirmation path above sets paymentMode to 0 before blocking.
                            if (paymentMode != 2) {
                                return;
                            }

                            cardNumber = cardNumberInput.getText().toString();
                            passengerName = nameInput.getText().toString() + nameInput.getText().toString();
                            // The booking result fields are cleared so that a stale status or
                            // order id cannot pass the bookingStatus == 1 check on the next reply.
                            bookingOrderId = "";
                            bookingReference = "";
                            paymentRedirectUrl = "";
                            bookingStatus = 0;
                            bookingMessage = "";
                            try {
                                loadingDialog = new ProgressDialog(PaymentSelectionActivityV3.this);

                                loadingDialog.setIndeterminate(true);
                                loadingDialog.setMessage("Sending info...");
                                loadingDialog.setCancelable(false);
                                loadingDialog.show();

                            } catch (Exception ex) {
                            }

                            // The request covers both legs. Pickup, drop and bus-type names have
                            // "&" replaced with "&amp;" before going into the SOAP body.
                            // onwardDate2 and returnDate2 need at least three parts and are sent
                            // in reverse order (a-b-c becomes c-b-a). The base, extra and other
                            // charge amounts must be numeric text.
                            new FetchCouponTask().execute(new String[]{

                                    "Insert_ConfirmPassBooking",

                                    apiRequestBuilder.insertReturnConfirmPassBooking(searchDetails.getCompanyKey(), couponCodeApplied2, onwardRequestId,
                                            emailInput.getText().toString().trim(), mobileInput.getText().toString().trim(), nameInput.getText().toString(),
                                            grandTotal, totalDiscount, mobileInput.getText().toString().trim(), String.valueOf(totalSurcharge), onwardAgeList,
                                            onwardTrip.getRouteCode(), onwardTrip.getRouteTime(), onwardAmount, boardingPoint, onwardTrip.getCategory(),
                                            onwardTrip.getCategoryCode(), onwardTrip.getDepartureTime(), totalDiscount, onwardPassengerList,
                                            onwardTrip.getPickupId(), onwardTrip.getPickupName().replaceAll("&", "&amp;"), onwardTrip.getPickupTime(),
                                            searchDetails.getFromCityId(), searchDetails.getFromCityName(), onwardSeatClass, onwardTrip.getBusNumber(),
                                            onwardDate2[2] + "-" + onwardDate2[1] + "-" + onwardDate2[0], onwardTrip.getBusTypeName().replaceAll("&", "&amp;"),
                                            onwardTotalFare, onwardBaseFare, onwardNameList, onwardTrip.getDropId(), onwardTrip.getDropName().replaceAll("&", "&amp;"),
                                            onwardTrip.getDropTime(), onwardTrip.getTripId(), onwardClassType, onwardTrip.getFromCityId(), onwardTrip.getRouteId(),
                                            onwardTrip.getToCityId(), discountAmount, onwardServiceFee, onwardTrip.getArrangementId(), onwardJourneyRef,
                                            onwardTrip.getBlockReference(), onwardPassengerSummary, onwardGst, droppingPoint, onwardFareCode, onwardFareValue,
                                            searchDetails.getFromCityName() + " To " + searchDetails.getToCityName(), onwardTrip.getSurcharge(),
                                            searchDetails.getToCityId(), searchDetails.getToCityName(), onwardTrip.getTotalSeats(),
                                            Double.parseDouble(onwardTrip.getBaseChargeAmount()), onwardTrip.getBaseChargeName(),
                                            Double.parseDouble(onwardTrip.getExtraChargeAmount()), onwardTrip.getExtraChargeName(),
                                            Double.parseDouble(onwardTrip.getOtherChargeAmount()), onwardTrip.getOtherChargeName(),
                                            String.valueOf(onwardAmount), String.valueOf(onwardServiceFee), String.valueOf(onwardGst), String.valueOf(grandTotal),
                                            "0", "1", "123", String.valueOf("1"), String.valueOf(grandTotal),
                                            String.valueOf(grandTotal), searchDetails.getUserId(), searchDetails.getUserMobile(), String.valueOf("0"),
                                            "0", "0", "0", String.valueOf(grandTotal), String.valueOf(onwardTrip.getTripCode()), "", "", "0",
                                            returnAgeList, returnTrip.getRouteCode(), returnTrip.getRouteTime(), returnBaseFare, operatorName,
                                            returnTrip.getCategory(), returnTrip.getCategoryCode(), returnTrip.getDepartureTime(), totalDiscount, returnPassengerList,
                                            returnTrip.getPickupId(), returnTrip.getPickupName().replaceAll("&", "&amp;"), returnTrip.getPickupTime(),
                                            searchDetails.getFromCityId(), searchDetails.getFromCityName(), returnSeatClass, returnTrip.getBusNumber(),
                                            returnDate2[2] + "-" + returnDate2[1] + "-" + returnDate2[0], returnTrip.getBusTypeName().replaceAll("&", "&amp;"),
                                            returnTotalFare, returnBaseFare2, returnNameList, returnTrip.getDropId(), returnTrip.getDropName().replaceAll("&", "&amp;"),
                                            returnTrip.getDropTime(), returnTrip.getTripId(), busType, returnTrip.getFromCityId(), returnTrip.getRouteId(),
                                            returnTrip.getToCityId(), returnFareAmount, netAmount, returnTrip.getArrangementId(), returnJourneyRef,
                                            returnTrip.getBlockReference(), returnPassengerSummary, convenienceFee, returnDroppingPoint, returnFareCode, returnFareValue,
                                            searchDetails.getToCityName() + " To " + searchDetails.getFromCityName(), returnTrip.getSurcharge(),
                                            searchDetails.getFromCityId(), searchDetails.getFromCityName(), returnTrip.getTotalSeats(),
                                            Double.parseDouble(returnTrip.getBaseChargeAmount()), returnTrip.getBaseChargeName(),
                                            Double.parseDouble(returnTrip.getExtraChargeAmount()), returnTrip.getExtraChargeName(),
                                            Double.parseDouble(returnTrip.getOtherChargeAmount()), returnTrip.getOtherChargeName(),
                                            String.valueOf(returnBaseFare), String.valueOf(netAmount), String.valueOf(convenienceFee), String.valueOf(grandTotal),
                                            "0", "1", "123", String.valueOf("1"), String.valueOf(grandTotal),
                                            String.valueOf(grandTotal), searchDetails.getUserId(), searchDetails.getUserMobile(), String.valueOf("0"), "0", "0", "0",
                                            String.valueOf(grandTotal), String.valueOf(returnTrip.getTripCode()), "", "", "0"

                                    )

                            });
                        } else {
                            // For a one-way trip, nothing happens until the block reply has
                            // produced both a message and a code.
                            if (onwardAlertMessage == null || onwardAlertMessage.length() <= 0
                                    || onwardAlertCode == null || onwardAlertCode.length() <= 0) {
                                return;
                            }

                            // Code "0" means the block failed. The message is shown, and OK leaves
                            // for NavigationDrawerActivity with a cleared task stack.
                            if (onwardAlertCode.equals("0")) {
                                confirmState = 0;
                                pendingAlert = onwardAlertMessage;

                                alertDialog = new Dialog(PaymentSelectionActivityV3.this);
                                alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                alertDialog.setContentView(R.layout.exitdialog);
                                alertDialog.setCancelable(false);
                                TextView text = (TextView) alertDialog.findViewById(R.id.txtTitle);
                                text.setText(alertTitle);

                                Button cancelBtn = (Button) alertDialog.findViewById(R.id.btnNegative);
                                cancelBtn.setVisibility(View.GONE);

                                Button exitBtn = (Button) alertDialog.findViewById(R.id.btnPositive);
                                exitBtn.setText("OK");
                                exitBtn.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        alertDialog.cancel();

                                        Intent i = new Intent(PaymentSelectionActivityV3.this, NavigationDrawerActivity.class);
                                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(i);
                                        finish();

                                    }
                                });

                                try {
                                    if (alertDialog != null && alertDialog.isShowing()) {
                                        alertDialog.dismiss();
                                    }
                                } catch (Exception ex) {
                                }

                                alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

                                alertDialog.show();
                                return;
                            }

                            cardNumber = cardNumberInput.getText().toString();
                            passengerName = nameInput.getText().toString() + nameInput.getText().toString();
                            bookingOrderId = "";
                            bookingReference = "";
                            paymentRedirectUrl = "";
                            bookingStatus = 0;
                            bookingMessage = "";
                            try {
                                loadingDialog = new ProgressDialog(PaymentSelectionActivityV3.this);

                                loadingDialog.setIndeterminate(true);
                                loadingDialog.setMessage("Sending info...");
                                loadingDialog.setCancelable(false);
                                loadingDialog.show();
                            } catch (Exception ex) {
                            }

                            // This is the one-way booking request, with the same escaping, date
                            // reversal and numeric-charge rules as the round-trip request.
                            new FetchCouponTask().execute(new String[]{

                                    "Insert_ConfirmPassBooking",

                                    apiRequestBuilder.insertConfirmPassBooking(searchDetails.getCompanyKey(), couponCodeApplied2, onwardRequestId,
                                            emailInput.getText().toString().trim(), mobileInput.getText().toString().trim(), nameInput.getText().toString(),
                                            grandTotal, totalDiscount, mobileInput.getText().toString().trim(), String.valueOf(totalSurcharge), onwardAgeList,
                                            onwardTrip.getRouteCode(), onwardTrip.getRouteTime(), onwardAmount, boardingPoint, onwardTrip.getCategory(),
                                            onwardTrip.getCategoryCode(), onwardTrip.getDepartureTime(), totalDiscount, onwardPassengerList,
                                            onwardTrip.getPickupId(), onwardTrip.getPickupName().replaceAll("&", "&amp;"), onwardTrip.getPickupTime(),
                                            searchDetails.getFromCityId(), searchDetails.getFromCityName(), onwardSeatClass, onwardTrip.getBusNumber(),
                                            onwardDate2[2] + "-" + onwardDate2[1] + "-" + onwardDate2[0], onwardTrip.getBusTypeName().replaceAll("&", "&amp;"),
                                            onwardTotalFare, onwardBaseFare, onwardNameList, onwardTrip.getDropId(), onwardTrip.getDropName().replaceAll("&", "&amp;"),
                                            onwardTrip.getDropTime(), onwardTrip.getTripId(), onwardClassType, onwardTrip.getFromCityId(), onwardTrip.getRouteId(),
                                            onwardTrip.getToCityId(), discountAmount, onwardServiceFee, onwardTrip.getArrangementId(), onwardJourneyRef,
                                            onwardTrip.getBlockReference(), onwardPassengerSummary, onwardGst, droppingPoint, onwardFareCode, onwardFareValue,
                                            searchDetails.getFromCityName() + " To " + searchDetails.getToCityName(), onwardTrip.getSurcharge(),
                                            searchDetails.getToCityId(), searchDetails.getToCityName(), onwardTrip.getTotalSeats(),
                                            Double.parseDouble(onwardTrip.getBaseChargeAmount()), onwardTrip.getBaseChargeName(),
                                            Double.parseDouble(onwardTrip.getExtraChargeAmount()), onwardTrip.getExtraChargeName(),
                                            Double.parseDouble(onwardTrip.getOtherChargeAmount()), onwardTrip.getOtherChargeName(),
                                            String.valueOf(onwardAmount), String.valueOf(onwardServiceFee), String.valueOf(onwardGst), String.valueOf(grandTotal),
                                            "0", "1", "123", String.valueOf("1"), String.valueOf(grandTotal),
                                            String.valueOf(grandTotal), searchDetails.getUserId(), searchDetails.getUserMobile(), String.valueOf("0"),
                                            "0", "0", "0", String.valueOf(grandTotal), String.valueOf(onwardTrip.getTripCode()), "", "", "0"
                                    )
                            });
                        }

                    } else if (action.equals("Insert_Order")) {

                        parseInsertOrder(res, "Insert_Order");

                        try {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        } catch (Exception ex) {
                        }

                        // An order counts as created only when the id is non-null, non-empty and
                        // not "0". A redirect URL is also required before moving to payment, and
                        // otherwise alertMessage is shown.
                        if (orderId != null && !orderId.equals("0") && orderId.length() > 0) {
                            if (redirectUrl != null && redirectUrl.length() > 0) {
                                try {

                                    // When the user is not logged in, a MyBookingLogin request is
                                    // started with the typed email and loginPassword. The payment
                                    // screen opens without waiting for its reply.
                                    if (!searchDetails.isLoggedIn()) {
                                        new FetchCouponTask().execute(new String[]{

                                                "MyBookingLogin",

                                                apiRequestBuilder.myBookingLogin(companyId, emailInput.getText().toString().trim(), loginPassword)
                                        });

                                    }

                                    // "|41" is appended to the order id before process(String),
                                    // and the result goes out as ORDER_ID. The unmodified id goes
                                    // out separately as EcommerceOrderId.
                                    String orderIdWithSuffix = orderId + "|41";

                                    String encryptedOrderID = process(orderIdWithSuffix);

                                    searchDetails.saveContactDetails(false, nameInput.getText().toString(), mobileInput.getText().toString(), emailInput.getText().toString());

                                    Intent i = new Intent(getApplicationContext(), PayCCAvenueActivity.class);

                                    i.putExtra("RedirectURL", redirectUrl);
                                    i.putExtra("ORDER_ID", encryptedOrderID);
                                    i.putExtra("EcommerceOrderId", orderId);
                                    // IsReturnTrip carries the raw trip type. The per-leg amounts
                                    // below are the leg totals without surcharge.
                                    i.putExtra("IsReturnTrip", searchDetails.getTripType());

                                    if (searchDetails.getTripType() == 2) {
                                        i.putExtra("OnwardTotalPayableAmount", String.valueOf(onwardBaseFare));
                                        i.putExtra("OnwardTotalSeat", onwardTrip.getTotalSeats());
                                        i.putExtra("OnwardProduct", onwardTrip.getFromCity() + " To " + onwardTrip.getToCity());
                                        i.putExtra("OnwardCategory", String.valueOf(onwardTrip.getCategory()));
                                        i.putExtra("OnwardProductSKU", (String.valueOf(onwardTrip.getFromCityId()) + " - " + String.valueOf(onwardTrip.getToCityId())));
                                        i.putExtra("ReturnTotalPayableAmount", String.valueOf(returnBaseFare2));
                                        i.putExtra("ReturnTotalSeat", returnTrip.getTotalSeats());
                                        i.putExtra("ReturnProduct", returnTrip.getFromCity() + " To " + returnTrip.getToCity());
                                        i.putExtra("ReturnCategory", String.valueOf(returnTrip.getCategory()));
                                        i.putExtra("ReturnProductSKU", (String.valueOf(returnTrip.getFromCityId()) + " - " + String.valueOf(returnTrip.getToCityId())));
                                    } else {
                                        i.putExtra("OnwardTotalPayableAmount", String.valueOf(onwardBaseFare));
                                        i.putExtra("OnwardTotalSeat", onwardTrip.getTotalSeats());
                                        i.putExtra("OnwardProduct", onwardTrip.getFromCity() + " To " + onwardTrip.getToCity());
                                        i.putExtra("OnwardCategory", String.valueOf(onwardTrip.getCategory()));
                                        i.putExtra("OnwardProductSKU", (String.valueOf(onwardTrip.getFromCityId()) + " - " + String.valueOf(onwardTrip.getToCityId())));
                                    }
                                    // Any exception while building or starting the payment intent
                                    // is swallowed, and the user stays on this screen.
                                    startActivity(i);
                                    ActivityNavigator.animateForward(PaymentSelectionActivityV3.this);
                                } catch (Exception ex) {
                                }
                            } else {
                                confirmState = 0;
                                AlertDialog.Builder builder = new AlertDialog.Builder(PaymentSelectionActivityV3.this);
                                builder.setMessage(alertMessage).setTitle(getString(R.string.alert)).setCancelable(false)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });
                                AlertDialog dialog = builder.create();
                                // setting dialog animation
                                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

                                // show it
                                dialog.show();
                            }

                        } else {
                            confirmState = 0;

                            AlertDialog.Builder builder = new AlertDialog.Builder(PaymentSelectionActivityV3.this);
                            builder.setMessage(alertMessage).setTitle(getString(R.string.alert)).setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();

                                        }
                                    });
                            AlertDialog dialog = builder.create();
                            // setting dialog animation
                            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

                            // show it
                            dialog.show();
                        }


                    } else if (action.equals("GetCardCustomerResendOTP")) {
                        // dismiss is called without a null check. The try block absorbs the
                        // failure when no loading dialog was created.
                        try {
                            loadingDialog.dismiss();
                        } catch (Exception ex) {
                        }
                        parseResendOtp(res, "ResendOTP");
                        Toast.makeText(PaymentSelectionActivityV3.this, "" + resendMessage, Toast.LENGTH_LONG).show();
                        startOtpTimer();

                    } else if (action.equals("B2C_CheckValidConfirmPass")) {
                        try {
                            loadingDialog.dismiss();
                        } catch (Exception ex) {
                        }
                        parseCheckValidConfirmPass(res, "CheckValidConfirmPass");

                        // Status 0 puts an error on the card field, using the server message when
                        // there is one. Any other status moves focus to the OTP field, disables
                        // the resend button and starts the OTP timer.
                        if (cardValidStatus == 0) {
                            try {
                                cardNumberInput.requestFocus();
                                if (cardValidMessage != null && cardValidMessage.length() > 0) {
                                    cardNumberInput.setError(cardValidMessage);
                                } else {
                                    cardNumberInput.setError(getString(R.string.invalidcardno));
                                }
                            } catch (Exception ee) {
                            }

                        } else {
                            otpInput.requestFocus();
                            generateOtpButton.setText(getString(R.string.resend_otp));
                            generateOtpButton.setEnabled(false);
                            startOtpTimer();
                        }
                    } else if (action.equals("B2C_ConfirmPassBookingV2")) {

                        try {
                            loadingDialog.dismiss();
                        } catch (Exception ex) {
                        }
                        parseConfirmPassBooking(res, "ConfirmPassBooking");

                        // Payment starts only with status 1 and a non-empty order id. The order id
                        // gets the same "|41" handling as above. This screen finishes only after
                        // startActivity succeeds, and the return keeps it open if starting fails.
                        if (bookingStatus == 1 && bookingOrderId != null && bookingOrderId.length() > 0) {

                            String orderIdWithSuffix = bookingOrderId + "|41";

                            String encryptedOrderID = process(orderIdWithSuffix);


                            try {
                                Intent intent = new Intent(PaymentSelectionActivityV3.this, PayCCAvenueActivity.class);
                                intent.putExtra("ORDER_ID", encryptedOrderID);
                                intent.putExtra("RedirectURL", paymentRedirectUrl);

                                startActivity(intent);
                            } catch (Exception ex) {
                                return;
                            }

                            try {
                                finish();
                            } catch (Exception ex) {
                            }

                        } else {
                            if (bookingMessage != null && bookingMessage.length() > 0) {
                                Toast.makeText(PaymentSelectionActivityV3.this, bookingMessage, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(PaymentSelectionActivityV3.this, "Try Again !", Toast.LENGTH_LONG).show();
                            }
                        }


                    } else if (action.equals("Insert_ConfirmPassBooking")) {
                        try {
                            loadingDialog.dismiss();
                        } catch (Exception ex) {
                        }

                        // The response is parsed like ConfirmPassBooking but under the
                        // "Insert_Order_Card" tag.
                        parseConfirmPassBooking(res, "Insert_Order_Card");

                        if (bookingStatus == 1 && bookingOrderId != null && bookingOrderId.length() > 0) {

                            String orderIdWithSuffix = bookingOrderId + "|41";

                            String encryptedOrderID = process(orderIdWithSuffix);


                            try {
                                Intent intent = new Intent(PaymentSelectionActivityV3.this, PayCCAvenueActivity.class);
                                intent.putExtra("ORDER_ID", encryptedOrderID);
                                intent.putExtra("RedirectURL", paymentRedirectUrl);

                                startActivity(intent);
                            } catch (Exception ex) {
                                return;
                            }

                            try {
                                finish();
                            } catch (Exception ex) {
                            }

                        } else {
                            // A failed booking shows the server message in a dialog, or "Try Again
                            // !" when the server gave none.
                            AlertDialog.Builder b = null;
                            if (bookingMessage != null && bookingMessage.length() > 0) {
                                b = new AlertDialog.Builder(PaymentSelectionActivityV3.this);
                                b.setTitle("Booking");
                                b.setMessage(bookingMessage);
                                b.setCancelable(false);
                                b.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();

                                    }
                                });
                            } else {
                                b = new AlertDialog.Builder(PaymentSelectionActivityV3.this);
                                b.setTitle("Booking");
                                b.setMessage("Try Again !");
                                b.setCancelable(false);
                                b.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();

                                    }
                                });
                            }

                            AlertDialog a = b.create();
                            // setting dialog animation
                            a.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

                            // show it
                            a.show();
                        }


                    } else if (action.equals("MyBookingLogin")) {
                        parseLoginDetails(res, "LoginDetails");
                        parseStatusMessage(res, "StatusMessage");
                        // Login details are saved to the session only when the status is "1" and
                        // the user id is positive. Other replies change nothing.
                        if (loginStatus.equals("1") && loginUserId > 0) {
                            searchDetails.setLoginDetails(true, loginUserName, loginMobile, loginEmail);
                            searchDetails.setUserId(loginUserId);
                            searchDetails.setLoginPassword(loginPassword);
                            searchDetails.setLoggedIn(Boolean.valueOf(true));
                        }

                    } else if (action.equals("ITSWalletDetails")) {
                        try {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        } catch (Exception ex) {
                        }
                        parseWalletDetails(res, "ITSWalletTranscationDetail");
                    }


                }

            }


            @Override
            protected String doInBackground(String... values) {
                // Every execute call here passes the action name as values[0] and the request body
                // as values[1].
                return process(values);
            }

            @Override
            protected void onPostExecute(String res) {
                // AsyncTask runs onPostExecute on the main thread, which is why handleResult can
                // update views and open dialogs directly.
                handleResult(res);
            }
        }
    }
