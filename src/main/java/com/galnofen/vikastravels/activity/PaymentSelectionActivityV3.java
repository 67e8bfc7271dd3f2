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
import com.galnofen.vikastravels.model.AppConfig;
import com.galnofen.vikastravels.more.ActivityNavigator;
import com.galnofen.vikastravels.more.AlertHelper;
import com.galnofen.vikastravels.more.NetworkChecker;
import com.galnofen.vikastravels.preferences.ReturnTripPreferences;
import com.galnofen.vikastravels.preferences.SessionManager;
import com.galnofen.vikastravels.preferences.TripPreferences;
import com.galnofen.vikastravels.webservice.SoapRequestBuilder;
import com.galnofen.vikastravels.webservice.WebServiceClient;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PaymentSelectionActivityV3 extends AppCompatActivity {

    String onwardSeatClass, returnSeatClass;

    public String onwardClassType;
    String onwardPassengerList;

    String returnPassengerList;
    public String boardingPoint, droppingPoint;
    public double onwardAmount, onwardGst, onwardServiceFee;
    private String onwardDate2[];
    private String returnDate2[];
    private SessionManager searchDetails;
    private TripPreferences onwardTrip;
    private ReturnTripPreferences returnTrip;
    private String orderId, journeyCategory, cardHolderName, emailAddress, contactPhone, userFlags[];
    public double returnFareAmount, returnGst, returnServiceFee, discountAmount, convenienceFee;
    public double netAmount;

    SoapRequestBuilder apiRequestBuilder =
            new SoapRequestBuilder();
    WebServiceClient apiClient = new WebServiceClient();

    private String bookingContact = "";
    private String deviceId;
    private int agentId;

    int journeyId;
    String sessionCode;
    int seatCount;

    private String couponCodeApplied = "";

    public String operatorName;

    int otpSeconds = 1;

    EditText cardNumberInput, otpInput;

    String[] genderOptions = {"M", "F"};
    String logTag = "PaymentSelection Activity";
    private int[] couponItemTypes;
    private double[] couponItemBaseFares, couponItemAmounts, couponItemGst, couponItemTotals, couponItemDiscounts, couponItemServiceFees;
    private String[] couponItemCarriers, couponItemFareCodes, couponItemClasses, couponItemSeatClasses;
    private Button payButton, cancelButton, discardReturnButton;
    private Button submitButton;
    private EditText nameInput, mobileInput, emailInput;
    private CheckBox acceptTermsBox;
    private TextView grandTotalView, termsText, ticketAmountRsText, discountAmountRsText;
    private TextView ticketAmountText, discountAmountText;
    private ProgressDialog loadingDialog;
    private Bundle extras;
    private Date currentDate;
    private SimpleDateFormat dateFormat;
    private String paymentMethod;
    private String blockId, pendingAlert;
    InputFilter nameFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                Pattern pattern = Pattern
                        .compile("[ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890 ]*");
                Matcher matcher = pattern.matcher(String.valueOf(source.charAt(i)));
                if (!matcher.matches()) {
                    return "";
                }
            }
            return null;
        }
    };

    // Integer Filter Pass Only Digit 1234567890
    InputFilter digitFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                Pattern pattern = Pattern
                        .compile("[1234567890]");
                Matcher matcher = pattern.matcher(String.valueOf(source.charAt(i)));
                if (!matcher.matches()) {
                    return "";
                }
            }
            return null;
        }
    };
    private EditText couponCodeInput;
    private Button redeemCodeButton;
    private TextView couponCodeText;
    private Button redeemButton;
    private Dialog alertDialog;
    private int bookingType;
    private double convenienceFee2;


    private Button discardCardButton;

    private String cardTransactionId;
    private int cardRetryCount;
    private String cardSeatCode, cardPassengerIds;

    private String cardPassengerNames, cardOnwardRef;
    private String cardOnwardAmount, cardReturnRef, cardAmountPaid;

    private String cardSeatList, cardAgentRef, cardBalance;

    private int cardTripType;

    private String cardOnwardPnr = "", cardReturnPnr = "";
    private int cardOtpVerified = 0;

    private String resendMessage = "";
    private int requestStep = 1;
    String remarks = "";

    private String walletLimit;
    private ProgressBar pageProgress;
    private TextView otpStatusText;
    private Handler handler;
    private Runnable hideProgressRunnable;

    private int[] discountStatuses;

    private String onwardDiscountText = "", returnDiscountText = "";
    private String onwardFareValue, onwardFareCode, returnFareValue, returnFareCode;
    private int onwardPassengerCount, returnPassengerCount;

    private int agentId2;
    private String alertTitle, cardLastResponse = "";

    private String onwardAgeList = "", returnAgeList = "", onwardNameList = "", returnNameList = "";

    LinearLayout onwardPassengerContainer, returnPassengerContainer;
    private LinearLayout cardNoLayout, cardDetailLayout;
    private int passengerDetailMode = 0;
    private final Context activityContext = this;
    Button redeemCardButton, generateOtpButton, bookCardButton;
    LinearLayout[] onwardRows;
    private LinearLayout[] returnRows;
    EditText[] onwardNameInputs, onwardAgeInputs, onwardSeatInputs, returnNameInputs, returnAgeInputs, returnSeatInputs;
    Spinner[] onwardGenderSpinners, returnGenderSpinners;
    ArrayAdapter<String> genderAdapter;
    private TextView onwardDetailTitle, returnDetailTitle;
    private String onwardSeatDetails = "";
    private String returnSeatDetails = "";
    private TextView passengerDetailText;
    private String redirectUrl = "", alertMessage = "";
    private int couponType = 0;
    private int couponDiscountType = 0;
    private int confirmState = 0;
    private double onwardCouponDiscount = 0.0, returnCouponDiscount = 0.0;
    private NetworkChecker networkChecker;
    private int onwardRequestId, returnRequestId;

    LinearLayout.LayoutParams nameParams, ageParams, genderParams, seatParams;

    private String onwardAlertMessage, returnAlertMessage;
    private String onwardAlertCode, returnAlertCode;
    LinearLayout surchargeLayout;
    TextView surchargeAmountRs, walletBalanceText;

    List<AppConfig> walletEntries;

    private String onwardPassengerSummary;
    private String returnPassengerSummary;

    private double onwardBaseFare, returnBaseFare, returnBaseFare2, grandTotal, totalGst, totalDiscount;
    double totalBaseFare, couponDiscount, totalAmount;
    private int errorShown = 0;

    private String lastOtp;
    TextView gstAmountText, gstAmountRsText;

    int otpStage = 0;
    int retryCount;

    private String loginSuccessFlag, loginEmail, loginMobile, loginStatusMessage;
    private String loginToken;

    public String busType, busSeatClass;


    String returnDate, onwardDate;
    private int loginId;
    String dialogTitle, couponCode2, couponCode = "";
    String channelCode, returnSessionId;
    private String loginName;
    View contentView;
    TextView couponAddText;


    // Receives the "otp" broadcast and fills the OTP field from the SMS body.
    private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("otp")) {
                final String message = intent.getStringExtra("SMSBody");
                fillOtp(message);
            }
        }
    };

    public String md5Hex(String message) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(message.getBytes());
            byte[] digest = md.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                String hex = Integer.toHexString(0xFF & digest[i]);
                while (hex.length() < 2)
                    hex = "0" + hex;
                hexString.append(hex);
            }
            return hexString + "";
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void parseCouponCode(String resultString, String nodeName) {
        Document document = apiClient.parseXml(resultString);
        NodeList nodeList = document.getElementsByTagName(nodeName);
        if (nodeList.getLength() > 0)
            for (int i = 0; i <= nodeList.getLength(); i++) {
                Element e = (Element) nodeList.item(i);
                if (e != null) {

                    try {
                        couponCode = e.getElementsByTagName("CouponCode")
                                .item(0).getTextContent();
                    } catch (Exception e1) {
                    }


                }
            }
    }


    public void fillOtp(String message) {
        StringBuilder buffer = new StringBuilder(message.length());
        for (int charIndex = 0; charIndex < message.length(); ++charIndex) {
            char c = message.charAt(charIndex);
            // add only if it is a number
            if (c > '/' && c < ':')
                buffer.append(c);
        }
        message = buffer.toString();

        otpInput.setText(message);
        otpInput.setSelection(otpInput.getText().toString().trim().length());
        try {
            pageProgress.setVisibility(View.GONE);
            otpStatusText.setVisibility(View.GONE);
            handler.removeCallbacks(hideProgressRunnable);
        } catch (Exception e) {
        }
    }

    public void parseSeatData(String resultString, String nodeName) {


        Document document = apiClient.parseXml(resultString);
        NodeList nodeList = document.getElementsByTagName(nodeName);
        couponItemTypes = new int[nodeList.getLength()];
        couponItemBaseFares = new double[nodeList.getLength()];
        couponItemAmounts = new double[nodeList.getLength()];
        couponItemGst = new double[nodeList.getLength()];
        couponItemTotals = new double[nodeList.getLength()];
        couponItemDiscounts = new double[nodeList.getLength()];
        couponItemServiceFees = new double[nodeList.getLength()];
        couponItemCarriers = new String[nodeList.getLength()];
        couponItemFareCodes = new String[nodeList.getLength()];
        couponItemClasses = new String[nodeList.getLength()];
        couponItemSeatClasses = new String[nodeList.getLength()];
        discountStatuses = new int[nodeList.getLength()];
        if (nodeList.getLength() > 0)
            for (int i = 0; i <= nodeList.getLength(); i++) {
                Element e = (Element) nodeList.item(i);
                if (e != null) {
                    try {
                        couponItemTypes[i] = Integer
                                .parseInt(e
                                        .getElementsByTagName("JourneyType")
                                        .item(0).getTextContent());
                    } catch (Exception e1) {
                    }
                    try {
                        returnRequestId = Integer.parseInt(e
                                .getElementsByTagName("CouponId").item(0)
                                .getTextContent());
                    } catch (Exception e1) {
                    }
                    try {
                        couponCode = e.getElementsByTagName("CouponCode")
                                .item(0).getTextContent();
                    } catch (Exception e1) {
                    }
                    try {
                        couponItemBaseFares[i] = Double.valueOf(e
                                .getElementsByTagName("TotalBaseFare").item(0)
                                .getTextContent());
                    } catch (Exception e1) {
                    }
                    try {
                        couponItemAmounts[i] = Double.valueOf(e
                                .getElementsByTagName("TotalStaxWithOutRoundUp")
                                .item(0).getTextContent());
                    } catch (Exception e1) {
                    }
                    try {
                        couponItemGst[i] = Double.valueOf(e
                                .getElementsByTagName("TotalStax").item(0)
                                .getTextContent());
                    } catch (Exception e1) {
                    }
                    try {
                        couponItemTotals[i] = Double.valueOf(e
                                .getElementsByTagName("Totalpayableamount")
                                .item(0).getTextContent());
                    } catch (Exception e1) {
                    }
                    try {
                        couponItemDiscounts[i] = Double.valueOf(e
                                .getElementsByTagName("TotalDiscount").item(0)
                                .getTextContent());
                    } catch (Exception e1) {
                    }

                    try {
                        couponItemServiceFees[i] = Double.valueOf(e
                                .getElementsByTagName("STaxRoundUpAmount")
                                .item(0).getTextContent());
                    } catch (Exception e1) {
                    }

                    try {
                        couponItemCarriers[i] = e
                                .getElementsByTagName("BaseFareList").item(0)
                                .getTextContent();
                    } catch (Exception e1) {
                    }

                    try {
                        couponItemFareCodes[i] = e
                                .getElementsByTagName("ServiceTaxList").item(0)
                                .getTextContent();
                    } catch (Exception e1) {
                    }

                    try {
                        couponItemClasses[i] = e
                                .getElementsByTagName("RoundUpList").item(0)
                                .getTextContent();
                    } catch (Exception e1) {
                    }


                    try {
                        dialogTitle = e
                                .getElementsByTagName("CouponMsg").item(0)
                                .getTextContent();
                    } catch (Exception e1) {
                    }

                    try {
                        couponItemSeatClasses[i] = e
                                .getElementsByTagName("SeatStringPara").item(0)
                                .getTextContent();
                    } catch (Exception e1) {
                    }

                    try {
                        discountStatuses[i] = Integer
                                .parseInt(e
                                        .getElementsByTagName("DiscountStatus")
                                        .item(0).getTextContent());
                    } catch (Exception e1) {
                    }

                }
            }
    }


    public void parseOrderResponse(String resultString, String nodeName) {

        Document document = apiClient.parseXml(resultString);
        NodeList nodeList = document.getElementsByTagName(nodeName);
        if (nodeList.getLength() > 0)
            for (int i = 0; i <= nodeList.getLength(); i++) {
                Element e = (Element) nodeList.item(i);
                if (e != null) {
                    try {
                        orderId = e.getElementsByTagName("OrderNo")
                                .item(0).getTextContent();
                    } catch (Exception e1) {
                    }
                    try {
                        redirectUrl = e.getElementsByTagName("PGURL")
                                .item(0).getTextContent();
                    } catch (Exception e1) {
                    }
                    try {
                        alertMessage = e.getElementsByTagName("StatusMessage")
                                .item(0).getTextContent();
                    } catch (Exception e1) {
                    }
                    try {
                        loginToken = e.getElementsByTagName("Password")
                                .item(0).getTextContent();
                    } catch (Exception e1) {
                    }

                }
            }
    }

    public void parseBlockResponse(String resultString, String nodeName) {
        Document document = apiClient.parseXml(resultString);
        NodeList nodeList = document.getElementsByTagName(nodeName);
        if (nodeList.getLength() > 0) {

            for (int i = 0; i <= nodeList.getLength(); i++) {
                Element e = (Element) nodeList.item(i);
                if (e != null) {
                    try {
                        blockId = e.getElementsByTagName("BlockID").item(0)
                                .getTextContent();
                    } catch (Exception e1) {
                    }

                    try {
                        pendingAlert = e.getElementsByTagName("Status")
                                .item(0).getTextContent();
                    } catch (Exception e2) {
                    }

                    try {
                        alertTitle = e.getElementsByTagName("Message")
                                .item(0).getTextContent();
                    } catch (Exception e4) {
                    }

                    switch (otpStage) {
                        case 0:
                            onwardAlertMessage = pendingAlert;
                            onwardAlertCode = blockId;

                            break;
                        case 1:
                            returnAlertMessage = pendingAlert;
                            returnAlertCode = blockId;

                            break;
                    }

                }

            }
        }

        otpStage++;

    }

    public void parseCancelStatus(String resultString, String nodeName) {
        Document document = apiClient.parseXml(resultString);
        NodeList nodeList = document.getElementsByTagName(nodeName);

        for (int i = 0; i <= nodeList.getLength(); i++) {
            Element e = (Element) nodeList.item(i);
            try {
                resendMessage = e.getElementsByTagName("StatusMessage")
                        .item(0).getTextContent();
            } catch (Exception e2) {
            }
        }
    }

    public void parseCardResponse(String resultString, String nodeName) {
        Document document = apiClient.parseXml(resultString);
        NodeList nodeList = document.getElementsByTagName(nodeName);

        for (int i = 0; i <= nodeList.getLength(); i++) {
            Element e = (Element) nodeList.item(i);

            try {
                cardOnwardPnr = e.getElementsByTagName("CardNo").item(0)
                        .getTextContent();
            } catch (Exception e2) {
            }
            try {

                cardReturnPnr = e.getElementsByTagName("CardID").item(0)
                        .getTextContent();
            } catch (Exception e2) {
            }
            try {
                lastOtp = e.getElementsByTagName("OTP").item(0)
                        .getTextContent();
            } catch (Exception e2) {
            }
            try {
                cardOtpVerified = Integer
                        .parseInt(e.getElementsByTagName("IsValid").item(0)
                                .getTextContent());
            } catch (Exception e2) {
            }
            try {
                cardTripType = Integer
                        .parseInt(e.getElementsByTagName("IsPrepaidCard")
                                .item(0).getTextContent());
            } catch (Exception e2) {
            }

            try {

                cardOnwardAmount = e.getElementsByTagName("BaseFare").item(0)
                        .getTextContent();
            } catch (Exception e2) {
            }

            try {
                cardOnwardRef = e.getElementsByTagName("ServiceTax").item(0)
                        .getTextContent();
            } catch (Exception e2) {

            }
            try {
                cardReturnRef = e.getElementsByTagName("RoundUP").item(0)
                        .getTextContent();
            } catch (Exception e2) {
            }
            try {
                cardSeatList = e.getElementsByTagName("CardPayableAmount")
                        .item(0).getTextContent();
            } catch (Exception e2) {
            }
            try {
                cardAgentRef = e.getElementsByTagName("CardOriginalAmount")
                        .item(0).getTextContent();
            } catch (Exception e2) {
            }
            try {
                cardBalance = e.getElementsByTagName("DiscountRechrgeWise")
                        .item(0).getTextContent();
            } catch (Exception e2) {
            }
            try {
                cardAmountPaid = e.getElementsByTagName("TotalNetAmount")
                        .item(0).getTextContent();
            } catch (Exception e2) {
            }
            try {
                cardLastResponse = e.getElementsByTagName("StatusMsg")
                        .item(0).getTextContent();
            } catch (Exception e2) {
            }
            try {
                walletLimit = e.getElementsByTagName("CCM_Balance")
                        .item(0).getTextContent();
            } catch (Exception e2) {
            }
        }
    }

    public void parseCardOrder(String resultString, String nodeName) {


        Document document = apiClient.parseXml(resultString);
        NodeList nodeList = document.getElementsByTagName(nodeName);

        for (int i = 0; i <= nodeList.getLength(); i++) {
            Element e = (Element) nodeList.item(i);


            try {
                cardPassengerNames = e.getElementsByTagName("OrderNo").item(0)
                        .getTextContent();
            } catch (Exception e2) {
            }
            try {

                cardPassengerIds = e.getElementsByTagName("M_OrderID").item(0)
                        .getTextContent();
            } catch (Exception e2) {
            }
            try {
                cardSeatCode = e.getElementsByTagName("PGURL").item(0)
                        .getTextContent();
            } catch (Exception e2) {
            }

            try {

                cardRetryCount = Integer
                        .parseInt(e.getElementsByTagName("Status").item(0)
                                .getTextContent());
            } catch (Exception e2) {
            }

            try {
                cardTransactionId = e.getElementsByTagName("StatusMessage")
                        .item(0).getTextContent();
            } catch (Exception e2) {

            }
        }
    }


    public void parseCustomerDetails(String resultString, String nodeName) {


        Document document = apiClient.parseXml(resultString);
        NodeList nodeList = document.getElementsByTagName(nodeName);
        if (nodeList.getLength() > 0) {

            for (int i = 0; i <= nodeList.getLength(); i++) {
                Element e = (Element) nodeList.item(i);
                if (e != null) {
                    try {
                        loginId = Integer.parseInt(e
                                .getElementsByTagName("CustID").item(0)
                                .getTextContent());
                    } catch (Exception e1) {
                    }
                    try {
                        loginName = e.getElementsByTagName("CustName")
                                .item(0).getTextContent();
                    } catch (Exception e2) {
                    }
                    try {
                        loginEmail = e.getElementsByTagName("CustEmail")
                                .item(0).getTextContent();
                    } catch (Exception e3) {
                    }
                    try {
                        loginMobile = e.getElementsByTagName("CustMobile")
                                .item(0).getTextContent();
                    } catch (Exception e4) {
                    }

                }
            }
        }
    }

    public void parseStatus(String resultString, String nodeName) {

        Document document = apiClient.parseXml(resultString);
        NodeList nodeList = document.getElementsByTagName(nodeName);
        if (nodeList.getLength() > 0) {
            for (int i = 0; i <= nodeList.getLength(); i++) {
                Element e = (Element) nodeList.item(i);
                if (e != null) {


                    try {
                        loginStatusMessage = e
                                .getElementsByTagName("StatusMessage").item(0)
                                .getTextContent();
                    } catch (Exception e2) {
                    }
                    try {
                        loginSuccessFlag = e.getElementsByTagName("Status")
                                .item(0).getTextContent();
                    } catch (Exception e3) {
                    }

                }
            }
        }
    }

    public void parseWalletStatement(String resultString, String nodeName) {


        Document document = apiClient.parseXml(resultString);
        NodeList nodeList = document.getElementsByTagName(nodeName);
        walletEntries = new ArrayList<AppConfig>();
        if (nodeList.getLength() > 0)
            for (int i = 0; i <= nodeList.getLength(); i++) {
                AppConfig rfb = new AppConfig();
                Element e = (Element) nodeList.item(i);
                if (e != null) {

                    try {
                        rfb.setCredit(e.getElementsByTagName("Credit").item(0)
                                .getTextContent());
                    } catch (Exception e1) {
                    }
                    try {
                        rfb.setDebit(e.getElementsByTagName("Debit").item(0)
                                .getTextContent());
                    } catch (Exception e1) {
                    }
                    try {
                        rfb.setDebitCreditStatus(e
                                .getElementsByTagName("DebitCreditStatus")
                                .item(0).getTextContent());
                    } catch (Exception e1) {
                    }

                    try {
                        rfb.setTransDate(e.getElementsByTagName("TransDate")
                                .item(0).getTextContent());
                    } catch (Exception e1) {
                    }
                    try {
                        rfb.setDetails(e.getElementsByTagName("Details")
                                .item(0).getTextContent());
                    } catch (Exception e1) {
                    }


                    try {
                        rfb.setPayableAmount(e.getElementsByTagName("JM_PayableAmount")
                                .item(0).getTextContent());
                    } catch (Exception e1) {
                    }

                    walletEntries.add(rfb);
                }
            }
        if (walletEntries != null && walletEntries.size() > 0) {
            searchDetails.setWalletBalance(walletEntries.get(0).getPayableAmount());
            walletBalanceText.setText("Your Wallet Balance is :- \u20B9 " + searchDetails.getWalletBalance());
        } else
            walletBalanceText.setText("Your Wallet Balance is :- \u20B9 " + "0");
    }


    public void validateAndFetchCoupon() {
        emailAddress = emailInput.getText().toString();
        contactPhone = mobileInput.getText().toString();
        if (bookingContact == null || !(bookingContact.length() > 0))
            bookingContact = contactPhone;
        if (emailAddress == null
                || !emailAddress
                .matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) {
            AlertHelper.showAlert(activityContext, getString(R.string.validEmail));
        } else {
            payButton.setEnabled(false);
            try {
                loadingDialog = new ProgressDialog(PaymentSelectionActivityV3.this);
                loadingDialog.setIndeterminate(true);
                loadingDialog.setMessage("Loading,Please Wait...");
                loadingDialog
                        .setCancelable(false);
                loadingDialog.show();
            } catch (Exception e) {
            }


            new PaymentSelectionActivityV3.FetchCouponTask()
                    .execute(
                            "FetchDefaultDiscountCoupon",
                            apiRequestBuilder.fetchDefaultDiscountCoupon(
                                    agentId2, emailInput.getText().toString(),
                                    onwardDate,
                                    mobileInput.getText().toString(),
                                    nameInput.getText().toString(),
                                    channelCode,
                                    returnDate,
                                    returnSessionId,
                                    retryCount));

        }
    }

    /**
     * Start a 60-second countdown while waiting for the OTP to be read.
     * Updates the ProgressBar every second; when the countdown completes,
     * it stops and enables the OTP button for manual entry.
     */
    public void startOtpCountdown() {
        otpSeconds = 1;
        pageProgress.setVisibility(View.VISIBLE);
        otpStatusText.setVisibility(View.VISIBLE);
        otpStatusText.setText(getString(R.string.read_otp));
        try {
            handler = new Handler();
            hideProgressRunnable = new Runnable() {
                @Override
                public void run() {
                    // Increment OTP seconds every second to update countdown
                    otpSeconds = otpSeconds + 1;
                    pageProgress.setProgress(otpSeconds);
                    // Check if 60 seconds have elapsed
                    if (otpSeconds >= 60) {
                        try {
                            pageProgress.setVisibility(View.GONE);
                            otpStatusText.setText(getString(R.string.otp_manually));
                            handler.removeCallbacks(hideProgressRunnable);
                            generateOtpButton.setEnabled(true);
                        } catch (Exception e) {
                            // Handle UI update failure silently
                        }
                        // Countdown finished; do not schedule another update
                        return;
                    }
                    // Schedule next update after 1 second
                    handler.postDelayed(this, 1000L);
                }
            };
            hideProgressRunnable.run();
        } catch (Exception e) {
            // Handle countdown initialization failure silently
        }
    }

    /**
     * Finish this screen, then let ActivityNavigator handle the back navigation.
     */
    @Override
    public void onBackPressed() {
        finish();
        try {
            ActivityNavigator.navigateBack(this);
        } catch (Exception e) {
            // Handle navigation failure silently
        }
    }



}
