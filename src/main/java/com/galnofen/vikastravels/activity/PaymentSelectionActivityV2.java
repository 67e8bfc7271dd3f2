/*
 * Turns the onward and, when present, return trip selections stored in preferences into a priced,
 * seat-blocked order, then passes that order id to a payment activity. onCreate reads the session
 * and both trip stores, fills the totals and passenger rows, and wires every button. Each server
 * step runs as a new BookingTask whose reply lands in handleResponse, which parses it into
 * activity fields and sends the next request. The normal path is FetchDefaultDiscountCoupon,
 * ApplyDiscountCoupon, a fare summary, one BlockSeatV2 per trip, and Insert_Order, gated by
 * payRequested and bookingStep. A separate card path runs B2C_CheckValidConfirmPass, an OTP
 * countdown fed by otpReceiver, and B2C_ConfirmPassBookingV2.
 */
package com.galnofen.vikastravels.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galnofen.vikastravels.R;
import com.galnofen.vikastravels.more.ActivityNavigator;
import com.galnofen.vikastravels.more.AlertHelper;
import com.galnofen.vikastravels.more.CrashHandler;
import com.galnofen.vikastravels.more.NetworkChecker;
import com.galnofen.vikastravels.preferences.ReturnTripPreferences;
import com.galnofen.vikastravels.preferences.SessionManager;
import com.galnofen.vikastravels.preferences.TripPreferences;
import com.galnofen.vikastravels.util.NumberUtils;
import com.galnofen.vikastravels.webservice.SoapRequestBuilder;
import com.galnofen.vikastravels.webservice.WebServiceClient;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Checkout screen for a one-way or return booking. It collects contact details, applies the
 * default discount coupon, shows a fare summary, blocks the chosen seats and creates the order
 * before handing off to the payment activity. All server calls go through BookingTask and return
 * to the UI thread.
 */
public class PaymentSelectionActivityV2 extends AppCompatActivity {
    /**
     * Copied from the onward trip's seat total in onCreate. The passenger rows and seat loops size
     * themselves from getTotalSeat directly, not from this field.
     */
    int passengerCount;

    String fromCity, toCity;

    public String contactEmail, contactPhone, bookingId;

    public double discountValue, onwardTax, onwardAdjustment;

    public String boardingPoint, droppingPoint;

    int journeyId;

    String onwardDateText, returnDateText;

    ArrayAdapter<String> genderAdapter;

    private String[] seatLabels;

    private String onwardOriginId;

    private double originalAmount, couponAmount;

    private int passengerIndex;

    private Button applyButton, otpSubmitButton;

    LinearLayout.LayoutParams fullWidthParams, wrapContentParams, weightedParams, marginParams;

    LinearLayout paymentLayout;

    TextView infoView;

    EditText[] mobileFields;

    LinearLayout[] passengerRows;

    EditText[] returnMobileFields;

    Button verifyOtpButton;

    private String fareInfo;

    private String onwardPassengerInfo, returnPassengerInfo;

    private int[] discountStatuses;

    private String onwardOperatorId;

    private Button removeCouponButton;

    private CheckBox termsCheckBox;

    private TextView payableLabel, taxLabel, discountLabelView, surchargeLabelView;

    private Bundle intentExtras;

    private Date currentDate;

    private SimpleDateFormat dateFormat;

    private String ticketAmount, blockStatus;

    private EditText couponField;

    private Button couponCheckButton;

    private TextView couponMessageView;

    private Button dialogCloseButton;

    private int seatTotal;

    private Button cardPayButton;

    private String merchantOrderId;

    private int isPrepaidCard;

    private String cardServiceTax, cardBaseFare, cardRoundUp, cardTotalNetAmount, cardPayableAmount, cardOriginalAmount, cardRechargeDiscount;

    private ProgressBar otpProgressBar;

    private TextView otpHintView;

    private Handler otpHandler;

    private Runnable otpRunnable;

    private String returnOperatorId, onwardBusId, returnBusId;

    private int adultCount, childCount;

    private LinearLayout onwardSummaryLayout, returnSummaryLayout;

    private LinearLayout[] onwardPassengerRows;

    private TextView returnLabel, discountInfoView;

    private double cardDiscount;

    private String loginStatusMessage;

    double serviceCharge, discountTotal;

    View anchorView;

    TextView couponLabel;

    String couponStatusText;

    TextView discountAmountView, surchargeAmountView;

    String fetchCouponCode, couponType;

    int fetchRetryCount;

    /**
     * Builds every SOAP request body. Each send passes the built body as the second BookingTask
     * parameter, after the method name that handleResponse later uses to pick its branch.
     */
    SoapRequestBuilder requestBuilder = new SoapRequestBuilder();

    /**
     * Makes the network call in doInBackground and turns each reply string into a DOM Document for
     * the parse methods, which then pull values out by tag name.
     */
    WebServiceClient serviceClient = new WebServiceClient();

    private String paymentSystemNumber = "";

    /**
     * Filled once in onCreate, either from ANDROID_ID or as a random 16-character string, and sent
     * with each card booking request.
     */
    private String deviceId = "";

    private String customerRemarks = "";

    private String onwardSeatNames = "", returnSeatNames = "", onwardSeatIds = "", returnSeatIds = "";

    private int passengerPosition = 0;

    /**
     * The activity as a Context, used when onCreate builds the passenger-row views inside its long
     * setup blocks.
     */
    private final Context context = this;

