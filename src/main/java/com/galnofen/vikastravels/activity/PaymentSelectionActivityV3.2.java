package com.galnofen.vikastravels.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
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
import com.galnofen.vikastravels.more.ActivityAnimations;
import com.galnofen.vikastravels.more.AlertUtils;
import com.galnofen.vikastravels.more.CrashHandler;
import com.galnofen.vikastravels.more.NetworkChecker;
import com.galnofen.vikastravels.preferences.ReturnTripPreferences;
import com.galnofen.vikastravels.preferences.SessionManager;
import com.galnofen.vikastravels.preferences.TripPreferences;
import com.galnofen.vikastravels.webservice.SoapRequestBuilder;
import com.galnofen.vikastravels.webservice.WebServiceClient;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class PaymentSelectionActivityV3 extends AppCompatActivity 
{
    int journeyId;
    String onwardSeatDetails;
    String returnSeatDetails;
    String onwardPassengerDetails;
    String returnPassengerDetails;
    public double onwardAmount;
    public double onwardGst;
    public double onwardServiceFee;
    public String boardingPoint;
    public String droppingPoint;
    public String onwardClassType;
    public double returnBaseFare;
    public double returnFareAmount;
    public double netAmount;
    public double convenienceFee;
    public double discountAmount;
    public String operatorName;
    public String operatorCode;
    public String offerSlot;
    public double totalDiscount;
    String sessionCode;
    int agentId;
    String onwardJourneyDate;
    String returnJourneyDate;
    ArrayAdapter<String> genderAdapter;
    EditText cardNumberInput;
    EditText otpInput;
    private SessionManager searchDetails;
    private TripPreferences onwardTrip;
    private ReturnTripPreferences returnTrip;
    private String[] onwardDateParts;
    private String[] returnDateParts;
    private String journeyCategory;
    private String cardHolderName;
    private String emailAddress;
    private String contactPhone;
    private String[] userFlags;
    private double onwardTotalPay;
    private double returnTotalPay;
    private double grandTotal;
    private double totalBaseFare;
    private double couponDiscount;
    private int onwardRequestId;
    private int paymentOption;
    private Button viewInfoButton;
    LinearLayout.LayoutParams nameParams;
    LinearLayout.LayoutParams ageParams;
    LinearLayout.LayoutParams genderParams;
    LinearLayout.LayoutParams seatParams;
    LinearLayout surchargeLayout;
    TextView surchargeAmountRs;
    TextView walletBalanceText;
    EditText[] onwardNameInputs;
    EditText[] onwardAgeInputs;
    Spinner[] onwardGenderSpinners;
    EditText[] onwardSeatInputs;
    LinearLayout[] returnRows;
    EditText[] returnNameInputs;
    EditText[] returnAgeInputs;
    Spinner[] returnGenderSpinners;
    EditText[] returnSeatInputs;
    Button redeemCardButton;
    Button generateOtpButton;
    Button bookCardButton;
    LinearLayout cardNoLayout;
    LinearLayout cardDetailLayout;
    private String deviceId;
    private String onwardSeatGenders;
    private String returnSeatGenders;
    private Button payButton;
    private Button cancelButton;
    private Button discardReturnButton;
    private EditText nameInput;
    private EditText mobileInput;
    private EditText emailInput;
    private CheckBox acceptTermsBox;
    private TextView grandTotalView;
    private TextView termsText;
    private TextView ticketAmountRsText;
    private TextView discountAmountRsText;
    private TextView ticketAmountText;
    private TextView discountAmountText;
    private ProgressDialog loadingDialog;
    private Bundle extras;
    private Date currentDate;
    private SimpleDateFormat dateFormat;
    private String paymentMethod;
    private EditText couponCodeInput;
    private Button redeemCodeButton;
    private TextView couponCodeText;
    private Button redeemButton;
    private Dialog alertDialog;
    private int bookingType;
    private double totalSurcharge;
    private String cardOtp;
    private Button discardCardButton;
    private String cardTransactionId;
    private int cardRetryCount;
    private String cardResultCode;
    private String cardResultMessage;
    private String cardResultData;
    private int cardTripType;
    private String cardOnwardRef;
    private String cardOnwardAmount;
    private String cardReturnRef;
    private String cardAmountPaid;
    private String cardSeatList;
    private String cardAgentReference;
    private String cardBalance;
    private String walletLimit;
    private ProgressBar pageProgress;
    private TextView otpStatusText;
    private Handler handler;
    private String returnServiceTax;
    private String returnServiceTaxRoundUp;
    private String onwardServiceTaxRoundUp;
    private String onwardServiceTax;
    private int onwardOperatorId;
    private int returnOperatorId;
    private int companyId;
    private LinearLayout onwardPassengerContainer;
    private LinearLayout returnPassengerContainer;
    private LinearLayout[] onwardRows;
    private TextView passengerDetailText;
    private TextView onwardDetailTitle;
    private TextView returnDetailTitle;
    private NetworkChecker networkChecker;
    private Runnable hideProgressRunnable;
    double fareAmount;
    double onwardFare;
    double returnFare;
    View passengerNameView;
    TextView couponAddText;
    String responseMessage;
    String appliedCouponCode;
    TextView gstAmountText;
    TextView gstAmountRsText;
    String onwardReferenceNumber;
    String returnReferenceNumber;
    int tripCount;
    SoapRequestBuilder apiRequestBuilder = new SoapRequestBuilder();
    WebServiceClient apiClient = new WebServiceClient();
    private String bookingContact = "";
    private String couponCodeApplied = "";
    String couponCode = "";
    private String onwardFareBreakup = "";
    private String returnFareBreakup = "";
    private int onwardSeatCount = 0;
    private int returnSeatCount = 0;
    private double onwardDiscount = 0.0;
    private double returnDiscount = 0.0;
    int couponState = 0;
    private String onwardAgeList = "";
    private String returnAgeList = "";
    private String onwardNameList = "";
    private String returnNameList = "";
    String[] genderOptions = {"M", "F"};
    private int passengerDetailMode = 0;
    private final Context activityContext = this;
    private int payRequested = 0;
    private int couponRequested = 0;
    private String onwardGenderList = "";
    private String returnGenderList = "";
    /** Human-readable label for this screen used in crash reports. */
    String logTag = "PaymentSelection Activity";
    private String validatedCardNumber = "";
    private String cardCustomerId = "";
    private int otpVerified = 0;
    private String cardLastResponse = "";
    private int normalPaymentMode = 1;
    String cardNumber = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {   
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_payment_selection_v);
    	Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, logTag));

    	//get the values from session
    	searchDetails = new SessionManager(this);
    	userFlags = searchDetails.getUserFlags().split(",");

    	if(userFlags[13].equals("0")){
            passengerDetailMode = 0;

        } else {
            passengerDetailMode = 1;
        }
        onwardPassengerContainer = (LinearLayout) findViewById(R.id.ll_passenger_detail);
        returnPassengerContainer = (LinearLayout) findViewById(R.id.ll_passenger_detail_r);
    	DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;
        double x = Math.pow((double) width / (double) dm.xdpi, 2);
        double y = Math.pow((double) height / (double) dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);//Calculating physical screen size

        if(screenInches<=4.0){//4 inch screens
            nameParams=new LinearLayout.LayoutParams(0,60, 4);
            ageParams=new LinearLayout.LayoutParams(0,60, 2);
            genderParams=new LinearLayout.LayoutParams(0,60,3);
            seatParams=new LinearLayout.LayoutParams(0,60,2);

        }else if(screenInches<=5.0){//5 inch screen
            nameParams=new LinearLayout.LayoutParams(0,80, 4);
            ageParams=new LinearLayout.LayoutParams(0,80, 2);
            genderParams=new LinearLayout.LayoutParams(0,80,3);
            seatParams=new LinearLayout.LayoutParams(0,80,2);
        }else if(screenInches<=6.0){//6 inch screen
            nameParams=new LinearLayout.LayoutParams(0,120, 4);
            ageParams=new LinearLayout.LayoutParams(0,120, 2);
            genderParams=new LinearLayout.LayoutParams(0,120,3);
            seatParams=new LinearLayout.LayoutParams(0,120,2);
        }
        else{
            nameParams=new LinearLayout.LayoutParams(0,80, 4);
            ageParams=new LinearLayout.LayoutParams(0,80, 2);
            genderParams=new LinearLayout.LayoutParams(0,80,3);
            seatParams=new LinearLayout.LayoutParams(0,80,2);

            ageParams.setMargins(4,0,0,0);
            genderParams.setMargins(4,0,0,0);
            seatParams.setMargins(4,0,0,0);
        }

        genderAdapter = new ArrayAdapter<String>(this,
                R.layout.item_genderspiner, genderOptions);
        genderAdapter.setDropDownViewResource(R.layout.autocomplete_items);

    	//load preference objects

    	onwardTrip = new TripPreferences(this);
    	returnTrip = new ReturnTripPreferences(this);
    	//bundle object
    	extras = getIntent().getExtras();
    	//get current date and time
    	currentDate = new Date();
    	//set time formatter
    	dateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
    	onwardRequestId=0;
    	couponDiscount = 0.0;
    	journeyCategory = "General";
    	paymentMethod = "None";

    	paymentOption = 1;
    	agentId = searchDetails.getAgentId();
    	sessionCode = searchDetails.getSessionCode();

    	onwardDetailTitle=(TextView)findViewById(R.id.txtPassengerDetailOnward);
    	returnDetailTitle=(TextView)findViewById(R.id.txtPassengerDetailReturn);

    	networkChecker=new NetworkChecker(this);
    	((ImageView) findViewById(R.id.img_action_back)).setOnClickListener(new View.OnClickListener() {
    		@SuppressLint("InlinedApi")
    		public void onClick(View view) {
    			PaymentSelectionActivityV3.this.finish();
    			try {
    				ActivityAnimations.animateBack(PaymentSelectionActivityV3.this);
    			} catch (Exception ignored) {
    			}
    		}
    	});
    	((TextView) findViewById(R.id.txt_toolbar_title)).setText(getString(R.string.paymentselectionTitle));
    	walletBalanceText = (TextView) findViewById(R.id.txt_wallet_balance);    	// get all the G.U.I object of screen
    	//get layout object
    	passengerNameView = findViewById(R.id.view_Pay_PassengerName);
    	nameInput = (EditText) findViewById(R.id.et_Pay_PassengerName);
    	mobileInput = (EditText) findViewById(R.id.et_Pay_PhoneNo);
    	emailInput = (EditText) findViewById(R.id.et_Pay_EmailID);
    	grandTotalView = (TextView) findViewById(R.id.tv_Pay_Amount);
    	viewInfoButton = (Button) findViewById(R.id.btn_Pay_ViewInfo);
    	termsText = (TextView) findViewById(R.id.btn_Pay_Terms);

        termsText.setText(Html.fromHtml("<u><font color='#575757'>Terms and Conditions</font></u>."), TextView.BufferType.SPANNABLE);
    	payButton = (Button) findViewById(R.id.btn_Pay_Paynow);
    	cancelButton = (Button) findViewById(R.id.btn_Pay_Cancel);
    	acceptTermsBox = (CheckBox) findViewById(R.id.chk_Pay_AcceptTerms);
    	ticketAmountText = (TextView) findViewById(R.id.tv_ticket_amount);
    	ticketAmountRsText = (TextView) findViewById(R.id.tv_ticket_amount_rs);
    	discountAmountText = (TextView) findViewById(R.id.tv_discount_amount);
    	gstAmountText = (TextView) findViewById(R.id.tv_servicetax_amount);
    	gstAmountRsText = (TextView) findViewById(R.id.tv_servicetax_amount_rs);
    	discountAmountRsText = (TextView) findViewById(R.id.tv_discount_amount_rs);
    	couponCodeInput=(EditText) findViewById(R.id.et_coupon_code);
    	redeemCodeButton=(Button) findViewById(R.id.btn_redeem_code);
    	couponAddText=(TextView) findViewById(R.id.tv_coupon_code_add);
    	couponCodeText=(TextView) findViewById(R.id.tv_coupon_code);
    	redeemButton=(Button) findViewById(R.id.btn_redeem);
    	discardReturnButton=(Button) findViewById(R.id.btn_discardReturnTrip);
    	passengerDetailText =(TextView) findViewById(R.id.txtPassengerDetail);
    	surchargeAmountRs =(TextView) findViewById(R.id.tv_surcharge_amount_rs);
    	surchargeLayout=(LinearLayout) findViewById(R.id.ll_surcharge);
    	redeemCardButton=(Button) findViewById(R.id.btnReedemCard);
    	cardNoLayout=(LinearLayout) findViewById(R.id.ll_cardno);
    	cardDetailLayout=(LinearLayout) findViewById(R.id.ll_carddetail);
        cardNumberInput=(EditText) findViewById(R.id.txtCardNo);
    	generateOtpButton=(Button) findViewById(R.id.btnGenerateOtp);
    	otpInput=(EditText) findViewById(R.id.txtOtp);
       discardCardButton=(Button) findViewById(R.id.btnDiscardCard);
        pageProgress=(ProgressBar) findViewById(R.id.pbPaymentSelection);
        otpStatusText=(TextView) findViewById(R.id.txtPassOTPRead);
        bookCardButton=(Button) findViewById(R.id.btnBookCard);
        companyId=searchDetails.getCompanyId();
    	if(extras != null){
    		journeyId = extras.getInt("JOURNEYID");
    	}

    	if(searchDetails.getBookingType() ==2 ){
    		bookingType = 2;
    	}else if(searchDetails.getBookingType() ==1){
    		bookingType = 1;
    	}else{
    		bookingType = 1;
    	}


    	if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD) {
    		// random 16-character id on old devices
    		char[] chars = "abcdefghijklmnopqrstuvwxyz0123456789".toCharArray();
    		StringBuilder builder = new StringBuilder();
    		Random random = new Random();
    		for (int i = 0; i < 16; i++) {
    			builder.append(chars[random.nextInt(chars.length)]);
    		}
    		deviceId = builder.toString();
    	}
    	else
    		// SDK >= v2.3 (Gingerbread); Get unique deviceId
    		deviceId=Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

    	if (userFlags[17].equals("1")) {
    		walletBalanceText.setVisibility(View.VISIBLE);
    		FetchCouponTask task16 = new FetchCouponTask();
    		task16.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
    				"ITSWalletDetails",
    				apiRequestBuilder.getItsWalletDetails(41, searchDetails.getUserPhone(), searchDetails.getUserEmail(), "YOUR_WALLET_API_KEY"));
    	}else{
    		walletBalanceText.setVisibility(View.GONE);
    	}

    	redeemCardButton.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			emailAddress = emailInput.getText().toString().trim(); 
    			contactPhone = mobileInput.getText().toString().trim();
    			discardCardButton.setVisibility(View.VISIBLE);
    			if(contactPhone != null && contactPhone.length()>0 && contactPhone.length() == 10 ){

    				if (bookingContact == null || bookingContact.length() <= 0)
    				{
    					bookingContact = contactPhone;
    				}
    				if ((emailAddress == null || emailAddress.length() <= 0) || !emailAddress.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9]+\\.+[a-z.A-Z0-9]+")) {
    					emailInput.setError(getString(R.string.PleaseEnterValidEmailAddress));
    				}
    				else
    				{
    					otpInput.setVisibility(View.GONE);
    					cardDetailLayout.setVisibility(View.VISIBLE);
    					payButton.setEnabled(false);
    					redeemCardButton.setVisibility(View.GONE);
    					normalPaymentMode = 0;

    					try
    					{
    						loadingDialog = new ProgressDialog(PaymentSelectionActivityV3.this);
    						loadingDialog.setIndeterminate(true);
    						loadingDialog.setMessage("Loading...");
    						loadingDialog.setCancelable(false);
    						loadingDialog.show();

    					}
    					catch (Exception ex)
    					{

    					}
    					FetchCouponTask task = new FetchCouponTask();
    					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
    							"ApplyDiscountCoupon",
    							apiRequestBuilder.applyDiscountCoupon(companyId,appliedCouponCode,
    									emailInput.getText().toString(),onwardOperatorId,returnOperatorId,bookingType,mobileInput.getText().toString(),onwardSeatCount,onwardFare,onwardReferenceNumber,returnReferenceNumber,bookingContact,returnSeatCount,returnFare,"","",onwardPassengerDetails,returnPassengerDetails,Double.valueOf(onwardServiceTax).doubleValue(),Double.valueOf(returnServiceTax).doubleValue(),onwardServiceTaxRoundUp,returnServiceTaxRoundUp));
    				}
    			}
    			else{
    				mobileInput.setError(getString(R.string.PleaseEnterValidMobileNumber));
    			}
    		}
    	});

    	discardCardButton.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			redeemCardButton.setVisibility(View.VISIBLE);
    			try {
    				pageProgress.setVisibility(View.GONE);
    				otpStatusText.setVisibility(View.GONE);
    				handler.removeCallbacks(hideProgressRunnable);
    			} catch (Exception ignored) {
    			}
    			discardCardButton.setVisibility(View.GONE);
    			emailAddress =  emailInput.getText().toString().trim();
    			contactPhone = mobileInput.getText().toString().trim();
    			if(contactPhone != null && contactPhone.length()>0 && contactPhone.length() == 10){
    				if (bookingContact == null || bookingContact.length() <= 0)
    				{
    					bookingContact = contactPhone;
    				}
    				if ((emailAddress == null || emailAddress.length() <= 0) || !emailAddress.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9]+\\.+[a-z.A-Z0-9]+")) {
    					Toast.makeText(getApplicationContext(),R.string.PleaseEnterValidEmailAddress, Toast.LENGTH_LONG).show();
    				}
    				else {
    					generateOtpButton.setEnabled(true);

    					generateOtpButton.setText(getString(R.string.generateotp));
    					cardNumberInput.setText("");
    					otpInput.setText("");
    					otpVerified = 0;
    					payButton.setVisibility(View.VISIBLE);
    					bookCardButton.setVisibility(View.GONE);
    					otpInput.setVisibility(View.GONE);
    					cardDetailLayout.setVisibility(View.GONE);
    					cardNumberInput.setText("");
    					otpInput.setText("");
    					payButton.setEnabled(false);
    					normalPaymentMode=1;
    					fetchDefaultDiscount();
    				}


    			}
    			else{
    				Toast.makeText(getApplicationContext(),R.string.PleaseEnterValidMobileNumber, Toast.LENGTH_LONG).show();
    			}

    		}
    	});

    	generateOtpButton.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {

    			cardNumber="";
    			cardHolderName="";
    			if(!generateOtpButton.getText().toString().equalsIgnoreCase(getString(R.string.resend_otp)))
    			{
    				contactPhone = (mobileInput.getText().toString().length()<=0) ? searchDetails.getUserPhone() : mobileInput.getText().toString();
    				emailAddress = (emailInput.getText().toString().length()<=0) ? searchDetails.getUserEmail() : emailInput.getText().toString();
    				if(nameInput.getText().toString().trim().length()<=0){
    					Toast.makeText(getApplicationContext(),
    							R.string.enterfirstname, Toast.LENGTH_LONG).show();

    				}
    				else if(nameInput.getText().toString().trim().length()<=0){
    					Toast.makeText(getApplicationContext(),
    							R.string.enterlastname, Toast.LENGTH_LONG).show();

    				}
    				else if(emailInput.getText().toString().length()<=0){
    					Toast.makeText(getApplicationContext(),R.string.enteremail,
    							Toast.LENGTH_LONG).show();

    				}

    				else if(mobileInput.getText().toString().length()<=0){
    					Toast.makeText(getApplicationContext(),R.string.entermobileno,
    							Toast.LENGTH_LONG).show();

    				}

    				else if(!emailInput.getText().toString().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9]+\\.+[a-z.A-Z0-9]+")){

    					Toast.makeText(getApplicationContext(),R.string.PleaseEnterValidEmailAddress,
    							Toast.LENGTH_LONG).show();

    				}


    				else if(!mobileInput.getText().toString().matches("^[0-9]{10}$")){

    					Toast.makeText(getApplicationContext(),R.string.PleaseEnterValidMobileNumber,
    							Toast.LENGTH_LONG).show();


    				}
    				else if(cardNumberInput.getText().toString().trim().length()<=0){
    					cardNumberInput.setError(getString(R.string.entervalidcardno));

    				}
    				else {
    					cardNumber=cardNumberInput.getText().toString();
    					cardHolderName=nameInput.getText().toString() + nameInput.getText().toString();
    					otpInput.setVisibility(View.VISIBLE);
    					payButton.setVisibility(View.GONE);
    					bookCardButton.setVisibility(View.VISIBLE);
    					cardCustomerId = "";
    					validatedCardNumber = "";
    					cardOtp = "";
    					otpVerified = 0;
    					cardTripType = 0;
    					cardOnwardAmount = "";
    					cardOnwardRef = "";
    					cardReturnRef = "";
    					cardSeatList = "";
    					cardAgentReference = "";
    					cardBalance = "";
    					cardAmountPaid = "";
    					cardLastResponse = "";
    					try
    					{
    						loadingDialog = new ProgressDialog(PaymentSelectionActivityV3.this);
    						loadingDialog.setIndeterminate(true);
    						loadingDialog.setMessage("Sending info...");
    						loadingDialog.setCancelable(false);
    						loadingDialog.show();

    					}
    					catch (Exception ex)
    					{

    					}
    					FetchCouponTask task16 = new FetchCouponTask();
    					task16.execute("B2C_CheckValidConfirmPass",apiRequestBuilder.checkValidConfirmPass(onwardReferenceNumber,cardNumber,cardHolderName,mobileInput.getText().toString(),emailInput.getText().toString(),
    							onwardTrip.getTotalSeat(),onwardTrip.getSeatNames(),totalBaseFare,grandTotal));

    				}

    			}
    			else
    			{
    				contactPhone = (mobileInput.getText().toString().length()<=0) ? searchDetails.getUserPhone() : mobileInput.getText().toString();
    				emailAddress = (emailInput.getText().toString().length()<=0) ? searchDetails.getUserEmail() : emailInput.getText().toString();
    				if(nameInput.getText().toString().trim().length()<=0){
    					Toast.makeText(getApplicationContext(),
    							R.string.enterfirstname, Toast.LENGTH_LONG).show();

    				}
    				else if(nameInput.getText().toString().trim().length()<=0){
    					Toast.makeText(getApplicationContext(),
    							R.string.enterlastname, Toast.LENGTH_LONG).show();

    				}
    				else if(emailInput.getText().toString().length()<=0){
    					Toast.makeText(getApplicationContext(),R.string.enteremail,
    							Toast.LENGTH_LONG).show();

    				}

    				else if(mobileInput.getText().toString().length()<=0){
    					Toast.makeText(getApplicationContext(),R.string.entermobileno,
    							Toast.LENGTH_LONG).show();

    				}

    				else if(!emailInput.getText().toString().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9]+\\.+[a-z.A-Z0-9]+")){

    					Toast.makeText(getApplicationContext(),R.string.PleaseEnterValidEmailAddress,
    							Toast.LENGTH_LONG).show();

    				}


    				else if(!mobileInput.getText().toString().matches("^[0-9]{10}$")){

    					Toast.makeText(getApplicationContext(),R.string.PleaseEnterValidMobileNumber,
    							Toast.LENGTH_LONG).show();


    				}
    				else if(cardNumberInput.getText().toString().trim().length()<=0){
    					cardNumberInput.setError(getString(R.string.entervalidcardno));

    				}
    				else {
    					generateOtpButton.setEnabled(false);
    					try
    					{
    						loadingDialog = new ProgressDialog(PaymentSelectionActivityV3.this);
    						loadingDialog.setIndeterminate(true);
    						loadingDialog.setMessage("Sending info...");
    						loadingDialog.setCancelable(false);
    						loadingDialog.show();

    					}
    					catch (Exception ex)
    					{

    					}
    					FetchCouponTask task16 = new FetchCouponTask();
    					task16.execute("GetCardCustomerResendOTP",apiRequestBuilder.cardCustomerResendOtp(cardNumberInput.getText().toString().trim(),emailInput.getText().toString(),mobileInput.getText().toString()));


    				}

    			}
    		}



    	});
    	bookCardButton.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			if (userFlags[5].equals("0")) {
    				Intent intent = new Intent(
    						PaymentSelectionActivityV3.this,
    						DisabledActivity.class);

    				PaymentSelectionActivityV3.this.startActivity(intent);
    			} else {


    				//check whether the terms is checked or not
    				//show toast if the terms is not checked
    				if (!acceptTermsBox.isChecked()) {
    					Toast.makeText(PaymentSelectionActivityV3.this,
    							R.string.PleasAgreeTotandc,Toast.LENGTH_SHORT)
    							.show();

    				}//check whether there is input in name,mobile and email field. show toast when the values are empty.
    				else if (nameInput.getText().toString().trim().length() <= 0 || nameInput.getText().toString().trim().length() <= 0 || mobileInput.getText().toString().length() <= 0 || emailInput.getText().toString().length() <= 0) {
    					Toast.makeText(getApplicationContext(), R.string.fillallthefields, Toast.LENGTH_LONG).show();
    				}
    				// if mobile number is not equal to 10 digit we fire the toast
    				else if (!mobileInput.getText().toString().matches("^[0-9]{10}$")) {
    					Toast.makeText(getApplicationContext(),
    							R.string.PleaseEnterValidMobileNumber, Toast.LENGTH_LONG).show();
    				} else if (!emailInput.getText().toString().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9]+\\.+[a-z.A-Z0-9]+")) {
    					Toast.makeText(getApplicationContext(),
    							R.string.PleaseEnterValidEmailAddress, Toast.LENGTH_LONG).show();
    				} else if ((nameInput.getText().toString().equals(""))
    						|| (nameInput.getText().toString().equals(""))) {
    					Toast.makeText(getApplicationContext(), R.string.fillallthefields, Toast.LENGTH_LONG).show();
    				} else if(cardNumberInput.getText().toString().trim().length()<=0
    						|| !cardNumberInput.getText().toString().trim().equalsIgnoreCase(validatedCardNumber)){
    					cardNumberInput.setError(getString(R.string.entervalidcardno));
    				}
    				else if(otpInput.getText().toString().trim().length()<=0){
    					otpInput.setError(getString(R.string.enterOTPno));
    				}
    				else if(otpInput.getText().toString().trim().equalsIgnoreCase(cardOtp)){
    					if(otpVerified == 1) {
    						if (bookingType == 1) {
    							cardNumber=cardNumberInput.getText().toString();
    							cardHolderName=nameInput.getText().toString() + nameInput.getText().toString();
    							cardResultData = "";
    							cardResultMessage = "";
    							cardResultCode = "";
    							cardRetryCount = 0;
    							cardTransactionId = "";

    							try
    							{
    								loadingDialog = new ProgressDialog(PaymentSelectionActivityV3.this);
    								loadingDialog.setIndeterminate(true);
    								loadingDialog.setMessage("Sending info...");
    								loadingDialog.setCancelable(false);
    								loadingDialog.show();

    							}
    							catch (Exception ex)
    							{

    							}
    							String redeemAmount;
    							String remainingBalance;

    							if(grandTotal > Double.parseDouble(walletLimit))
    							{
    								redeemAmount = walletLimit;
    								remainingBalance = "0";
    							}
    							else
    							{
    								redeemAmount = String.valueOf(grandTotal);
    								remainingBalance = String.valueOf(Double.parseDouble(walletLimit) - grandTotal);
    							}

    							FetchCouponTask task7 = new FetchCouponTask();
    							task7.execute("B2C_ConfirmPassBookingV2",
    									apiRequestBuilder.confirmPassBookingV2Extended(
    											"192.168.2.1",
    											onwardRequestId,
    											couponCodeApplied,
    											couponDiscount,
    											journeyCategory,
    											grandTotal,
    											totalDiscount,
    											"1",
    											0,
    											0,
    											41,
    											onwardTrip.getFromCityId(),
    											onwardTrip.getFromCityName(),
    											onwardTrip.getToCityId(),
    											onwardTrip.getToCityName(),
    											onwardTrip.getRouteId(),
    											onwardTrip.getRouteTimeId(),
    											onwardTrip.getArrangementId(),
    											onwardTrip.getArrangementName(),
    											onwardTrip.getRouteTime(),
    											onwardTrip.getReferenceNumber(),
    											onwardTrip.getDepartureTime(),
    											onwardDateParts[2]
    													+ "-"
    													+ onwardDateParts[1]
    													+ "-"
    													+ onwardDateParts[0],
    													onwardTrip.getPickupTime(),
    													onwardTrip.getRouteName(),
    													onwardTrip.getFromCityName()
    													+ " To "
    													+ onwardTrip.getToCityName(),
    													onwardTrip.getPickupId(),
    													onwardTrip.getPickupName(),
    													onwardTrip.getSeatDetailsSummary(),
    													onwardTrip.getSeatNames(),
    													onwardTrip.getSeatNames(),
    													onwardTrip.getSeatGenders(),
    													onwardTrip.getSeatFares(),
    													onwardTrip.getBusType(),
    													onwardTrip.getBusTypeName(),
    													onwardTrip.getTotalPay(),
    													onwardTrip.getTotalSeat(),
    													onwardTrip.getTotalSeaters(),
    													onwardTrip.getTotalSleepers(),
    													onwardTrip.getTotalSemiSleepers(),
    													onwardTrip.getTotalSeaterAmt(),
    													onwardTrip.getTotalSleeperAmt(),
    													onwardTrip.getTotalSemiSleeperAmt(),
    													dateFormat.format(currentDate),
    													onwardTrip.getTotalPay(),
    													onwardDiscount,
    													"",
    													nameInput.getText().toString(),
    													emailInput.getText().toString(),
    													nameInput.getText().toString(),
    													0,
    													bookingContact,
    													mobileInput.getText().toString(),
    													onwardAmount,
    													onwardGst,
    													onwardTrip.getTotalServiceTax(),
    													bookingContact,
    													onwardTrip.getSeatDetailsSummary(),
    													"",
    													deviceId,
    													onwardGst,
    													onwardFareBreakup,
    													boardingPoint,
    													droppingPoint,
    													onwardClassType,
    													netAmount,
    													onwardServiceFee,
    													onwardSeatDetails,
    													searchDetails.getSourceCityId(),
    													searchDetails.getSessionCode(),
    													validatedCardNumber,
    													cardCustomerId,
    													cardTripType,
    													cardOnwardAmount,
    													cardOnwardRef,
    													cardReturnRef,
    													String.valueOf(grandTotal),
    													redeemAmount,
    													onwardTrip.getTotalPay(),
    													cardTransactionId,
    													cardOtp,
    													cardSeatList,
    													cardAgentReference,
    													cardBalance,
    													nameInput.getText().toString(),
    													emailInput.getText().toString(),
    													returnSeatDetails,
    													discountAmount,
    													returnFareAmount,
    													offerSlot,
    													operatorCode,
    													operatorName,
    													returnFareBreakup,
    													convenienceFee,
    													deviceId,
    													"",
    													returnTrip.getSeatDetailsSummary(),
    													bookingContact,
    													convenienceFee,
    													cardReturnRef,
    													cardOnwardRef,
    													cardOnwardAmount,
    													cardTripType,
    													cardTransactionId,
    													cardOtp,
    													cardAgentReference,
    													cardSeatList,
    													cardBalance,
    													String.valueOf(grandTotal),
    													remainingBalance,
    													returnTrip.getTotalPay(),
    													cardCustomerId,
    													validatedCardNumber,
    													returnBaseFare,
    													returnDiscount,
    													returnTrip.getTotalPay(),
    													returnTrip.getTotalSemiSleeperAmt(),
    													returnTrip.getTotalSleeperAmt(),
    													returnTrip.getTotalSeaterAmt(),
    													returnTrip.getTotalSemiSleepers(),
    													returnTrip.getTotalSleepers(),
    													returnTrip.getTotalSeaters(),
    													returnTrip.getTotalSeat(),
    													returnTrip.getTotalPay(),
    													returnTrip.getBusTypeName(),
    													returnTrip.getBusType(),
    													returnTrip.getSeatFares(),
    													returnTrip.getSeatGenders(),
    													returnTrip.getSeatNames(),
    													returnTrip.getSeatNames(),
    													returnTrip.getPickupName(),
    													returnTrip.getPickupId(),
    													returnTrip.getFromCityName() + " To " + returnTrip.getToCityName(),
    													returnTrip.getRouteName(),
    													returnTrip.getPickupTime(),
    													onwardDateParts[2] + "-" + onwardDateParts[1] + "-" + onwardDateParts[0],
    													returnTrip.getDepartureTime(),
    													returnTrip.getReferenceNumber(),
    													returnTrip.getRouteTime(),
    													returnTrip.getArrangementName(),
    													returnTrip.getArrangementId(),
    													returnTrip.getRouteTimeId(),
    													returnTrip.getRouteId(),
    													returnTrip.getToCityName(),
    													returnTrip.getToCityId(),
    													returnTrip.getFromCityName(),
    													returnTrip.getFromCityId(),
    													41,
    													0,
    													searchDetails.getSessionCode(),
    													Integer.parseInt(searchDetails.getSessionCode()),
    													0,
    													"1",
    													totalDiscount,
                                                        grandTotal,
                                                        journeyCategory,
                                                        couponDiscount,
                                                        couponCodeApplied,
                                                        onwardRequestId,
                                                        mobileInput.getText().toString(),
                                                        mobileInput.getText().toString()
    									));

    						}
    						else
    						{

    							cardNumber=cardNumberInput.getText().toString();
    							cardHolderName=nameInput.getText().toString() + nameInput.getText().toString();
    							cardResultData = "";
    							cardResultMessage = "";
    							cardResultCode = "";
    							cardRetryCount = 0;
    							cardTransactionId = "";

    							try
    							{
    								loadingDialog = new ProgressDialog(PaymentSelectionActivityV3.this);
    								loadingDialog.setIndeterminate(true);
    								loadingDialog.setMessage("Sending info...");
    								loadingDialog.setCancelable(false);
    								loadingDialog.show();

    							}
    							catch (Exception ex)
    							{

    							}

    							FetchCouponTask task7 = new FetchCouponTask();
    							task7.execute("B2C_ConfirmPassBookingV2",
    									apiRequestBuilder.confirmPassBookingV2(
    											"192.168.2.1",
    											onwardRequestId,
    											couponCodeApplied,
    											couponDiscount,
    											journeyCategory,
    											grandTotal,
    											totalDiscount,
    											"1",
    											0,
    											0,
    											41,
    											onwardTrip.getFromCityId(),
    											onwardTrip.getFromCityName(),
    											onwardTrip.getToCityId(),
    											onwardTrip.getToCityName(),
    											onwardTrip.getRouteId(),
    											onwardTrip.getRouteTimeId(),
    											onwardTrip.getArrangementId(),
    											onwardTrip.getArrangementName(),
    											onwardTrip.getRouteTime(),
    											onwardTrip.getReferenceNumber(),
    											onwardTrip.getDepartureTime(),
    											onwardDateParts[2]
    													+ "-"
    													+ onwardDateParts[1]
    													+ "-"
    													+ onwardDateParts[0],
    													onwardTrip.getPickupTime(),
    													onwardTrip.getRouteName(),
    													onwardTrip.getFromCityName()
    													+ " To "
    													+ onwardTrip.getToCityName(),
    													onwardTrip.getPickupId(),
    													onwardTrip.getPickupName(),
    													onwardTrip.getSeatDetails(),
    													onwardTrip.getSeatNames(),
    													onwardTrip.getSeatNames(),
    													onwardTrip.getSeatGenders(),
    													onwardTrip.getSeatFares(),
    													onwardTrip.getBusType(),
    													onwardTrip.getBusTypeName(),
    													grandTotal,
    													onwardTrip.getTotalSeat(),
    													onwardTrip.getTotalSeaters(),
    													onwardTrip.getTotalSleepers(),
    													onwardTrip.getTotalSemiSleepers(),
    													onwardTrip.getTotalSeaterAmt(),
    													onwardTrip.getTotalSleeperAmt(),
    													onwardTrip.getTotalSemiSleeperAmt(),
    													dateFormat.format(currentDate),
    													onwardTrip.getTotalPay(),
    													onwardDiscount,
    													"",
    													nameInput.getText().toString(),
    													emailInput.getText().toString(),
    													nameInput.getText().toString(),
    													0,
    													bookingContact,
    													mobileInput.getText().toString(),
    													onwardAmount,
    													onwardGst,
    													onwardTrip.getTotalServiceTax(),
    													bookingContact,
    													onwardTrip.getSeatDetailsSummary(),
    													"",
    													deviceId,
    													onwardGst,
    													onwardFareBreakup,
    													boardingPoint,
    													droppingPoint,
    													onwardClassType,
    													netAmount,
    													onwardServiceFee,
    													onwardSeatDetails,
    													searchDetails.getSourceCityId(),
    													searchDetails.getSessionCode(),
    													validatedCardNumber,
    													cardCustomerId,
    													cardTripType,
    													cardOnwardAmount,
    													cardOnwardRef,
    													cardReturnRef,
    													cardAmountPaid,
    													walletLimit,
    													String.valueOf(grandTotal),
    													cardTransactionId,
    													cardOtp,
    													cardSeatList,
    													cardAgentReference,
    													cardBalance

    									));

    						}
    					}
    				}
    				else{
    					otpInput.setError(getString(R.string.validOTPno));
    				}

    			}

    		}


    	});

    	if(searchDetails.getBookingType() ==2){
    		discardReturnButton.setVisibility(View.VISIBLE);
    		tripCount = 2;

    		onwardServiceTax = String.valueOf(onwardTrip.getServiceTax());
    		onwardServiceTaxRoundUp = String.valueOf(onwardTrip.getServiceTaxRoundUp());
    		returnServiceTax = String.valueOf(returnTrip.getServiceTax());
    		returnServiceTaxRoundUp = String.valueOf(returnTrip.getServiceTaxRoundUp());
    		onwardOperatorId = onwardTrip.getOperatorId();
    		returnOperatorId = returnTrip.getOperatorId();
    		onwardReferenceNumber = onwardTrip.getReferenceNumber();
    		returnReferenceNumber = returnTrip.getReferenceNumber();
    		grandTotal = Double.parseDouble(onwardTrip.getTotalPay()) + Double.parseDouble(returnTrip.getTotalPay());
    		onwardSeatCount = onwardTrip.getTotalSeat();
    		returnSeatCount = returnTrip.getTotalSeat();
    		onwardTotalPay = Double.parseDouble(onwardTrip.getTotalPay());
    		returnTotalPay = Double.parseDouble(returnTrip.getTotalPay());
    		onwardFare = onwardTotalPay;
    		returnFare = returnTotalPay;
    		onwardDateParts = searchDetails.getJourneyDate().split("-");
    		returnDateParts = searchDetails.getReturnDate().split("-");
    		onwardJourneyDate = onwardDateParts[2] + "-" + onwardDateParts[1] + "-" + onwardDateParts[0];
    		returnJourneyDate = returnDateParts[2] + "-" + returnDateParts[1] + "-" + returnDateParts[0];
    		if (searchDetails.getSurchargeFlag().equals("1")) {
    			if (onwardTrip.getSurcharge() != null && !onwardTrip.getSurcharge().equals("") && !onwardTrip.getSurcharge().equals("0")
    					&& returnTrip.getSurcharge() != null && !returnTrip.getSurcharge().equals("") && !returnTrip.getSurcharge().equals("0")) {
    				surchargeLayout.setVisibility(View.VISIBLE);
    				totalSurcharge = Double.parseDouble(onwardTrip.getSurcharge()) + Double.parseDouble(returnTrip.getSurcharge());
    				surchargeAmountRs.setText("" + totalSurcharge);
    				grandTotalView.setText("" + (grandTotal + totalSurcharge));
    			}
    		} else {
    			grandTotalView.setText("" + grandTotal);
    		}
    		totalBaseFare = Double.parseDouble(onwardTrip.getBaseFare()) + Double.parseDouble(returnTrip.getBaseFare());
    		onwardSeatDetails = onwardTrip.getSeatDetailsSummary();
    		onwardPassengerDetails = onwardTrip.getSeatDetails();
    		returnSeatDetails = returnTrip.getSeatDetailsSummary();
    		returnPassengerDetails = returnTrip.getSeatDetails();
    		if (passengerDetailMode == 1) {
    			onwardDetailTitle.setVisibility(View.VISIBLE);
    			returnDetailTitle.setVisibility(View.VISIBLE);
    			passengerDetailText.setVisibility(View.VISIBLE);
    			onwardPassengerContainer.setVisibility(View.VISIBLE);
    			onwardRows = new LinearLayout[onwardTrip.getTotalSeat()];
    			onwardNameInputs = new EditText[onwardTrip.getTotalSeat()];
    			onwardAgeInputs = new EditText[onwardTrip.getTotalSeat()];
    			onwardGenderSpinners = new Spinner[onwardTrip.getTotalSeat()];
    			onwardSeatInputs = new EditText[onwardTrip.getTotalSeat()];
    			String[] onwardSeats = onwardTrip.getSeatNames().split("\\|");
    			for (int i = 0; i < onwardTrip.getTotalSeat(); i++) {
    				String[] seatParts = onwardSeats[i].split(",");
    				onwardRows[i] = new LinearLayout(activityContext);
    				LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    				rowParams.setMargins(0, 2, 0, 0);
    				onwardRows[i].setLayoutParams(rowParams);
    				onwardRows[i].setOrientation(LinearLayout.HORIZONTAL);
    				onwardNameInputs[i] = new EditText(activityContext);
    				onwardNameInputs[i].setLayoutParams(nameParams);
    				onwardNameInputs[i].setHint("Name");
    				onwardNameInputs[i].setSingleLine(true);
    				onwardNameInputs[i].setFilters(new InputFilter[]{nameInputFilter, new InputFilter.LengthFilter(30)});
    				if (Build.VERSION.SDK_INT >= 17) {
    					onwardNameInputs[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
    				} else {
    					onwardNameInputs[i].setGravity(17);
    				}
    				onwardNameInputs[i].setTextSize(2, 15.0F);
    				onwardNameInputs[i].setBackgroundColor(getResources().getColor(android.R.color.white));
    				if (searchDetails.getUserName().length() > 0 && i == 0) {
    					onwardNameInputs[0].setText(searchDetails.getUserName());
    				}
    				onwardRows[i].addView(onwardNameInputs[i]);
    				onwardAgeInputs[i] = new EditText(activityContext);
    				onwardAgeInputs[i].setLayoutParams(ageParams);
    				onwardAgeInputs[i].setHint("Age");
    				if (Build.VERSION.SDK_INT >= 17) {
    					onwardAgeInputs[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
    				} else {
    					onwardAgeInputs[i].setGravity(17);
    				}
    				onwardAgeInputs[i].setTextSize(2, 15.0F);
    				onwardAgeInputs[i].setFilters(new InputFilter[]{ageInputFilter, new InputFilter.LengthFilter(3)});
    				onwardAgeInputs[i].setInputType(2);
    				onwardAgeInputs[i].setBackgroundColor(getResources().getColor(android.R.color.white));
    				onwardRows[i].addView(onwardAgeInputs[i]);
    				onwardGenderSpinners[i] = new Spinner(activityContext);
    				onwardGenderSpinners[i].setLayoutParams(genderParams);
    				onwardGenderSpinners[i].setBackgroundColor(getResources().getColor(android.R.color.white));
    				if (Build.VERSION.SDK_INT >= 17) {
    					onwardGenderSpinners[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
    				} else {
    					onwardGenderSpinners[i].setGravity(17);
    				}
    				onwardGenderSpinners[i].setAdapter(genderAdapter);
    				onwardRows[i].addView(onwardGenderSpinners[i]);
    				onwardSeatInputs[i] = new EditText(activityContext);
    				onwardSeatInputs[i].setLayoutParams(seatParams);
    				onwardSeatInputs[i].setText(seatParts[0]);
    				onwardSeatInputs[i].setFocusable(false);
    				if (Build.VERSION.SDK_INT >= 17) {
    					onwardSeatInputs[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
    				} else {
    					onwardSeatInputs[i].setGravity(17);
    				}
    				onwardSeatInputs[i].setTextSize(2, 15.0F);
    				onwardSeatInputs[i].setFilters(new InputFilter[]{nameInputFilter, new InputFilter.LengthFilter(4)});
    				onwardSeatInputs[i].setBackgroundColor(getResources().getColor(android.R.color.white));
    				onwardRows[i].addView(onwardSeatInputs[i]);
    				onwardPassengerContainer.addView(onwardRows[i]);
    			}
    			returnPassengerContainer.setVisibility(View.VISIBLE);
    			returnRows = new LinearLayout[returnTrip.getTotalSeat()];
    			returnNameInputs = new EditText[returnTrip.getTotalSeat()];
    			returnAgeInputs = new EditText[returnTrip.getTotalSeat()];
    			returnGenderSpinners = new Spinner[returnTrip.getTotalSeat()];
    			returnSeatInputs = new EditText[returnTrip.getTotalSeat()];
    			String[] returnSeats = returnTrip.getSeatNames().split("\\|");
    			for (int i = 0; i < returnTrip.getTotalSeat(); i++) {
    				String[] seatParts = returnSeats[i].split(",");
    				returnRows[i] = new LinearLayout(activityContext);
    				LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    				rowParams.setMargins(0, 2, 0, 0);
    				returnRows[i].setLayoutParams(rowParams);
    				returnRows[i].setOrientation(LinearLayout.HORIZONTAL);
    				returnNameInputs[i] = new EditText(activityContext);
    				returnNameInputs[i].setLayoutParams(nameParams);
    				returnNameInputs[i].setHint("Name");
    				returnNameInputs[i].setSingleLine(true);
    				returnNameInputs[i].setFilters(new InputFilter[]{nameInputFilter, new InputFilter.LengthFilter(30)});
    				if (Build.VERSION.SDK_INT >= 17) {
    					returnNameInputs[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
    				} else {
    					returnNameInputs[i].setGravity(17);
    				}
    				returnNameInputs[i].setTextSize(2, 15.0F);
    				returnNameInputs[i].setBackgroundColor(getResources().getColor(android.R.color.white));
    				returnRows[i].addView(returnNameInputs[i]);
    				returnAgeInputs[i] = new EditText(activityContext);
    				returnAgeInputs[i].setLayoutParams(ageParams);
    				returnAgeInputs[i].setHint("Age");
    				if (Build.VERSION.SDK_INT >= 17) {
    					returnAgeInputs[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
    				} else {
    					returnAgeInputs[i].setGravity(17);
    				}
    				returnAgeInputs[i].setTextSize(2, 15.0F);
    				returnAgeInputs[i].setFilters(new InputFilter[]{ageInputFilter, new InputFilter.LengthFilter(3)});
    				returnAgeInputs[i].setInputType(2);
    				returnAgeInputs[i].setBackgroundColor(getResources().getColor(android.R.color.white));
    				returnRows[i].addView(returnAgeInputs[i]);
    				returnGenderSpinners[i] = new Spinner(activityContext);
    				returnGenderSpinners[i].setLayoutParams(genderParams);
    				returnGenderSpinners[i].setBackgroundColor(getResources().getColor(android.R.color.white));
    				if (Build.VERSION.SDK_INT >= 17) {
    					returnGenderSpinners[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
    				} else {
    					returnGenderSpinners[i].setGravity(17);
    				}
    				returnGenderSpinners[i].setAdapter(genderAdapter);
    				returnRows[i].addView(returnGenderSpinners[i]);
    				returnSeatInputs[i] = new EditText(activityContext);
    				returnSeatInputs[i].setLayoutParams(seatParams);
    				returnSeatInputs[i].setText(seatParts[0]);
    				returnSeatInputs[i].setFocusable(false);
    				if (Build.VERSION.SDK_INT >= 17) {
    					returnSeatInputs[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
    				} else {
    					returnSeatInputs[i].setGravity(17);
    				}
    				returnSeatInputs[i].setTextSize(2, 15.0F);
    				returnSeatInputs[i].setFilters(new InputFilter[]{nameInputFilter, new InputFilter.LengthFilter(4)});
    				returnSeatInputs[i].setBackgroundColor(getResources().getColor(android.R.color.white));
    				returnRows[i].addView(returnSeatInputs[i]);
    				returnPassengerContainer.addView(returnRows[i]);
    			}
    		}
    		// fare breakup per seat: seat,base fare,tax,total joined by "*"
    		String[] returnSeats = returnTrip.getSeatNames().split("\\|");
    		String[] returnBaseFares = returnTrip.getSeatBaseFares().substring(1).split(",");
    		String[] returnTaxes = returnTrip.getSeatTaxes().substring(1).split(",");
    		for (int i = 0; i < returnSeats.length; i++) {
    			double seatTotal = Double.valueOf(returnBaseFares[i]) + Double.valueOf(returnTaxes[i]);
    			if (i == 0) {
    				returnFareBreakup = returnSeats[i] + "," + returnBaseFares[i] + "," + returnTaxes[i] + "," + seatTotal;
    			} else {
    				returnFareBreakup = returnFareBreakup + "*" + returnSeats[i] + "," + returnBaseFares[i] + "," + returnTaxes[i] + "," + seatTotal;
    			}
    		}
    		String[] onwardSeats = onwardTrip.getSeatNames().split("\\|");
    		String[] onwardBaseFares = onwardTrip.getSeatBaseFares().substring(1).split(",");
    		String[] onwardTaxes = onwardTrip.getSeatTaxes().substring(1).split(",");
    		for (int i = 0; i < onwardSeats.length; i++) {
    			double seatTotal = Double.valueOf(onwardBaseFares[i]) + Double.valueOf(onwardTaxes[i]);
    			if (i == 0) {
    				onwardFareBreakup = onwardSeats[i] + "," + onwardBaseFares[i] + "," + onwardTaxes[i] + "," + seatTotal;
    			} else {
    				onwardFareBreakup = onwardFareBreakup + "*" + onwardSeats[i] + "," + onwardBaseFares[i] + "," + onwardTaxes[i] + "," + seatTotal;
    			}
    		}

    	}else{
    		tripCount = 1;
    		onwardOperatorId = onwardTrip.getOperatorId();
    		returnOperatorId = 0;
    		onwardReferenceNumber = onwardTrip.getReferenceNumber();
    		returnReferenceNumber = "";
    		onwardSeatDetails = onwardTrip.getSeatDetailsSummary();
    		returnServiceTax = "0.0";
    		returnServiceTaxRoundUp = "0";
    		returnSeatDetails = "";
    		returnPassengerDetails = "";
    		onwardPassengerDetails = onwardTrip.getSeatDetails();
    		onwardTotalPay = Double.parseDouble(onwardTrip.getTotalPay());
    		onwardFare = onwardTotalPay;
    		returnTotalPay = 0.0;
    		returnFare = returnTotalPay;
    		onwardDateParts = searchDetails.getJourneyDate().split("-");
    		onwardJourneyDate = onwardDateParts[2] + "-" + onwardDateParts[1] + "-" + onwardDateParts[0];
    		returnJourneyDate = "";
    		grandTotal = Double.parseDouble(onwardTrip.getTotalPay());
    		onwardSeatCount = onwardTrip.getTotalSeat();
    		onwardServiceTax = String.valueOf(onwardTrip.getServiceTax());
    		onwardServiceTaxRoundUp = String.valueOf(onwardTrip.getServiceTaxRoundUp());
    		totalBaseFare = Double.parseDouble(onwardTrip.getBaseFare());
    		if (searchDetails.getSurchargeFlag().equals("1")) {
    			if (onwardTrip.getSurcharge() != null && !onwardTrip.getSurcharge().equals("") && !onwardTrip.getSurcharge().equals("0")) {
    				surchargeLayout.setVisibility(View.VISIBLE);
    				totalSurcharge = Double.parseDouble(onwardTrip.getSurcharge());
    				surchargeAmountRs.setText("" + totalSurcharge);
    				grandTotalView.setText("" + (grandTotal + totalSurcharge));
    			}
    		} else {
    			grandTotalView.setText("" + grandTotal);
    		}
    		if (passengerDetailMode == 1) {
    			passengerDetailText.setVisibility(View.VISIBLE);
    			onwardPassengerContainer.setVisibility(View.VISIBLE);
    			onwardRows = new LinearLayout[onwardTrip.getTotalSeat()];
    			onwardNameInputs = new EditText[onwardTrip.getTotalSeat()];
    			onwardAgeInputs = new EditText[onwardTrip.getTotalSeat()];
    			onwardGenderSpinners = new Spinner[onwardTrip.getTotalSeat()];
    			onwardSeatInputs = new EditText[onwardTrip.getTotalSeat()];
    			String[] onwardSeats = onwardTrip.getSeatNames().split("\\|");
    			for (int i = 0; i < onwardTrip.getTotalSeat(); i++) {
    				String[] seatParts = onwardSeats[i].split(",");
    				onwardRows[i] = new LinearLayout(activityContext);
    				LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    				rowParams.setMargins(0, 2, 0, 0);
    				onwardRows[i].setLayoutParams(rowParams);
    				onwardRows[i].setOrientation(LinearLayout.HORIZONTAL);
    				onwardNameInputs[i] = new EditText(activityContext);
    				onwardNameInputs[i].setLayoutParams(nameParams);
    				onwardNameInputs[i].setHint("Name");
    				onwardNameInputs[i].setSingleLine(true);
    				onwardNameInputs[i].setFilters(new InputFilter[]{nameInputFilter, new InputFilter.LengthFilter(30)});
    				if (Build.VERSION.SDK_INT >= 17) {
    					onwardNameInputs[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
    				} else {
    					onwardNameInputs[i].setGravity(17);
    				}
    				onwardNameInputs[i].setTextSize(2, 15.0F);
    				onwardNameInputs[i].setBackgroundColor(getResources().getColor(android.R.color.white));
    				if (searchDetails.getUserName().length() > 0 && i == 0) {
    					onwardNameInputs[0].setText(searchDetails.getUserName());
    				}
    				onwardRows[i].addView(onwardNameInputs[i]);
    				onwardAgeInputs[i] = new EditText(activityContext);
    				onwardAgeInputs[i].setLayoutParams(ageParams);
    				onwardAgeInputs[i].setHint("Age");
    				if (Build.VERSION.SDK_INT >= 17) {
    					onwardAgeInputs[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
    				} else {
    					onwardAgeInputs[i].setGravity(17);
    				}
    				onwardAgeInputs[i].setTextSize(2, 15.0F);
    				onwardAgeInputs[i].setFilters(new InputFilter[]{ageInputFilter, new InputFilter.LengthFilter(3)});
    				onwardAgeInputs[i].setInputType(2);
    				onwardAgeInputs[i].setBackgroundColor(getResources().getColor(android.R.color.white));
    				onwardRows[i].addView(onwardAgeInputs[i]);
    				onwardGenderSpinners[i] = new Spinner(activityContext);
    				onwardGenderSpinners[i].setLayoutParams(genderParams);
    				onwardGenderSpinners[i].setBackgroundColor(getResources().getColor(android.R.color.white));
    				if (Build.VERSION.SDK_INT >= 17) {
    					onwardGenderSpinners[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
    				} else {
    					onwardGenderSpinners[i].setGravity(17);
    				}
    				onwardGenderSpinners[i].setAdapter(genderAdapter);
    				onwardRows[i].addView(onwardGenderSpinners[i]);
    				onwardSeatInputs[i] = new EditText(activityContext);
    				onwardSeatInputs[i].setLayoutParams(seatParams);
    				onwardSeatInputs[i].setText(seatParts[0]);
    				onwardSeatInputs[i].setFocusable(false);
    				if (Build.VERSION.SDK_INT >= 17) {
    					onwardSeatInputs[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
    				} else {
    					onwardSeatInputs[i].setGravity(17);
    				}
    				onwardSeatInputs[i].setTextSize(2, 15.0F);
    				onwardSeatInputs[i].setFilters(new InputFilter[]{nameInputFilter, new InputFilter.LengthFilter(4)});
    				onwardSeatInputs[i].setBackgroundColor(getResources().getColor(android.R.color.white));
    				onwardRows[i].addView(onwardSeatInputs[i]);
    				onwardPassengerContainer.addView(onwardRows[i]);
    			}
    		}
    		// fare breakup per seat: seat,base fare,tax,total joined by "*"
    		String[] onwardSeats = onwardTrip.getSeatNames().split("\\|");
    		String[] onwardBaseFares = onwardTrip.getSeatBaseFares().substring(1).split(",");
    		String[] onwardTaxes = onwardTrip.getSeatTaxes().substring(1).split(",");
    		for (int i = 0; i < onwardSeats.length; i++) {
    			double seatTotal = Double.valueOf(onwardBaseFares[i]) + Double.valueOf(onwardTaxes[i]);
    			if (i == 0) {
    				onwardFareBreakup = onwardSeats[i] + "," + onwardBaseFares[i] + "," + onwardTaxes[i] + "," + seatTotal;
    			} else {
    				onwardFareBreakup = onwardFareBreakup + "*" + onwardSeats[i] + "," + onwardBaseFares[i] + "," + onwardTaxes[i] + "," + seatTotal;
    			}
    		}
    	}

    	mobileInput.setText(searchDetails.getUserPhone());
    	emailInput.setText(searchDetails.getUserEmail());
    	if (passengerDetailMode == 0) {
    		nameInput.setVisibility(View.VISIBLE);
    	}
    	if (searchDetails.getUserName().length() > 0) {
    		nameInput.setText(searchDetails.getUserName());
    	}
    	if ((mobileInput.getText().toString() == null || emailInput.getText().toString() == null || nameInput.getText().toString() == null)
    			&& searchDetails.hasSavedContact()) {
    		mobileInput.setText(searchDetails.getSavedPhone());
    		nameInput.setText(searchDetails.getSavedName());
    		emailInput.setText(searchDetails.getSavedEmail());
    	}
    	if (mobileInput.getText().toString() != null && mobileInput.getText().toString().length() > 0
    			&& mobileInput.getText().toString().length() == 10) {
    		if (passengerDetailMode == 1) {
    			if (onwardNameInputs[0].getText().toString().length() <= 0) {
    				AlertUtils.showAlert(this, getString(R.string.PleaseEnterName));
    				return;
    			}
    			nameInput.setText(onwardNameInputs[0].getText().toString());
    		} else if (nameInput.getText().toString().length() <= 0) {
    			AlertUtils.showAlert(this, getString(R.string.PleaseEnterName));
    			return;
    		}
    		fetchDefaultDiscount();
    	}
    	nameInput.setSelection(nameInput.getText().length());

    	termsText.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View view) {
    			Intent intent = new Intent(getApplicationContext(), TermsConditionActivity.class);
    			startActivity(intent);
    		}
    	});

    	mobileInput.addTextChangedListener(new TextWatcher() {
    		@Override
    		public void afterTextChanged(Editable editable) {
    			if (editable.toString().trim().length() == 10) {
    				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
    						.hideSoftInputFromWindow(mobileInput.getWindowToken(), 0);
    				if (networkChecker.isConnected()) {
    					if (passengerDetailMode == 1) {
    						if (onwardNameInputs[0].getText().toString().length() > 0) {
    							nameInput.setText(onwardNameInputs[0].getText().toString());
    							fetchDefaultDiscount();
    							return;
    						}
    						AlertUtils.showAlert(PaymentSelectionActivityV3.this, getString(R.string.PleaseEnterName));
    					} else {
    						if (nameInput.getText().toString().length() > 0) {
    							fetchDefaultDiscount();
    							return;
    						}
    						AlertUtils.showAlert(PaymentSelectionActivityV3.this, getString(R.string.PleaseEnterName));
    					}
    				} else {
    					AlertUtils.showAlert(PaymentSelectionActivityV3.this, getString(R.string.checkyournetConnction));
    				}
    			}
    		}

    		@Override
    		public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

    		@Override
    		public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
    	});

    	viewInfoButton.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View view) {
    			if (searchDetails.getBookingType() == 2) {
    				String[] onwardSeats = onwardTrip.getSeatNames().split("\\|");
    				String onwardSeatList = "";
    				for (int i = 0; i < onwardSeats.length; i++) {
    					String[] seatParts = onwardSeats[i].split(",");
    					if (i == 0) {
    						onwardSeatList = seatParts[0];
    					} else {
    						onwardSeatList = onwardSeatList + "|" + seatParts[0];
    					}
    				}
    				String[] returnSeats = returnTrip.getSeatNames().split("\\|");
    				String returnSeatList = "";
    				for (int i = 0; i < returnSeats.length; i++) {
    					String[] seatParts = returnSeats[i].split(",");
    					if (i == 0) {
    						returnSeatList = seatParts[0];
    					} else {
    						returnSeatList = returnSeatList + "|" + seatParts[0];
    					}
    				}
    				StringBuilder onwardInfo = new StringBuilder();
    				onwardInfo.append("\t*Onward Journey*\n\n");
    				onwardInfo.append(searchDetails.getFromCityName());
    				onwardInfo.append(" To ");
    				onwardInfo.append(searchDetails.getToCityName());
    				onwardInfo.append("\nJourney Date: \t");
    				onwardInfo.append(searchDetails.getJourneyDate());
    				onwardInfo.append("\nDeparture Time: \t");
    				onwardInfo.append(onwardTrip.getDepartureTime());
    				onwardInfo.append("\nArrival Time: \t");
    				onwardInfo.append(onwardTrip.getArrivalTime());
    				onwardInfo.append("\nTotal Passenger: \t");
    				onwardInfo.append(onwardTrip.getTotalSeat());
    				onwardInfo.append("\nSeat List: \t");
    				onwardInfo.append(onwardSeatList);
    				onwardInfo.append("\nBase Fare: \t");
    				onwardInfo.append(onwardTrip.getBaseFare());
    				onwardInfo.append("\nGST: \t");
    				onwardInfo.append(onwardTrip.getGst());
    				if (searchDetails.getSurchargeFlag().equals("1")) {
    					onwardInfo.append("\nSurcharge: \t");
    					onwardInfo.append(onwardTrip.getSurcharge());
    					onwardInfo.append("\nTotal Amount: \t");
    					onwardInfo.append(Double.parseDouble(onwardTrip.getTotalPay()) + Double.parseDouble(onwardTrip.getSurcharge()));
    				} else {
    					onwardInfo.append("\nTotal Amount: \t");
    					onwardInfo.append(onwardTrip.getTotalPay());
    				}
    				String onwardText = onwardInfo.toString();
    				StringBuilder returnInfo = new StringBuilder();
    				returnInfo.append("\t*Return Journey*\n\n");
    				returnInfo.append(searchDetails.getToCityName());
    				returnInfo.append(" To ");
    				returnInfo.append(searchDetails.getFromCityName());
    				returnInfo.append("\nJourney Date: \t");
    				returnInfo.append(searchDetails.getReturnDate());
    				returnInfo.append("\nDeparture Time: \t");
    				returnInfo.append(returnTrip.getDepartureTime());
    				returnInfo.append("\nArrival Time: \t");
    				returnInfo.append(returnTrip.getArrivalTime());
    				returnInfo.append("\nTotal Passenger: \t");
    				returnInfo.append(returnTrip.getTotalSeat());
    				returnInfo.append("\nSeat List: \t");
    				returnInfo.append(returnSeatList);
    				returnInfo.append("\nBase Fare: \t");
    				returnInfo.append(returnTrip.getBaseFare());
    				returnInfo.append("\nGST: \t");
    				returnInfo.append(returnTrip.getGst());
    				if (searchDetails.getSurchargeFlag().equals("1")) {
    					returnInfo.append("\nSurcharge: \t");
    					returnInfo.append(returnTrip.getSurcharge());
    					returnInfo.append("\nTotal Amount: \t");
    					returnInfo.append(Double.parseDouble(returnTrip.getTotalPay()) + Double.parseDouble(returnTrip.getSurcharge()));
    				} else {
    					returnInfo.append("\nTotal Amount: \t");
    					returnInfo.append(returnTrip.getTotalPay());
    				}
    				String returnText = returnInfo.toString();
    				try {
    					final Dialog dialog = new Dialog(PaymentSelectionActivityV3.this);
    					dialog.requestWindowFeature(1);
    					dialog.setCancelable(true);
    					dialog.setContentView(R.layout.journeyinfo_dialog);
    					TextView seatDetailText = (TextView) dialog.findViewById(R.id.txt_seat_detail);
    					TextView okButton = (TextView) dialog.findViewById(R.id.btn_dialog_ok);
    					seatDetailText.setText(onwardText + "\n\n" + returnText);
    					okButton.setOnClickListener(new View.OnClickListener() {
    						public void onClick(View view) {
    							dialog.cancel();
    						}
    					});
    					if (dialog.getWindow() != null) {
    						dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
    					}
    					dialog.getWindow().setLayout(-1, -2);
    					if (!isFinishing()) {
    						dialog.show();
    					}
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    			} else {
    				String[] onwardSeats = onwardTrip.getSeatNames().split("\\|");
    				String onwardSeatList = "";
    				for (int i = 0; i < onwardSeats.length; i++) {
    					String[] seatParts = onwardSeats[i].split(",");
    					if (i == 0) {
    						onwardSeatList = seatParts[0];
    					} else {
    						onwardSeatList = onwardSeatList + "|" + seatParts[0];
    					}
    				}
    				StringBuilder onwardInfo = new StringBuilder();
    				onwardInfo.append("\t*Onward Journey*\n\n");
    				onwardInfo.append(searchDetails.getFromCityName());
    				onwardInfo.append(" To ");
    				onwardInfo.append(searchDetails.getToCityName());
    				onwardInfo.append("\nJourney Date: \t");
    				onwardInfo.append(searchDetails.getJourneyDate());
    				onwardInfo.append("\nDeparture Time: \t");
    				onwardInfo.append(onwardTrip.getDepartureTime());
    				onwardInfo.append("\nArrival Time: \t");
    				onwardInfo.append(onwardTrip.getArrivalTime());
    				onwardInfo.append("\nTotal Passenger: \t");
    				onwardInfo.append(onwardTrip.getTotalSeat());
    				onwardInfo.append("\nSeat List: \t");
    				onwardInfo.append(onwardSeatList);
    				onwardInfo.append("\nBase Fare: \t");
    				onwardInfo.append(onwardTrip.getBaseFare());
    				onwardInfo.append("\nGST: \t");
    				onwardInfo.append(onwardTrip.getGst());
    				if (searchDetails.getSurchargeFlag().equals("1")) {
    					onwardInfo.append("\nSurcharge: \t");
    					onwardInfo.append(onwardTrip.getSurcharge());
    					onwardInfo.append("\nTotal Amount: \t");
    					onwardInfo.append(Double.parseDouble(onwardTrip.getTotalPay()) + Double.parseDouble(onwardTrip.getSurcharge()));
    				} else {
    					onwardInfo.append("\nTotal Amount: \t");
    					onwardInfo.append(onwardTrip.getTotalPay());
    				}
    				String onwardText = onwardInfo.toString();
    				try {
    					final Dialog dialog = new Dialog(PaymentSelectionActivityV3.this);
    					dialog.requestWindowFeature(1);
    					dialog.setCancelable(true);
    					dialog.setContentView(R.layout.journeyinfo_dialog);
    					TextView seatDetailText = (TextView) dialog.findViewById(R.id.txt_seat_detail);
    					TextView okButton = (TextView) dialog.findViewById(R.id.btn_dialog_ok);
    					seatDetailText.setText(onwardText);
    					okButton.setOnClickListener(new View.OnClickListener() {
    						public void onClick(View view) {
    							dialog.cancel();
    						}
    					});
    					if (dialog.getWindow() != null) {
    						dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
    					}
    					dialog.getWindow().setLayout(-1, -2);
    					if (!isFinishing()) {
    						dialog.show();
    					}
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    			}
    		}
    	});

    	discardReturnButton.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View view) {
    			alertDialog = new Dialog(PaymentSelectionActivityV3.this);
    			alertDialog.requestWindowFeature(1);
    			alertDialog.setContentView(R.layout.exitdialog);
    			alertDialog.setCancelable(false);
    			((TextView) alertDialog.findViewById(R.id.txtTitle))
    					.setText(getResources().getString(R.string.discardreturntripdialog));
    			Button positiveButton = (Button) alertDialog.findViewById(R.id.btnPositive);
    			Button negativeButton = (Button) alertDialog.findViewById(R.id.btnNegative);
    			positiveButton.setOnClickListener(new View.OnClickListener() {
    				public void onClick(View view) {
    					alertDialog.cancel();
    					searchDetails.setBookingType(0);
    					Intent intent = new Intent(getApplicationContext(), PaymentSelectionActivityV2.class);
    					startActivity(intent);
    					finish();
    					try {
    						ActivityAnimations.animateForward(PaymentSelectionActivityV3.this);
    					} catch (Exception ignored) {
    					}
    				}
    			});
    			negativeButton.setOnClickListener(new View.OnClickListener() {
    				public void onClick(View view) {
    					alertDialog.cancel();
    				}
    			});
    			alertDialog.show();
    		}
    	});

    	redeemButton.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View view) {
    			couponCodeInput.setVisibility(View.VISIBLE);
    			redeemCodeButton.setVisibility(View.VISIBLE);
    			redeemButton.setVisibility(View.GONE);
    			couponCodeText.setText(R.string.RedeemYourCouponCode);
    			couponCodeInput.requestFocus();
    		}
    	});

    	redeemCodeButton.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View view) {
    			cardHolderName = (nameInput.getText().toString().length() <= 0) ? searchDetails.getUserName() : nameInput.getText().toString();
    			contactPhone = (mobileInput.getText().toString().length() <= 0) ? searchDetails.getUserPhone() : mobileInput.getText().toString();
    			emailAddress = (emailInput.getText().toString().length() <= 0) ? searchDetails.getUserEmail() : emailInput.getText().toString();
    			int messageId;
    			if (couponCodeInput.getText().toString().trim().length() <= 0) {
    				messageId = R.string.enterCouponCode;
    			} else if (mobileInput.getText().toString().length() <= 0
    					&& emailInput.getText().toString().length() <= 0) {
    				messageId = R.string.FillDetails;
    			} else if (emailInput.getText().toString().length() <= 0) {
    				messageId = R.string.enterEmail;
    			} else if (mobileInput.getText().toString().length() <= 0) {
    				messageId = R.string.enterMobail;
    			} else if (!mobileInput.getText().toString().matches("^[0-9]{10}$")) {
    				messageId = R.string.validMobileNo;
    			} else if (emailInput.getText().toString().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9]+\\.+[a-z.A-Z0-9]+")) {
    				if (!networkChecker.isConnected()) {
    					AlertUtils.showAlert(PaymentSelectionActivityV3.this, getString(R.string.checkyournetConnction));
    					return;
    				}
    				payButton.setEnabled(false);
    				couponRequested = 1;
    				payRequested = 0;
    				try {
    					loadingDialog = new ProgressDialog(PaymentSelectionActivityV3.this);
    					loadingDialog.setIndeterminate(true);
    					loadingDialog.setMessage(getString(R.string.LoadingPleaseWait));
    					loadingDialog.setCancelable(false);
    					loadingDialog.show();
    				} catch (Exception ignored) {
    				}
    				appliedCouponCode = couponCodeInput.getText().toString().trim();
    				FetchCouponTask task = new FetchCouponTask();
    				task.execute("ApplyDiscountCoupon",
    						apiRequestBuilder.applyDiscountCoupon(companyId, appliedCouponCode,
    								emailInput.getText().toString(), onwardOperatorId, returnOperatorId, bookingType,
    								mobileInput.getText().toString(), onwardSeatCount, onwardFare,
    								onwardReferenceNumber, returnReferenceNumber, bookingContact, returnSeatCount,
    								returnFare, "", "", onwardPassengerDetails, returnPassengerDetails,
    								Double.valueOf(onwardServiceTax).doubleValue(),
    								Double.valueOf(returnServiceTax).doubleValue(),
    								onwardServiceTaxRoundUp, returnServiceTaxRoundUp));
    				return;
    			} else {
    				messageId = R.string.validEmail;
    			}
    			AlertUtils.showAlert(PaymentSelectionActivityV3.this, getString(messageId));
    		}
    	});

    	payButton.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View view) {
    			if (!networkChecker.isConnected()) {
    				AlertUtils.showAlert(PaymentSelectionActivityV3.this, getString(R.string.checkyournetConnction));
    				return;
    			}
    			if (passengerDetailMode == 1) {
    				// validate every passenger row and collect names and ages
    				for (int i = 0; i < onwardTrip.getTotalSeat(); i++) {
    					if (onwardNameInputs[i].getText().toString().trim().length() <= 0) {
    						AlertUtils.showAlert(PaymentSelectionActivityV3.this, getString(R.string.validName));
    						return;
    					}
    					if (onwardAgeInputs[i].getText().toString().trim().length() <= 0) {
    						AlertUtils.showAlert(PaymentSelectionActivityV3.this, getString(R.string.validAge));
    						return;
    					}
    					if (i == 0) {
    						onwardAgeList = onwardAgeInputs[i].getText().toString();
    						onwardNameList = onwardNameInputs[i].getText().toString();
    					} else {
    						onwardAgeList = onwardAgeList + "," + onwardAgeInputs[i].getText().toString();
    						onwardNameList = onwardNameList + "," + onwardNameInputs[i].getText().toString();
    					}
    				}
    				if (searchDetails.getBookingType() == 2) {
    					for (int i = 0; i < returnTrip.getTotalSeat(); i++) {
    						if (returnNameInputs[i].getText().toString().trim().length() <= 0) {
    							AlertUtils.showAlert(PaymentSelectionActivityV3.this, getString(R.string.validName));
    							return;
    						}
    						if (returnAgeInputs[i].getText().toString().trim().length() <= 0) {
    							AlertUtils.showAlert(PaymentSelectionActivityV3.this, getString(R.string.validAge));
    							return;
    						}
    						if (i == 0) {
    							returnAgeList = returnAgeInputs[i].getText().toString();
    							returnNameList = returnNameInputs[i].getText().toString();
    						} else {
    							returnAgeList = returnAgeList + "," + returnAgeInputs[i].getText().toString();
    							returnNameList = returnNameList + "," + returnNameInputs[i].getText().toString();
    						}
    					}
    				}
    				onwardPassengerDetails = "";
    				returnPassengerDetails = "";
    				onwardSeatGenders = "";
    				returnSeatGenders = "";
    				onwardGenderList = "";
    				returnGenderList = "";
    				if (searchDetails.getBookingType() == 2) {
    					String[] onwardSeats = onwardTrip.getSeatNames().split("\\|");
    					String[] onwardBaseFares = onwardTrip.getSeatBaseFares().substring(1).split(",");
    					String[] onwardTaxes = onwardTrip.getSeatTaxes().substring(1).split(",");
    					for (int i = 0; i < onwardSeats.length; i++) {
    						double seatTotal = Double.valueOf(onwardBaseFares[i]) + Double.valueOf(onwardTaxes[i]);
    						String[] seatParts = onwardSeats[i].split(",");
    						String gender = onwardGenderSpinners[i].getSelectedItem().toString();
    						if (i == 0) {
    							onwardPassengerDetails = seatParts[0] + "," + gender + "," + onwardBaseFares[i] + "," + onwardTaxes[i] + "," + seatTotal;
    							onwardSeatGenders = seatParts[0] + "," + gender;
    							onwardGenderList = gender;
    						} else {
    							onwardPassengerDetails = onwardPassengerDetails + "#" + seatParts[0] + "," + gender + "," + onwardBaseFares[i] + "," + onwardTaxes[i] + "," + seatTotal;
    							onwardSeatGenders = onwardSeatGenders + "|" + seatParts[0] + "," + gender;
    							onwardGenderList = onwardGenderList + "," + gender;
    						}
    					}
    					String[] returnSeats = returnTrip.getSeatNames().split("\\|");
    					String[] returnBaseFares = returnTrip.getSeatBaseFares().substring(1).split(",");
    					String[] returnTaxes = returnTrip.getSeatTaxes().substring(1).split(",");
    					for (int i = 0; i < returnTrip.getTotalSeat(); i++) {
    						double seatTotal = Double.valueOf(returnBaseFares[i]) + Double.valueOf(returnTaxes[i]);
    						String[] seatParts = returnSeats[i].split(",");
    						String gender = returnGenderSpinners[i].getSelectedItem().toString();
    						if (i == 0) {
    							returnPassengerDetails = seatParts[0] + "," + gender + "," + returnBaseFares[i] + "," + returnTaxes[i] + "," + seatTotal;
    							returnSeatGenders = seatParts[0] + "," + gender;
    							returnGenderList = gender;
    						} else {
    							returnPassengerDetails = returnPassengerDetails + "#" + seatParts[0] + "," + gender + "," + returnBaseFares[i] + "," + returnTaxes[i] + "," + seatTotal;
    							returnSeatGenders = returnSeatGenders + "|" + seatParts[0] + "," + gender;
    							returnGenderList = returnGenderList + "," + gender;
    						}
    					}
    				} else {
    					returnPassengerDetails = "";
    					String[] onwardSeats = onwardTrip.getSeatNames().split("\\|");
    					String[] onwardBaseFares = onwardTrip.getSeatBaseFares().substring(1).split(",");
    					String[] onwardTaxes = onwardTrip.getSeatTaxes().substring(1).split(",");
    					for (int i = 0; i < onwardTrip.getTotalSeat(); i++) {
    						double seatTotal = Double.valueOf(onwardBaseFares[i]) + Double.valueOf(onwardTaxes[i]);
    						String[] seatParts = onwardSeats[i].split(",");
    						String gender = onwardGenderSpinners[i].getSelectedItem().toString();
    						if (i == 0) {
    							onwardPassengerDetails = seatParts[0] + "," + gender + "," + onwardBaseFares[i] + "," + onwardTaxes[i] + "," + seatTotal;
    							onwardSeatGenders = seatParts[0] + "," + gender;
    							onwardGenderList = gender;
    						} else {
    							onwardPassengerDetails = onwardPassengerDetails + "#" + seatParts[0] + "," + gender + "," + onwardBaseFares[i] + "," + onwardTaxes[i] + "," + seatTotal;
    							onwardSeatGenders = onwardSeatGenders + "|" + seatParts[0] + "," + gender;
    							onwardGenderList = onwardGenderList + "," + gender;
    						}
    					}
    				}
    			}
    			if (userFlags[5].equals("0")) {
    				Intent intent = new Intent(getApplicationContext(), DisabledActivity.class);
    				startActivity(intent);
    				return;
    			}
    			if (nameInput.getText().toString().length() > 0
    					&& mobileInput.getText().toString().length() > 0
    					&& emailInput.getText().toString().length() > 0) {
    				if (!emailInput.getText().toString()
    						.matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) {
    					emailInput.setError(getString(R.string.validEmail));
    					return;
    				}
    				if (!mobileInput.getText().toString().matches("^[0-9]{10}$")) {
    					mobileInput.setError(getString(R.string.validMobileNo));
    					return;
    				}
    				if (acceptTermsBox.isChecked()) {
    					payRequested = 1;
    					payButton.setEnabled(false);
    					if (couponCodeInput.getText().toString().trim().length() > 0) {
    						appliedCouponCode = couponCodeInput.getText().toString().trim();
    					} else {
    						appliedCouponCode = couponCodeApplied;
    					}
    					fetchDefaultDiscount();
    					return;
    				}
    				AlertUtils.showAlert(PaymentSelectionActivityV3.this, getString(R.string.agreeTandC));
    			} else {
    				AlertUtils.showAlert(PaymentSelectionActivityV3.this, getString(R.string.fillDetails));
    			}
    		}
    	});

    	cancelButton.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View view) {
    			alertDialog = new Dialog(PaymentSelectionActivityV3.this);
    			alertDialog.requestWindowFeature(1);
    			alertDialog.setContentView(R.layout.exitdialog);
    			alertDialog.setCancelable(false);
    			((TextView) alertDialog.findViewById(R.id.txtTitle))
    					.setText(getResources().getString(R.string.canceltransaction));
    			Button positiveButton = (Button) alertDialog.findViewById(R.id.btnPositive);
    			Button negativeButton = (Button) alertDialog.findViewById(R.id.btnNegative);
    			positiveButton.setOnClickListener(new View.OnClickListener() {
    				public void onClick(View view) {
    					alertDialog.cancel();
    					searchDetails.setBookingType(0);
    					Intent intent = new Intent(getApplicationContext(), NavigationDrawerActivity.class);
    					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    					startActivity(intent);
    					finish();
    				}
    			});
    			negativeButton.setOnClickListener(new View.OnClickListener() {
    				public void onClick(View view) {
    					alertDialog.cancel();
    				}
    			});
    			alertDialog.show();
    		}
    	});

    }

    @Override
    protected void onResume() {
        super.onResume();
        if(userFlags[1].equals("0")){
            startActivity(new Intent(getApplicationContext(),DisabledActivity.class));
            finish();
        }
    }


    public class FetchCouponTask extends AsyncTask<String, Void, String> {
        String action;

        @Override
        protected String doInBackground(String... params) {
            this.action = params[0];
            return PaymentSelectionActivityV3.this.apiClient.postRequest(params[0], params[1]);
        }
    }
}
