package com.galnofen.vikastravels.activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.galnofen.vikastravels.R;
import com.galnofen.vikastravels.more.ActivityNavigator;
import com.galnofen.vikastravels.more.AlertHelper;
import com.galnofen.vikastravels.more.AppUtility;
import com.galnofen.vikastravels.preferences.ReturnTripPreferences;
import com.galnofen.vikastravels.preferences.SessionManager;
import com.galnofen.vikastravels.preferences.TripPreferences;
import com.galnofen.vikastravels.webservice.SoapRequestBuilder;
import com.galnofen.vikastravels.webservice.WebServiceClient;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PaymentSelectionActivityV2 extends AppCompatActivity {
    int passengerCount;

    String fromCity, toCity, journeyDate, returnJourneyDate;

    public double onwardBaseFare, returnBaseFare, payableTotal;

    public String contactEmail, contactPhone, bookingId;

    public double surchargeTotal, discountValue, onwardTax, onwardAdjustment, onwardGst;

    public String boardingPoint, droppingPoint, ticketCategory;

    public double couponDiscount;

    String returnServiceCode;

    int journeyId;

    String onwardDateText, destinationStation;

    ArrayAdapter<String> cityAdapter;

    private SessionManager sessionManager;

    private TripPreferences tripPreferences;

    private ReturnTripPreferences returnTripPreferences;

    private String[] seatLabels, onwardDateParts;

    private String orderNo, onwardServiceCode, onwardOriginId, emailAddress, mobileNumber;

    private String[] returnDateParts;

    private double originalAmount, couponAmount, surchargeAmount, payableAmount, netAmount, discountAmount;

    private int couponRequestId, couponId, passengerIndex;

    private Button applyButton, proceedButton, otpSubmitButton;

    LinearLayout.LayoutParams fullWidthParams, wrapContentParams, weightedParams, marginParams;

    LinearLayout paymentLayout;

    TextView infoView;

    EditText[] nameFields, ageFields;

    Spinner[] genderSpinners;

    EditText[] mobileFields;

    LinearLayout[] passengerRows;

    EditText[] returnNameFields, returnAgeFields;

    Spinner[] returnGenderSpinners;

    EditText[] returnMobileFields;

    Button bookCardButton, resendOtpButton, verifyOtpButton;

    LinearLayout returnPassengerLayout, detailsLayout;

    EditText cardNumberField, otpField;

    private String fareInfo;

    private String onwardBlockStatus, returnBlockStatus, onwardBlockId, returnBlockId;

    private String onwardPassengerInfo, returnPassengerInfo;

    private int[] journeyTypes;

    private double[] totalBaseFares, totalStaxWithoutRoundUp, totalStax, totalPayableAmounts, totalDiscounts, staxRoundUpAmounts;

    private String[] baseFareLists, serviceTaxLists, roundUpLists, seatStringParams;

    private int[] discountStatuses;

    private String onwardOperatorId;

    private Button removeCouponButton;

    private EditText nameField, mobileField, emailField;

    private CheckBox termsCheckBox;

    private TextView amountLabel, payableLabel, taxLabel, discountLabelView, surchargeLabelView, termsLink;

    private ProgressDialog progressDialog;

    private Bundle intentExtras;

    private Date currentDate;

    private SimpleDateFormat dateFormat;

    private String ticketAmount, blockId, blockStatus;

    private EditText couponField;

    private Button couponCheckButton;

    private TextView couponMessageView;

    private Button dialogCloseButton;

    private Dialog couponDialog;

    private int seatTotal;

    private String cardOtp;

    private Button cardPayButton;

    private String orderMessage;

    private int orderStatus;

    private String orderPgUrl, merchantOrderId, orderId;

    private int isPrepaidCard;

    private String cardServiceTax, cardBaseFare, cardRoundUp, cardTotalNetAmount, cardPayableAmount, cardOriginalAmount, cardRechargeDiscount, cardBalance;

    private ProgressBar otpProgressBar;

    private TextView otpHintView;

    private Handler otpHandler;

    private Runnable otpRunnable;

    private int customerId;

    private String returnOperatorId, onwardBusId, returnBusId;

    private int adultCount, childCount, agentId;

    private String blockMessage;

    private LinearLayout onwardSummaryLayout, returnSummaryLayout;

    private LinearLayout[] onwardPassengerRows;

    private TextView returnLabel, couponAddView, discountInfoView;

    private AppUtility appUtility;

    private double cardDiscount;

    private String customerName, customerMobile, customerEmail, discountStatusCode, discountStatusMessage, gatewayPassword;

    double convenienceFee, serviceCharge, discountTotal;

    View anchorView;

    TextView couponLabel;

    String couponMessage, couponStatusText;

    TextView discountAmountView, surchargeAmountView;

    String couponCode2, couponType;

    int currentStep2;

    SoapRequestBuilder requestBuilder = new SoapRequestBuilder();

    WebServiceClient formBuilder = new WebServiceClient();

    private String contactNumber = "";

    private String paymentSystemNumber = "";

    private String pgUrl = "";

    private String statusMessage = "";

    String couponCode = "";

    private String deviceId = "";

    private String customerRemarks = "";

    private int onwardSeatCount = 0;

    private int returnSeatCount = 0;

    private double onwardTotal = 0.0;

    private double returnTotal = 0.0;

    int blockStep = 0;

    private String onwardSeatNames = "", returnSeatNames = "", onwardSeatIds = "", returnSeatIds = "";

    String[] genders = {"M", "F"};

    private int passengerPosition = 0;

    private final Context context = this;

    // accepts only letters, digits and spaces
    InputFilter alphaNumericFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                if (!Pattern.compile("[ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890 ]*")
                        .matcher(String.valueOf(source.charAt(i))).matches()) {
                    return "";
                }
            }
            return null;
        }
    };

    // accepts only digits
    InputFilter digitFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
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

    private String cardHolderName = "", cardHolderMobile = "";

    String activityTag = "PaymentSelection Activity";

    private String cardNo = "", cardId = "";

    private int cardIsValid = 0;

    private String cardStatusMessage = "", otpStatusMessage = "";

    private int paymentMode = 1;

    String selectedPaymentType = "";

    int otpCountdown = 1;

    private BroadcastReceiver otpReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("otp")) {
                String str = intent.getStringExtra("SMSBody");
                extractOtpDigits(str);
            }
        }
    };

    public String md5Hash(String md5) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(md5.getBytes());
            byte byteData[] = md.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < byteData.length; i++) {
                String hex = Integer.toHexString(0xff & byteData[i]);
                while (hex.length() < 2) hex = "0" + hex;
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void parseCouponCode(String response, String couponTag) {
        Document doc = formBuilder.parseXml(response);
        NodeList addCouponResult = doc.getElementsByTagName(couponTag);
        if (addCouponResult.getLength() > 0) {
            for (int x = 0; x <= addCouponResult.getLength(); x++) {
                Element addCouponRecord = (Element) addCouponResult.item(x);
                if (addCouponRecord != null) {
                    try {
                        couponCode = addCouponRecord.getElementsByTagName("CouponCode").item(0).getTextContent();
                    } catch (Exception ex) {

                    }

                }
            }
        }
    }

    public void extractOtpDigits(String otp) {
        StringBuilder out = new StringBuilder(otp.length());
        for (int i = 0; i < otp.length(); i++) {
            char c = otp.charAt(i);
            if (c > 47 && c < 58)
                out.append(c);
        }
        otpField.setText(out.toString());
        otpField.setSelection(otpField.getText().toString().trim().length());

        try {
            otpProgressBar.setVisibility(View.GONE);
            otpHintView.setVisibility(View.GONE);
            otpHandler.removeCallbacks(otpRunnable);

        } catch (Exception ex) {

        }
    }

    public void parseCouponList(String response, String listTag) {
        Document doc = formBuilder.parseXml(response);
        NodeList couponResults = doc.getElementsByTagName(listTag);
        journeyTypes = new int[couponResults.getLength()];
        totalBaseFares = new double[couponResults.getLength()];
        totalStaxWithoutRoundUp = new double[couponResults.getLength()];
        totalStax = new double[couponResults.getLength()];
        totalPayableAmounts = new double[couponResults.getLength()];
        totalDiscounts = new double[couponResults.getLength()];
        staxRoundUpAmounts = new double[couponResults.getLength()];
        baseFareLists = new String[couponResults.getLength()];
        serviceTaxLists = new String[couponResults.getLength()];
        roundUpLists = new String[couponResults.getLength()];
        seatStringParams = new String[couponResults.getLength()];
        discountStatuses = new int[couponResults.getLength()];
        if (couponResults.getLength() > 0) {
            for (int x = 0; x <= couponResults.getLength(); x++) {

                Element couponRecord = (Element) couponResults.item(x);
                if (couponRecord != null) {
                    try {
                        journeyTypes[x] = Integer.parseInt(couponRecord.getElementsByTagName("JourneyType").item(0).getTextContent());
                    } catch (Exception ex) {

                    }
                    try {
                        couponId = Integer.parseInt(couponRecord.getElementsByTagName("CouponId").item(0).getTextContent());
                    } catch (Exception ex) {

                    }
                    try {
                        couponCode = couponRecord.getElementsByTagName("CouponCode").item(0).getTextContent();
                    } catch (Exception ex) {

                    }
                    try {
                        totalBaseFares[x] = Double.valueOf(couponRecord.getElementsByTagName("TotalBaseFare").item(0).getTextContent());
                    } catch (Exception ex) {

                    }
                    try {
                        totalStaxWithoutRoundUp[x] = Double.valueOf(couponRecord.getElementsByTagName("TotalStaxWithOutRoundUp").item(0).getTextContent());
                    } catch (Exception ex) {

                    }
                    try {
                        totalStax[x] = Double.valueOf(couponRecord.getElementsByTagName("TotalStax").item(0).getTextContent());
                    } catch (Exception ex) {

                    }
                    try {
                        totalPayableAmounts[x] = Double.valueOf(couponRecord.getElementsByTagName("Totalpayableamount").item(0).getTextContent());
                    } catch (Exception ex) {

                    }
                    try {
                        totalDiscounts[x] = Double.valueOf(couponRecord.getElementsByTagName("TotalDiscount").item(0).getTextContent());
                    } catch (Exception ex) {

                    }
                    try {
                        staxRoundUpAmounts[x] = Double.valueOf(couponRecord.getElementsByTagName("STaxRoundUpAmount").item(0).getTextContent());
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
                        couponMessage = couponRecord.getElementsByTagName("CouponMsg").item(0).getTextContent();
                    } catch (Exception ex) {

                    }
                    try {
                        seatStringParams[x] = couponRecord.getElementsByTagName("SeatStringPara").item(0).getTextContent();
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

    public void parsePaymentGateway(String response, String gatewayTag) {
        Document doc = formBuilder.parseXml(response);
        NodeList gatewayResults = doc.getElementsByTagName(gatewayTag);
        if (gatewayResults.getLength() > 0) {
            for (int x = 0; x <= gatewayResults.getLength(); x++) {
                Element gatewayRecord = (Element) gatewayResults.item(x);
                if (gatewayRecord != null) {
                    try {
                        orderNo = gatewayRecord.getElementsByTagName("OrderNo").item(0).getTextContent();
                    } catch (Exception ex) {

                    }
                    try {
                        pgUrl = gatewayRecord.getElementsByTagName("PGURL").item(0).getTextContent();
                    } catch (Exception ex) {

                    }
                    try {
                        statusMessage = gatewayRecord.getElementsByTagName("StatusMessage").item(0).getTextContent();
                    } catch (Exception ex) {

                    }
                    try {
                        gatewayPassword = gatewayRecord.getElementsByTagName("Password").item(0).getTextContent();
                    } catch (Exception ex) {

                    }
                }
            }
        }
    }

    // the first call stores the onward block result, the second one the return block result
    public void parseBlockStatus(String response, String statusTag) {
        Document doc = formBuilder.parseXml(response);
        NodeList statusResults = doc.getElementsByTagName(statusTag);
        if (statusResults.getLength() > 0) {
            for (int x = 0; x <= statusResults.getLength(); x++) {
                Element statusRecord = (Element) statusResults.item(x);
                if (statusRecord != null) {
                    try {
                        blockId = statusRecord.getElementsByTagName("BlockID").item(0).getTextContent();
                    } catch (Exception ex) {

                    }
                    try {
                        blockStatus = statusRecord.getElementsByTagName("Status").item(0).getTextContent();
                    } catch (Exception ex) {

                    }
                    try {
                        blockMessage = statusRecord.getElementsByTagName("Message").item(0).getTextContent();
                    } catch (Exception ex) {

                    }
                    if (blockStep == 0) {
                        onwardBlockStatus = blockStatus;
                        onwardBlockId = blockId;
                    } else if (blockStep == 1) {
                        returnBlockStatus = blockStatus;
                        returnBlockId = blockId;
                    }
                }
            }
        }
        ++blockStep;
    }

    public void parseStatusMessage(String response, String statusTag) {
        Document doc = formBuilder.parseXml(response);
        NodeList statusResults = doc.getElementsByTagName(statusTag);
        for (int x = 0; x <= statusResults.getLength(); x++) {
            Element statusRecord = (Element) statusResults.item(x);
            try {
                otpStatusMessage = statusRecord.getElementsByTagName("StatusMessage").item(0).getTextContent();
            } catch (Exception ex) {
            }
        }
    }

    public void parseCardDetails(String response, String cardTag) {
        Document doc = formBuilder.parseXml(response);
        NodeList OrderDetailsResult = doc.getElementsByTagName(cardTag);
        for (int x = 0; x <= OrderDetailsResult.getLength(); x++)
        {
            Element OrderRecord = (Element) OrderDetailsResult.item(x);
            try {
                cardNo = OrderRecord.getElementsByTagName("CardNo").item(0).getTextContent();
            } catch (Exception ex) {
            }
            try {
                cardId = OrderRecord.getElementsByTagName("CardID").item(0).getTextContent();
            } catch (Exception ex) {
            }
            try {
                cardOtp = OrderRecord.getElementsByTagName("OTP").item(0).getTextContent();
            } catch (Exception ex) {
            }
            try {
                cardIsValid = Integer.parseInt(OrderRecord.getElementsByTagName("IsValid").item(0).getTextContent());
            } catch (Exception ex) {
            }
            try {
                isPrepaidCard = Integer.parseInt(OrderRecord.getElementsByTagName("IsPrepaidCard").item(0).getTextContent());
            } catch (Exception ex) {
            }
            try {
                cardBaseFare = OrderRecord.getElementsByTagName("BaseFare").item(0).getTextContent();
            } catch (Exception ex) {
            }
            try {
                cardServiceTax = OrderRecord.getElementsByTagName("ServiceTax").item(0).getTextContent();
            } catch (Exception ex) {
            }
            try {
                cardRoundUp = OrderRecord.getElementsByTagName("RoundUP").item(0).getTextContent();
            } catch (Exception ex) {
            }
            try {
                cardPayableAmount = OrderRecord.getElementsByTagName("CardPayableAmount").item(0).getTextContent();
            } catch (Exception ex) {
            }
            try {
                cardOriginalAmount = OrderRecord.getElementsByTagName("CardOriginalAmount").item(0).getTextContent();
            } catch (Exception ex) {
            }
            try {
                cardRechargeDiscount = OrderRecord.getElementsByTagName("DiscountRechrgeWise").item(0).getTextContent();
            } catch (Exception ex) {
            }
            try {
                cardTotalNetAmount = OrderRecord.getElementsByTagName("TotalNetAmount").item(0).getTextContent();
            } catch (Exception ex) {
            }
            try {
                cardStatusMessage = OrderRecord.getElementsByTagName("StatusMsg").item(0).getTextContent();
            } catch (Exception ex) {
            }
            try {
                cardBalance = OrderRecord.getElementsByTagName("CCM_Balance").item(0).getTextContent();
            } catch (Exception ex) {
            }
        }

    }

    public void parseOrderDetails(String response, String orderTag) {
        Document doc = formBuilder.parseXml(response);
        NodeList OrderDetailsResult = doc.getElementsByTagName(orderTag);
        for (int x = 0; x <= OrderDetailsResult.getLength(); x++)
        {
            Element OrderRecord = (Element) OrderDetailsResult.item(x);
            try {
                orderId = OrderRecord.getElementsByTagName("OrderID").item(0).getTextContent();
            } catch (Exception ex) {
            }
            try {
                merchantOrderId = OrderRecord.getElementsByTagName("M_OrderID").item(0).getTextContent();
            } catch (Exception ex) {
            }
            try {
                orderPgUrl = OrderRecord.getElementsByTagName("PGURL").item(0).getTextContent();
            } catch (Exception ex) {
            }
            try {
                orderStatus = Integer.parseInt(OrderRecord.getElementsByTagName("Status").item(0).getTextContent());
            } catch (Exception ex) {
            }

            try {
                orderMessage = OrderRecord.getElementsByTagName("StrMsg").item(0).getTextContent();
            } catch (Exception ex) {
            }

        }
    }

    public void parseCustomerDetails(String customerResponse,
                                     String customerTag) {
        Document customerDoc = formBuilder.parseXml(customerResponse);
        NodeList customerDetailResults = customerDoc.getElementsByTagName(customerTag);
        if (customerDetailResults.getLength() > 0) {
            for (int x = 0; x <= customerDetailResults.getLength(); x++) {

                Element customerDetailRecord = (Element) customerDetailResults.item(x);
                if (customerDetailRecord != null) {
                    try {
                        customerId = Integer.parseInt(customerDetailRecord.getElementsByTagName("CustID").item(0).getTextContent());
                    } catch (Exception ex) {

                    }
                    try {
                        customerName = customerDetailRecord.getElementsByTagName("CustName").item(0).getTextContent();
                    } catch (Exception ex) {

                    }
                    try {
                        customerEmail = customerDetailRecord.getElementsByTagName("CustEmail").item(0).getTextContent();
                    } catch (Exception ex) {

                    }
                    try {
                        customerMobile = customerDetailRecord.getElementsByTagName("CustMobile").item(0).getTextContent();
                    } catch (Exception ex) {

                    }
                }
            }
        }
    }

    public void parseDiscountStatus(String discountResponse, String discountTag) {
        Document discountDoc = formBuilder.parseXml(discountResponse);
        NodeList discountResults = discountDoc.getElementsByTagName(discountTag);
        if (discountResults.getLength() > 0) {
            for (int x = 0; x <= discountResults.getLength(); x++) {

                Element discountRecord = (Element) discountResults.item(x);
                if (discountRecord != null) {
                    try {
                        discountStatusMessage = discountRecord.getElementsByTagName("StatusMessage").item(0).getTextContent();
                    } catch (Exception ex) {

                    }
                    try {
                        discountStatusCode = discountRecord.getElementsByTagName("Status").item(0).getTextContent();
                    } catch (Exception ex) {

                    }
                }
            }
        }
    }


    public void fetchDefaultDiscount() {
        emailAddress = emailField.getText().toString();
        mobileNumber = mobileField.getText().toString();
        if (contactNumber == null || contactNumber.length() <= 0)
            contactNumber = mobileNumber;
        if (emailAddress == null || emailAddress.length() <= 0 || (!emailAddress.matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")))
            AlertHelper.showMessage(PaymentSelectionActivityV2.this, getString(R.string.validEmail));
        else {
            proceedButton.setEnabled(false);

            try {
                progressDialog = new ProgressDialog(this);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage("Loading,Please Wait...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (Exception ex) {

            }
            new BookingTask().execute(new String[]{"FetchDefaultDiscountCoupon", requestBuilder.buildFetchDefaultDiscountCouponRequest(agentId, emailField.getText().toString(), onwardDateText, mobileField.getText().toString(), nameField.getText().toString(), couponCode2, destinationStation, couponType, currentStep2)});
        }
    }

    public void startOtpTimer() {


        otpCountdown = 1;
        otpProgressBar.setVisibility(View.VISIBLE);
        otpHintView.setVisibility(View.VISIBLE);
        otpHintView.setText(getString(R.string.read_otp));

        try {
            otpHandler = new Handler();
            otpRunnable = new Runnable() {
                public void run() {
                    otpCountdown++;

                    otpProgressBar.setProgress(otpCountdown);
                    if (otpCountdown >= 60) {

                        try {
                            otpProgressBar.setVisibility(View.GONE);
                            otpHintView.setText(getString(R.string.otp_manually));
                            otpHandler.removeCallbacks(otpRunnable);
                            resendOtpButton.setEnabled(true);

                        } catch (Exception ex) {

                        }
                        return;
                    }

                    otpHandler.postDelayed(this, 1000);
                }
            };

            otpRunnable.run();
        } catch (Exception ex) {

        }

    }

    @Override
    public void onBackPressed() {
        finish();
        try {
            ActivityNavigator.applyBackTransition(PaymentSelectionActivityV2.this);
        } catch (Exception ex) {

        }


    }
}