    // accepts only letters, digits and spaces
    InputFilter nameFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Each character of the inserted range is tested on its own, and a single failure
            // rejects the whole insertion by returning an empty replacement. Typing or pasting
            // "A-1" therefore inserts nothing, while "A 1" goes in unchanged.
            for (int i = start; i < end; i++) {
                if (!Pattern.compile("[ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890 ]*")
                        .matcher(String.valueOf(source.charAt(i))).matches()) {
                    return "";
                }
            }
            // Returning null keeps the inserted text exactly as typed, which is how an InputFilter
            // accepts input.
            return null;
        }
    };

    // accepts only digits
    InputFilter digitsFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Same pattern as nameFilter with a digits-only class. The age fields pair it with
            // LengthFilter(3), so "123" is accepted, while "12a" pasted in one go inserts nothing
            // at all.
            for (int i = start; i < end; i++) {
                if (!Pattern.compile("[1234567890]").matcher(String.valueOf(source.charAt(i))).matches()) {
                    return "";
                }
            }
            return null;
        }
    };

    private int onwardPassengerCount = 0;

    private int returnPassengerCount = 0;

    private String cardHolderMobile = "";

    String selectedPaymentType = "";

    /**
     * Progress value of the OTP wait. startOtpTimer resets it to 1, and the runnable stops
     * rescheduling itself once it reaches 60.
     */
    int otpCountdown = 1;

    /**
     * Registered only between onResume and onPause. It hands the SMSBody extra whole to
     * extractOtpDigits, which keeps the digits and drops the rest, then stops the countdown.
     */
    private BroadcastReceiver otpReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // The filter used at registration matches only the "otp" action, so this check passes
            // for every intent that reaches the receiver through LocalBroadcastManager.
            if (intent.getAction().equalsIgnoreCase("otp")) {
                String smsBody = intent.getStringExtra("SMSBody");
                extractOtpDigits(smsBody);
            }
        }
    };

    /**
     * Returns the MD5 digest of the string's default-charset bytes as 32 lowercase hex characters,
     * or null when MD5 is unavailable. Both payment handoffs pass the order id with a fixed suffix
     * through it and send the result as the ORDER_ID extra.
     */
    public String md5Hash(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(text.getBytes());
            byte byteData[] = md.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < byteData.length; i++) {
                // Masking with 0xff turns the signed byte into 0..255 before conversion. For
                // example, byte -1 becomes "ff" and byte 10 becomes "a", which the next line pads
                // to "0a", so every byte yields exactly two characters.
                String hex = Integer.toHexString(0xff & byteData[i]);
                while (hex.length() < 2) hex = "0" + hex;
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only after NoSuchAlgorithmException. The caller then puts the null straight into
        // the ORDER_ID extra.
        return null;
    }

    /**
     * Reads CouponCode from each matching record into defaultCouponCode. A record without that
     * child throws inside the try and leaves the earlier default untouched, so a reply carrying no
     * coupon keeps whatever an earlier reply set.
     */
    public void parseCouponCode(String response, String couponTag) {
        Document doc = serviceClient.parseXml(response);
        NodeList addCouponResult = doc.getElementsByTagName(couponTag);
        if (addCouponResult.getLength() > 0) {
            for (int x = 0; x <= addCouponResult.getLength(); x++) {
                // item returns null for an index past the last record, and the null check below
                // skips that pass.
                Element addCouponRecord = (Element) addCouponResult.item(x);
                if (addCouponRecord != null) {
                    try {
                        // Stored as the default coupon, which the reply handler reads.
                        defaultCouponCode = addCouponRecord.getElementsByTagName("CouponCode").item(0).getTextContent();
                    } catch (Exception ex) {

                    }

                }
            }
        }
    }

    /**
     * Keeps only the ASCII digits of the text, in their order, and places them in the OTP field.
     * An SMS body reading "Code 4821 valid" yields "4821". The text must not be null, because its
     * length is read first.
     */
    public void extractOtpDigits(String otp) {
        StringBuilder out = new StringBuilder(otp.length());
        for (int i = 0; i < otp.length(); i++) {
            char c = otp.charAt(i);
            // Character codes 48 to 57 are '0' to '9'; letters, spaces, punctuation and non-ASCII
            // digits are all dropped.
            if (c > 47 && c < 58)
                out.append(c);
        }
        // The field receives the digits even when the message held none, which leaves it empty.
        otpField.setText(out.toString());
        // Moves the cursor to the end of the filled code, so further typing appends to it.
        otpField.setSelection(otpField.getText().toString().trim().length());

        // The code has arrived, so the wait indicator hides and the pending countdown step is
        // removed. otpHandler stays null until startOtpTimer first runs, so the try absorbs the
        // NullPointerException when an SMS arrives before any countdown.
        try {
            otpProgressBar.setVisibility(View.GONE);
            otpHintView.setVisibility(View.GONE);
            otpHandler.removeCallbacks(otpRunnable);

        } catch (Exception ex) {

        }
    }

    /**
     * Parses the ApplyDiscountCoupon reply into parallel arrays, one slot per matching record. The
     * arrays are allocated again on every call and sized to the record count, so no entry from an
     * earlier reply survives, and a slot whose tag is missing keeps 0 or null. handleResponse then
     * walks tripTypes and copies each slot into the onward or return fields.
     */
    public void parseCouponList(String response, String listTag) {
        Document doc = serviceClient.parseXml(response);
        NodeList couponResults = doc.getElementsByTagName(listTag);
        // With zero records every array has length 0, so the fare loop in handleResponse copies
        // nothing and every payable stays at the zero it is reset to.
        tripTypes = new int[couponResults.getLength()];
        baseFares = new double[couponResults.getLength()];
        netFares = new double[couponResults.getLength()];
        gstAmounts = new double[couponResults.getLength()];
        payableAmounts = new double[couponResults.getLength()];
        discountAmounts = new double[couponResults.getLength()];
        serviceCharges = new double[couponResults.getLength()];
        baseFareLists = new String[couponResults.getLength()];
        serviceTaxLists = new String[couponResults.getLength()];
        roundUpLists = new String[couponResults.getLength()];
        couponSeatDetails = new String[couponResults.getLength()];
        discountStatuses = new int[couponResults.getLength()];
        if (couponResults.getLength() > 0) {
            for (int x = 0; x <= couponResults.getLength(); x++) {

                Element couponRecord = (Element) couponResults.item(x);
                if (couponRecord != null) {
                    try {
                        // A missing or non-numeric JourneyType leaves tripTypes[x] at 0, and the
                        // fare loop skips such a slot.
                        tripTypes[x] = Integer.parseInt(couponRecord.getElementsByTagName("JourneyType").item(0).getTextContent());
                    } catch (Exception ex) {

                    }
                    try {
                        // couponId, couponCode and couponMessage are single fields, not arrays, so
                        // with several records the last record that carries the tag wins.
                        couponId = Integer.parseInt(couponRecord.getElementsByTagName("CouponId").item(0).getTextContent());
                    } catch (Exception ex) {

                    }
                    try {
                        couponCode = couponRecord.getElementsByTagName("CouponCode").item(0).getTextContent();
                    } catch (Exception ex) {

                    }
                    try {
                        baseFares[x] = Double.valueOf(couponRecord.getElementsByTagName("TotalBaseFare").item(0).getTextContent());
                    } catch (Exception ex) {

                    }
                    try {
                        netFares[x] = Double.valueOf(couponRecord.getElementsByTagName("TotalStaxWithOutRoundUp").item(0).getTextContent());
                    } catch (Exception ex) {

                    }
                    try {
                        gstAmounts[x] = Double.valueOf(couponRecord.getElementsByTagName("TotalStax").item(0).getTextContent());
                    } catch (Exception ex) {

                    }
                    try {
                        payableAmounts[x] = Double.valueOf(couponRecord.getElementsByTagName("Totalpayableamount").item(0).getTextContent());
                    } catch (Exception ex) {

                    }
                    try {
                        discountAmounts[x] = Double.valueOf(couponRecord.getElementsByTagName("TotalDiscount").item(0).getTextContent());
                    } catch (Exception ex) {

                    }
                    try {
                        serviceCharges[x] = Double.valueOf(couponRecord.getElementsByTagName("STaxRoundUpAmount").item(0).getTextContent());
                    } catch (Exception ex) {

                    }
                    try {
                        baseFareLists[x] = couponRecord.getElementsByTagName("BaseFareList").item(0).getTextContent();
                    } catch (Exception ex) {

                    }
                    try {
                        serviceTaxLists[x] = couponRecord.getElementsByTagName("ServiceTaxList").item(0).getTextContent();
                    } catch (Exception ex) {

                    }
                    try {
                        roundUpLists[x] = couponRecord.getElementsByTagName("RoundUpList").item(0).getTextContent();
                    } catch (Exception ex) {

                    }
                    try {
                        // couponMessage is the text the coupon dialog in handleResponse shows
                        // while showCouponMessage is 1.
                        couponMessage = couponRecord.getElementsByTagName("CouponMsg").item(0).getTextContent();
                    } catch (Exception ex) {

                    }
                    try {
                        // SeatStringPara becomes onwardCouponSeatDetails or
                        // returnCouponSeatDetails, which Insert_Order sends.
                        couponSeatDetails[x] = couponRecord.getElementsByTagName("SeatStringPara").item(0).getTextContent();
                    } catch (Exception ex) {

                    }
                    try {
                        discountStatuses[x] = Integer.parseInt(couponRecord.getElementsByTagName("DiscountStatus").item(0).getTextContent());
                    } catch (Exception ex) {

                    }
                }
            }
        }
    }

    /**
     * Parses the Insert_Order reply. ecommerceOrderId and redirectUrl decide whether payment
     * starts; orderMessage is shown when it does not; loginPassword goes out with MyBookingLogin
     * for a user who is not yet logged in. Every value sits in its own try, so a missing tag keeps
     * the field's earlier value.
     */
    public void parsePaymentGateway(String response, String gatewayTag) {
        Document doc = serviceClient.parseXml(response);
        NodeList gatewayResults = doc.getElementsByTagName(gatewayTag);
        if (gatewayResults.getLength() > 0) {
            for (int x = 0; x <= gatewayResults.getLength(); x++) {
                Element gatewayRecord = (Element) gatewayResults.item(x);
                if (gatewayRecord != null) {
                    try {
                        ecommerceOrderId = gatewayRecord.getElementsByTagName("OrderNo").item(0).getTextContent();
                    } catch (Exception ex) {

                    }
                    try {
                        redirectUrl = gatewayRecord.getElementsByTagName("PGURL").item(0).getTextContent();
                    } catch (Exception ex) {

                    }
                    try {
                        orderMessage = gatewayRecord.getElementsByTagName("StatusMessage").item(0).getTextContent();
                    } catch (Exception ex) {

                    }
                    try {
                        loginPassword = gatewayRecord.getElementsByTagName("Password").item(0).getTextContent();
                    } catch (Exception ex) {

                    }
                }
            }
        }
    }

    // the first call stores the onward block result, the second one the return block result
    public void parseBlockStatus(String response, String statusTag) {
        Document doc = serviceClient.parseXml(response);
        NodeList statusResults = doc.getElementsByTagName(statusTag);
        if (statusResults.getLength() > 0) {
            for (int x = 0; x <= statusResults.getLength(); x++) {
                Element statusRecord = (Element) statusResults.item(x);
                if (statusRecord != null) {
                    try {
                        // blockResult is the field handleResponse checks first after a block
                        // reply; a null there ends the handler with no message.
                        blockResult = statusRecord.getElementsByTagName("BlockID").item(0).getTextContent();
                    } catch (Exception ex) {

                    }
                    try {
                        blockStatus = statusRecord.getElementsByTagName("Status").item(0).getTextContent();
                    } catch (Exception ex) {

                    }
                    try {
                        blockErrorMessage = statusRecord.getElementsByTagName("Message").item(0).getTextContent();
                    } catch (Exception ex) {

                    }
                    // The slot is picked by bookingStep alone, and handleResponse sets bookingStep
                    // to 0 just before it shows the summary. With both BlockSeatV2 tasks queued in
                    // order, the first reply handled fills the onward slot and the second fills
                    // the return slot.
                    if (bookingStep == 0) {
                        onwardBlockStatus = blockStatus;
                        onwardBlockResult = blockResult;
                    } else if (bookingStep == 1) {
                        returnBlockStatus = blockStatus;
                        returnBlockResult = blockResult;
                    }
                }
            }
        }
        // Runs once per call even when no record matched, so two block replies leave bookingStep
        // at 2, the value the return branch of handleResponse waits for before it sends
        // Insert_Order. A one-way booking leaves it at 1, which the one-way branch does not check.
        ++bookingStep;
    }

    /**
     * Pulls StatusMessage from the ResendOTP reply into otpMessage, which the resend branch shows
     * in a toast. With several records the last one wins.
     */
    public void parseStatusMessage(String response, String statusTag) {
        Document doc = serviceClient.parseXml(response);
        NodeList statusResults = doc.getElementsByTagName(statusTag);
        for (int x = 0; x <= statusResults.getLength(); x++) {
            Element statusRecord = (Element) statusResults.item(x);
            try {
                otpMessage = statusRecord.getElementsByTagName("StatusMessage").item(0).getTextContent();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Parses the CheckValidConfirmPass reply. The card number, server card id, validity flag, fare
     * parts and balance land in fields that the Book button and its request read later. Each tag
     * is read in its own try, so a missing tag leaves its field as it was, which is why the
     * Generate OTP click clears the key fields before it sends the check.
     */
    public void parseCardDetails(String response, String cardTag) {
        Document doc = serviceClient.parseXml(response);
        NodeList cardResults = doc.getElementsByTagName(cardTag);
        for (int x = 0; x <= cardResults.getLength(); x++)
        {
            Element cardRecord = (Element) cardResults.item(x);
            try {
                verifiedCardNumber = cardRecord.getElementsByTagName("CardNo").item(0).getTextContent();
            } catch (Exception ex) {
            }
            try {
                cardServerId = cardRecord.getElementsByTagName("CardID").item(0).getTextContent();
            } catch (Exception ex) {
            }
            try {
                // cardValidState drives the reply handler: 0 marks the card rejected, and 1 is the
                // only value the Book button books with.
                cardValidState = Integer.parseInt(cardRecord.getElementsByTagName("IsValid").item(0).getTextContent());
            } catch (Exception ex) {
            }
            try {
                isPrepaidCard = Integer.parseInt(cardRecord.getElementsByTagName("IsPrepaidCard").item(0).getTextContent());
            } catch (Exception ex) {
            }
            try {
                cardBaseFare = cardRecord.getElementsByTagName("BaseFare").item(0).getTextContent();
            } catch (Exception ex) {
            }
            try {
                cardServiceTax = cardRecord.getElementsByTagName("ServiceTax").item(0).getTextContent();
            } catch (Exception ex) {
            }
            try {
                cardRoundUp = cardRecord.getElementsByTagName("RoundUP").item(0).getTextContent();
            } catch (Exception ex) {
            }
            try {
                cardPayableAmount = cardRecord.getElementsByTagName("CardPayableAmount").item(0).getTextContent();
            } catch (Exception ex) {
            }
            try {
                cardOriginalAmount = cardRecord.getElementsByTagName("CardOriginalAmount").item(0).getTextContent();
            } catch (Exception ex) {
            }
            try {
                cardRechargeDiscount = cardRecord.getElementsByTagName("DiscountRechrgeWise").item(0).getTextContent();
            } catch (Exception ex) {
            }
            try {
                cardTotalNetAmount = cardRecord.getElementsByTagName("TotalNetAmount").item(0).getTextContent();
            } catch (Exception ex) {
            }
            try {
                cardMessage = cardRecord.getElementsByTagName("StatusMsg").item(0).getTextContent();
            } catch (Exception ex) {
            }
            try {
                // cardBalance is parsed as a number on the return-trip Book path, so it must hold
                // numeric text by the time Book is pressed.
                cardBalance = cardRecord.getElementsByTagName("CCM_Balance").item(0).getTextContent();
            } catch (Exception ex) {
            }
        }

    }

    /**
     * Parses the ConfirmPassBooking reply. confirmPassStatus, confirmPassOrderId and
     * confirmPassRedirectUrl decide in handleResponse whether payment starts, and
     * confirmPassMessage supplies the toast when it does not.
     */
    public void parseOrderDetails(String response, String orderTag) {
        Document doc = serviceClient.parseXml(response);
        NodeList orderResults = doc.getElementsByTagName(orderTag);
        for (int x = 0; x <= orderResults.getLength(); x++)
        {
            Element orderRecord = (Element) orderResults.item(x);
            try {
                confirmPassOrderId = orderRecord.getElementsByTagName("OrderID").item(0).getTextContent();
            } catch (Exception ex) {
            }
            try {
                merchantOrderId = orderRecord.getElementsByTagName("M_OrderID").item(0).getTextContent();
            } catch (Exception ex) {
            }
            try {
                confirmPassRedirectUrl = orderRecord.getElementsByTagName("PGURL").item(0).getTextContent();
            } catch (Exception ex) {
            }
            try {
                // A non-numeric Status throws inside the try and leaves the status from an earlier
                // reply in place.
                confirmPassStatus = Integer.parseInt(orderRecord.getElementsByTagName("Status").item(0).getTextContent());
            } catch (Exception ex) {
            }

            try {
                confirmPassMessage = orderRecord.getElementsByTagName("StrMsg").item(0).getTextContent();
            } catch (Exception ex) {
            }

        }
    }

    /**
     * Reads the LoginDetails record of a MyBookingLogin reply into customerId and the login name,
     * email and mobile number. The reply branch stores them in the session only when customerId is
     * positive and the login status is "1".
     */
    public void parseCustomerDetails(String customerResponse,
                                     String customerTag) {
        Document customerDoc = serviceClient.parseXml(customerResponse);
        NodeList customerDetailResults = customerDoc.getElementsByTagName(customerTag);
        if (customerDetailResults.getLength() > 0) {
            for (int x = 0; x <= customerDetailResults.getLength(); x++) {

                Element customerDetailRecord = (Element) customerDetailResults.item(x);
                if (customerDetailRecord != null) {
                    try {
                        // A missing or non-numeric CustID leaves customerId at its earlier value,
                        // which starts at 0.
                        customerId = Integer.parseInt(customerDetailRecord.getElementsByTagName("CustID").item(0).getTextContent());
                    } catch (Exception ex) {

                    }
                    try {
                        loginName = customerDetailRecord.getElementsByTagName("CustName").item(0).getTextContent();
                    } catch (Exception ex) {

                    }
                    try {
                        loginEmail = customerDetailRecord.getElementsByTagName("CustEmail").item(0).getTextContent();
                    } catch (Exception ex) {

                    }
                    try {
                        loginMobile = customerDetailRecord.getElementsByTagName("CustMobile").item(0).getTextContent();
                    } catch (Exception ex) {

                    }
                }
            }
        }
    }

    /**
     * Reads Status and StatusMessage from the login reply. loginStatus is kept as text, and the
     * handler compares it with "1".
     */
    public void parseLoginStatus(String loginResponse, String statusTag) {
        Document loginDoc = serviceClient.parseXml(loginResponse);
        NodeList loginResults = loginDoc.getElementsByTagName(statusTag);
        if (loginResults.getLength() > 0) {
            for (int x = 0; x <= loginResults.getLength(); x++) {

                Element loginRecord = (Element) loginResults.item(x);
                if (loginRecord != null) {
                    try {
                        loginStatusMessage = loginRecord.getElementsByTagName("StatusMessage").item(0).getTextContent();
                    } catch (Exception ex) {

                    }
                    try {
                        loginStatus = loginRecord.getElementsByTagName("Status").item(0).getTextContent();
                    } catch (Exception ex) {

                    }
                }
            }
        }
    }

    /**
     * Starts the coupon chain. It reads the contact fields, checks the email, disables the proceed
     * button, opens a progress dialog and sends FetchDefaultDiscountCoupon. That reply sends
     * ApplyDiscountCoupon, whose reply refreshes the totals and re-enables the button when the
     * payable total is positive. onCreate, the mobile watcher, the card discard button and the
     * proceed button all call it.
     */
    public void fetchDefaultDiscount() {
        emailAddress = emailField.getText().toString();
        mobileNumber = mobileField.getText().toString();
        // The typed mobile number becomes the alternate number only while none is set; the summary
        // step later replaces it with the registered phone whenever the session holds one.
        if (alternateNumber == null || alternateNumber.length() <= 0)
            alternateNumber = mobileNumber;
        // The email must be non-empty and match dot-separated word parts, an @, a domain and a
        // final part of at least two letters. Otherwise an alert shows, nothing is sent, and the
        // proceed button keeps its state.
        if (emailAddress == null || emailAddress.length() <= 0 || (!emailAddress.matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")))
            AlertHelper.showAlert(PaymentSelectionActivityV2.this, getString(R.string.validEmail));
        else {
            // Disabled for the whole chain. Nothing in this method enables it again; only the
            // ApplyDiscountCoupon reply does, and only for a positive totalPayable.
            proceedButton.setEnabled(false);

            // The try keeps a failure to show the dialog from stopping the request below.
            try {
                progressDialog = new ProgressDialog(this);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage("Loading,Please Wait...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (Exception ex) {

            }
            // The name, email and mobile number are read from the fields at this moment;
            // fetchCouponCode, couponType and fetchRetryCount go in with whatever values they hold
            // now. The reply reaches the final else branch of handleResponse.
            new BookingTask().execute(new String[]{"FetchDefaultDiscountCoupon", requestBuilder.buildFetchDefaultDiscountCouponRequest(companyId, emailField.getText().toString(), onwardDateText, mobileField.getText().toString(), nameField.getText().toString(), fetchCouponCode, returnDateText, couponType, fetchRetryCount)});
        }
    }

    /**
     * Shows the OTP wait indicator and advances it once a second. The first step runs at once and
     * takes the count from 1 to 2; each later step is posted one second after the one before. The
     * count reaches 60 on the 59th step, about 58 seconds after the start. Then the bar hides, the
     * hint asks for manual entry, and the OTP button is enabled again.
     */
    public void startOtpTimer() {

        // Resetting to 1 lets a resend restart the wait from the beginning.
        otpCountdown = 1;
        otpProgressBar.setVisibility(View.VISIBLE);
        otpHintView.setVisibility(View.VISIBLE);
        otpHintView.setText(getString(R.string.read_otp));

        try {
            // A new Handler and runnable are made on every call. This method runs from
            // handleResponse on the UI thread, so the Handler uses the main looper and the
            // runnable may touch views.
            otpHandler = new Handler();
            otpRunnable = new Runnable() {
                public void run() {
                    otpCountdown++;

                    otpProgressBar.setProgress(otpCountdown);
                    // At 60 the runnable returns without posting itself again, and that ends the
                    // countdown.
                    if (otpCountdown >= 60) {

                        try {
                            otpProgressBar.setVisibility(View.GONE);
                            otpHintView.setText(getString(R.string.otp_manually));
                            otpHandler.removeCallbacks(otpRunnable);
                            // Enabling the button here is what lets the user ask for a resend once
                            // the wait has run out.
                            generateOtpButton.setEnabled(true);

                        } catch (Exception ex) {

                        }
                        return;
                    }

                    // Reposting itself is what makes the runnable tick. removeCallbacks in
                    // extractOtpDigits, in the card discard button and in onDestroy ends the chain
                    // early.
                    otpHandler.postDelayed(this, 1000);
                }
            };

            // Runs the first step right away on this thread instead of posting it.
            otpRunnable.run();
        } catch (Exception ex) {

        }

    }

    @Override
    public void onBackPressed() {
        // The screen closes first; animateBack sits in its own try, so a failure there cannot undo
        // the finish that has already run.
        finish();
        try {
            ActivityNavigator.animateBack(PaymentSelectionActivityV2.this);
        } catch (Exception ex) {

        }

    }

	/**
	 * Pickup id as text, set in onCreate and sent in the card booking requests.
	 */
	String onwardBoardingId;
	String returnBoardingId;
	public double payableAmount;
	public double innetAmount;
	public double transactionCharge;
	public String luggageFee;
	public String insuranceFee;
	public String gstFee;
	public double cardSurcharge;
	public double payableTotal;
	public double convenienceFee;
	public double netAmount;
	public double surchargeAmount;
	public String boardingTime;
	public String returnBoardingPoint;
	public String returnBoardingTime;
	public double serviceTaxAmount;
	String agentCode;
	private String ticketCategory;
	private String customerName;
	/**
	 * Comma-separated operator settings from the session. This class reads indexes 1, 5, 9 and 13
	 * and compares them with "0" or "1", so the stored string needs at least 14 parts, or onCreate
	 * throws.
	 */
	private String[] operatorFlags;
	private double onwardAmount;
	private double returnAmount;
	/**
	 * Sum of the trips' total pay before any coupon, set in onCreate. The card paths send it and
	 * weigh it against the card balance.
	 */
	private double totalAmount;
	/**
	 * Sum of the trips' base fares, sent with the card check.
	 */
	private double baseFareTotal;
	private double discountAmount;
	private int discountStatus;
	private Button viewInfoButton;
	private Button cancelPaymentButton;
	/**
	 * Cell sizes for the passenger rows, picked in onCreate from the screen diagonal. Every row
	 * shares these same objects.
	 */
	LinearLayout.LayoutParams nameParams;
	LinearLayout.LayoutParams ageParams;
	LinearLayout.LayoutParams genderParams;
	LinearLayout.LayoutParams seatParams;
	LinearLayout surchargeLayout;
	TextView surchargeAmountRsView;

	EditText[] nameFields;// onward passengers
	EditText[] ageFields;// onward passengers
	EditText[] seatFields;// onward passengers
	LinearLayout[] returnPassengerRows;
	EditText[] returnNameFields;// return passengers
	EditText[] returnAgeFields;// return passengers
	EditText[] returnSeatFields;// return passengers

	Button redeemCardButton;
	Button bookCardButton;
	LinearLayout cardNoLayout;
	LinearLayout cardDetailLayout;
	private Button discardReturnButton;
	private TextView termsLink;
	private String lastStatus;
	private EditText couponCodeField;
	private Button applyCouponButton;
	private TextView couponCodeView;
	private Button redeemButton;
	private Dialog dialog;
	private Button discardCardButton;
	private int couponCustomerId;
	private String couponStatus;
	private String cashRedeemed;
	private String couponDiscountText;
	/**
	 * gatewayOrderId, paymentId, orderId and the card flags below are cleared before each card
	 * check and sent as they stand in the card booking request.
	 */
	private int gatewayOrderId;
	private String paymentId;
	private String orderId;
	private String cardVerifyFlag;
	private String cardDetailFlag;
	private String cardHolderName;
	private String cardId;
	private String cardType;
	private String cardBalance;
	private int returnRouteId;
	private LinearLayout detailsLayout;
	private LinearLayout returnPassengerLayout;
	private TextView passengerDetailLabel;
	private TextView onwardPassengerDetailLabel;
	private TextView returnPassengerDetailLabel;
	TextView couponAddView;
	String responseText;
	String onwardReferenceNumber;
	String returnReferenceNumber;
	/**
	 * 1 for one-way and 2 for return, set in onCreate.
	 */
	int tripCount;
	String transactionReference = "";
	/**
	 * Per-seat strings "seat,fare,tax,total" joined by "*", built in onCreate and sent with the
	 * card booking request.
	 */
	private String onwardSeatInfo = "";
	private String returnSeatInfo = "";
	int retryCount = 0;
	/**
	 * Values of the gender spinners. The selected text, "M" or "F", is copied into the seat
	 * strings.
	 */
	String[] genderOptions = { "M", "F" };
	/**
	 * Tag passed to CrashHandler in onCreate.
	 */
	String logTag = "PaymentSelection Activity";
	/**
	 * The card number as the server confirmed it. Book is refused unless the trimmed card field
	 * equals this value, ignoring case, so changing the number after a check forces a new check.
	 */
	private String verifiedCardNumber = "";
	private String cardServerId = "";
	/**
	 * 0 while the card panel is open and 1 otherwise; set by the card redeem and discard buttons.
	 */
	private int normalPaymentMode = 1;
	String cardNumber = "";

	/**
	 * Builds the whole screen from the session and trip preferences, and the order of the steps
	 * matters. operatorFlags and the trip stores are read before the views that depend on them;
	 * the trip branch fills the totals and passenger rows; the contact fields are filled after
	 * that; only then may fetchDefaultDiscount start the coupon chain, because it reads those
	 * fields and the rows.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.galnofen.vikastravels.R.layout.activity_payment_selection_v);
		// Installs CrashHandler as the process-wide default handler for uncaught exceptions,
		// replacing any handler set before.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, logTag));
		session = new SessionManager(this);
		operatorFlags = session.getActivityPrefs().split(",");
		// Index 13 "0" switches the per-passenger rows off; every other value switches them on.
		if (operatorFlags[13].equals("0"))
			multiPassenger = 0;
		else
			multiPassenger = 1;

		detailsLayout = (LinearLayout) findViewById(com.galnofen.vikastravels.R.id.ll_passenger_detail);
		returnPassengerLayout = (LinearLayout) findViewById(com.galnofen.vikastravels.R.id.ll_passenger_detail_r);
		// Screen size in inches from pixels and physical dots per inch, used only to pick the row
		// height.
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		int width = dm.widthPixels;
		int height = dm.heightPixels;
		// Width and height in inches, squared for Pythagoras. For example, 1080 by 1920 pixels at
		// 440 dpi gives about 2.45 and 4.36 inches, a diagonal of about 5.01, which falls in the
		// up-to-6 bucket.
		double x = Math.pow((double) width / dm.xdpi, 2);
		double y = Math.pow((double) height / dm.ydpi, 2);

		// screen diagonal in inches
		double screenInches = Math.sqrt(x + y);

		// Heights of 60, 80 or 120 pixels by size bucket. Widths are 0 with weights 4:2:3:2, so
		// name, age, gender and seat take 4/11, 2/11, 3/11 and 2/11 of a row. Above 6 inches the
		// height returns to 80 and the last three cells get a 4-pixel left margin.
		if (screenInches <= 4) {
			nameParams = new LinearLayout.LayoutParams(0, 60, 4);
			ageParams = new LinearLayout.LayoutParams(0, 60, 2);
			genderParams = new LinearLayout.LayoutParams(0, 60, 3);
			seatParams = new LinearLayout.LayoutParams(0, 60, 2);

		} else if (screenInches <= 5) {
			nameParams = new LinearLayout.LayoutParams(0, 80, 4);
			ageParams = new LinearLayout.LayoutParams(0, 80, 2);
			genderParams = new LinearLayout.LayoutParams(0, 80, 3);
			seatParams = new LinearLayout.LayoutParams(0, 80, 2);

		} else if (screenInches <= 6) {
			nameParams = new LinearLayout.LayoutParams(0, 120, 4);
			ageParams = new LinearLayout.LayoutParams(0, 120, 2);
			genderParams = new LinearLayout.LayoutParams(0, 120, 3);
			seatParams = new LinearLayout.LayoutParams(0, 120, 2);

		} else {
			nameParams = new LinearLayout.LayoutParams(0, 80, 4);
			ageParams = new LinearLayout.LayoutParams(0, 80, 2);
			genderParams = new LinearLayout.LayoutParams(0, 80, 3);
			seatParams = new LinearLayout.LayoutParams(0, 80, 2);
			ageParams.setMargins(4, 0, 0, 0);
			genderParams.setMargins(4, 0, 0, 0);
			seatParams.setMargins(4, 0, 0, 0);
		}

		// One adapter serves every gender spinner of both trips; setDropDownViewResource sets the
		// layout of the opened list.
		genderAdapter = new ArrayAdapter<>(this, com.galnofen.vikastravels.R.layout.item_genderspiner, genderOptions);
		genderAdapter.setDropDownViewResource(com.galnofen.vikastravels.R.layout.autocomplete_items);

		onwardTrip = new TripPreferences(this);
		returnTrip = new ReturnTripPreferences(this);
		intentExtras = getIntent().getExtras();
		// currentDate is captured once here and formatted as yyyy-MM-dd into the card booking
		// request.
		currentDate = new Date();
		dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		// Coupon and discount state before any reply: no coupon, zero discount, category
		// "General", discount status 1.
		couponId = 0;
		discountAmount = 0;
		ticketCategory = "General";
		lastStatus = "None";
		discountStatus = 1;
		passengerCount = onwardTrip.getTotalSeat();
		// The session user id as text.
		agentCode = String.valueOf(session.getUserId());

		onwardPassengerDetailLabel = (TextView) findViewById(com.galnofen.vikastravels.R.id.txtPassengerDetailOnward);
		returnPassengerDetailLabel = (TextView) findViewById(com.galnofen.vikastravels.R.id.txtPassengerDetailReturn);
		networkChecker = new NetworkChecker(this);
		ImageView imgBack = (ImageView) findViewById(com.galnofen.vikastravels.R.id.img_action_back);
		imgBack.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("InlinedApi")
			@Override
			public void onClick(View v) {
				PaymentSelectionActivityV2.this.finish();
				try {
					ActivityNavigator.animateBack(PaymentSelectionActivityV2.this);
				} catch (Exception ignored) {
				}
			}
		});
		TextView txtToolbarTitle = (TextView) findViewById(com.galnofen.vikastravels.R.id.txt_toolbar_title);
		txtToolbarTitle.setText(getString(com.galnofen.vikastravels.R.string.paymentselectionTitle));
		anchorView = findViewById(com.galnofen.vikastravels.R.id.view_Pay_PassengerName);
		nameField = (EditText) findViewById(com.galnofen.vikastravels.R.id.et_Pay_PassengerName);
		mobileField = (EditText) findViewById(com.galnofen.vikastravels.R.id.et_Pay_PhoneNo);
		emailField = (EditText) findViewById(com.galnofen.vikastravels.R.id.et_Pay_EmailID);
		amountLabel = (TextView) findViewById(com.galnofen.vikastravels.R.id.tv_Pay_Amount);
		viewInfoButton = (Button) findViewById(com.galnofen.vikastravels.R.id.btn_Pay_ViewInfo);
		termsLink = (TextView) findViewById(com.galnofen.vikastravels.R.id.btn_Pay_Terms);
		// The HTML sets an underline and a grey color; BufferType.SPANNABLE keeps those spans on
		// the text.
		termsLink.setText(Html.fromHtml("<u><font color='#575757'>Terms and Conditions</font></u>."), TextView.BufferType.SPANNABLE);
		proceedButton = (Button) findViewById(com.galnofen.vikastravels.R.id.btn_Pay_Paynow);
		cancelPaymentButton = (Button) findViewById(com.galnofen.vikastravels.R.id.btn_Pay_Cancel);
		termsCheckBox = (CheckBox) findViewById(com.galnofen.vikastravels.R.id.chk_Pay_AcceptTerms);
		totalAmountLabel = (TextView) findViewById(com.galnofen.vikastravels.R.id.tv_ticket_amount);
		totalAmountText = (TextView) findViewById(com.galnofen.vikastravels.R.id.tv_ticket_amount_rs);
		discountLabel = (TextView) findViewById(com.galnofen.vikastravels.R.id.tv_discount_amount);
		gstLabel = (TextView) findViewById(com.galnofen.vikastravels.R.id.tv_servicetax_amount);
		gstText = (TextView) findViewById(com.galnofen.vikastravels.R.id.tv_servicetax_amount_rs);
		discountText = (TextView) findViewById(com.galnofen.vikastravels.R.id.tv_discount_amount_rs);
		couponCodeField = (EditText) findViewById(com.galnofen.vikastravels.R.id.et_coupon_code);
		applyCouponButton = (Button) findViewById(com.galnofen.vikastravels.R.id.btn_redeem_code);
		couponAddView = (TextView) findViewById(com.galnofen.vikastravels.R.id.tv_coupon_code_add);
		couponCodeView = (TextView) findViewById(com.galnofen.vikastravels.R.id.tv_coupon_code);
		redeemButton = (Button) findViewById(com.galnofen.vikastravels.R.id.btn_redeem);
		discardReturnButton = (Button) findViewById(com.galnofen.vikastravels.R.id.btn_discardReturnTrip);
		passengerDetailLabel = (TextView) findViewById(com.galnofen.vikastravels.R.id.txtPassengerDetail);
		surchargeAmountRsView = (TextView) findViewById(com.galnofen.vikastravels.R.id.tv_surcharge_amount_rs);
		surchargeLayout = (LinearLayout) findViewById(com.galnofen.vikastravels.R.id.ll_surcharge);

		// card booking views
		redeemCardButton = (Button) findViewById(com.galnofen.vikastravels.R.id.btnReedemCard);
		cardNoLayout = (LinearLayout) findViewById(com.galnofen.vikastravels.R.id.ll_cardno);
		cardDetailLayout = (LinearLayout) findViewById(com.galnofen.vikastravels.R.id.ll_carddetail);
		cardNumberField = (EditText) findViewById(com.galnofen.vikastravels.R.id.txtCardNo);
		generateOtpButton = (Button) findViewById(com.galnofen.vikastravels.R.id.btnGenerateOtp);
		otpField = (EditText) findViewById(com.galnofen.vikastravels.R.id.txtOtp);
		discardCardButton = (Button) findViewById(com.galnofen.vikastravels.R.id.btnDiscardCard);
		otpProgressBar = (ProgressBar) findViewById(com.galnofen.vikastravels.R.id.pbPaymentSelection);
		otpHintView = (TextView) findViewById(com.galnofen.vikastravels.R.id.txtPassOTPRead);
		bookCardButton = (Button) findViewById(com.galnofen.vikastravels.R.id.btnBookCard);

		// The session user type is sent as companyId in every request this screen makes.
		companyId = session.getUserType();

		// journeyId is read only when the launching intent carried extras; otherwise it stays 0.
		if (intentExtras != null)
			journeyId = intentExtras.getInt("JOURNEYID");
		// A return flag of 2 books a return; every other value books one-way.
		if (session.getIsReturnTrip() == 2)
			bookingType = 2;
		else if (session.getIsReturnTrip() != 2)
			bookingType = 1;

		// Before Gingerbread a random id of 16 lowercase letters and digits is made; from
		// Gingerbread on ANDROID_ID is used.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			char[] chars = "abcdefghijklmnopqrstuvwxyz0123456789".toCharArray();
			StringBuilder sb = new StringBuilder();
			Random rnd = new Random();
			for (int i = 0; i < 16; i++)
				sb.append(chars[rnd.nextInt(chars.length)]);
			deviceId = sb.toString();
		} else
			deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

		// Index 9 "1" shows the card number panel; every other value hides it.
		if (operatorFlags[9].equals("1"))
			cardNoLayout.setVisibility(View.VISIBLE);
		else
			cardNoLayout.setVisibility(View.GONE);

		// Opens the card panel. With a 10-character mobile number and an email that matches the
		// pattern, it hides this button, shows the card fields, switches to card mode, and
		// refreshes the coupon totals through ApplyDiscountCoupon. A failed check puts an error on
		// the field instead.
		redeemCardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				emailAddress = emailField.getText().toString().trim();
				mobileNumber = mobileField.getText().toString().trim();
				discardCardButton.setVisibility(View.VISIBLE);
				// Validate input
				if (mobileNumber != null && mobileNumber.length() > 0
						&& mobileNumber.length() == 10) {
					// The combined conditions above reduce to a mobile number exactly 10
					// characters long.
					if (alternateNumber == null || alternateNumber.length() <= 0)
						alternateNumber = mobileNumber;
					if (emailAddress != null
							&& emailAddress.length() > 0
							&& emailAddress.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9]+\\.+[a-z.A-Z0-9]+")) {
						// The OTP field stays hidden until a card check is requested.
						otpField.setVisibility(View.GONE);
						cardDetailLayout.setVisibility(View.VISIBLE);
						proceedButton.setEnabled(false);
						redeemCardButton.setVisibility(View.GONE);
						normalPaymentMode = 0;
						try {
							progressDialog = new ProgressDialog(
									PaymentSelectionActivityV2.this);
							progressDialog.setIndeterminate(true);
							progressDialog.setMessage("Loading...");
							progressDialog.setCancelable(false);
							progressDialog.show();
						} catch (Exception ignored) {
						}

						// executeOnExecutor with THREAD_POOL_EXECUTOR lets this request run next
						// to other tasks instead of waiting in the serial queue that plain execute
						// uses on newer API levels. The reply goes through the ApplyDiscountCoupon
						// branch, which refreshes the totals and enables the proceed button when
						// the payable is positive.
						new BookingTask().executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, "ApplyDiscountCoupon",
								requestBuilder.buildApplyDiscountCouponRequest(companyId,
										couponCode, emailField.getText()
												.toString(),
										onwardRouteId, returnRouteId,
										bookingType,
										mobileField.getText().toString(),
										onwardSeatCount, onwardCouponAmount, onwardReferenceNumber,
										returnReferenceNumber, alternateNumber, returnSeatCount,
										returnCouponAmount, "", "", onwardSeatDetails,
										returnSeatDetails, Double.valueOf(onwardServiceTax),
										Double.valueOf(returnServiceTax),
										onwardServiceTaxRoundUp, returnServiceTaxRoundUp));

					} else
						emailField.setError(getString(com.galnofen.vikastravels.R.string.PleaseEnterValidEmailAddress));
				} else
					mobileField.setError(getString(com.galnofen.vikastravels.R.string.PleaseEnterValidMobileNumber));
			}
		});

		// Closes the card panel and returns to the normal path. It stops the OTP countdown, clears
		// the card state and fields, brings back the proceed button, and refetches the default
		// discount so the totals are computed again.
		discardCardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				redeemCardButton.setVisibility(View.VISIBLE);
				// otpHandler is null when no countdown has run, and the try absorbs that case.
				try {
					otpProgressBar.setVisibility(View.GONE);
					otpHintView.setVisibility(View.GONE);
					otpHandler.removeCallbacks(otpRunnable);
				} catch (Exception ignored) {
				}
				discardCardButton.setVisibility(View.GONE);
				emailAddress = emailField.getText().toString().trim();
				mobileNumber = mobileField.getText().toString().trim();
				if (mobileNumber != null && mobileNumber.length() > 0
						&& mobileNumber.length() == 10) {
					if (alternateNumber == null || alternateNumber.length() <= 0)
						alternateNumber = mobileNumber;

					if (emailAddress != null
							&& emailAddress.length() > 0
							&& emailAddress.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9]+\\.+[a-z.A-Z0-9]+")) {
						// The OTP button goes back to Generate, so its next click checks a card
						// instead of resending.
						generateOtpButton.setEnabled(true);
						generateOtpButton.setText(getString(com.galnofen.vikastravels.R.string.generateotp));
						cardNumberField.setText("");
						otpField.setText("");
						// cardValidState 0 keeps Book from booking until a new card check
						// succeeds.
						cardValidState = 0;
						proceedButton.setVisibility(View.VISIBLE);
						bookCardButton.setVisibility(View.GONE);
						otpField.setVisibility(View.GONE);
						cardDetailLayout.setVisibility(View.GONE);
						cardNumberField.setText("");
						otpField.setText("");
						proceedButton.setEnabled(false);
						normalPaymentMode = 1;
						// fetchDefaultDiscount checks the email again with its own pattern before
						// it sends anything.
						fetchDefaultDiscount();
					} else {
						Toast.makeText(getApplicationContext(), com.galnofen.vikastravels.R.string.PleaseEnterValidEmailAddress,
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(getApplicationContext(), com.galnofen.vikastravels.R.string.PleaseEnterValidMobileNumber,
							Toast.LENGTH_LONG).show();
				}
			}
		});

		// One button with two roles, chosen by its label. As Generate it validates the contact
		// fields and card number, clears the card state and sends B2C_CheckValidConfirmPass. As
		// Resend it repeats the checks, disables itself and sends GetCardCustomerResendOTP. Either
		// reply starts the OTP countdown, whose end enables the button again.
		generateOtpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cardNumber = "";
				customerName = "";
				BookingTask task;
				String[] taskParams;
				// The label changes to Resend OTP only after a valid card reply, so comparing it
				// with the resend string tells which request to send.
				if (!generateOtpButton.getText().toString()
						.equalsIgnoreCase(getString(com.galnofen.vikastravels.R.string.resend_otp))) {
					// Generating Otp
					if (mobileField.getText().toString().length() <= 0)
						mobileNumber = session.getPasPhone();
					else
						mobileNumber = mobileField.getText().toString();

					// Session values stand in for empty fields here, but the checks below read the
					// fields themselves, so an empty field still stops the click.
					if (emailField.getText().toString().length() <= 0)
						emailAddress = session.getPasEmail();
					else
						emailAddress = emailField.getText().toString();

					// The first failing check shows a toast and returns, so one click shows at
					// most one message.
					if ((nameField.getText().toString().trim().length() <= 0)) {
						Toast toast = Toast.makeText(getApplicationContext(),
								com.galnofen.vikastravels.R.string.enterfirstname, Toast.LENGTH_LONG);
						toast.show();
						return;
					} else if (nameField.getText().toString().trim().length() <= 0) {
						Toast toast = Toast.makeText(getApplicationContext(),
								com.galnofen.vikastravels.R.string.enterlastname, Toast.LENGTH_LONG);
						toast.show();
						return;
					} else if (emailField.getText().toString().length() <= 0) {
						Toast toast = Toast.makeText(getApplicationContext(),
								com.galnofen.vikastravels.R.string.enteremail, Toast.LENGTH_LONG);
						toast.show();
						return;
					} else if (mobileField.getText().toString().length() <= 0) {
						Toast toast = Toast.makeText(getApplicationContext(),
								com.galnofen.vikastravels.R.string.entermobileno, Toast.LENGTH_LONG);
						toast.show();
						return;
					} else if (!emailField
							.getText()
							.toString()
							.matches(
									"[a-zA-Z0-9._-]+@[a-zA-Z0-9]+\\.+[a-z.A-Z0-9]+")) {
						Toast toast = Toast.makeText(getApplicationContext(),
								com.galnofen.vikastravels.R.string.PleaseEnterValidEmailAddress, Toast.LENGTH_LONG);
						toast.show();
						return;
					} else if (!mobileField.getText().toString()
							.matches("^[0-9]{10}$")) {
						Toast toast = Toast.makeText(getApplicationContext(),
								com.galnofen.vikastravels.R.string.PleaseEnterValidMobileNumber, Toast.LENGTH_LONG);
						toast.show();
						return;
					}
					// An empty card number marks the field and stops the click before any state is
					// reset.
					if (cardNumberField.getText().toString().trim().length() <= 0) {
						cardNumberField
								.setError(getString(com.galnofen.vikastravels.R.string.entervalidcardno));
						return;
					}

					// Kept so the booking request can send the same values later.
					cardNumber = cardNumberField.getText().toString();
					customerName = nameField.getText().toString();

					// From here the screen is in card mode: the OTP field and Book show, and the
					// proceed button hides.
					otpField.setVisibility(View.VISIBLE);
					proceedButton.setVisibility(View.GONE);
					bookCardButton.setVisibility(View.VISIBLE);

					// reset card state before validating
					cardServerId = "";
					// With verifiedCardNumber empty, Book refuses until a valid reply stores the
					// server's card number.
					verifiedCardNumber = "";
					cardValidState = 0;
					gatewayOrderId = 0;
					orderId = "";
					paymentId = "";
					cardVerifyFlag = "";
					cardHolderName = "";
					cardId = "";
					cardType = "";
					cardDetailFlag = "";
					cardMessage = "";

					try {
						progressDialog = new ProgressDialog(PaymentSelectionActivityV2.this);
						progressDialog.setIndeterminate(true);
						progressDialog.setMessage("Sending info...");
						progressDialog.setCancelable(false);
						progressDialog.show();
					} catch (Exception ignored) {
					}

					// The reply goes to the B2C_CheckValidConfirmPass branch of handleResponse,
					// which parses the card and starts the countdown when the card is valid.
					task = new BookingTask();
					// The seat count and seat details come from the onward trip; baseFareTotal and
					// totalAmount are the totals computed in onCreate.
					taskParams = new String[] { "B2C_CheckValidConfirmPass",
							requestBuilder
									.buildCheckValidConfirmPassRequest(onwardReferenceNumber, cardNumber, customerName,
											mobileField.getText().toString(),
											emailField.getText().toString(),
											onwardTrip.getTotalSeat(), onwardTrip.getSeatDetails(),
											baseFareTotal, totalAmount) };

				} else {
					// Resending Otp
					if (mobileField.getText().toString().length() <= 0)
						mobileNumber = session.getPasPhone();
					else
						mobileNumber = mobileField.getText().toString();

					if (emailField.getText().toString().length() <= 0)
						emailAddress = session.getPasEmail();
					else
						emailAddress = emailField.getText().toString();

					if ((nameField.getText().toString().trim().length() <= 0)) {
						Toast toast = Toast.makeText(getApplicationContext(),
								com.galnofen.vikastravels.R.string.enterfirstname, Toast.LENGTH_LONG);
						toast.show();
						return;
					} else if (nameField.getText().toString().trim().length() <= 0) {
						Toast toast = Toast.makeText(getApplicationContext(),
								com.galnofen.vikastravels.R.string.enterlastname, Toast.LENGTH_LONG);
						toast.show();
						return;
					} else if (emailField.getText().toString().length() <= 0) {
						Toast toast = Toast.makeText(getApplicationContext(),
								com.galnofen.vikastravels.R.string.enteremail, Toast.LENGTH_LONG);
						toast.show();
						return;
					} else if (mobileField.getText().toString().length() <= 0) {
						Toast toast = Toast.makeText(getApplicationContext(),
								com.galnofen.vikastravels.R.string.entermobileno, Toast.LENGTH_LONG);
						toast.show();
						return;
					} else if (!emailField
							.getText()
							.toString()
							.matches(
									"[a-zA-Z0-9._-]+@[a-zA-Z0-9]+\\.+[a-z.A-Z0-9]+")) {
						Toast toast = Toast.makeText(getApplicationContext(),
								com.galnofen.vikastravels.R.string.PleaseEnterValidEmailAddress, Toast.LENGTH_LONG);
						toast.show();
						return;
					} else if (!mobileField.getText().toString()
							.matches("^[0-9]{10}$")) {
						Toast toast = Toast.makeText(getApplicationContext(),
								com.galnofen.vikastravels.R.string.PleaseEnterValidMobileNumber, Toast.LENGTH_LONG);
						toast.show();
						return;
					}

					if (cardNumberField.getText().toString().trim().length() <= 0) {
						cardNumberField
								.setError(getString(com.galnofen.vikastravels.R.string.entervalidcardno));
						return;
					}

					// Disable resend otp button
					generateOtpButton.setEnabled(false);
					// The button stays disabled until the countdown started by the reply reaches
					// its end.
					try {
						progressDialog = new ProgressDialog(PaymentSelectionActivityV2.this);
						progressDialog.setIndeterminate(true);
						progressDialog.setMessage("Sending info...");
						progressDialog.setCancelable(false);
						progressDialog.show();
					} catch (Exception ignored) {
					}
					task = new BookingTask();
					// The resend request sends the card number trimmed; the check request above
					// sends it as typed.
					taskParams = new String[] { "GetCardCustomerResendOTP",
							requestBuilder
									.buildResendOtpRequest(cardNumberField
											.getText().toString().trim(),
											emailField.getText()
													.toString(), mobileField
													.getText().toString()) };
				}
				// Runs whichever task the branch chose. Every early return happens before this
				// point, so task and taskParams are both set here.
				task.execute(taskParams);
			}
		});

		// Books through the card after Generate OTP. The checks run in order: operator active,
		// terms accepted, fields filled, mobile number, email, card number equal to the verified
		// one, and an OTP present. Only with cardValidState 1 is a booking sent, using the request
		// that carries both trips when bookingType is 2.
		bookCardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Check active operator
				if (operatorFlags[5].equals("0")) {
					// Index 5 "0" opens DisabledActivity and books nothing.
					Intent myIntent = new Intent(PaymentSelectionActivityV2.this,
							DisabledActivity.class);
					startActivity(myIntent);
				} else {
					if (!termsCheckBox.isChecked()) {
						Toast toast = Toast
								.makeText(
										PaymentSelectionActivityV2.this,
										com.galnofen.vikastravels.R.string.PleasAgreeTotandc,
										Toast.LENGTH_SHORT);
						toast.show();
					} else if (((nameField.getText().toString().trim().length() <= 0))
							|| ((nameField.getText().toString().trim().length() <= 0))
							|| (mobileField.getText().toString().length() <= 0)
							|| (emailField.getText().toString().length() <= 0)) {
						Toast toast = Toast.makeText(getApplicationContext(),
								com.galnofen.vikastravels.R.string.fillallthefields, Toast.LENGTH_LONG);
						toast.show();
					} else if (!mobileField.getText().toString()
							.matches("^[0-9]{10}$")) {

						Toast.makeText(getApplicationContext(),
								com.galnofen.vikastravels.R.string.PleaseEnterValidMobileNumber, Toast.LENGTH_LONG)
								.show();
					} else if (!emailField
							.getText()
							.toString()
							.matches(
									"[a-zA-Z0-9._-]+@[a-zA-Z0-9]+\\.+[a-z.A-Z0-9]+")) {
						Toast.makeText(getApplicationContext(),
								com.galnofen.vikastravels.R.string.PleaseEnterValidEmailAddress, Toast.LENGTH_LONG)
								.show();
					} else if (nameField.getText().toString().equals("")
							|| nameField.getText().toString().equals("")) {

						Toast toast = Toast.makeText(getApplicationContext(),
								com.galnofen.vikastravels.R.string.fillallthefields, Toast.LENGTH_LONG);
						toast.show();
					} else if (((cardNumberField.getText().toString().trim()
							.length() <= 0) || (!cardNumberField.getText()
							.toString().trim().equalsIgnoreCase(verifiedCardNumber)))) {
						// A card number that differs from the last one the server confirmed is
						// refused, so Book cannot use a card that was never checked.
						cardNumberField
								.setError(getString(com.galnofen.vikastravels.R.string.entervalidcardno));
					} else if (otpField.getText().toString().trim().length() <= 0) {
						// Presence is the only local requirement on the code.
						otpField.setError(getString(com.galnofen.vikastravels.R.string.enterOTPno));

					} else {
						// card verified, book through the card; the server checks the typed OTP
						if (cardValidState == 1) {
							// A cardValidState other than 1 falls through here with no message and
							// no request.
							if (bookingType == 2) {
								cardNumber = cardNumberField.getText().toString();
								customerName = nameField.getText().toString();
								// The coupon result fields are cleared before sending, so the
								// request carries none from an earlier attempt.
								couponDiscountText = "";
								cashRedeemed = "";
								couponStatus = "";
								couponCustomerId = 0;
								couponType = "";
								try {
									progressDialog = new ProgressDialog(
											PaymentSelectionActivityV2.this);
									progressDialog.setIndeterminate(true);
									progressDialog.setMessage("Sending info...");
									progressDialog.setCancelable(false);
									progressDialog.show();
								} catch (Exception ignored) {
								}

								// These two strings go only into the return-trip request; the
								// one-way request sends cardBalance whole.
								String cardAmountPaid, cardBalanceLeft;

								// amount paid by card and balance left on it
								if (totalAmount > Double
										.parseDouble(cardBalance)) {
									// When the total exceeds the balance, the whole balance is
									// used and nothing is left: a balance of "1000" against 1850
									// sends "1000" and "0". Otherwise the total is paid and the
									// rest remains: "2000" against 1850 sends "1850.0" and
									// "150.0". cardBalance must be numeric text, or parseDouble
									// throws before any request.
									cardAmountPaid = cardBalance;
									cardBalanceLeft = "0";
								} else {
									cardAmountPaid = String.valueOf(totalAmount);
									cardBalanceLeft = String
											.valueOf((Double
													.parseDouble(cardBalance) - totalAmount));
								}
								// The card booking carrying both trips. Each journey date is sent
								// as its three dash-separated parts in reverse order. The reply
								// reaches the B2C_ConfirmPassBookingV2 branch, which opens payment
								// with the returned order id or shows the server message.
								new BookingTask()
										.execute(
												"B2C_ConfirmPassBookingV2",
												requestBuilder
														.buildConfirmPassBookingRequestWithReturn("192.168.2.1",
																couponId,
																defaultCouponCode,
																discountAmount,
																ticketCategory,
																totalAmount,
																serviceTaxAmount,
																"1",
																0,
																0,
																41,
																onwardTrip.getRouteName(),
																onwardTrip.getFromCityName(),
																onwardTrip.getFromCityId(),
																onwardTrip.getToCityName(),
																onwardTrip.getToCityId(),
																onwardTrip.getPickupReference(),
																onwardTrip.getProvider(),
																onwardTrip.getProviderReference(),
																onwardTrip.getBusId(),
																onwardTrip.getReferenceNumber(),
																onwardTrip.getCityTime(),
																onwardDateParts[2]
																		+ "-"
																		+ onwardDateParts[1]
																		+ "-"
																		+ onwardDateParts[0],
																onwardTrip.getPickupTime(),
																onwardTrip.getDuration(),
																onwardTrip.getFromCityName()
																		+ " To "
																		+ onwardTrip
																				.getToCityName(),
																onwardTrip.getBoardingCity(),
																onwardTrip.getBoardingState(),
																onwardTrip.getPickupId(),
																onwardTrip.getSeatDetails(),
																onwardTrip.getSeatDetails(),
																onwardTrip.getLedgerStatus(),
																onwardTrip.getMarkup(),
																onwardTrip.getTotalSeat(),
																onwardTrip.getTotalPay(),
																onwardTrip.getTotalPay(),
																onwardTrip.getTotalSeat(),
																onwardTrip.getServerId(),
																onwardTrip.getTransactionId(),
																onwardTrip.getAdvanceTransactionId(),
																onwardTrip.getOperatorId(),
																onwardTrip.getCompanyName(),
																onwardTrip.getOperatorCode(),
																dateFormat
																		.format(currentDate),
																onwardTrip
																		.getTotalPay(),
																onwardDiscount,
																"",
																nameField
																		.getText()
																		.toString(),
																emailField
																		.getText()
																		.toString(),
																nameField
																		.getText()
																		.toString(),
																0,
																alternateNumber,
																mobileField
																		.getText()
																		.toString(),
																payableAmount,
																innetAmount,
																onwardTrip
																		.getBookingMode(),
																alternateNumber,
																onwardTrip
																		.getPickupId(),
																"",
																deviceId,
																innetAmount,
																onwardSeatInfo,
																luggageFee,
																insuranceFee,
																gstFee,
																convenienceFee,
																transactionCharge,
																onwardBoardingId,
																session.getRegName(),
																String.valueOf(session.getUserId()),
																verifiedCardNumber,
																cardServerId,
																gatewayOrderId,
																orderId,
																paymentId,
																cardVerifyFlag,
																String.valueOf(totalAmount),
																cardAmountPaid,
																onwardTrip
																		.getTotalPay(),
																couponType,
																otpField.getText().toString().trim(),
																cardHolderName,
																cardId,
																cardType,
																nameField.getText().toString(),
																emailField.getText().toString(),
																returnBoardingId,
																surchargeAmount,
																payableTotal,
																returnBoardingTime,
																returnBoardingPoint,
																boardingTime,
																returnSeatInfo,
																netAmount,
																deviceId,
																"",
																returnTrip.getPickupId(),
																alternateNumber,
																netAmount,
																cardVerifyFlag,
																paymentId,
																orderId,
																gatewayOrderId,
																couponType,
																otpField.getText().toString().trim(),
																cardId,
																cardHolderName,
																cardType,
																String.valueOf(totalAmount),
																cardBalanceLeft,
																returnTrip.getTotalPay(),
																cardServerId,
																verifiedCardNumber,
																cardSurcharge,
																returnDiscount,
																returnTrip.getTotalPay(),
																returnTrip.getOperatorCode(),
																returnTrip.getCompanyName(),
																returnTrip.getOperatorId(),
																returnTrip.getAdvanceTransactionId(),
																returnTrip.getTransactionId(),
																returnTrip.getServerId(),
																returnTrip.getTotalSeat(),
																returnTrip.getTotalPay(),
																returnTrip.getTotalPay(),
																returnTrip.getTotalSeat(),
																returnTrip.getMarkup(),
																returnTrip.getLedgerStatus(),
																returnTrip.getSeatDetails(),
																returnTrip.getSeatDetails(),
																returnTrip.getBoardingState(),
																returnTrip.getBoardingCity(),
																returnTrip.getFromCityName()
																		+ " To "
																		+ returnTrip.getToCityName(),
																returnTrip.getDuration(),
																returnTrip.getPickupTime(),
																returnDateParts[2]
																		+ "-"
																		+ returnDateParts[1]
																		+ "-"
																		+ returnDateParts[0],
																returnTrip.getCityTime(),
																returnTrip.getReferenceNumber(),
																returnTrip.getBusId(),
																returnTrip.getProviderReference(),
																returnTrip.getProvider(),
																returnTrip.getPickupReference(),
																returnTrip.getToCityId(),
																returnTrip.getToCityName(),
																returnTrip.getFromCityId(),
																returnTrip.getFromCityName(),
																returnTrip.getRouteName(),
																41,
																0,
																String.valueOf(session.getUserId()),
																session.getUserId(),
																0,
																"1",
																serviceTaxAmount,
																totalAmount,
																ticketCategory,
																discountAmount,
																defaultCouponCode,
																couponId,
																mobileField.getText().toString(),
																mobileField.getText().toString()));
							} else {
								// One-way card booking; the same coupon fields are cleared first.
								cardNumber = cardNumberField.getText().toString();
								customerName = nameField.getText().toString();

								couponDiscountText = "";
								cashRedeemed = "";
								couponStatus = "";
								couponCustomerId = 0;
								couponType = "";
								try {
									progressDialog = new ProgressDialog(
											PaymentSelectionActivityV2.this);
									progressDialog.setIndeterminate(true);
									progressDialog.setMessage("Sending info...");
									progressDialog.setCancelable(false);
									progressDialog.show();
								} catch (Exception ignored) {
								}

								// For the onward half this has the same shape as the return
								// request, but it ends with cardDetailFlag, the raw cardBalance
								// and the total instead of the paid and remaining amounts.
								new BookingTask()
										.execute(
												"B2C_ConfirmPassBookingV2",
												requestBuilder
														.buildConfirmPassBookingRequest("192.168.2.1",
																couponId,
																defaultCouponCode,
																discountAmount,
																ticketCategory,
																totalAmount,
																serviceTaxAmount,
																"1",
																0,
																0,
																41,
																onwardTrip.getRouteName(),
																onwardTrip.getFromCityName(),
																onwardTrip.getFromCityId(),
																onwardTrip.getToCityName(),
																onwardTrip.getToCityId(),
																onwardTrip.getPickupReference(),
																onwardTrip.getProvider(),
																onwardTrip.getProviderReference(),
																onwardTrip.getBusId(),
																onwardTrip.getReferenceNumber(),
																onwardTrip.getCityTime(),
																onwardDateParts[2]
																		+ "-"
																		+ onwardDateParts[1]
																		+ "-"
																		+ onwardDateParts[0],
																onwardTrip.getPickupTime(),
																onwardTrip.getDuration(),
																onwardTrip.getFromCityName()
																		+ " To "
																		+ onwardTrip
																				.getToCityName(),
																onwardTrip.getBoardingCity(),
																onwardTrip.getBoardingState(),
																onwardTrip.getDropId(),
																onwardTrip.getSeatDetails(),
																onwardTrip.getSeatDetails(),
																onwardTrip.getLedgerStatus(),
																onwardTrip.getMarkup(),
																onwardTrip.getTotalSeat(),
																onwardTrip.getTotalPay(),
																totalAmount,
																onwardTrip.getTotalSeat(),
																onwardTrip.getServerId(),
																onwardTrip.getTransactionId(),
																onwardTrip.getAdvanceTransactionId(),
																onwardTrip.getOperatorId(),
																onwardTrip.getCompanyName(),
																onwardTrip.getOperatorCode(),
																dateFormat
																		.format(currentDate),
																onwardTrip
																		.getTotalPay(),
																onwardDiscount,
																"",
																nameField
																		.getText()
																		.toString(),
																emailField
																		.getText()
																		.toString(),
																nameField
																		.getText()
																		.toString(),
																0,
																alternateNumber,
																mobileField
																		.getText()
																		.toString(),
																payableAmount,
																innetAmount,
																onwardTrip
																		.getBookingMode(),
																alternateNumber,
																onwardTrip
																		.getPickupId(),
																"",
																deviceId,
																innetAmount,
																onwardSeatInfo,
																luggageFee,
																insuranceFee,
																gstFee,
																convenienceFee,
																transactionCharge,
																onwardBoardingId,
																session.getRegName(),
																String.valueOf(session.getUserId()),
																verifiedCardNumber,
																cardServerId,
																gatewayOrderId,
																orderId,
																paymentId,
																cardVerifyFlag,
																cardDetailFlag,
																cardBalance,
																String.valueOf(totalAmount),
																couponType,
																otpField.getText().toString().trim(),
																cardHolderName,
																cardId,
																cardType));
							}
						}
					}
				}
			}
		});

		// Trip details: return journey
		if (session.getIsReturnTrip() == 2) {
			// Return trip: the totals and route data come from both trip stores, and the button
			// that drops the return leg is shown.
			discardReturnButton.setVisibility(View.VISIBLE);
			tripCount = 2;
			// Service taxes are kept as text, because the coupon request parses them back with
			// Double.valueOf.
			onwardServiceTax = String.valueOf(onwardTrip.getServiceTax());
			onwardServiceTaxRoundUp = String.valueOf(onwardTrip.getServiceTaxRoundUp());
			returnServiceTax = String.valueOf(returnTrip.getServiceTax());
			returnServiceTaxRoundUp = String.valueOf(returnTrip.getServiceTaxRoundUp());
			onwardRouteId = onwardTrip.getRouteId();
			returnRouteId = returnTrip.getRouteId();
			onwardReferenceNumber = onwardTrip.getReferenceNumber();
			returnReferenceNumber = returnTrip.getReferenceNumber();
			// Total before any coupon. For example, total pay "1000" and "900" give 1900.0; both
			// must be numeric text.
			totalAmount = Double.parseDouble(onwardTrip.getTotalPay())
					+ Double.parseDouble(returnTrip.getTotalPay());

			onwardSeatCount = onwardTrip.getTotalSeat();
			returnSeatCount = returnTrip.getTotalSeat();
			onwardAmount = Double.parseDouble(onwardTrip.getTotalPay());
			returnAmount = Double.parseDouble(returnTrip.getTotalPay());
			// The coupon base amounts start as each trip's own total and are sent with
			// ApplyDiscountCoupon.
			onwardCouponAmount = onwardAmount;
			returnCouponAmount = returnAmount;

			// Each session date must split into at least three parts on "-", and the reversed join
			// becomes the journey date sent with the coupon request.
			onwardDateParts = (session.getOnwardJourneyDate()).split("-");
			returnDateParts = (session.getReturnJourneyDate()).split("-");
			onwardJourneyDate = onwardDateParts[2] + "-" + onwardDateParts[1] + "-" + onwardDateParts[0];
			returnJourneyDate = returnDateParts[2] + "-" + returnDateParts[1] + "-" + returnDateParts[0];

			// surcharge applies only when both journeys carry one
			if (session.getIsSurcharge().equals("1")) {
				if (onwardTrip.getTotalSurcharge() != null
						&& !onwardTrip.getTotalSurcharge().equals("")
						&& !onwardTrip.getTotalSurcharge().equals("0")
						&& returnTrip.getTotalSurcharge() != null
						&& !returnTrip.getTotalSurcharge().equals("")
						&& !returnTrip.getTotalSurcharge().equals("0")) {
					// For example, surcharges "30" and "10" give 40.0, and with a total of 1900
					// the amount label shows 1940.0.
					surchargeLayout.setVisibility(View.VISIBLE);
					totalSurcharge = (Double.parseDouble(onwardTrip.getTotalSurcharge()) + Double
							.parseDouble(returnTrip.getTotalSurcharge()));
					surchargeAmountRsView.setText("" + totalSurcharge);
					amountLabel.setText("" + (totalAmount + totalSurcharge));
				} else
					amountLabel.setText("" + totalAmount);
			} else
				amountLabel.setText("" + totalAmount);
			// Both base fares must be numeric text; the sum goes out with the card check.
			baseFareTotal = Double.parseDouble(onwardTrip.getTotalBaseFare())
					+ Double.parseDouble(returnTrip.getTotalBaseFare());

			onwardBoardingId = String.valueOf(onwardTrip.getPickupId());
			// onwardSeatDetails and returnSeatDetails first hold the drop ids as text. The proceed
			// button and the coupon chain later replace them with per-seat strings.
			onwardSeatDetails = String.valueOf(onwardTrip.getDropId());

			returnBoardingId = String.valueOf(returnTrip.getPickupId());
			returnSeatDetails = String.valueOf(returnTrip.getDropId());

			// With per-passenger rows on, each seat of each trip gets one row of name, age, gender
			// and seat cells.
			if (multiPassenger == 1) {
				onwardPassengerDetailLabel.setVisibility(View.VISIBLE);
				returnPassengerDetailLabel.setVisibility(View.VISIBLE);
				passengerDetailLabel.setVisibility(View.VISIBLE);
				detailsLayout.setVisibility(View.VISIBLE);
				onwardPassengerRows = new LinearLayout[onwardTrip
						.getTotalSeat()];
				nameFields = new EditText[onwardTrip.getTotalSeat()];
				ageFields = new EditText[onwardTrip.getTotalSeat()];
				genderSpinners = new Spinner[onwardTrip.getTotalSeat()];
				seatFields = new EditText[onwardTrip.getTotalSeat()];
				// Seat entries are separated by "|", and the first comma part of each entry is the
				// seat label shown in the row. The loop runs to getTotalSeat, so the name list
				// needs at least that many entries.
				String[] passengerNames = onwardTrip.getSeatNames().split(
						"\\|");
				for (int i = 0; i < onwardTrip.getTotalSeat(); i++) {

					String[] fields = passengerNames[i].split(",");
					onwardPassengerRows[i] = new LinearLayout(context);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.setMargins(0, 2, 0, 0);
					onwardPassengerRows[i].setLayoutParams(layoutParams);
					onwardPassengerRows[i]
							.setOrientation(LinearLayout.HORIZONTAL);

					// Each cell is added to the row in this order, so the row reads name, age,
					// gender, seat from left to right.
					nameFields[i] = new EditText(context);
					nameFields[i].setLayoutParams(nameParams);
					nameFields[i].setHint("Name");
					nameFields[i].setSingleLine(true);
					// Names accept letters, digits and spaces, up to 30 characters.
					nameFields[i].setFilters(new InputFilter[] {
							nameFilter, new InputFilter.LengthFilter(30) });
					// setTextAlignment exists from API 17 on; older devices center the text with
					// gravity instead.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
						nameFields[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
					else
						nameFields[i].setGravity(Gravity.CENTER);
					nameFields[i].setTextSize(TypedValue.COMPLEX_UNIT_SP,
							15);
					nameFields[i].setBackgroundColor(getResources()
							.getColor(android.R.color.white));
					// Only the first row is prefilled, with the stored passenger name.
					if (session.getPasName().length() > 0 && i == 0)
						nameFields[0].setText(session.getPasName());
					onwardPassengerRows[i].addView(nameFields[i]);

					ageFields[i] = new EditText(context);
					ageFields[i].setLayoutParams(ageParams);
					ageFields[i].setHint("Age");
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
						ageFields[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
					else
						ageFields[i].setGravity(Gravity.CENTER);
					ageFields[i].setTextSize(TypedValue.COMPLEX_UNIT_SP,
							15);
					// Ages accept digits only, at most three of them, and the numeric keyboard
					// opens for them.
					ageFields[i].setFilters(new InputFilter[] {
							digitsFilter, new InputFilter.LengthFilter(3) });
					ageFields[i].setInputType(InputType.TYPE_CLASS_NUMBER);
					ageFields[i].setBackgroundColor(getResources()
							.getColor(android.R.color.white));
					onwardPassengerRows[i].addView(ageFields[i]);

					genderSpinners[i] = new Spinner(context);
					genderSpinners[i].setLayoutParams(genderParams);

					genderSpinners[i].setBackgroundColor(getResources()
							.getColor(android.R.color.white));
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
						genderSpinners[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
					else
						genderSpinners[i].setGravity(Gravity.CENTER);
					// All spinners share genderAdapter, so each starts on its first option, "M".
					genderSpinners[i].setAdapter(genderAdapter);

					onwardPassengerRows[i].addView(genderSpinners[i]);

					seatFields[i] = new EditText(context);
					seatFields[i].setLayoutParams(seatParams);
					// Seat cells show the seat label and cannot take focus, so they behave as
					// fixed text.
					seatFields[i].setText(fields[0]);
					seatFields[i].setFocusable(false);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
						seatFields[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
					else
						seatFields[i].setGravity(Gravity.CENTER);
					seatFields[i].setTextSize(TypedValue.COMPLEX_UNIT_SP,
							15);
					seatFields[i].setFilters(new InputFilter[] {
							nameFilter, new InputFilter.LengthFilter(4) });
					seatFields[i].setBackgroundColor(getResources()
							.getColor(android.R.color.white));
					onwardPassengerRows[i].addView(seatFields[i]);

					// Each finished row is added under the onward details heading in seat order;
					// index i of every array belongs to the same passenger.
					detailsLayout.addView(onwardPassengerRows[i]);
				}

				returnPassengerLayout.setVisibility(View.VISIBLE);
				// The return rows mirror the onward rows, except that no name is prefilled.
				returnPassengerRows = new LinearLayout[returnTrip.getTotalSeat()];
				returnNameFields = new EditText[returnTrip.getTotalSeat()];
				returnAgeFields = new EditText[returnTrip.getTotalSeat()];
				returnGenderSpinners = new Spinner[returnTrip.getTotalSeat()];
				returnSeatFields = new EditText[returnTrip.getTotalSeat()];
				String[] returnPassengerNames = returnTrip.getSeatNames().split(
						"\\|");
				for (int i = 0; i < returnTrip.getTotalSeat(); i++) {

					String[] fields = returnPassengerNames[i].split(",");
					returnPassengerRows[i] = new LinearLayout(context);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.setMargins(0, 2, 0, 0);
					returnPassengerRows[i].setLayoutParams(layoutParams);
					returnPassengerRows[i].setOrientation(LinearLayout.HORIZONTAL);

					returnNameFields[i] = new EditText(context);
					returnNameFields[i].setLayoutParams(nameParams);
					returnNameFields[i].setHint("Name");
					returnNameFields[i].setSingleLine(true);
					returnNameFields[i].setFilters(new InputFilter[] {
							nameFilter, new InputFilter.LengthFilter(30) });
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
						returnNameFields[i]
								.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
					else
						returnNameFields[i].setGravity(Gravity.CENTER);
					returnNameFields[i].setTextSize(TypedValue.COMPLEX_UNIT_SP,
							15);
					returnNameFields[i].setBackgroundColor(getResources()
							.getColor(android.R.color.white));

					returnPassengerRows[i].addView(returnNameFields[i]);

					returnAgeFields[i] = new EditText(context);
					returnAgeFields[i].setLayoutParams(ageParams);
					returnAgeFields[i].setHint("Age");
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
						returnAgeFields[i]
								.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
					else
						returnAgeFields[i].setGravity(Gravity.CENTER);
					returnAgeFields[i].setTextSize(TypedValue.COMPLEX_UNIT_SP,
							15);
					returnAgeFields[i].setFilters(new InputFilter[] {
							digitsFilter, new InputFilter.LengthFilter(3) });
					returnAgeFields[i]
							.setInputType(InputType.TYPE_CLASS_NUMBER);
					returnAgeFields[i].setBackgroundColor(getResources()
							.getColor(android.R.color.white));

					returnPassengerRows[i].addView(returnAgeFields[i]);
					returnGenderSpinners[i] = new Spinner(context);
					returnGenderSpinners[i].setLayoutParams(genderParams);

					returnGenderSpinners[i].setBackgroundColor(getResources()
							.getColor(android.R.color.white));
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
						returnGenderSpinners[i]
								.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
					else
						returnGenderSpinners[i].setGravity(Gravity.CENTER);
					returnGenderSpinners[i].setAdapter(genderAdapter);

					returnPassengerRows[i].addView(returnGenderSpinners[i]);

					returnSeatFields[i] = new EditText(context);
					returnSeatFields[i].setLayoutParams(seatParams);
					returnSeatFields[i].setText(fields[0]);
					returnSeatFields[i].setFocusable(false);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
						returnSeatFields[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
					else
						returnSeatFields[i].setGravity(Gravity.CENTER);
					returnSeatFields[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
					returnSeatFields[i].setFilters(new InputFilter[] { nameFilter,
							new InputFilter.LengthFilter(4) });
					returnSeatFields[i].setBackgroundColor(getResources().getColor(
							android.R.color.white));
					returnPassengerRows[i].addView(returnSeatFields[i]);

					returnPassengerLayout.addView(returnPassengerRows[i]);
				}
			}
			String[] seatId;
			String[] ticketFare;
			String[] surcharge;

			// Builds the per-seat string for the card booking from the seat names, base fares and
			// taxes.
			seatId = returnTrip.getSeatNames().split("\\|");
			// The fare and tax lists begin with a separator that substring(1) drops before the
			// split, so ",500,520" gives "500" and "520". An empty list makes substring(1) throw.
			ticketFare = returnTrip.getSeatBaseFare().substring(1).split(",");
			surcharge = returnTrip.getSeatServiceTax().substring(1).split(",");

			// Each entry is the whole seat entry, its fare, its tax and their sum, joined by "*".
			// Seats "A1" and "A2" with fares 500 and 520 and taxes 25 and 26 give
			// "A1,500,25,525.0*A2,520,26,546.0".
			for (int i = 0; i < seatId.length; i++) {
				double total = Double.valueOf(ticketFare[i])
						+ Double.valueOf(surcharge[i]);
				if (i == 0) {
					returnSeatInfo = seatId[i] + "," + ticketFare[i] + ","
							+ surcharge[i] + "," + total;

				} else {
					returnSeatInfo = returnSeatInfo + "*" + seatId[i] + "," + ticketFare[i]
							+ "," + surcharge[i] + "," + total;
				}
			}

			// The onward string is built the same way.
			seatId = onwardTrip.getSeatNames().split("\\|");
			ticketFare = onwardTrip.getSeatBaseFare().substring(1).split(",");
			surcharge = onwardTrip.getSeatServiceTax().substring(1).split(",");

			for (int i = 0; i < seatId.length; i++) {
				double total = Double.valueOf(ticketFare[i])
						+ Double.valueOf(surcharge[i]);
				if (i == 0) {
					onwardSeatInfo = seatId[i] + "," + ticketFare[i] + ","
							+ surcharge[i] + "," + total;
				} else {
					onwardSeatInfo = onwardSeatInfo + "*" + seatId[i] + "," + ticketFare[i]
							+ "," + surcharge[i] + "," + total;

				}
			}

		} else {
			// One-way: the return fields get neutral values, so the shared requests can still be
			// built.
			tripCount = 1;
			onwardRouteId = onwardTrip.getRouteId();
			returnRouteId = 0;
			onwardReferenceNumber = onwardTrip.getReferenceNumber();
			returnReferenceNumber = "";
			onwardBoardingId = String.valueOf(onwardTrip.getPickupId());
			// returnServiceTax must still parse as a number in the coupon request, hence "0.0"
			// rather than an empty string.
			returnServiceTax = String.valueOf(0.0);
			returnServiceTaxRoundUp = String.valueOf(0);
			returnBoardingId = "";
			returnSeatDetails = "";
			onwardSeatDetails = String.valueOf(onwardTrip.getDropId());
			onwardAmount = Double.parseDouble(onwardTrip.getTotalPay());
			onwardCouponAmount = (onwardAmount);
			returnAmount = 0;
			returnCouponAmount = (returnAmount);

			onwardDateParts = (session.getOnwardJourneyDate()).split("-");
			onwardJourneyDate = onwardDateParts[2] + "-" + onwardDateParts[1] + "-" + onwardDateParts[0];
			returnJourneyDate = "";
			// The total before any coupon is the onward total pay alone.
			totalAmount = Double.parseDouble(onwardTrip.getTotalPay());
			onwardSeatCount = onwardTrip.getTotalSeat();
			onwardServiceTax = String.valueOf((onwardTrip.getServiceTax()));
			onwardServiceTaxRoundUp = String.valueOf((onwardTrip.getServiceTaxRoundUp()));
			baseFareTotal = Double.parseDouble(onwardTrip.getTotalBaseFare());
			// Same surcharge rule as for a return trip, applied to the onward surcharge alone.
			if (session.getIsSurcharge().equals("1")) {
				if (onwardTrip.getTotalSurcharge() != null
						&& !onwardTrip.getTotalSurcharge().equals("")
						&& !onwardTrip.getTotalSurcharge().equals("0")) {
					surchargeLayout.setVisibility(View.VISIBLE);
					totalSurcharge = Double.parseDouble(onwardTrip.getTotalSurcharge());
					surchargeAmountRsView.setText("" + totalSurcharge);
					amountLabel.setText("" + (totalAmount + totalSurcharge));
				} else
					amountLabel.setText("" + totalAmount);
			} else
				amountLabel.setText("" + totalAmount);

			// Passenger names
			if (multiPassenger == 1) {
				// Only the onward rows exist on a one-way trip; the return row arrays keep their
				// default null.
				passengerDetailLabel.setVisibility(View.VISIBLE);
				detailsLayout.setVisibility(View.VISIBLE);
				onwardPassengerRows = new LinearLayout[onwardTrip
						.getTotalSeat()];
				nameFields = new EditText[onwardTrip.getTotalSeat()];
				ageFields = new EditText[onwardTrip.getTotalSeat()];
				genderSpinners = new Spinner[onwardTrip.getTotalSeat()];
				seatFields = new EditText[onwardTrip.getTotalSeat()];
				String[] passengerNames = onwardTrip.getSeatNames().split(
						"\\|");
				for (int i = 0; i < onwardTrip.getTotalSeat(); i++) {

					String[] fields = passengerNames[i].split(",");
					onwardPassengerRows[i] = new LinearLayout(context);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.setMargins(0, 2, 0, 0);
					onwardPassengerRows[i].setLayoutParams(layoutParams);
					onwardPassengerRows[i]
							.setOrientation(LinearLayout.HORIZONTAL);

					nameFields[i] = new EditText(context);
					nameFields[i].setLayoutParams(nameParams);
					nameFields[i].setHint("Name");
					nameFields[i].setSingleLine(true);
					nameFields[i].setFilters(new InputFilter[] {
							nameFilter, new InputFilter.LengthFilter(30) });
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
						nameFields[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
					else
						nameFields[i].setGravity(Gravity.CENTER);
					nameFields[i].setTextSize(TypedValue.COMPLEX_UNIT_SP,
							15);
					nameFields[i].setBackgroundColor(getResources()
							.getColor(android.R.color.white));
					if (session.getPasName().length() > 0 && i == 0)
						nameFields[0].setText(session.getPasName());
					onwardPassengerRows[i].addView(nameFields[i]);

					ageFields[i] = new EditText(context);
					ageFields[i].setLayoutParams(ageParams);
					ageFields[i].setHint("Age");
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
						ageFields[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
					else
						ageFields[i].setGravity(Gravity.CENTER);
					ageFields[i].setTextSize(TypedValue.COMPLEX_UNIT_SP,
							15);
					ageFields[i].setFilters(new InputFilter[] {
							digitsFilter, new InputFilter.LengthFilter(3) });
					ageFields[i].setInputType(InputType.TYPE_CLASS_NUMBER);
					ageFields[i].setBackgroundColor(getResources()
							.getColor(android.R.color.white));
					onwardPassengerRows[i].addView(ageFields[i]);

					genderSpinners[i] = new Spinner(context);
					genderSpinners[i].setLayoutParams(genderParams);

					genderSpinners[i].setBackgroundColor(getResources()
							.getColor(android.R.color.white));
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
						genderSpinners[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
					else
						genderSpinners[i].setGravity(Gravity.CENTER);
					genderSpinners[i].setAdapter(genderAdapter);

					onwardPassengerRows[i].addView(genderSpinners[i]);

					seatFields[i] = new EditText(context);
					seatFields[i].setLayoutParams(seatParams);
					seatFields[i].setText(fields[0]);
					seatFields[i].setFocusable(false);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
						seatFields[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
					else
						seatFields[i].setGravity(Gravity.CENTER);
					seatFields[i].setTextSize(TypedValue.COMPLEX_UNIT_SP,
							15);
					seatFields[i].setFilters(new InputFilter[] {
							nameFilter, new InputFilter.LengthFilter(4) });
					seatFields[i].setBackgroundColor(getResources()
							.getColor(android.R.color.white));
					onwardPassengerRows[i].addView(seatFields[i]);

					detailsLayout.addView(onwardPassengerRows[i]);
				}
			}

			String[] SeatId;
			String[] TicketFare;
			String[] Surcharge;

			// The same per-seat string as on a return trip, for the onward seats alone.
			SeatId = onwardTrip.getSeatNames().split("\\|");
			TicketFare = onwardTrip.getSeatBaseFare().substring(1).split(",");
			Surcharge = onwardTrip.getSeatServiceTax().substring(1).split(",");

			for (int i = 0; i < SeatId.length; i++) {
				double total = Double.valueOf(TicketFare[i])
						+ Double.valueOf(Surcharge[i]);
				if (i == 0) {
					onwardSeatInfo = SeatId[i] + "," + TicketFare[i] + ","
							+ Surcharge[i] + "," + total;
				} else {
					onwardSeatInfo = onwardSeatInfo + "*" + SeatId[i] + "," + TicketFare[i]
							+ "," + Surcharge[i] + "," + total;

				}
			}
		}
		// preferred mobile no and email id saved at login
		mobileField.setText(session.getPasPhone());
		emailField.setText(session.getPasEmail());
		// Name
		if (multiPassenger == 0)
			nameField.setVisibility(View.VISIBLE);
		// The stored passenger name overrides the layout's default text.
		if (session.getPasName().length() > 0)
			nameField.setText(session.getPasName());

		// If any of the three fields is still empty and the user is logged in, all three are
		// replaced with the registered values, including fields that were already filled.
		if ((mobileField.getText().toString().length() == 0 || emailField.getText()
				.toString().length() == 0 || nameField.getText().toString().length() == 0)
				&& session.isLogin()) {
			mobileField.setText(session.getRegPhone());
			nameField.setText(session.getRegName());
			emailField.setText(session.getRegEmail());
		}
		// A 10-character mobile number starts the coupon chain at once when a name is present;
		// otherwise an alert asks for the name.
		if (mobileField.getText().toString() != null
				&& mobileField.getText().toString().length() > 0
				&& mobileField.getText().toString().length() == 10) {

			if (multiPassenger == 1) {
				// With rows on, the first row's name becomes the contact name before the fetch.
				if (nameFields[0].getText().toString().length() > 0) {
					nameField.setText(nameFields[0].getText().toString());
					fetchDefaultDiscount();
				} else {
					AlertHelper.showAlert(this,
							getString(com.galnofen.vikastravels.R.string.PleaseEnterName));
				}
			} else {
				if (nameField.getText().toString().length() <= 0) {
					AlertHelper.showAlert(this,
							getString(com.galnofen.vikastravels.R.string.PleaseEnterName));
				} else
					fetchDefaultDiscount();
			}
		}
		nameField.setSelection(nameField.getText().length());
		termsLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(getApplicationContext(),
						TermsConditionActivity.class);
				startActivity(i);
			}
		});

		// Finishing a 10-character mobile number hides the keyboard and refetches the coupon
		// totals, provided the device is online and a name is present. Clearing the field after a
		// failed reply does not set this off, because the length is then 0.
		mobileField.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable editable) {
				if (editable.toString().trim().length() == 10) {
					InputMethodManager inputManager = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(
							mobileField.getWindowToken(), 0);
					if (networkChecker.isConnected()) {
						if (multiPassenger == 1) {
							if (nameFields[0].getText().toString().length() > 0) {
								nameField.setText(nameFields[0].getText()
										.toString());
								fetchDefaultDiscount();
							} else
								AlertHelper
										.showAlert(PaymentSelectionActivityV2.this,
												getString(com.galnofen.vikastravels.R.string.PleaseEnterName));

						} else {
							if (nameField.getText().toString().length() > 0)
								fetchDefaultDiscount();
							else
								AlertHelper
										.showAlert(PaymentSelectionActivityV2.this,
												getString(com.galnofen.vikastravels.R.string.PleaseEnterName));
						}
					} else
						AlertHelper.showAlert(PaymentSelectionActivityV2.this,
								getString(com.galnofen.vikastravels.R.string.checkyournetConnction));

				}
			}

			@Override
			public void beforeTextChanged(CharSequence charSequence, int start,
										  int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before,
									  int count) {
			}
		});
		// Shows a journey summary built from the trip stores, with no server call.
		viewInfoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (session.getIsReturnTrip() == 2) {

					// Seat labels are the first comma part of each entry, joined again with "|",
					// so "A1,x|A2,y" shows as "A1|A2".
					String[] onwardSeatEntries = onwardTrip.getSeatNames()
							.split("\\|");
					String onwardSeatNumbers = "";
					for (int i = 0; i < onwardSeatEntries.length; i++) {
						String[] seatParts = onwardSeatEntries[i].split(",");
						if (i == 0)
							onwardSeatNumbers = seatParts[0];
						else
							onwardSeatNumbers = onwardSeatNumbers + "|" + seatParts[0];
					}

					String[] returnSeatEntries = returnTrip.getSeatNames().split("\\|");
					String returnSeatNumbers = "";
					for (int i = 0; i < returnSeatEntries.length; i++) {
						String[] seatParts = returnSeatEntries[i].split(",");
						if (i == 0)
							returnSeatNumbers = seatParts[0];
						else
							returnSeatNumbers = returnSeatNumbers + "|" + seatParts[0];
					}
					String onwardInfo;
					String returnInfo;
					String infoDescription;
					// With the surcharge flag "1", each total adds the trip surcharge to its total
					// pay, so both must be numeric text; other flag values show total pay alone.
					if (session.getIsSurcharge().equals("1")) {
						onwardInfo = "\t*Onward Journey*\n\n"
								+ session.getFromCityName()
								+ " To "
								+ session.getToCityName()
								+ "\nJourney Date: \t"
								+ session.getOnwardJourneyDate()
								+ "\nDeparture Time: \t"
								+ onwardTrip.getCityTime()
								+ "\nArrival Time: \t"
								+ onwardTrip.getArrivalTime()
								+ "\nTotal Passenger: \t"
								+ onwardTrip.getTotalSeat()
								+ "\nSeat List: \t"
								+ onwardSeatNumbers
								+ "\nBase Fare: \t"
								+ onwardTrip.getTotalBaseFare()
								+ "\nGST: \t"
								+ onwardTrip.getTotalServiceTax()
								+ "\nSurcharge: \t"
								+ onwardTrip.getTotalSurcharge()
								+ "\nTotal Amount: \t"
								+ (Double
										.parseDouble(onwardTrip
												.getTotalPay()) + Double
										.parseDouble(onwardTrip
												.getTotalSurcharge()));
						returnInfo = "\t*Return Journey*\n\n"
								+ session.getToCityName()
								+ " To "
								+ session.getFromCityName()
								+ "\nJourney Date: \t"
								+ session.getReturnJourneyDate()
								+ "\nDeparture Time: \t"
								+ returnTrip.getCityTime() + "\nArrival Time: \t"
								+ returnTrip.getArrivalTime()
								+ "\nTotal Passenger: \t"
								+ returnTrip.getTotalSeat() + "\nSeat List: \t"
								+ returnSeatNumbers + "\nBase Fare: \t"
								+ returnTrip.getTotalBaseFare() + "\nGST: \t"
								+ returnTrip.getTotalServiceTax()
								+ "\nSurcharge: \t"
								+ returnTrip.getTotalSurcharge()
								+ "\nTotal Amount: \t"
								+ (Double.parseDouble(returnTrip
										.getTotalPay()) + Double
										.parseDouble(returnTrip
												.getTotalSurcharge()));
						infoDescription = onwardInfo + "\n\n" + returnInfo;

					} else {
						onwardInfo = "\t*Onward Journey*\n\n"
								+ session.getFromCityName()
								+ " To "
								+ session.getToCityName()
								+ "\nJourney Date: \t"
								+ session.getOnwardJourneyDate()
								+ "\nDeparture Time: \t"
								+ onwardTrip.getCityTime()
								+ "\nArrival Time: \t"
								+ onwardTrip.getArrivalTime()
								+ "\nTotal Passenger: \t"
								+ onwardTrip.getTotalSeat()
								+ "\nSeat List: \t"
								+ onwardSeatNumbers
								+ "\nBase Fare: \t"
								+ onwardTrip.getTotalBaseFare()
								+ "\nGST: \t"
								+ onwardTrip.getTotalServiceTax()
								+ "\nTotal Amount: \t"
								+ onwardTrip.getTotalPay();
						returnInfo = "\t*Return Journey*\n\n"
								+ session.getToCityName()
								+ " To "
								+ session.getFromCityName()
								+ "\nJourney Date: \t"
								+ session.getReturnJourneyDate()
								+ "\nDeparture Time: \t"
								+ returnTrip.getCityTime() + "\nArrival Time: \t"
								+ returnTrip.getArrivalTime()
								+ "\nTotal Passenger: \t"
								+ returnTrip.getTotalSeat() + "\nSeat List: \t"
								+ returnSeatNumbers + "\nBase Fare: \t"
								+ returnTrip.getTotalBaseFare() + "\nGST: \t"
								+ returnTrip.getTotalServiceTax()
								+ "\nTotal Amount: \t"
								+ returnTrip.getTotalPay();

						infoDescription = onwardInfo + "\n\n" + returnInfo;
					}

					try {
						// A local dialog, separate from the activity's dialog field.
						final Dialog dialog = new Dialog(PaymentSelectionActivityV2.this);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setCancelable(true);
						dialog.setContentView(com.galnofen.vikastravels.R.layout.journeyinfo_dialog);

						final TextView seatDetail = (TextView) dialog.findViewById(com.galnofen.vikastravels.R.id.txt_seat_detail);
						final TextView ok = (TextView) dialog.findViewById(com.galnofen.vikastravels.R.id.btn_dialog_ok);

						seatDetail.setText(infoDescription);

						// to cancel dialog
						ok.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.cancel();
							}
						});
						if (dialog.getWindow() != null) {
							dialog.getWindow().setBackgroundDrawable(
									new ColorDrawable(Color.TRANSPARENT));

						}
						dialog.getWindow().setLayout(
								WindowManager.LayoutParams.MATCH_PARENT,
								WindowManager.LayoutParams.WRAP_CONTENT);

						// Skipped while the activity is finishing, because showing a window for a
						// closing activity can throw.
						if (!PaymentSelectionActivityV2.this.isFinishing())
							dialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					// One-way: the same dialog with the onward part alone.
					String[] onwardSeatEntries = onwardTrip.getSeatNames()
							.split("\\|");
					String onwardSeatNumbers = "";
					for (int i = 0; i < onwardSeatEntries.length; i++) {
						String[] seatParts = onwardSeatEntries[i].split(",");
						if (i == 0)
							onwardSeatNumbers = seatParts[0];
						else
							onwardSeatNumbers = onwardSeatNumbers + "|" + seatParts[0];
					}

					String onwardInfo;

					String infoDescription;
					if (session.getIsSurcharge().equals("1")) {
						onwardInfo = "\t*Onward Journey*\n\n"
								+ session.getFromCityName()
								+ " To "
								+ session.getToCityName()
								+ "\nJourney Date: \t"
								+ session.getOnwardJourneyDate()
								+ "\nDeparture Time: \t"
								+ onwardTrip.getCityTime()
								+ "\nArrival Time: \t"
								+ onwardTrip.getArrivalTime()
								+ "\nTotal Passenger: \t"
								+ onwardTrip.getTotalSeat()
								+ "\nSeat List: \t"
								+ onwardSeatNumbers
								+ "\nBase Fare: \t"
								+ onwardTrip.getTotalBaseFare()
								+ "\nGST: \t"
								+ onwardTrip.getTotalServiceTax()
								+ "\nSurcharge: \t"
								+ onwardTrip.getTotalSurcharge()
								+ "\nTotal Amount: \t"
								+ (Double
										.parseDouble(onwardTrip
												.getTotalPay()) + Double
												.parseDouble(onwardTrip
														.getTotalSurcharge()));
						infoDescription = onwardInfo;

					} else {
						onwardInfo = "\t*Onward Journey*\n\n"
								+ session.getFromCityName()
								+ " To "
								+ session.getToCityName()
								+ "\nJourney Date: \t"
								+ session.getOnwardJourneyDate()
								+ "\nDeparture Time: \t"
								+ onwardTrip.getCityTime()
								+ "\nArrival Time: \t"
								+ onwardTrip.getArrivalTime()
								+ "\nTotal Passenger: \t"
								+ onwardTrip.getTotalSeat()
								+ "\nSeat List: \t"
								+ onwardSeatNumbers
								+ "\nBase Fare: \t"
								+ onwardTrip.getTotalBaseFare()
								+ "\nGST: \t"
								+ onwardTrip.getTotalServiceTax()
								+ "\nTotal Amount: \t"
								+ onwardTrip.getTotalPay();
						infoDescription = onwardInfo;
					}

					try {
						final Dialog dialog = new Dialog(PaymentSelectionActivityV2.this);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setCancelable(true);
						dialog.setContentView(com.galnofen.vikastravels.R.layout.journeyinfo_dialog);

						final TextView seatDetail = (TextView) dialog.findViewById(com.galnofen.vikastravels.R.id.txt_seat_detail);
						final TextView ok = (TextView) dialog.findViewById(com.galnofen.vikastravels.R.id.btn_dialog_ok);

						seatDetail.setText(infoDescription);

						// to cancel dialog
						ok.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.cancel();
							}
						});
						if (dialog.getWindow() != null) {
							dialog.getWindow().setBackgroundDrawable(
									new ColorDrawable(Color.TRANSPARENT));

						}
						dialog.getWindow().setLayout(
								WindowManager.LayoutParams.MATCH_PARENT,
								WindowManager.LayoutParams.WRAP_CONTENT);

						if (!PaymentSelectionActivityV2.this.isFinishing())
							dialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		// Dropping the return leg sets the session's return flag to 0 and starts this screen
		// again, so onCreate rebuilds it as one-way.
		discardReturnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dialog = new Dialog(PaymentSelectionActivityV2.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(com.galnofen.vikastravels.R.layout.exitdialog);
				dialog.setCancelable(false);
				final TextView title = (TextView) dialog.findViewById(com.galnofen.vikastravels.R.id.txtTitle);
				title.setText(getResources().getString(com.galnofen.vikastravels.R.string.discardreturntripdialog));
				Button yes = (Button) dialog.findViewById(com.galnofen.vikastravels.R.id.btnPositive);
				Button no = (Button) dialog.findViewById(com.galnofen.vikastravels.R.id.btnNegative);
				yes.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.cancel();
						session.setReturnTrip(0);

						Intent myIntent = new Intent(
								getApplicationContext(),
								PaymentSelectionActivityV2.class);
						startActivity(myIntent);
						finish();
						try {
							ActivityNavigator.animateForward(PaymentSelectionActivityV2.this);
						} catch (Exception ignored) {
						}
					}
				});
				no.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
				dialog.show();

			}
		});

		// Shows the coupon code field and its apply button in place of this button.
		redeemButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				couponCodeField.setVisibility(View.VISIBLE);
				applyCouponButton.setVisibility(View.VISIBLE);
				redeemButton.setVisibility(View.GONE);
				couponCodeView.setText(com.galnofen.vikastravels.R.string.RedeemYourCouponCode);
				couponCodeField.requestFocus();
			}
		});

		// Applies a typed coupon. After validation it sends ApplyDiscountCoupon with the typed
		// code. showCouponMessage 1 makes the reply show couponMessage, and payRequested 0 keeps
		// the fare summary from opening.
		applyCouponButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Session fallbacks fill customerName, mobileNumber and emailAddress, but the
				// checks below read the fields themselves.
				if (nameField.getText().toString().length() <= 0)
					customerName = session.getPasName();
				else
					customerName = nameField.getText().toString();

				if (mobileField.getText().toString().length() <= 0)
					mobileNumber = session.getPasPhone();
				else
					mobileNumber = mobileField.getText().toString();

				if (emailField.getText().toString().length() <= 0)
					emailAddress = session.getPasEmail();
				else
					emailAddress = emailField.getText().toString();

				// Each failing check shows its own alert, and the else-if chain stops at the first
				// one.
				if (couponCodeField.getText().toString().trim().length() <= 0) {
					AlertHelper.showAlert(PaymentSelectionActivityV2.this, getString(com.galnofen.vikastravels.R.string.enterCouponCode));
				} else if ((mobileField.getText().toString().length() <= 0)
						&& (emailField.getText().toString().length() <= 0))
					AlertHelper.showAlert(PaymentSelectionActivityV2.this, getString(com.galnofen.vikastravels.R.string.FillDetails));
				else if (emailField.getText().toString().length() <= 0)
					AlertHelper.showAlert(PaymentSelectionActivityV2.this, getString(com.galnofen.vikastravels.R.string.enterEmail));
				else if (mobileField.getText().toString().length() <= 0)
					AlertHelper.showAlert(PaymentSelectionActivityV2.this, getString(com.galnofen.vikastravels.R.string.enterMobail));
				else if (!mobileField.getText().toString()
						.matches("^[0-9]{10}$"))
					AlertHelper.showAlert(PaymentSelectionActivityV2.this, getString(com.galnofen.vikastravels.R.string.validMobileNo));
				else if (!emailField
						.getText()
						.toString()
						.matches(
								"[a-zA-Z0-9._-]+@[a-zA-Z0-9]+\\.+[a-z.A-Z0-9]+"))
					AlertHelper.showAlert(PaymentSelectionActivityV2.this, getString(com.galnofen.vikastravels.R.string.validEmail));
				else {
					if (networkChecker.isConnected()) {
						proceedButton.setEnabled(false);
						showCouponMessage = 1;
						payRequested = 0;
						try {
							progressDialog = new ProgressDialog(
									PaymentSelectionActivityV2.this);
							progressDialog.setIndeterminate(true);
							progressDialog.setMessage(getString(com.galnofen.vikastravels.R.string.LoadingPleaseWait));
							progressDialog.setCancelable(false);
							progressDialog.show();
						} catch (Exception ignored) {
						}
						// The typed code becomes couponCode for this request.
						couponCode = (couponCodeField.getText().toString().trim());
						new BookingTask()
								.execute(
										"ApplyDiscountCoupon",
										requestBuilder
												.buildApplyDiscountCouponRequest(companyId,
														couponCode,
														emailField
																.getText()
																.toString(),
														onwardRouteId,
														returnRouteId,
														bookingType,
														mobileField
																.getText()
																.toString(),
														onwardSeatCount, onwardCouponAmount,
														onwardReferenceNumber, returnReferenceNumber, alternateNumber,
														returnSeatCount, returnCouponAmount, "",
														"", onwardSeatDetails, returnSeatDetails,
														Double.valueOf(onwardServiceTax),
														Double.valueOf(returnServiceTax),
														onwardServiceTaxRoundUp, returnServiceTaxRoundUp));
					} else {
						AlertHelper.showAlert(PaymentSelectionActivityV2.this,
								getString(com.galnofen.vikastravels.R.string.checkyournetConnction));
					}
				}
			}
		});

		// Payment Process
		proceedButton.setOnClickListener(new View.OnClickListener() {
			// Collects passenger names and ages, rebuilds the seat strings, checks the contact
			// details and terms, then sets payRequested and restarts the coupon chain. The
			// ApplyDiscountCoupon reply that follows opens the fare summary.
			@Override
			public void onClick(View v) {
				if (networkChecker.isConnected()) {
					if (multiPassenger == 1) {
						if (session.getIsReturnTrip() == 2) {
							// Every row needs a name and an age; the first empty one shows an
							// alert and stops the click. Names and ages are joined with commas in
							// row order, so rows named A and B aged 30 and 5 give "A,B" and
							// "30,5".
							for (int i = 0; i < onwardTrip.getTotalSeat(); i++) {
								if (nameFields[i].getText().toString().trim()
										.length() > 0) {
									if (ageFields[i].getText().toString().trim()
											.length() <= 0) {
										AlertHelper
												.showAlert(PaymentSelectionActivityV2.this,
														getString(com.galnofen.vikastravels.R.string.validAge));
										return;
									} else {

										if (i == 0) {
											onwardAgeList = ageFields[i].getText()
													.toString();
											onwardNameList = nameFields[i].getText()
													.toString();
										} else {
											onwardAgeList = onwardAgeList
													+ ","
													+ ageFields[i].getText()
															.toString();
											onwardNameList = onwardNameList
													+ ","
													+ nameFields[i].getText()
															.toString();

										}

									}
								} else {
									AlertHelper
											.showAlert(PaymentSelectionActivityV2.this,
													getString(com.galnofen.vikastravels.R.string.validName));
									return;
								}
							}
							// The return rows follow the same rule into the return lists.
							for (int i = 0; i < returnTrip.getTotalSeat(); i++) {
								if (returnNameFields[i].getText().toString().trim()
										.length() > 0) {
									if (returnAgeFields[i].getText().toString()
											.trim().length() <= 0) {
										AlertHelper
												.showAlert(PaymentSelectionActivityV2.this,
														getString(com.galnofen.vikastravels.R.string.validAge));
										return;
									} else {
										if (i == 0) {
											returnAgeList = returnAgeFields[i].getText()
													.toString();
											returnNameList = returnNameFields[i].getText()
													.toString();
										} else {
											returnAgeList = returnAgeList
													+ ","
													+ returnAgeFields[i]
															.getText()
															.toString();
											returnNameList = returnNameList
													+ ","
													+ returnNameFields[i]
															.getText()
															.toString();
										}
									}
								} else {
									AlertHelper
											.showAlert(PaymentSelectionActivityV2.this,
													getString(com.galnofen.vikastravels.R.string.validName));
									return;
								}
							}
						} else {
							for (int i = 0; i < onwardTrip.getTotalSeat(); i++) {
								if (nameFields[i].getText().toString().trim()
										.length() > 0) {
									if (ageFields[i].getText().toString().trim()
											.length() <= 0) {
										AlertHelper
												.showAlert(PaymentSelectionActivityV2.this,
														getString(com.galnofen.vikastravels.R.string.validAge));
										return;
									} else {

										if (i == 0) {
											onwardAgeList = ageFields[i].getText()
													.toString();
											onwardNameList = nameFields[i].getText()
													.toString();
										} else {
											onwardAgeList = onwardAgeList
													+ ","
													+ ageFields[i].getText()
															.toString();
											onwardNameList = onwardNameList
													+ ","
													+ nameFields[i].getText()
															.toString();

										}

									}
								} else {
									AlertHelper
											.showAlert(PaymentSelectionActivityV2.this,
													getString(com.galnofen.vikastravels.R.string.validName));
									return;
								}
							}

						}
						// Cleared first, so a one-way trip sends empty return strings.
						onwardSeatDetails = "";
						returnSeatDetails = "";

						onwardSeatList = "";
						returnSeatList = "";

						onwardSeatGenders = "";
						returnSeatGenders = "";

						// seat,gender,fare,tax,total per passenger
						if (session.getIsReturnTrip() == 2) {
							// The same formats the coupon reply path builds: details
							// "seat,gender,fare,tax,total" joined by "#", the list "seat,gender"
							// joined by "|", and the genders joined by ",".
							String[] seatList = onwardTrip.getSeatNames().split("\\|");
							String[] fares = onwardTrip.getSeatBaseFare().substring(1).split(",");
							String[] taxes = onwardTrip.getSeatServiceTax().substring(1).split(",");
							for (int i = 0; i < seatList.length; i++) {
								double totalAmount = Double.valueOf(fares[i])
										+ Double.valueOf(taxes[i]);
								String[] param = seatList[i].split(",");
								if (i == 0) {
									onwardSeatDetails = param[0]
											+ ","
											+ genderSpinners[i].getSelectedItem()
													.toString() + ","
											+ fares[i] + ","
											+ taxes[i] + ","
											+ totalAmount;
									onwardSeatList = param[0]
											+ ","
											+ genderSpinners[i].getSelectedItem()
													.toString();
									onwardSeatGenders = genderSpinners[i].getSelectedItem().toString();
								} else {
									onwardSeatDetails = onwardSeatDetails
											+ "#"
											+ param[0]
											+ ","
											+ genderSpinners[i].getSelectedItem()
													.toString() + ","
											+ fares[i] + ","
											+ taxes[i] + ","
											+ totalAmount;
									onwardSeatList = onwardSeatList
											+ "|"
											+ param[0]
											+ ","
											+ genderSpinners[i].getSelectedItem()
													.toString();
									onwardSeatGenders = onwardSeatGenders
											+ ","
											+ genderSpinners[i].getSelectedItem()
													.toString();

								}
							}
							String[] returnSeatNames = returnTrip.getSeatNames().split("\\|");
							String[] returnFares = returnTrip.getSeatBaseFare().substring(1).split(",");
							String[] returnTaxes = returnTrip.getSeatServiceTax().substring(1).split(",");
							// The return loop runs to the return seat total, so its split arrays
							// and spinners need at least that many entries.
							for (int i = 0; i < returnTrip.getTotalSeat(); i++) {
								double totalAmount = Double.valueOf(returnFares[i])
										+ Double.valueOf(returnTaxes[i]);
								String[] param = returnSeatNames[i].split(",");
								if (i == 0) {
									returnSeatDetails = param[0]
											+ ","
											+ returnGenderSpinners[i].getSelectedItem()
													.toString() + ","
											+ returnFares[i]
											+ "," + returnTaxes[i] + ","
											+ totalAmount;
									returnSeatList = param[0]
											+ ","
											+ returnGenderSpinners[i].getSelectedItem()
													.toString();
									returnSeatGenders = returnGenderSpinners[i].getSelectedItem().toString();
								} else {
									returnSeatDetails = returnSeatDetails
											+ "#"
											+ param[0]
											+ ","
											+ returnGenderSpinners[i].getSelectedItem()
													.toString() + ","
											+ returnFares[i]
											+ "," + returnTaxes[i] + ","
											+ totalAmount;
									returnSeatList = returnSeatList
											+ "|"
											+ param[0]
											+ ","
											+ returnGenderSpinners[i].getSelectedItem()
													.toString();
									returnSeatGenders = returnSeatGenders
											+ ","
											+ returnGenderSpinners[i].getSelectedItem()
													.toString();

								}
							}
						} else {
							returnSeatDetails = "";
							String[] seatList = onwardTrip.getSeatNames().split("\\|");
							String[] fares = onwardTrip.getSeatBaseFare().substring(1).split(",");
							String[] taxes = onwardTrip.getSeatServiceTax().substring(1).split(",");

							for (int i = 0; i < onwardTrip.getTotalSeat(); i++) {
								double totalAmount = Double.valueOf(fares[i])
										+ Double.valueOf(taxes[i]);
								String[] param = seatList[i].split(",");
								if (i == 0) {
									onwardSeatDetails = param[0]
											+ ","
											+ genderSpinners[i].getSelectedItem()
													.toString() + ","
											+ fares[i]
											+ "," + taxes[i] + ","
											+ totalAmount;
									onwardSeatList = param[0]
											+ ","
											+ genderSpinners[i].getSelectedItem()
													.toString();
									onwardSeatGenders = genderSpinners[i].getSelectedItem().toString();
								} else {
									onwardSeatDetails = onwardSeatDetails
											+ "#"
											+ param[0]
											+ ","
											+ genderSpinners[i].getSelectedItem()
													.toString() + ","
											+ fares[i]
											+ "," + taxes[i] + ","
											+ totalAmount;
									onwardSeatList = onwardSeatList
											+ "|"
											+ param[0]
											+ ","
											+ genderSpinners[i].getSelectedItem()
													.toString();
									onwardSeatGenders = onwardSeatGenders
											+ ","
											+ genderSpinners[i].getSelectedItem()
													.toString();

								}
							}
						}
					}

					// check active operator
					if (operatorFlags[5].equals("0")) {
						// Index 5 "0" stops the payment and opens DisabledActivity.
						Intent i = new Intent(getApplicationContext(),
								DisabledActivity.class);
						startActivity(i);
					} else {
						// The email pattern here is the same one fetchDefaultDiscount applies, so
						// an address accepted here also passes there.
						if (!(nameField.getText().toString().length() > 0
								&& mobileField.getText().toString().length() > 0 && emailField
								.getText().toString().length() > 0)) {

							AlertHelper
									.showAlert(PaymentSelectionActivityV2.this,
											getString(com.galnofen.vikastravels.R.string.fillDetails));
						}
						// Validate email address
						else if (!emailField
								.getText()
								.toString()
								.matches(
										"^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
												+ "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) {
							emailField
									.setError(getString(com.galnofen.vikastravels.R.string.validEmail));
							return;
						}

						// Validate mobile no
						else if (!mobileField.getText().toString()
								.matches("^[0-9]{10}$")) {
							mobileField
									.setError(getString(com.galnofen.vikastravels.R.string.validMobileNo));
							return;
						}
						else if (!termsCheckBox.isChecked()) {
							AlertHelper
									.showAlert(PaymentSelectionActivityV2.this,
											getString(com.galnofen.vikastravels.R.string.agreeTandC));
						} else {
							// payRequested 1 is what lets the coming ApplyDiscountCoupon reply
							// open the summary.
							payRequested = 1;
							proceedButton.setEnabled(false);
							// A typed coupon code takes precedence over the default one.
							couponCode = (couponCodeField.getText().toString().trim().length() > 0 ? couponCodeField
									.getText().toString().trim() : defaultCouponCode);
							// Restarts the chain; the FetchDefaultDiscountCoupon reply builds the
							// seat strings again before ApplyDiscountCoupon goes out.
							fetchDefaultDiscount();
						}
					}

				} else {
					AlertHelper.showAlert(PaymentSelectionActivityV2.this,
							getString(com.galnofen.vikastravels.R.string.checkyournetConnction));
				}

			}
		});

		// Cancel asks for confirmation, then clears the return flag and opens
		// NavigationDrawerActivity as a new task.
		cancelPaymentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog = new Dialog(PaymentSelectionActivityV2.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(com.galnofen.vikastravels.R.layout.exitdialog);
				dialog.setCancelable(false);
				final TextView title = (TextView) dialog.findViewById(com.galnofen.vikastravels.R.id.txtTitle);
				title.setText(getResources().getString(com.galnofen.vikastravels.R.string.canceltransaction));
				Button yes = (Button) dialog.findViewById(com.galnofen.vikastravels.R.id.btnPositive);
				Button no = (Button) dialog.findViewById(com.galnofen.vikastravels.R.id.btnNegative);
				yes.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.cancel();
						session.setReturnTrip(0);
						Intent myIntent = new Intent(
								getApplicationContext(),
								NavigationDrawerActivity.class);
						// NEW_TASK together with CLEAR_TASK removes every activity in the task,
						// this one included, before the new screen starts.
						myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(myIntent);
						finish();
					}
				});
				no.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
				dialog.show();

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The OTP SMS reaches the card's OTP field through otpReceiver while the screen shows.
		LocalBroadcastManager.getInstance(this).registerReceiver(otpReceiver, new IntentFilter("otp"));
		// Check active operator
		if (operatorFlags[1].equals("0")) {
			// Index 1 "0" closes this screen as soon as it resumes and opens DisabledActivity.
			Intent myIntent = new Intent(getApplicationContext(),
					DisabledActivity.class);
			startActivity(myIntent);
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregistering here pairs with the registration in onResume, so the receiver does not
		// outlive the time in the foreground.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(otpReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes a pending countdown step, so it cannot touch views after the activity is gone.
		if (otpHandler != null)
			otpHandler.removeCallbacks(otpRunnable);
	}

    /**
     * Per-trip SeatStringPara from the ApplyDiscountCoupon reply, sent with Insert_Order.
     */
    String onwardCouponSeatDetails;
    String returnCouponSeatDetails;
    /**
     * These hold the drop id after onCreate, then per-seat strings from the proceed button or the
     * coupon chain. The same fields feed ApplyDiscountCoupon, Insert_Order and the card paths.
     */
    String onwardSeatDetails;
    String returnSeatDetails;
    /**
     * Per-trip amounts copied from the ApplyDiscountCoupon reply by trip type and sent with
     * Insert_Order.
     */
    public double onwardBaseFare;
    public double onwardGst;
    public double onwardServiceCharge;
    public String onwardBaseFareList;
    public String onwardServiceTaxList;
    public String onwardRoundUpList;
    public double returnBaseFare;
    public double returnNetFare;
    public double onwardNetFare;
    public double returnGst;
    public double returnServiceCharge;
    public String returnBaseFareList;
    public String returnServiceTaxList;
    public String returnRoundUpList;
    public double totalDiscount;
    private SessionManager session;
    private TripPreferences onwardTrip;
    private ReturnTripPreferences returnTrip;
    /**
     * Needs at least three parts; they are sent in reverse order, index 2 first, joined with "-".
     */
    private String[] onwardDateParts;
    /**
     * Same rule as onwardDateParts; set only for a return trip.
     */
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
    /**
     * Coupon id set by each ApplyDiscountCoupon reply and sent with Insert_Order and the card
     * booking.
     */
    private int couponId;
    private int defaultCouponId;
    private Button proceedButton;
    Spinner[] genderSpinners;
    Spinner[] returnGenderSpinners;
    Button generateOtpButton;
    EditText cardNumberField;
    EditText otpField;
    /**
     * Block id and status per trip, written by parseBlockStatus in reply order. Pay Now resets the
     * statuses to null.
     */
    private String onwardBlockResult;
    private String returnBlockResult;
    private String onwardBlockStatus;
    private String returnBlockStatus;
    /**
     * The "seat,gender" lists sent with BlockSeatV2 and shown in the summary.
     */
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
    private String[] baseFareLists;
    private String[] serviceTaxLists;
    private String[] roundUpLists;
    private String[] couponSeatDetails;
    private String returnServiceTax;
    private EditText nameField;
    private EditText mobileField;
    private EditText emailField;
    private TextView amountLabel;
    private TextView totalAmountText;
    private TextView discountText;
    private TextView totalAmountLabel;
    private TextView discountLabel;
    /**
     * One field shared by every progress dialog. Each step replaces it, and a reply closes
     * whichever dialog it refers to at that moment.
     */
    private ProgressDialog progressDialog;
    private String blockResult;
    /**
     * The latest coupon or block message dialog; each new message replaces this reference.
     */
    private Dialog messageDialog;
    private int bookingType;
    private String confirmPassMessage;
    private int confirmPassStatus;
    private String confirmPassRedirectUrl;
    private String confirmPassOrderId;
    private int customerId;
    private String returnServiceTaxRoundUp;
    private String onwardServiceTaxRoundUp;
    private String onwardServiceTax;
    private int onwardRouteId;
    private int companyId;
    private String blockErrorMessage;
    private NetworkChecker networkChecker;
    /**
     * Sum of the surcharges, set in onCreate only when the flag is "1" and every trip has one;
     * otherwise it stays 0.0.
     */
    private double totalSurcharge;
    private String loginName;
    private String loginEmail;
    private String loginMobile;
    private String loginStatus;
    private String loginPassword;
    double couponDiscount;
    /**
     * The base amounts sent per trip with the coupon request; the return one is 0 on a one-way
     * trip.
     */
    double onwardCouponAmount;
    double returnCouponAmount;
    View rootView;
    TextView titleView;
    String couponMessage;
    TextView gstLabel;
    TextView gstText;
    /**
     * Reversed journey dates sent with ApplyDiscountCoupon from the Fetch reply; the return one is
     * empty on a one-way trip.
     */
    String onwardJourneyDate;
    String returnJourneyDate;
    int selectedIndex;
    /**
     * These start as empty strings rather than null, so string checks on them before the first
     * reply do not throw.
     */
    private String alternateNumber = "";
    private String couponCode = "";
    private String redirectUrl = "";
    private String orderMessage = "";
    /**
     * The server's default coupon, kept across replies until a Fetch reply carries a different
     * one.
     */
    String defaultCouponCode = "";
    private int onwardSeatCount = 0;
    private int returnSeatCount = 0;
    /**
     * Per-trip discounts from the latest coupon reply; the handler zeroes them before each fare
     * loop.
     */
    private double onwardDiscount = 0.0;
    private double returnDiscount = 0.0;
    /**
     * Must equal 2 before a return booking's order is sent; it is reset to 0 each time the summary
     * is built.
     */
    int bookingStep = 0;
    /**
     * Comma-joined passenger ages and names per trip, built by the proceed button and sent with
     * Insert_Order; the coupon chain clears them when rows are off.
     */
    private String onwardAgeList = "";
    private String returnAgeList = "";
    private String onwardNameList = "";
    private String returnNameList = "";
    /**
     * 1 builds the seat strings from the gender spinners; any other value takes them from the trip
     * preferences.
     */
    private int multiPassenger = 0;
    /**
     * The fare summary opens only while this is 1. A failed reply, a failed block, an order error
     * or Cancel sets it back to 0.
     */
    private int payRequested = 0;
    /**
     * While this is 1, each coupon reply shows couponMessage in a dialog.
     */
    private int showCouponMessage = 0;
    /**
     * Comma-joined genders per trip, sent with Insert_Order.
     */
    private String onwardSeatGenders = "";
    private String returnSeatGenders = "";
    /**
     * A value of 0 after a card check means the card was rejected.
     */
    private int cardValidState = 0;
    /**
     * Server message for a rejected card, shown on the card field.
     */
    private String cardMessage = "";
    /**
     * Server message from an OTP resend, shown in a toast.
     */
    private String otpMessage = "";

    // Calls the web service named by the first parameter
    // Runs a server request and handles its reply according to the request name.
    public class BookingTask extends AsyncTask<String, Void, String> {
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
            // An empty string is the failure marker from callService. Both flags drop and the
            // progress dialog closes; coupon requests also clear and flag the mobile field; then
            // InternetErrorActivity opens. The proceed button stays as the request left it.
            if (s.equals("")) {
                PaymentSelectionActivityV2.this.payRequested = 0;
                PaymentSelectionActivityV2.this.showCouponMessage = 0;
                try {
                    if (PaymentSelectionActivityV2.this.progressDialog != null && PaymentSelectionActivityV2.this.progressDialog.isShowing()) {
                        PaymentSelectionActivityV2.this.progressDialog.dismiss();
                    }
                } catch (Exception error) {}
                // Clearing the number makes the user type it again, and reaching 10 characters
                // sets off the watcher's refetch.
                if (methodName.equals("FetchDefaultDiscountCoupon") || methodName.equals("ApplyDiscountCoupon")) {
                    PaymentSelectionActivityV2.this.mobileField.setText("");
                    PaymentSelectionActivityV2.this.mobileField.setError("Something Went Wrong,Please Re-Enter Mobile No");
                    PaymentSelectionActivityV2.this.mobileField.requestFocus();
                }
                // The caller extra names this screen for InternetErrorActivity.
                Intent intent = new Intent(PaymentSelectionActivityV2.this, InternetErrorActivity.class);
                intent.putExtra("caller", "PaymentSelectionActivity");
                PaymentSelectionActivityV2.this.startActivity(intent);
                return;
            }
            // Assigned only on the two paths that send a follow-up request.
            BookingTask task;
            String[] params;
            // FetchDefaultDiscountCoupon is handled in the final else. Every other name is tested
            // in this order: ApplyDiscountCoupon, Insert_Order, GetCardCustomerResendOTP,
            // B2C_ConfirmPassBookingV2, MyBookingLogin, B2C_CheckValidConfirmPass, and BlockSeatV2
            // last.
            if (!methodName.equals("FetchDefaultDiscountCoupon")) {
                if (methodName.equals("ApplyDiscountCoupon")) {
                    try {
                        if (PaymentSelectionActivityV2.this.progressDialog != null && PaymentSelectionActivityV2.this.progressDialog.isShowing()) {
                            PaymentSelectionActivityV2.this.progressDialog.dismiss();
                        }
                    } catch (Exception error) {}
                    // Both coupon replies use the DefaultDiscountCoupon tag.
                    PaymentSelectionActivityV2.this.parseCouponList(s, "DefaultDiscountCoupon");
                    // These totals are zeroed before the loop, so a trip type missing from the
                    // reply adds 0 to the sums below. Base fares, net fares, service charges and
                    // the fare lists are not reset here. A missing trip type leaves those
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
                        // Type 1 copies slot i into the onward fields, including
                        // onwardCouponSeatDetails, which Insert_Order sends later.
                        if (PaymentSelectionActivityV2.this.tripTypes[i] == 1) {
                            PaymentSelectionActivityV2.this.onwardBaseFare = PaymentSelectionActivityV2.this.baseFares[i];
                            PaymentSelectionActivityV2.this.onwardGst = PaymentSelectionActivityV2.this.gstAmounts[i];
                            PaymentSelectionActivityV2.this.onwardNetFare = PaymentSelectionActivityV2.this.netFares[i];
                            PaymentSelectionActivityV2.this.onwardPayable = PaymentSelectionActivityV2.this.payableAmounts[i];
                            PaymentSelectionActivityV2.this.onwardDiscount = PaymentSelectionActivityV2.this.discountAmounts[i];
                            PaymentSelectionActivityV2.this.onwardServiceCharge = PaymentSelectionActivityV2.this.serviceCharges[i];
                            PaymentSelectionActivityV2.this.onwardBaseFareList = PaymentSelectionActivityV2.this.baseFareLists[i];
                            PaymentSelectionActivityV2.this.onwardServiceTaxList = PaymentSelectionActivityV2.this.serviceTaxLists[i];
                            PaymentSelectionActivityV2.this.onwardRoundUpList = PaymentSelectionActivityV2.this.roundUpLists[i];
                            PaymentSelectionActivityV2.this.onwardCouponSeatDetails = PaymentSelectionActivityV2.this.couponSeatDetails[i];
                        } else if (PaymentSelectionActivityV2.this.tripTypes[i] == 2) {
                            // Type 2 mirrors that into the return fields.
                            PaymentSelectionActivityV2.this.returnBaseFare = PaymentSelectionActivityV2.this.baseFares[i];
                            PaymentSelectionActivityV2.this.returnNetFare = PaymentSelectionActivityV2.this.netFares[i];
                            PaymentSelectionActivityV2.this.returnGst = PaymentSelectionActivityV2.this.gstAmounts[i];
                            PaymentSelectionActivityV2.this.returnPayable = PaymentSelectionActivityV2.this.payableAmounts[i];
                            PaymentSelectionActivityV2.this.returnDiscount = PaymentSelectionActivityV2.this.discountAmounts[i];
                            PaymentSelectionActivityV2.this.returnServiceCharge = PaymentSelectionActivityV2.this.serviceCharges[i];
                            PaymentSelectionActivityV2.this.returnBaseFareList = PaymentSelectionActivityV2.this.baseFareLists[i];
                            PaymentSelectionActivityV2.this.returnServiceTaxList = PaymentSelectionActivityV2.this.serviceTaxLists[i];
                            PaymentSelectionActivityV2.this.returnRoundUpList = PaymentSelectionActivityV2.this.roundUpLists[i];
                            PaymentSelectionActivityV2.this.returnCouponSeatDetails = PaymentSelectionActivityV2.this.couponSeatDetails[i];
                        }
                    }
                    // For example, an onward payable of 950 and a return payable of 900 give a
                    // totalPayable of 1850.
                    PaymentSelectionActivityV2.this.totalPayable = PaymentSelectionActivityV2.this.onwardPayable
                            + PaymentSelectionActivityV2.this.returnPayable;
                    // For example, discounts of 50 and 30 give a totalDiscount of 80.
                    PaymentSelectionActivityV2.this.totalDiscount = PaymentSelectionActivityV2.this.onwardDiscount
                            + PaymentSelectionActivityV2.this.returnDiscount;
                    // The discount and GST totals are rounded before they are shown and sent with
                    // the order; totalPayable is summed without rounding.
                    PaymentSelectionActivityV2.this.totalDiscount = NumberUtils.roundToTwoDecimals(PaymentSelectionActivityV2.this.totalDiscount);
                    PaymentSelectionActivityV2.this.totalGst = PaymentSelectionActivityV2.this.onwardGst
                            + PaymentSelectionActivityV2.this.returnGst;
                    PaymentSelectionActivityV2.this.totalGst = NumberUtils.roundToTwoDecimals(PaymentSelectionActivityV2.this.totalGst);
                    // The base fare total is summed from the copied fields and feeds the
                    // visibility check and total row below.
                    PaymentSelectionActivityV2.this.totalBaseFare = PaymentSelectionActivityV2.this.onwardBaseFare
                            + PaymentSelectionActivityV2.this.returnBaseFare;
                    // appliedDiscount keeps a copy of the rounded discount.
                    PaymentSelectionActivityV2.this.appliedDiscount = PaymentSelectionActivityV2.this.totalDiscount;
                    // && binds tighter than ||. So the total row shows whenever there is any GST,
                    // or when both the base fare and the discount are positive.
                    if (PaymentSelectionActivityV2.this.totalBaseFare > 0.0 && PaymentSelectionActivityV2.this.totalDiscount > 0.0
                            || PaymentSelectionActivityV2.this.totalGst > 0.0) {
                        PaymentSelectionActivityV2.this.totalAmountLabel.setVisibility(View.VISIBLE);
                        PaymentSelectionActivityV2.this.totalAmountText.setVisibility(View.VISIBLE);
                        PaymentSelectionActivityV2.this.totalAmountLabel.setText("Total Amount : ");
                        // This row shows the base fare with the discount added back. For example,
                        // a totalBaseFare of 1700 and a totalDiscount of 80 show 1780.0.
                        PaymentSelectionActivityV2.this.totalAmountText.setText(String.valueOf(PaymentSelectionActivityV2.this.totalBaseFare
                                + PaymentSelectionActivityV2.this.totalDiscount));
                    } else {
                        PaymentSelectionActivityV2.this.totalAmountLabel.setVisibility(View.GONE);
                        PaymentSelectionActivityV2.this.totalAmountText.setVisibility(View.GONE);
                    }
                    TextView view;
                    String payableValue;
                    // Surcharge flag "1" includes totalSurcharge in the payable shown; for example,
                    // 1850 plus 40 shows 1890.0. Other flag values show totalPayable unchanged.
                    if (PaymentSelectionActivityV2.this.session.getIsSurcharge().equals("1")) {
                        view = PaymentSelectionActivityV2.this.amountLabel;
                        payableValue = "" + (PaymentSelectionActivityV2.this.totalPayable + PaymentSelectionActivityV2.this.totalSurcharge);
                    } else {
                        view = PaymentSelectionActivityV2.this.amountLabel;
                        payableValue = String.valueOf(PaymentSelectionActivityV2.this.totalPayable);
                    }
                    view.setText(payableValue);
                    // The discount row shows only for a positive total discount.
                    if (PaymentSelectionActivityV2.this.totalDiscount > 0.0) {
                        PaymentSelectionActivityV2.this.discountLabel.setVisibility(View.VISIBLE);
                        PaymentSelectionActivityV2.this.discountText.setVisibility(View.VISIBLE);
                        PaymentSelectionActivityV2.this.discountText.setText(String.valueOf(PaymentSelectionActivityV2.this.totalDiscount));
                    } else {
                        PaymentSelectionActivityV2.this.discountLabel.setVisibility(View.GONE);
                        PaymentSelectionActivityV2.this.discountText.setVisibility(View.GONE);
                    }
                    // A payable of zero or less is treated as a bad result. The mobile number is
                    // cleared and flagged, and payRequested drops to 0 so the summary below cannot
                    // open. The pay button is left as it was; it is not disabled here.
                    if (PaymentSelectionActivityV2.this.totalPayable <= 0.0) {
                        PaymentSelectionActivityV2.this.mobileField.setError(PaymentSelectionActivityV2.this.getString(R.string.pleaseReentermobilenumber));
                        PaymentSelectionActivityV2.this.mobileField.setText("");
                        PaymentSelectionActivityV2.this.mobileField.requestFocus();
                        PaymentSelectionActivityV2.this.payRequested = 0;
                    } else {
                        // A positive payable is what enables the proceed button again after
                        // fetchDefaultDiscount or the button itself disabled it.
                        PaymentSelectionActivityV2.this.proceedButton.setEnabled(true);
                    }
                    // The GST row shows only for a positive total.
                    if (PaymentSelectionActivityV2.this.totalGst > 0.0) {
                        PaymentSelectionActivityV2.this.gstLabel.setVisibility(View.VISIBLE);
                        PaymentSelectionActivityV2.this.gstText.setVisibility(View.VISIBLE);
                        PaymentSelectionActivityV2.this.gstText.setText(String.valueOf(PaymentSelectionActivityV2.this.totalGst));
                    } else {
                        PaymentSelectionActivityV2.this.gstLabel.setVisibility(View.GONE);
                        PaymentSelectionActivityV2.this.gstText.setVisibility(View.GONE);
                    }
                    // showCouponMessage stays 1 until OK is pressed or a reply fails. While it is
                    // 1, each coupon reply builds this dialog again.
                    if (PaymentSelectionActivityV2.this.showCouponMessage == 1) {
                        try {
                            // Built anew on each reply, replacing any earlier messageDialog
                            // reference.
                            PaymentSelectionActivityV2.this.messageDialog = new Dialog(PaymentSelectionActivityV2.this);
                            PaymentSelectionActivityV2.this.messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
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
                                    // Resetting the flag on OK means only a new Apply click brings
                                    // the message back.
                                    PaymentSelectionActivityV2.this.showCouponMessage = 0;
                                }
                            });
                            ((Button) PaymentSelectionActivityV2.this.messageDialog.findViewById(R.id.btnNegative))
                                    .setVisibility(View.GONE);
                            // The window exists once setContentView has run, so its animation can
                            // be set before show.
                            PaymentSelectionActivityV2.this.messageDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                            PaymentSelectionActivityV2.this.messageDialog.show();
                        } catch (Exception error) {
                            error.printStackTrace();
                        }
                    }
                    // The summary opens only when payment has been requested, that is, when
                    // payRequested is 1. A coupon reply without that request only refreshes the
                    // totals above.
                    if (PaymentSelectionActivityV2.this.totalPayable > 0.0 && PaymentSelectionActivityV2.this.proceedButton.isEnabled()
                            && PaymentSelectionActivityV2.this.payRequested == 1) {
                        // parseBlockStatus counts from here, so the two block replies of this
                        // attempt land in the onward and return slots.
                        PaymentSelectionActivityV2.this.bookingStep = 0;
                        // passengerName and mobileNumber are refreshed from the fields as they
                        // stand now.
                        PaymentSelectionActivityV2.this.passengerName = PaymentSelectionActivityV2.this.nameField.getText().toString();
                        PaymentSelectionActivityV2.this.mobileNumber = PaymentSelectionActivityV2.this.mobileField.getText().toString();
                        PaymentSelectionActivityV2 activity;
                        String contact;
                        // A contact number stored in the session wins. The typed mobile number is
                        // used only when the session holds an empty string.
                        if (PaymentSelectionActivityV2.this.session.getRegPhone().equals("")) {
                            activity = PaymentSelectionActivityV2.this;
                            contact = PaymentSelectionActivityV2.this.mobileField.getText().toString();
                        } else {
                            activity = PaymentSelectionActivityV2.this;
                            contact = PaymentSelectionActivityV2.this.session.getRegPhone();
                        }
                        activity.alternateNumber = contact;
                        PaymentSelectionActivityV2.this.emailAddress = PaymentSelectionActivityV2.this.emailField.getText().toString();
                        Exception error;
                        // A return booking shows both trip summaries in one dialog and blocks
                        // seats for both trips. One-way shows only the onward part and blocks only
                        // the onward seats.
                        if (PaymentSelectionActivityV2.this.session.getIsReturnTrip() == 2) {
                            StringBuilder builder;
                            double totalAmount;
                            // These labeled blocks choose one of four onward summaries. For any
                            // surcharge flag other than "1", break onwardPlain skips the surcharge
                            // lines and the total is onwardPayable alone. Surcharge flag "1" adds a
                            // Surcharge line and adds the trip surcharge to the total. A positive
                            // discount adds two leading newlines and shows the base fare with the
                            // onward discount added back.
                            onwardDone: {
                                double baseFare;
                                onwardPlain: {
                                    double surchargeBaseFare;
                                    // A positive totalDiscount picks the pair of branches that
                                    // show the base fare with the discount added back.
                                    if (PaymentSelectionActivityV2.this.totalDiscount > 0.0) {
                                        if (!PaymentSelectionActivityV2.this.session.getIsSurcharge().equals("1")) {
                                            builder = new StringBuilder();
                                            // The two leading newlines appear only in the
                                            // discounted onward summaries.
                                            builder.append("\n\n\t*Onward Journey*\n\n");
                                            builder.append(PaymentSelectionActivityV2.this.session.getFromCityName());
                                            builder.append(" To ");
                                            builder.append(PaymentSelectionActivityV2.this.session.getToCityName());
                                            builder.append("\nJourney Date: \t");
                                            builder.append(PaymentSelectionActivityV2.this.session.getOnwardJourneyDate());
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
                                        // Surcharge flag "1" with a discount: base fare plus
                                        // onward discount, then the shared surcharge lines below.
                                        builder = new StringBuilder();
                                        builder.append("\n\n\t*Onward Journey*\n\n");
                                        builder.append(PaymentSelectionActivityV2.this.session.getFromCityName());
                                        builder.append(" To ");
                                        builder.append(PaymentSelectionActivityV2.this.session.getToCityName());
                                        builder.append("\nJourney Date: \t");
                                        builder.append(PaymentSelectionActivityV2.this.session.getOnwardJourneyDate());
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
                                        // No discount: the plain onward base fare.
                                        if (!PaymentSelectionActivityV2.this.session.getIsSurcharge().equals("1")) {
                                            builder = new StringBuilder();
                                            builder.append("\t*Onward Journey*\n\n");
                                            builder.append(PaymentSelectionActivityV2.this.session.getFromCityName());
                                            builder.append(" To ");
                                            builder.append(PaymentSelectionActivityV2.this.session.getToCityName());
                                            builder.append("\nJourney Date: \t");
                                            builder.append(PaymentSelectionActivityV2.this.session.getOnwardJourneyDate());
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
                                        builder.append(PaymentSelectionActivityV2.this.session.getFromCityName());
                                        builder.append(" To ");
                                        builder.append(PaymentSelectionActivityV2.this.session.getToCityName());
                                        builder.append("\nJourney Date: \t");
                                        builder.append(PaymentSelectionActivityV2.this.session.getOnwardJourneyDate());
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
                                    // The surcharge lines are shared by both surcharge branches,
                                    // with or without a discount.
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
                                // The plain lines are shared by both non-surcharge branches.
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
                            // For a surcharge flag other than "1", the branch writes its own return
                            // total, then labels the overall payable as totalPayable and breaks
                            // out. Surcharge flag "1" falls through. It adds the return surcharge to
                            // the return total and totalSurcharge to the overall payable. With a
                            // discount, the discount total is printed in the return part only, so
                            // it appears once for the whole booking.
                            returnPlain: {
                                double returnAmount;
                                // In both discounted return branches the return base fare is shown
                                // with returnDiscount added back.
                                if (PaymentSelectionActivityV2.this.totalDiscount > 0.0) {
                                    if (!PaymentSelectionActivityV2.this.session.getIsSurcharge().equals("1")) {
                                        returnBuilder = new StringBuilder();
                                        returnBuilder.append("\t*Return Journey*\n\n");
                                        returnBuilder.append(PaymentSelectionActivityV2.this.session.getToCityName());
                                        returnBuilder.append(" To ");
                                        returnBuilder.append(PaymentSelectionActivityV2.this.session.getFromCityName());
                                        returnBuilder.append("\nJourney Date: \t");
                                        returnBuilder.append(PaymentSelectionActivityV2.this.session.getReturnJourneyDate());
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
                                        // The discounted plain branch ends on the discount and
                                        // payable labels.
                                        returnBuilder.append("\n\nTotal Discount Amount: \t");
                                        returnAmount = PaymentSelectionActivityV2.this.totalDiscount;
                                        returnBuilder.append(returnAmount);
                                        returnBuilder.append("\n\nTotal Payable Amount : \t");
                                        payableAmount = PaymentSelectionActivityV2.this.totalPayable;
                                        break returnPlain;
                                    }
                                    // Discount with surcharge: the discount line comes after the
                                    // surcharge line and before the shared Total Amount line
                                    // below.
                                    returnBuilder = new StringBuilder();
                                    returnBuilder.append("\t*Return Journey*\n\n");
                                    returnBuilder.append(PaymentSelectionActivityV2.this.session.getToCityName());
                                    returnBuilder.append(" To ");
                                    returnBuilder.append(PaymentSelectionActivityV2.this.session.getFromCityName());
                                    returnBuilder.append("\nJourney Date: \t");
                                    returnBuilder.append(PaymentSelectionActivityV2.this.session.getReturnJourneyDate());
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
                                    // No discount and no surcharge flag: the same layout without
                                    // the discount line.
                                    if (!PaymentSelectionActivityV2.this.session.getIsSurcharge().equals("1")) {
                                        returnBuilder = new StringBuilder();
                                        returnBuilder.append("\t*Return Journey*\n\n");
                                        returnBuilder.append(PaymentSelectionActivityV2.this.session.getToCityName());
                                        returnBuilder.append(" To ");
                                        returnBuilder.append(PaymentSelectionActivityV2.this.session.getFromCityName());
                                        returnBuilder.append("\nJourney Date: \t");
                                        returnBuilder.append(PaymentSelectionActivityV2.this.session.getReturnJourneyDate());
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
                                    returnBuilder.append(PaymentSelectionActivityV2.this.session.getToCityName());
                                    returnBuilder.append(" To ");
                                    returnBuilder.append(PaymentSelectionActivityV2.this.session.getFromCityName());
                                    returnBuilder.append("\nJourney Date: \t");
                                    returnBuilder.append(PaymentSelectionActivityV2.this.session.getReturnJourneyDate());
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
                                // Shared by both surcharge branches. The return total adds the
                                // return trip's surcharge text, which must be numeric, to
                                // returnPayable; for example, 900 and "10" give 910.0.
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
                                // The dialog shows the onward part first, then the return part.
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
                                            AlertHelper.showAlert(PaymentSelectionActivityV2.this,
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
                                                    PaymentSelectionActivityV2.this.nameField.getText().toString(), "0",
                                                    PaymentSelectionActivityV2.this.onwardSeatList,
                                                    PaymentSelectionActivityV2.this.emailField.getText().toString(),
                                                    PaymentSelectionActivityV2.this.mobileField.getText().toString(),
                                                    PaymentSelectionActivityV2.this.onwardTrip.getPickupId(),
                                                    PaymentSelectionActivityV2.this.totalPayable,
                                                    PaymentSelectionActivityV2.this.onwardTrip.getTotalSeat())});
                                        }
                                        // Queued right after the onward request. On API levels
                                        // where plain execute uses the serial executor, the onward
                                        // request finishes first, which matches the slot order in
                                        // parseBlockStatus.
                                        if (PaymentSelectionActivityV2.this.returnTrip.getSeats() != null) {
                                            new BookingTask()
                                                    .execute(new String[]{"BlockSeatV2",
                                                    PaymentSelectionActivityV2.this.requestBuilder.blockSeatV2(PaymentSelectionActivityV2.this.companyId,
                                                    PaymentSelectionActivityV2.this.returnTrip.getReferenceNumber(),
                                                    PaymentSelectionActivityV2.this.nameField.getText().toString(), "0",
                                                    PaymentSelectionActivityV2.this.returnSeatList,
                                                    PaymentSelectionActivityV2.this.emailField.getText().toString(),
                                                    PaymentSelectionActivityV2.this.mobileField.getText().toString(),
                                                    PaymentSelectionActivityV2.this.returnTrip.getPickupId(),
                                                    PaymentSelectionActivityV2.this.totalPayable,
                                                    PaymentSelectionActivityV2.this.returnTrip.getTotalSeat())});
                                        }
                                    }
                                });
                                // Cancel leaves the seats unblocked and the order unsent, and the
                                // proceed button stays enabled so the user can try again.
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
                                // Only an exception from building or showing the dialog reaches
                                // here; it is printed after the branch.
                                error = caught;
                            }
                        } else {
                            StringBuilder builder;
                            double totalAmount;
                            double shownAmount;
                            // One-way summary. The base fare is shown with totalDiscount added
                            // back. Surcharge flag "1" adds a Surcharge line and adds the trip
                            // surcharge to the total. For example, a totalPayable of 950 with a
                            // surcharge of "30" shows 980.0.
                            if (PaymentSelectionActivityV2.this.totalDiscount > 0.0) {
                                // One-way discounted summary. Unlike the return summary, the base
                                // fare adds totalDiscount, and the discount line comes before the
                                // total.
                                if (!PaymentSelectionActivityV2.this.session.getIsSurcharge().equals("1")) {
                                    builder = new StringBuilder();
                                    builder.append("\t*Onward Journey*\n\n");
                                    builder.append(PaymentSelectionActivityV2.this.session.getFromCityName());
                                    builder.append(" To ");
                                    builder.append(PaymentSelectionActivityV2.this.session.getToCityName());
                                    builder.append("\nJourney Date: \t");
                                    builder.append(PaymentSelectionActivityV2.this.session.getOnwardJourneyDate());
                                    builder.append("\nDeparture Time: \t");
                                    builder.append(PaymentSelectionActivityV2.this.onwardTrip.getCityTime());
                                    builder.append("\nArrival Time: \t");
                                    builder.append(PaymentSelectionActivityV2.this.onwardTrip.getArrivalTime());
                                    builder.append("\nTotal Passenger: \t");
                                    builder.append(PaymentSelectionActivityV2.this.onwardTrip.getTotalSeat());
                                    builder.append("\nSeat List: \t");
                                    builder.append(PaymentSelectionActivityV2.this.onwardSeatList);
                                    builder.append("\nBase Fare: \t");
                                    // For example, an onward base fare of 900 with a totalDiscount
                                    // of 100 shows 1000.0.
                                    builder.append(PaymentSelectionActivityV2.this.onwardBaseFare + PaymentSelectionActivityV2.this.totalDiscount);
                                    builder.append("\nGST: \t");
                                    builder.append(PaymentSelectionActivityV2.this.onwardGst);
                                    builder.append("\nTotal Discount Amount: \t");
                                    shownAmount = PaymentSelectionActivityV2.this.totalDiscount;
                                    builder.append(shownAmount);
                                    builder.append("\nTotal Amount: \t");
                                    totalAmount = PaymentSelectionActivityV2.this.totalPayable;
                                } else {
                                    // Discount with surcharge: the total adds the onward surcharge
                                    // text to totalPayable.
                                    builder = new StringBuilder();
                                    builder.append("\t*Onward Journey*\n\n");
                                    builder.append(PaymentSelectionActivityV2.this.session.getFromCityName());
                                    builder.append(" To ");
                                    builder.append(PaymentSelectionActivityV2.this.session.getToCityName());
                                    builder.append("\nJourney Date: \t");
                                    builder.append(PaymentSelectionActivityV2.this.session.getOnwardJourneyDate());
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
                            } else if (!PaymentSelectionActivityV2.this.session.getIsSurcharge().equals("1")) {
                                // No discount and no surcharge flag: base fare, GST and
                                // totalPayable.
                                builder = new StringBuilder();
                                builder.append("\t*Onward Journey*\n\n");
                                builder.append(PaymentSelectionActivityV2.this.session.getFromCityName());
                                builder.append(" To ");
                                builder.append(PaymentSelectionActivityV2.this.session.getToCityName());
                                builder.append("\nJourney Date: \t");
                                builder.append(PaymentSelectionActivityV2.this.session.getOnwardJourneyDate());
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
                                builder.append(PaymentSelectionActivityV2.this.session.getFromCityName());
                                builder.append(" To ");
                                builder.append(PaymentSelectionActivityV2.this.session.getToCityName());
                                builder.append("\nJourney Date: \t");
                                builder.append(PaymentSelectionActivityV2.this.session.getOnwardJourneyDate());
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
                            // Every branch ends on the Total Amount label, and the figure is
                            // appended once, here.
                            String summary = builder.append(totalAmount).toString();
                            try {
                                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(PaymentSelectionActivityV2.this);
                                dialogBuilder.setMessage(summary).setCancelable(false)
                                        .setPositiveButton("Pay Now", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface di, int i) {
                                        di.cancel();
                                        if (!PaymentSelectionActivityV2.this.networkChecker.isConnected()) {
                                            AlertHelper.showAlert(PaymentSelectionActivityV2.this,
                                                    PaymentSelectionActivityV2.this.getString(R.string.checkyournetConnction));
                                            return;
                                        }
                                        // Same reset as in the return summary, so the block
                                        // handler reads only this attempt's status.
                                        PaymentSelectionActivityV2.this.onwardBlockStatus = null;
                                        PaymentSelectionActivityV2.this.returnBlockStatus = null;
                                        try {
                                            PaymentSelectionActivityV2.this.progressDialog = new ProgressDialog(PaymentSelectionActivityV2.this);
                                            PaymentSelectionActivityV2.this.progressDialog.setIndeterminate(true);
                                            PaymentSelectionActivityV2.this.progressDialog.setMessage("Loading...");
                                            PaymentSelectionActivityV2.this.progressDialog.setCancelable(false);
                                            PaymentSelectionActivityV2.this.progressDialog.show();
                                        } catch (Exception error) {}
                                        // Only the onward seats are blocked; the reply goes
                                        // through the one-way block checks.
                                        if (PaymentSelectionActivityV2.this.onwardTrip.getSeats() != null) {
                                            new BookingTask()
                                                    .execute(new String[]{"BlockSeatV2",
                                                    PaymentSelectionActivityV2.this.requestBuilder.blockSeatV2(PaymentSelectionActivityV2.this.companyId,
                                                    PaymentSelectionActivityV2.this.onwardTrip.getReferenceNumber(),
                                                    PaymentSelectionActivityV2.this.nameField.getText().toString(), "0",
                                                    PaymentSelectionActivityV2.this.onwardSeatList,
                                                    PaymentSelectionActivityV2.this.emailField.getText().toString(),
                                                    PaymentSelectionActivityV2.this.mobileField.getText().toString(),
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
                    // The coupon branch ends here whether or not a summary opened; it sends
                    // nothing itself.
                    return;
                }
                // Every name except BlockSeatV2 is handled inside this block; a block reply skips
                // to the end.
                if (!methodName.equals("BlockSeatV2")) {
                    Exception error;
                    if (methodName.equals("Insert_Order")) {
                        // The progress dialog from the block step closes after parsing.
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
                            // Both conditions must hold to start payment; an empty redirect URL
                            // falls through to the message dialog.
                            if (PaymentSelectionActivityV2.this.redirectUrl != null
                                    && PaymentSelectionActivityV2.this.redirectUrl.length() > 0) {
                                try {
                                    // MyBookingLogin is sent only for users not yet logged in. Its
                                    // reply is handled by the MyBookingLogin branch, and nothing
                                    // below waits for it. The payment activity can therefore start
                                    // before the login is saved.
                                    if (!PaymentSelectionActivityV2.this.session.isLogin()) {
                                        new BookingTask()
                                                .execute(new String[]{"MyBookingLogin",
                                                PaymentSelectionActivityV2.this.requestBuilder.myBookingLogin(PaymentSelectionActivityV2.this.companyId,
                                                PaymentSelectionActivityV2.this.emailField.getText().toString().trim(),
                                                PaymentSelectionActivityV2.this.loginPassword)});
                                    }
                                    // The raw id is passed as EcommerceOrderId. ORDER_ID carries
                                    // the result of md5Hash on the id with its fixed suffix.
                                    // Both refer to the same order.
                                    String orderKey = PaymentSelectionActivityV2.this.ecommerceOrderId + "|41";
                                    // ORDER_ID carries the hex digest; if md5Hash returned null,
                                    // the extra is null.
                                    String encodedOrderId = PaymentSelectionActivityV2.this.md5Hash(orderKey);
                                    // The name, mobile number and email are saved as they stand in
                                    // the text fields when the order reply arrives.
                                    PaymentSelectionActivityV2.this.session.setRegpassenger(false,
                                            PaymentSelectionActivityV2.this.nameField.getText().toString(),
                                            PaymentSelectionActivityV2.this.mobileField.getText().toString(),
                                            PaymentSelectionActivityV2.this.emailField.getText().toString());
                                    Intent intent = new Intent(PaymentSelectionActivityV2.this.getApplicationContext(),
                                            PayCCAvenueActivity.class);
                                    // Extras read by the payment activity: the gateway URL, the
                                    // digest, the raw order id and the trip flag.
                                    intent.putExtra("RedirectURL", PaymentSelectionActivityV2.this.redirectUrl);
                                    intent.putExtra("ORDER_ID", encodedOrderId);
                                    intent.putExtra("EcommerceOrderId", PaymentSelectionActivityV2.this.ecommerceOrderId);
                                    // IsReturnTrip carries the trip count itself as an int, not a
                                    // boolean.
                                    intent.putExtra("IsReturnTrip", PaymentSelectionActivityV2.this.session.getIsReturnTrip());
                                    String skuKey;
                                    StringBuilder skuBuilder;
                                    // A return booking sends both onward and return extras;
                                    // one-way sends only the onward ones. The final SKU extra is
                                    // put after this branch using skuKey, so both branches must
                                    // set skuKey and skuBuilder.
                                    if (PaymentSelectionActivityV2.this.session.getIsReturnTrip() == 2) {
                                        intent.putExtra("OnwardTotalPayableAmount",
                                                String.valueOf(PaymentSelectionActivityV2.this.onwardPayable));
                                        // The onward seat count goes as an int, the product as
                                        // "<from> To <to>", and the category as the bus type text.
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
                                    // skuKey names the onward or return SKU extra. On a return
                                    // trip the onward SKU was put directly above, so both SKUs are
                                    // present.
                                    intent.putExtra(skuKey, skuBuilder.toString());
                                    PaymentSelectionActivityV2.this.startActivity(intent);
                                    // Runs after startActivity, so the payment activity has
                                    // already been requested when this navigation starts.
                                    ActivityNavigator.animateForward(PaymentSelectionActivityV2.this);
                                    return;
                                } catch (Exception caught) {
                                    // An exception from building the intent or starting the
                                    // activity ends the handler with no message.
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
                            // Reached for an order id that is null, empty or "0"; the dialog
                            // around orderMessage is the same as above.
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
                        // ResendOTP is the tag of the resend reply.
                        PaymentSelectionActivityV2.this.parseStatusMessage(s, "ResendOTP");
                        // The message is shown without checking its content.
                        Toast.makeText(PaymentSelectionActivityV2.this, "" + PaymentSelectionActivityV2.this.otpMessage, Toast.LENGTH_LONG)
                                .show();
                    } else {
                        // Any request not named in this chain ends at the final return with no
                        // effect. That includes a MyBookingLogin reply that does not meet the
                        // login rule.
                        if (!methodName.equals("B2C_CheckValidConfirmPass")) {
                            // Reply to the card booking.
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
                                    String encodedOrderId = PaymentSelectionActivityV2.this.md5Hash(orderKey);
                                    try {
                                        Intent intent = new Intent(PaymentSelectionActivityV2.this,
                                                PayCCAvenueActivity.class);
                                        intent.putExtra("ORDER_ID", encodedOrderId);
                                        intent.putExtra("RedirectURL", PaymentSelectionActivityV2.this.confirmPassRedirectUrl);
                                        PaymentSelectionActivityV2.this.startActivity(intent);
                                        // finish removes this screen, so back from payment does
                                        // not return to it.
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
                                // The card screen keeps its state, so the user can press Book
                                // again.
                                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                                return;
                            }
                            if (methodName.equals("MyBookingLogin")) {
                                // The status is read from StatusMessage and the customer from LoginDetails, as
                                // LoginActivity reads this reply.
                                PaymentSelectionActivityV2.this.parseLoginStatus(s, "StatusMessage");
                                PaymentSelectionActivityV2.this.parseCustomerDetails(s, "LoginDetails");
                                // A login counts only with a status of "1" and a positive
                                // customerId. Then the name, email, mobile number, customer id and
                                // the password used for the request are stored, and the session is
                                // marked logged in.
                                if (PaymentSelectionActivityV2.this.loginStatus.equals("1")
                                        && PaymentSelectionActivityV2.this.customerId > 0) {
                                    // setRegistration takes the phone before the email.
                                    PaymentSelectionActivityV2.this.session.setRegistration(true, PaymentSelectionActivityV2.this.loginName,
                                            PaymentSelectionActivityV2.this.loginMobile, PaymentSelectionActivityV2.this.loginEmail);
                                    // customerId becomes the session user id, which onCreate reads
                                    // as agentCode on the next start.
                                    PaymentSelectionActivityV2.this.session.setUserId(PaymentSelectionActivityV2.this.customerId);
                                    PaymentSelectionActivityV2.this.session.setUserPassword(PaymentSelectionActivityV2.this.loginPassword);
                                    PaymentSelectionActivityV2.this.session.setLogin(true);
                                    return;
                                }
                            }
                            // A login reply that fails the rule changes nothing and shows no
                            // message.
                            return;
                        }
                        try {
                            PaymentSelectionActivityV2.this.progressDialog.dismiss();
                        } catch (Exception caught) {}
                        // CheckValidConfirmPass is the tag of the card check reply.
                        PaymentSelectionActivityV2.this.parseCardDetails(s, "CheckValidConfirmPass");
                        // A cardValidState of 0 means the card was rejected. Focus moves to the card
                        // field with the server message, or with the invalidcardno string when
                        // that message is empty.
                        if (PaymentSelectionActivityV2.this.cardValidState == 0) {
                            try {
                                PaymentSelectionActivityV2.this.cardNumberField.requestFocus();
                                EditText field;
                                String message;
                                if (PaymentSelectionActivityV2.this.cardMessage != null
                                        && PaymentSelectionActivityV2.this.cardMessage.length() > 0) {
                                    field = PaymentSelectionActivityV2.this.cardNumberField;
                                    message = PaymentSelectionActivityV2.this.cardMessage;
                                } else {
                                    field = PaymentSelectionActivityV2.this.cardNumberField;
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
                        PaymentSelectionActivityV2.this.otpField.requestFocus();
                        // The label change makes the next click of this button send a resend
                        // request instead of a new check.
                        PaymentSelectionActivityV2.this.generateOtpButton.setText(PaymentSelectionActivityV2.this.getString(R.string.resend_otp));
                        PaymentSelectionActivityV2.this.generateOtpButton.setEnabled(false);
                    }
                    // Reached after a resend reply and after a valid card reply; the end of the
                    // countdown enables the OTP button again.
                    PaymentSelectionActivityV2.this.startOtpTimer();
                    return;
                }
                // ITSBlockSeatV2 is the tag of the block reply; parsing also advances bookingStep.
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
                // The contact values are refreshed from the fields, as the summary step did.
                PaymentSelectionActivityV2.this.passengerName = PaymentSelectionActivityV2.this.nameField.getText().toString();
                PaymentSelectionActivityV2.this.mobileNumber = PaymentSelectionActivityV2.this.mobileField.getText().toString();
                PaymentSelectionActivityV2 activity;
                String contact;
                if (PaymentSelectionActivityV2.this.session.getRegPhone().equals("")) {
                    activity = PaymentSelectionActivityV2.this;
                    contact = PaymentSelectionActivityV2.this.mobileField.getText().toString();
                } else {
                    activity = PaymentSelectionActivityV2.this;
                    contact = PaymentSelectionActivityV2.this.session.getRegPhone();
                }
                activity.alternateNumber = contact;
                PaymentSelectionActivityV2.this.emailAddress = PaymentSelectionActivityV2.this.emailField.getText().toString();
                // Return trip: the order waits until both block replies have been read.
                if (PaymentSelectionActivityV2.this.session.getIsReturnTrip() == 2) {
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
                        // payRequested 0 stops the next coupon reply from reopening the summary
                        // after this failure.
                        PaymentSelectionActivityV2.this.payRequested = 0;
                        if (PaymentSelectionActivityV2.this.onwardBlockStatus.equals("0")) {
                            PaymentSelectionActivityV2.this.blockResult = PaymentSelectionActivityV2.this.onwardBlockResult;
                        }
                        // Each error replaces the messageDialog reference with a new dialog. The
                        // negative button is hidden and OK only closes the dialog.
                        PaymentSelectionActivityV2.this.messageDialog = new Dialog(PaymentSelectionActivityV2.this);
                        PaymentSelectionActivityV2.this.messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        PaymentSelectionActivityV2.this.messageDialog.setContentView(R.layout.exitdialog);
                        PaymentSelectionActivityV2.this.messageDialog.setCancelable(false);
                        ((TextView) PaymentSelectionActivityV2.this.messageDialog.findViewById(R.id.txtTitle))
                                .setText(PaymentSelectionActivityV2.this.blockErrorMessage);
                        ((Button) PaymentSelectionActivityV2.this.messageDialog.findViewById(R.id.btnNegative))
                                .setVisibility(View.GONE);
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
                    // status. It also stops when the onward status is missing or "0", so an onward
                    // failure never reaches the return checks or the order step.
                    if (PaymentSelectionActivityV2.this.returnBlockResult == null || PaymentSelectionActivityV2.this.returnBlockResult.length() <= 0
                            || PaymentSelectionActivityV2.this.returnBlockStatus == null
                            || PaymentSelectionActivityV2.this.returnBlockStatus.length() <= 0
                            || PaymentSelectionActivityV2.this.onwardBlockStatus == null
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
                        PaymentSelectionActivityV2.this.messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        PaymentSelectionActivityV2.this.messageDialog.setContentView(R.layout.exitdialog);
                        PaymentSelectionActivityV2.this.messageDialog.setCancelable(false);
                        ((TextView) PaymentSelectionActivityV2.this.messageDialog.findViewById(R.id.txtTitle))
                                .setText(PaymentSelectionActivityV2.this.blockErrorMessage);
                        ((Button) PaymentSelectionActivityV2.this.messageDialog.findViewById(R.id.btnNegative))
                                .setVisibility(View.GONE);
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
                    // A new progress dialog replaces the one the block reply closed.
                    try {
                        PaymentSelectionActivityV2.this.progressDialog = new ProgressDialog(PaymentSelectionActivityV2.this);
                        PaymentSelectionActivityV2.this.progressDialog.setIndeterminate(true);
                        // The progress dialog opened here stays up until the Insert_Order reply
                        // closes it.
                        PaymentSelectionActivityV2.this.progressDialog.setMessage(PaymentSelectionActivityV2.this.getString(R.string.Sendingbookingdetails));
                        PaymentSelectionActivityV2.this.progressDialog.setCancelable(false);
                        PaymentSelectionActivityV2.this.progressDialog.show();
                    } catch (Exception error) {}
                    // The Insert_Order reply reaches the branch that opens payment.
                    task = new BookingTask();
                    // Return booking. The onward fields come first, then the return fields. In the
                    // return half the city ids swap: getToCityId is the origin and getFromCityId
                    // the destination. Names placed in the request have "&" replaced by "&amp;" so
                    // they stay valid inside the XML body. The seater, semi-sleeper and sleeper
                    // amounts of both trips must be numeric text, or Double.parseDouble throws.
                    params = new String[]{"Insert_Order",
                            PaymentSelectionActivityV2.this.requestBuilder.insertOrder(PaymentSelectionActivityV2.this.companyId,
                            PaymentSelectionActivityV2.this.couponCode, PaymentSelectionActivityV2.this.couponId,
                            PaymentSelectionActivityV2.this.emailField.getText().toString(),
                            PaymentSelectionActivityV2.this.mobileField.getText().toString(),
                            PaymentSelectionActivityV2.this.nameField.getText().toString(), PaymentSelectionActivityV2.this.totalPayable,
                            PaymentSelectionActivityV2.this.totalDiscount, PaymentSelectionActivityV2.this.mobileField.getText().toString(),
                            String.valueOf(PaymentSelectionActivityV2.this.totalSurcharge), PaymentSelectionActivityV2.this.onwardAgeList,
                            PaymentSelectionActivityV2.this.onwardTrip.getOperatorId(),
                            PaymentSelectionActivityV2.this.onwardTrip.getCompanyName().replaceAll("&", "&amp;"),
                            PaymentSelectionActivityV2.this.onwardBaseFare, PaymentSelectionActivityV2.this.onwardBaseFareList,
                            PaymentSelectionActivityV2.this.onwardTrip.getBusType(),
                            PaymentSelectionActivityV2.this.onwardTrip.getBusTypeName().replaceAll("&", "&amp;"),
                            PaymentSelectionActivityV2.this.onwardTrip.getCityTime(), PaymentSelectionActivityV2.this.onwardDiscount,
                            PaymentSelectionActivityV2.this.onwardSeatDetails, PaymentSelectionActivityV2.this.onwardTrip.getDropId(),
                            PaymentSelectionActivityV2.this.onwardTrip.getDropName().replaceAll("&", "&amp;"),
                            PaymentSelectionActivityV2.this.onwardTrip.getDropTime(), PaymentSelectionActivityV2.this.session.getFromCityId(),
                            PaymentSelectionActivityV2.this.session.getFromCityName(), PaymentSelectionActivityV2.this.onwardCouponSeatDetails,
                            PaymentSelectionActivityV2.this.onwardTrip.getArrangementId(),
                            PaymentSelectionActivityV2.this.onwardDateParts[2] + "-" + PaymentSelectionActivityV2.this.onwardDateParts[1] + "-"
                            + PaymentSelectionActivityV2.this.onwardDateParts[0],
                            PaymentSelectionActivityV2.this.onwardTrip.getRouteName().replaceAll("&", "&amp;"),
                            PaymentSelectionActivityV2.this.onwardCouponAmount, PaymentSelectionActivityV2.this.onwardPayable,
                            PaymentSelectionActivityV2.this.onwardNameList, PaymentSelectionActivityV2.this.onwardTrip.getPickupId(),
                            PaymentSelectionActivityV2.this.onwardTrip.getPickupName().replaceAll("&", "&amp;"),
                            PaymentSelectionActivityV2.this.onwardTrip.getPickupTime(), PaymentSelectionActivityV2.this.onwardTrip.getReferenceNumber(),
                            PaymentSelectionActivityV2.this.onwardRoundUpList, PaymentSelectionActivityV2.this.onwardTrip.getRouteId(),
                            PaymentSelectionActivityV2.this.onwardTrip.getRouteTime(), PaymentSelectionActivityV2.this.onwardTrip.getRouteTimeId(),
                            PaymentSelectionActivityV2.this.onwardNetFare, PaymentSelectionActivityV2.this.onwardServiceCharge,
                            PaymentSelectionActivityV2.this.onwardTrip.getIncludeTax(), PaymentSelectionActivityV2.this.onwardSeatGenders,
                            PaymentSelectionActivityV2.this.onwardTrip.getSeats(), PaymentSelectionActivityV2.this.onwardSeatList,
                            PaymentSelectionActivityV2.this.onwardGst, PaymentSelectionActivityV2.this.onwardServiceTaxList,
                            PaymentSelectionActivityV2.this.onwardServiceTax, PaymentSelectionActivityV2.this.onwardServiceTaxRoundUp,
                            PaymentSelectionActivityV2.this.session.getFromCityName() + " To " + PaymentSelectionActivityV2.this.session.getToCityName(),
                            PaymentSelectionActivityV2.this.onwardTrip.getTotalSurcharge(), PaymentSelectionActivityV2.this.session.getToCityId(),
                            PaymentSelectionActivityV2.this.session.getToCityName(), PaymentSelectionActivityV2.this.onwardTrip.getTotalSeat(),
                            Double.parseDouble(PaymentSelectionActivityV2.this.onwardTrip.getTotalSeaterAmt()),
                            PaymentSelectionActivityV2.this.onwardTrip.getTotalSeaters(),
                            Double.parseDouble(PaymentSelectionActivityV2.this.onwardTrip.getTotalSemiSleeperAmt()),
                            PaymentSelectionActivityV2.this.onwardTrip.getTotalSemiSleepers(),
                            Double.parseDouble(PaymentSelectionActivityV2.this.onwardTrip.getTotalSleeperAmt()),
                            PaymentSelectionActivityV2.this.onwardTrip.getTotalSleepers(), PaymentSelectionActivityV2.this.returnAgeList,
                            PaymentSelectionActivityV2.this.returnTrip.getOperatorId(),
                            PaymentSelectionActivityV2.this.returnTrip.getCompanyName().replaceAll("&", "&amp;"),
                            PaymentSelectionActivityV2.this.returnBaseFare, PaymentSelectionActivityV2.this.returnBaseFareList,
                            PaymentSelectionActivityV2.this.returnTrip.getBusType(),
                            PaymentSelectionActivityV2.this.returnTrip.getBusTypeName().replaceAll("&", "&amp;"),
                            PaymentSelectionActivityV2.this.returnTrip.getCityTime(), PaymentSelectionActivityV2.this.returnDiscount,
                            PaymentSelectionActivityV2.this.returnSeatDetails, PaymentSelectionActivityV2.this.returnTrip.getDropId(),
                            PaymentSelectionActivityV2.this.returnTrip.getDropName().replaceAll("&", "&amp;"),
                            PaymentSelectionActivityV2.this.returnTrip.getDropTime(), PaymentSelectionActivityV2.this.session.getToCityId(),
                            PaymentSelectionActivityV2.this.session.getToCityName(), PaymentSelectionActivityV2.this.returnCouponSeatDetails,
                            PaymentSelectionActivityV2.this.returnTrip.getArrangementId(),
                            PaymentSelectionActivityV2.this.returnDateParts[2] + "-" + PaymentSelectionActivityV2.this.returnDateParts[1] + "-"
                            + PaymentSelectionActivityV2.this.returnDateParts[0],
                            PaymentSelectionActivityV2.this.returnTrip.getRouteName().replaceAll("&", "&amp;"),
                            PaymentSelectionActivityV2.this.returnCouponAmount, PaymentSelectionActivityV2.this.returnPayable,
                            PaymentSelectionActivityV2.this.returnNameList, PaymentSelectionActivityV2.this.returnTrip.getPickupId(),
                            PaymentSelectionActivityV2.this.returnTrip.getPickupName().replaceAll("&", "&amp;"),
                            PaymentSelectionActivityV2.this.returnTrip.getPickupTime(), PaymentSelectionActivityV2.this.returnTrip.getReferenceNumber(),
                            PaymentSelectionActivityV2.this.returnRoundUpList, PaymentSelectionActivityV2.this.returnTrip.getRouteId(),
                            PaymentSelectionActivityV2.this.returnTrip.getRouteTime(), PaymentSelectionActivityV2.this.returnTrip.getRouteTimeId(),
                            PaymentSelectionActivityV2.this.returnNetFare, PaymentSelectionActivityV2.this.returnServiceCharge,
                            PaymentSelectionActivityV2.this.returnTrip.getIncludeTax(), PaymentSelectionActivityV2.this.returnSeatGenders,
                            PaymentSelectionActivityV2.this.returnTrip.getSeats(), PaymentSelectionActivityV2.this.returnSeatList,
                            PaymentSelectionActivityV2.this.returnGst, PaymentSelectionActivityV2.this.returnServiceTaxList,
                            PaymentSelectionActivityV2.this.returnServiceTax, PaymentSelectionActivityV2.this.returnServiceTaxRoundUp,
                            PaymentSelectionActivityV2.this.session.getToCityName() + " To " + PaymentSelectionActivityV2.this.session.getFromCityName(),
                            PaymentSelectionActivityV2.this.returnTrip.getTotalSurcharge(), PaymentSelectionActivityV2.this.session.getFromCityId(),
                            PaymentSelectionActivityV2.this.session.getFromCityName(), PaymentSelectionActivityV2.this.returnTrip.getTotalSeat(),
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
                        PaymentSelectionActivityV2.this.messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        PaymentSelectionActivityV2.this.messageDialog.setContentView(R.layout.exitdialog);
                        PaymentSelectionActivityV2.this.messageDialog.setCancelable(false);
                        ((TextView) PaymentSelectionActivityV2.this.messageDialog.findViewById(R.id.txtTitle))
                                .setText(PaymentSelectionActivityV2.this.blockErrorMessage);
                        ((Button) PaymentSelectionActivityV2.this.messageDialog.findViewById(R.id.btnNegative))
                                .setVisibility(View.GONE);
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
                    // A one-way block that succeeded: the order goes out at once, with no
                    // bookingStep check.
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
                            PaymentSelectionActivityV2.this.emailField.getText().toString(),
                            PaymentSelectionActivityV2.this.mobileField.getText().toString(),
                            PaymentSelectionActivityV2.this.nameField.getText().toString(), PaymentSelectionActivityV2.this.totalPayable,
                            PaymentSelectionActivityV2.this.totalDiscount, PaymentSelectionActivityV2.this.mobileField.getText().toString(),
                            String.valueOf(PaymentSelectionActivityV2.this.totalSurcharge), PaymentSelectionActivityV2.this.onwardAgeList,
                            PaymentSelectionActivityV2.this.onwardTrip.getOperatorId(),
                            PaymentSelectionActivityV2.this.onwardTrip.getCompanyName().replaceAll("&", "&amp;"),
                            PaymentSelectionActivityV2.this.onwardBaseFare, PaymentSelectionActivityV2.this.onwardBaseFareList,
                            PaymentSelectionActivityV2.this.onwardTrip.getBusType(),
                            PaymentSelectionActivityV2.this.onwardTrip.getBusTypeName().replaceAll("&", "&amp;"),
                            PaymentSelectionActivityV2.this.onwardTrip.getCityTime(), PaymentSelectionActivityV2.this.totalDiscount,
                            PaymentSelectionActivityV2.this.onwardSeatDetails, PaymentSelectionActivityV2.this.onwardTrip.getDropId(),
                            PaymentSelectionActivityV2.this.onwardTrip.getDropName().replaceAll("&", "&amp;"),
                            PaymentSelectionActivityV2.this.onwardTrip.getDropTime(), PaymentSelectionActivityV2.this.session.getFromCityId(),
                            PaymentSelectionActivityV2.this.session.getFromCityName(), PaymentSelectionActivityV2.this.onwardCouponSeatDetails,
                            PaymentSelectionActivityV2.this.onwardTrip.getArrangementId(),
                            PaymentSelectionActivityV2.this.onwardDateParts[2] + "-" + PaymentSelectionActivityV2.this.onwardDateParts[1] + "-"
                            + PaymentSelectionActivityV2.this.onwardDateParts[0],
                            PaymentSelectionActivityV2.this.onwardTrip.getRouteName().replaceAll("&", "&amp;"),
                            PaymentSelectionActivityV2.this.onwardCouponAmount, PaymentSelectionActivityV2.this.onwardPayable,
                            PaymentSelectionActivityV2.this.onwardNameList, PaymentSelectionActivityV2.this.onwardTrip.getPickupId(),
                            PaymentSelectionActivityV2.this.onwardTrip.getPickupName().replaceAll("&", "&amp;"),
                            PaymentSelectionActivityV2.this.onwardTrip.getPickupTime(), PaymentSelectionActivityV2.this.onwardTrip.getReferenceNumber(),
                            PaymentSelectionActivityV2.this.onwardRoundUpList, PaymentSelectionActivityV2.this.onwardTrip.getRouteId(),
                            PaymentSelectionActivityV2.this.onwardTrip.getRouteTime(), PaymentSelectionActivityV2.this.onwardTrip.getRouteTimeId(),
                            PaymentSelectionActivityV2.this.onwardNetFare, PaymentSelectionActivityV2.this.onwardServiceCharge,
                            PaymentSelectionActivityV2.this.onwardTrip.getIncludeTax(), PaymentSelectionActivityV2.this.onwardSeatGenders,
                            PaymentSelectionActivityV2.this.onwardTrip.getSeats(), PaymentSelectionActivityV2.this.onwardSeatList,
                            PaymentSelectionActivityV2.this.onwardGst, PaymentSelectionActivityV2.this.onwardServiceTaxList,
                            PaymentSelectionActivityV2.this.onwardServiceTax, PaymentSelectionActivityV2.this.onwardServiceTaxRoundUp,
                            PaymentSelectionActivityV2.this.session.getFromCityName() + " To " + PaymentSelectionActivityV2.this.session.getToCityName(),
                            PaymentSelectionActivityV2.this.onwardTrip.getTotalSurcharge(), PaymentSelectionActivityV2.this.session.getToCityId(),
                            PaymentSelectionActivityV2.this.session.getToCityName(), PaymentSelectionActivityV2.this.onwardTrip.getTotalSeat(),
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
                PaymentSelectionActivityV2.this.parseCouponCode(s, "DefaultDiscountCoupon");
                try {
                    // A non-empty default becomes couponCode, and an empty default clears both
                    // fields. A null default throws at equals, and the catch clears both as well.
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
                // Clearing both trips here means a one-way trip sends empty return strings in the
                // coupon request.
                PaymentSelectionActivityV2.this.returnSeatDetails = "";
                PaymentSelectionActivityV2.this.onwardSeatList = "";
                PaymentSelectionActivityV2.this.returnSeatList = "";
                // A multiPassenger of 1 builds the seat strings from each seat's gender
                // spinner. Any other value copies them ready-made from the trip preferences and
                // clears the name and age lists.
                if (PaymentSelectionActivityV2.this.multiPassenger == 1) {
                    // Return trip with rows on: the strings of both trips are rebuilt from the
                    // spinners.
                    if (PaymentSelectionActivityV2.this.session.getIsReturnTrip() == 2) {
                        // Seat names split on "|", escaped because split takes a regular
                        // expression; only the first comma-separated part of each entry is used.
                        // Fares and taxes drop their first character before splitting on commas,
                        // so ",500,520" gives ["500","520"]. An empty string there makes
                        // substring(1) throw.
                        String[] seatNames = PaymentSelectionActivityV2.this.onwardTrip.getSeatNames().split("\\|");
                        String[] seatFares = PaymentSelectionActivityV2.this.onwardTrip.getSeatBaseFare().substring(1).split(",");
                        String[] seatTaxes = PaymentSelectionActivityV2.this.onwardTrip.getSeatServiceTax().substring(1).split(",");
                        // This loop runs over seatNames.length, so seatFares, seatTaxes and
                        // genderSpinners need at least that many entries.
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
                                        + PaymentSelectionActivityV2.this.genderSpinners[i].getSelectedItem().toString() + ","
                                        + seatFares[i] + "," + seatTaxes[i] + "," + seatTotal;
                                activity = PaymentSelectionActivityV2.this;
                                builder = new StringBuilder();
                                builder.append(seatParts[0]);
                                builder.append(",");
                                spinner = PaymentSelectionActivityV2.this.genderSpinners[i];
                            } else {
                                PaymentSelectionActivityV2.this.onwardSeatDetails = PaymentSelectionActivityV2.this.onwardSeatDetails + "#" + seatParts[0]
                                        + "," + PaymentSelectionActivityV2.this.genderSpinners[i].getSelectedItem().toString() + ","
                                        + seatFares[i] + "," + seatTaxes[i] + "," + seatTotal;
                                activity = PaymentSelectionActivityV2.this;
                                builder = new StringBuilder();
                                builder.append(PaymentSelectionActivityV2.this.onwardSeatList);
                                builder.append("|");
                                builder.append(seatParts[0]);
                                builder.append(",");
                                spinner = PaymentSelectionActivityV2.this.genderSpinners[i];
                            }
                            activity.onwardSeatList = builder.append(spinner.getSelectedItem().toString()).toString();
                        }
                        // The return seats are built the same way into returnSeatDetails and
                        // returnSeatList.
                        String[] returnSeatNames = PaymentSelectionActivityV2.this.returnTrip.getSeatNames().split("\\|");
                        String[] returnSeatFares = PaymentSelectionActivityV2.this.returnTrip.getSeatBaseFare().substring(1).split(",");
                        String[] returnSeatTaxes = PaymentSelectionActivityV2.this.returnTrip.getSeatServiceTax().substring(1).split(",");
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
                        // One-way with rows on: the return details are emptied, and only the
                        // onward strings are rebuilt.
                        PaymentSelectionActivityV2.this.returnSeatDetails = "";
                        String[] seatNames = PaymentSelectionActivityV2.this.onwardTrip.getSeatNames().split("\\|");
                        String[] seatFares = PaymentSelectionActivityV2.this.onwardTrip.getSeatBaseFare().substring(1).split(",");
                        String[] seatTaxes = PaymentSelectionActivityV2.this.onwardTrip.getSeatServiceTax().substring(1).split(",");
                        // One-way: the loop runs over onwardTrip.getTotalSeat(), so the split
                        // arrays and genderSpinners need at least that many entries.
                        for (int i = 0; i < PaymentSelectionActivityV2.this.onwardTrip.getTotalSeat(); i++) {
                            double seatTotal = Double.valueOf(seatFares[i]) + Double.valueOf(seatTaxes[i]);
                            String[] seatParts = seatNames[i].split(",");
                            PaymentSelectionActivityV2 activity;
                            StringBuilder builder;
                            Spinner spinner;
                            if (i == 0) {
                                PaymentSelectionActivityV2.this.onwardSeatDetails = seatParts[0] + ","
                                        + PaymentSelectionActivityV2.this.genderSpinners[i].getSelectedItem().toString() + ","
                                        + seatFares[i] + "," + seatTaxes[i] + "," + seatTotal;
                                activity = PaymentSelectionActivityV2.this;
                                builder = new StringBuilder();
                                builder.append(seatParts[0]);
                                builder.append(",");
                                spinner = PaymentSelectionActivityV2.this.genderSpinners[i];
                            } else {
                                PaymentSelectionActivityV2.this.onwardSeatDetails = PaymentSelectionActivityV2.this.onwardSeatDetails + "#" + seatParts[0]
                                        + "," + PaymentSelectionActivityV2.this.genderSpinners[i].getSelectedItem().toString() + ","
                                        + seatFares[i] + "," + seatTaxes[i] + "," + seatTotal;
                                activity = PaymentSelectionActivityV2.this;
                                builder = new StringBuilder();
                                builder.append(PaymentSelectionActivityV2.this.onwardSeatList);
                                builder.append("|");
                                builder.append(seatParts[0]);
                                builder.append(",");
                                spinner = PaymentSelectionActivityV2.this.genderSpinners[i];
                            }
                            activity.onwardSeatList = builder.append(spinner.getSelectedItem().toString()).toString();
                        }
                    }
                } else {
                    PaymentSelectionActivityV2 activity;
                    String returnGenders;
                    if (PaymentSelectionActivityV2.this.session.getIsReturnTrip() == 2) {
                        // Rows off: the trip stores already hold the seat details, names and
                        // genders, so they are copied as they are and the name and age lists are
                        // emptied.
                        PaymentSelectionActivityV2.this.onwardSeatDetails = PaymentSelectionActivityV2.this.onwardTrip.getSeatDetails();
                        PaymentSelectionActivityV2.this.returnSeatDetails = PaymentSelectionActivityV2.this.returnTrip.getSeatDetails();
                        PaymentSelectionActivityV2.this.onwardSeatList = PaymentSelectionActivityV2.this.onwardTrip.getSeatNames();
                        PaymentSelectionActivityV2.this.returnSeatList = PaymentSelectionActivityV2.this.returnTrip.getSeatNames();
                        PaymentSelectionActivityV2.this.onwardNameList = "";
                        PaymentSelectionActivityV2.this.returnNameList = "";
                        PaymentSelectionActivityV2.this.onwardAgeList = "";
                        PaymentSelectionActivityV2.this.returnAgeList = "";
                        PaymentSelectionActivityV2.this.onwardSeatGenders = PaymentSelectionActivityV2.this.onwardTrip.getSeatGenders();
                        activity = PaymentSelectionActivityV2.this;
                        returnGenders = PaymentSelectionActivityV2.this.returnTrip.getSeatGenders();
                    } else {
                        PaymentSelectionActivityV2.this.onwardSeatDetails = PaymentSelectionActivityV2.this.onwardTrip.getSeatDetails();
                        PaymentSelectionActivityV2.this.returnSeatDetails = "";
                        PaymentSelectionActivityV2.this.onwardSeatList = PaymentSelectionActivityV2.this.onwardTrip.getSeatNames();
                        PaymentSelectionActivityV2.this.returnSeatList = "";
                        PaymentSelectionActivityV2.this.onwardNameList = "";
                        PaymentSelectionActivityV2.this.returnNameList = "";
                        PaymentSelectionActivityV2.this.onwardAgeList = "";
                        PaymentSelectionActivityV2.this.returnAgeList = "";
                        PaymentSelectionActivityV2.this.onwardSeatGenders = PaymentSelectionActivityV2.this.onwardTrip.getSeatGenders();
                        activity = PaymentSelectionActivityV2.this;
                        returnGenders = "";
                    }
                    // Holds the return trip's genders for a return booking and an empty string for
                    // one-way.
                    activity.returnSeatGenders = returnGenders;
                }
                // The ApplyDiscountCoupon request goes out through the shared execute at the end
                // of the method.
                task = new BookingTask();
                // couponCode here is either the default coupon or "". onwardServiceTax and
                // returnServiceTax are both parsed with Double.valueOf, so both need numeric text
                // even on a one-way trip; a null throws NullPointerException.
                params = new String[]{"ApplyDiscountCoupon",
                        PaymentSelectionActivityV2.this.requestBuilder.buildApplyDiscountCouponRequest(PaymentSelectionActivityV2.this.companyId,
                        PaymentSelectionActivityV2.this.couponCode, PaymentSelectionActivityV2.this.emailField.getText().toString(),
                        PaymentSelectionActivityV2.this.onwardRouteId, PaymentSelectionActivityV2.this.returnRouteId,
                        PaymentSelectionActivityV2.this.bookingType, PaymentSelectionActivityV2.this.mobileField.getText().toString(),
                        PaymentSelectionActivityV2.this.onwardSeatCount, PaymentSelectionActivityV2.this.onwardCouponAmount,
                        PaymentSelectionActivityV2.this.onwardJourneyDate, PaymentSelectionActivityV2.this.returnJourneyDate,
                        PaymentSelectionActivityV2.this.alternateNumber, PaymentSelectionActivityV2.this.returnSeatCount,
                        PaymentSelectionActivityV2.this.returnCouponAmount, "", "", PaymentSelectionActivityV2.this.onwardSeatDetails,
                        PaymentSelectionActivityV2.this.returnSeatDetails,
                        Double.valueOf(PaymentSelectionActivityV2.this.onwardServiceTax),
                        Double.valueOf(PaymentSelectionActivityV2.this.returnServiceTax),
                        PaymentSelectionActivityV2.this.onwardServiceTaxRoundUp, PaymentSelectionActivityV2.this.returnServiceTaxRoundUp)};
            }
            // The shared send for ApplyDiscountCoupon and Insert_Order. Every other path has
            // already returned, so task and params are always assigned here.
            task.execute(params);
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on a background thread. Each execute call passes the method name first and the
            // request body second.
            methodName = params[0];

            // callService receives the method name and the body. Its result string, empty on
            // failure, is what onPostExecute hands to handleResponse.
            return serviceClient.callService(params[0], params[1]);

        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the UI thread, so handleResponse can update views and open dialogs directly.
            handleResponse(s);
        }
    }
}
