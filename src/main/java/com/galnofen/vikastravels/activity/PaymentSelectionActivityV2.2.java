package com.galnofen.vikastravels.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import android.text.InputType;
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

import com.galnofen.vikastravels.more.ActivityNavigator;
import com.galnofen.vikastravels.more.AlertHelper;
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

public class PaymentSelectionActivityV2 extends AppCompatActivity {

	int journeyId;
	String onwardBoardingId;
	String returnBoardingId;
	String onwardSeatDetails;
	String returnSeatDetails;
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
	int passengerCount;
	String onwardJourneyDate;
	String returnJourneyDate;
	ArrayAdapter<String> cityAdapter;
	private SessionManager session;
	private TripPreferences onwardJourneyData;
	private ReturnTripPreferences httpHelper;
	private String[] onwardDateParts;
	private String[] returnDateParts;
	private String ticketCategory;
	private String customerName;
	private String emailAddress;
	private String mobileNumber;
	private String[] operatorFlags;
	private double onwardAmount;
	private double returnAmount;
	private double totalAmount;
	private double baseFareTotal;
	private double discountAmount;
	private int couponId;
	private int discountStatus;
	private Button payButton;
	private Button proceedButton;
	private Button cancelPaymentButton;
	LinearLayout.LayoutParams nameParams;
	LinearLayout.LayoutParams ageParams;
	LinearLayout.LayoutParams genderParams;
	LinearLayout.LayoutParams seatParams;
	LinearLayout surchargeLayout;
	TextView surchargeAmountRsView;

	EditText[] nameFields;// onward passengers
	EditText[] ageFields;// onward passengers
	Spinner[] genderSpinners;// onward passengers
	EditText[] seatFields;// onward passengers
	LinearLayout[] returnPassengerRows;
	EditText[] returnNameFields;// return passengers
	EditText[] returnAgeFields;// return passengers
	Spinner[] returnGenderSpinners;// return passengers
	EditText[] returnSeatFields;// return passengers

	Button redeemCardButton;
	Button generateOtpButton;
	Button bookCardButton;
	LinearLayout cardNoLayout;
	LinearLayout cardDetailLayout;
	EditText cardNumberField;
	EditText otpField;
	private String deviceId;
	private String onwardSeatGenders;
	private String returnSeatGenders;
	private String returnFareValue;
	private Button cancelButton;
	private EditText nameField;
	private EditText mobileField;
	private EditText emailField;
	private CheckBox termsCheckBox;
	private TextView amountLabel;
	private TextView termsLink;
	private TextView taxLabel;
	private TextView discountAmountRsView;
	private TextView ticketAmountView;
	private TextView discountAmountView;
	private ProgressDialog progressDialog;
	private Bundle intentExtras;
	private Date currentDate;
	private SimpleDateFormat dateFormat;
	private String lastStatus;
	private EditText couponCodeField;
	private Button applyCouponButton;
	private TextView couponCodeView;
	private Button redeemButton;
	private Dialog dialog;
	private int couponRequestId;
	private String expectedOtp;
	private Button closeButton;
	private String couponType;
	private int couponCustomerId;
	private String couponStatus;
	private String cashRedeemed;
	private String couponDiscountText;
	private int gatewayOrderId;
	private String paymentId;
	private String orderId;
	private String cardVerifyFlag;
	private String cardDetailFlag;
	private String cardHolderName;
	private String cardId;
	private String cardType;
	private String cardBalance;
	private ProgressBar otpProgressBar;
	private TextView otpHintView;
	private Handler otpHandler;
	private Runnable otpRunnable;
	private String returnTaxValue;
	private String onwardTaxValue;
	private String onwardFareValue;
	private int onwardRouteId;
	private int returnRouteId;
	private int effectiveAgentId;
	private LinearLayout detailsLayout;
	private LinearLayout returnPassengerLayout;
	private LinearLayout[] onwardPassengerRows;
	private TextView passengerDetailLabel;
	private TextView onwardPassengerDetailLabel;
	private TextView returnPassengerDetailLabel;
	private NetworkChecker networkChecker;
	private double surchargeTotal;
	double couponDiscount;
	double onwardCouponAmount;
	double returnCouponAmount;
	View anchorView;
	TextView couponAddView;
	String responseText;
	String couponCode;
	TextView serviceTaxAmountView;
	TextView serviceTaxAmountRsView;
	String onwardServiceType;
	String returnServiceType;
	int tripCount;
	SoapRequestBuilder requestBuilder = new SoapRequestBuilder();
	WebServiceClient serviceClient = new WebServiceClient();
	private String alternateNumber = "";
	private String defaultCouponCode = "";
	String transactionReference = "";
	private String onwardSeatInfo = "";
	private String returnSeatInfo = "";
	private int onwardSeatCount = 0;
	private int returnSeatCount = 0;
	private double onwardDiscount = 0.0;
	private double returnDiscount = 0.0;
	int retryCount = 0;
	private String onwardAges = "";
	private String returnAges = "";
	private String onwardNames = "";
	private String returnNames = "";
	String[] genderOptions = { "M", "F" };
	private int multiPassenger = 0;
	private final Context context = this;
	private int bookingRequested = 0;
	private int couponRequested = 0;
	private String onwardGenders = "";
	private String returnGenders = "";
	String logTag = "PaymentSelection Activity";
	private String verifiedCardNumber = "";
	private String cardServerId = "";
	private int cardValidState = 0;
	private String cardStatusMessage = "";
	private int normalPaymentMode = 1;
	String cardNumber = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.galnofen.vikastravels.R.layout.activity_payment_selection_v);
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, logTag));
		session = new SessionManager(this);
		operatorFlags = session.getOperatorSettings().split(",");
		if (operatorFlags[13].equals("0"))
			multiPassenger = 0;
		else
			multiPassenger = 1;

		detailsLayout = (LinearLayout) findViewById(com.galnofen.vikastravels.R.id.ll_passenger_detail);
		returnPassengerLayout = (LinearLayout) findViewById(com.galnofen.vikastravels.R.id.ll_passenger_detail_r);
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		int width = dm.widthPixels;
		int height = dm.heightPixels;
		double x = Math.pow((double) width / dm.xdpi, 2);
		double y = Math.pow((double) height / dm.ydpi, 2);

		// screen diagonal in inches
		double screenInches = Math.sqrt(x + y);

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

		cityAdapter = new ArrayAdapter<>(this, com.galnofen.vikastravels.R.layout.item_genderspiner, genderOptions);
		cityAdapter.setDropDownViewResource(com.galnofen.vikastravels.R.layout.autocomplete_items);

		onwardJourneyData = new TripPreferences(this);
		httpHelper = new ReturnTripPreferences(this);
		intentExtras = getIntent().getExtras();
		currentDate = new Date();
		dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		couponId = 0;
		discountAmount = 0;
		ticketCategory = "General";
		lastStatus = "None";
		discountStatus = 1;
		passengerCount = session.getPassengerCount();
		agentCode = session.getAgentCode();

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
					ActivityNavigator.applyBackTransition(PaymentSelectionActivityV2.this);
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
		payButton = (Button) findViewById(com.galnofen.vikastravels.R.id.btn_Pay_ViewInfo);
		termsLink = (TextView) findViewById(com.galnofen.vikastravels.R.id.btn_Pay_Terms);
		termsLink.setText(Html.fromHtml("<u><font color='#575757'>Terms and Conditions</font></u>."), TextView.BufferType.SPANNABLE);
		proceedButton = (Button) findViewById(com.galnofen.vikastravels.R.id.btn_Pay_Paynow);
		cancelPaymentButton = (Button) findViewById(com.galnofen.vikastravels.R.id.btn_Pay_Cancel);
		termsCheckBox = (CheckBox) findViewById(com.galnofen.vikastravels.R.id.chk_Pay_AcceptTerms);
		ticketAmountView = (TextView) findViewById(com.galnofen.vikastravels.R.id.tv_ticket_amount);
		taxLabel = (TextView) findViewById(com.galnofen.vikastravels.R.id.tv_ticket_amount_rs);
		discountAmountView = (TextView) findViewById(com.galnofen.vikastravels.R.id.tv_discount_amount);
		serviceTaxAmountView = (TextView) findViewById(com.galnofen.vikastravels.R.id.tv_servicetax_amount);
		serviceTaxAmountRsView = (TextView) findViewById(com.galnofen.vikastravels.R.id.tv_servicetax_amount_rs);
		discountAmountRsView = (TextView) findViewById(com.galnofen.vikastravels.R.id.tv_discount_amount_rs);
		couponCodeField = (EditText) findViewById(com.galnofen.vikastravels.R.id.et_coupon_code);
		applyCouponButton = (Button) findViewById(com.galnofen.vikastravels.R.id.btn_redeem_code);
		couponAddView = (TextView) findViewById(com.galnofen.vikastravels.R.id.tv_coupon_code_add);
		couponCodeView = (TextView) findViewById(com.galnofen.vikastravels.R.id.tv_coupon_code);
		redeemButton = (Button) findViewById(com.galnofen.vikastravels.R.id.btn_redeem);
		cancelButton = (Button) findViewById(com.galnofen.vikastravels.R.id.btn_discardReturnTrip);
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
		closeButton = (Button) findViewById(com.galnofen.vikastravels.R.id.btnDiscardCard);
		otpProgressBar = (ProgressBar) findViewById(com.galnofen.vikastravels.R.id.pbPaymentSelection);
		otpHintView = (TextView) findViewById(com.galnofen.vikastravels.R.id.txtPassOTPRead);
		bookCardButton = (Button) findViewById(com.galnofen.vikastravels.R.id.btnBookCard);

		effectiveAgentId = session.getAgentId();

		if (intentExtras != null)
			journeyId = intentExtras.getInt("JOURNEYID");
		if (session.getTripType() == 2)
			couponRequestId = 2;
		else if (session.getTripType() != 2)
			couponRequestId = 1;

		if (Build.VERSION.SDK_INT < 9) {
			char[] chars = "abcdefghijklmnopqrstuvwxyz0123456789".toCharArray();
			StringBuilder sb = new StringBuilder();
			Random rnd = new Random();
			for (int i = 0; i < 16; i++)
				sb.append(chars[rnd.nextInt(chars.length)]);
			deviceId = sb.toString();
		} else
			deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

		if (operatorFlags[9].equals("1"))
			cardNoLayout.setVisibility(View.VISIBLE);
		else
			cardNoLayout.setVisibility(View.GONE);

		redeemCardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				emailAddress = emailField.getText().toString().trim();
				mobileNumber = mobileField.getText().toString().trim();
				closeButton.setVisibility(View.VISIBLE);
				// Validate input
				if (mobileNumber != null && mobileNumber.length() > 0
						&& mobileNumber.length() == 10) {
					if (alternateNumber == null || alternateNumber.length() <= 0)
						alternateNumber = mobileNumber;
					if (emailAddress != null
							&& emailAddress.length() > 0
							&& emailAddress.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9]+\\.+[a-z.A-Z0-9]+")) {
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

						new BookingTask().executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, "ApplyDiscountCoupon",
								requestBuilder.buildApplyDiscountCouponRequest(effectiveAgentId,
										couponCode, emailField.getText()
												.toString(),
										onwardRouteId, returnRouteId,
										couponRequestId,
										mobileField.getText().toString(),
										onwardSeatCount, onwardCouponAmount, onwardServiceType,
										returnServiceType, alternateNumber, returnSeatCount,
										returnCouponAmount, "", "", onwardSeatDetails,
										returnSeatDetails, Double.valueOf(onwardFareValue),
										Double.valueOf(returnFareValue),
										onwardTaxValue, returnTaxValue));

					} else
						emailField.setError(getString(com.galnofen.vikastravels.R.string.PleaseEnterValidEmailAddress));
				} else
					mobileField.setError(getString(com.galnofen.vikastravels.R.string.PleaseEnterValidMobileNumber));
			}
		});

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				redeemCardButton.setVisibility(View.VISIBLE);
				try {
					otpProgressBar.setVisibility(View.GONE);
					otpHintView.setVisibility(View.GONE);
					otpHandler.removeCallbacks(otpRunnable);
				} catch (Exception ignored) {
				}
				closeButton.setVisibility(View.GONE);
				emailAddress = emailField.getText().toString().trim();
				mobileNumber = mobileField.getText().toString().trim();
				if (mobileNumber != null && mobileNumber.length() > 0
						&& mobileNumber.length() == 10) {
					if (alternateNumber == null || alternateNumber.length() <= 0)
						alternateNumber = mobileNumber;

					if (emailAddress != null
							&& emailAddress.length() > 0
							&& emailAddress.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9]+\\.+[a-z.A-Z0-9]+")) {
						generateOtpButton.setEnabled(true);
						generateOtpButton.setText(getString(com.galnofen.vikastravels.R.string.generateotp));
						cardNumberField.setText("");
						otpField.setText("");
						cardValidState = 0;
						proceedButton.setVisibility(View.VISIBLE);
						bookCardButton.setVisibility(View.GONE);
						otpField.setVisibility(View.GONE);
						cardDetailLayout.setVisibility(View.GONE);
						cardNumberField.setText("");
						otpField.setText("");
						proceedButton.setEnabled(false);
						normalPaymentMode = 1;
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

		generateOtpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cardNumber = "";
				customerName = "";
				BookingTask task;
				String[] taskParams;
				if (!generateOtpButton.getText().toString()
						.equalsIgnoreCase(getString(com.galnofen.vikastravels.R.string.resend_otp))) {
					// Generating Otp
					if (mobileField.getText().toString().length() <= 0)
						mobileNumber = session.getPhoneNumber();
					else
						mobileNumber = mobileField.getText().toString();

					if (emailField.getText().toString().length() <= 0)
						emailAddress = session.getEmail();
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

					cardNumber = cardNumberField.getText().toString();
					customerName = nameField.getText().toString()
							+ nameField.getText().toString();

					otpField.setVisibility(View.VISIBLE);
					proceedButton.setVisibility(View.GONE);
					bookCardButton.setVisibility(View.VISIBLE);

					// reset card state before validating
					cardServerId = "";
					verifiedCardNumber = "";
					expectedOtp = "";
					cardValidState = 0;
					gatewayOrderId = 0;
					orderId = "";
					paymentId = "";
					cardVerifyFlag = "";
					cardHolderName = "";
					cardId = "";
					cardType = "";
					cardDetailFlag = "";
					cardStatusMessage = "";

					try {
						progressDialog = new ProgressDialog(PaymentSelectionActivityV2.this);
						progressDialog.setIndeterminate(true);
						progressDialog.setMessage("Sending info...");
						progressDialog.setCancelable(false);
						progressDialog.show();
					} catch (Exception ignored) {
					}

					task = new BookingTask();
					taskParams = new String[] { "B2C_CheckValidConfirmPass",
							requestBuilder
									.buildCheckValidConfirmPassRequest(onwardServiceType, cardNumber, customerName,
											mobileField.getText().toString(),
											emailField.getText().toString(),
											onwardJourneyData.getSeatCount(), onwardJourneyData.getSeatDetails(),
											baseFareTotal, totalAmount) };

				} else {
					// Resending Otp
					if (mobileField.getText().toString().length() <= 0)
						mobileNumber = session.getPhoneNumber();
					else
						mobileNumber = mobileField.getText().toString();

					if (emailField.getText().toString().length() <= 0)
						emailAddress = session.getEmail();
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
					try {
						progressDialog = new ProgressDialog(PaymentSelectionActivityV2.this);
						progressDialog.setIndeterminate(true);
						progressDialog.setMessage("Sending info...");
						progressDialog.setCancelable(false);
						progressDialog.show();
					} catch (Exception ignored) {
					}
					task = new BookingTask();
					taskParams = new String[] { "GetCardCustomerResendOTP",
							requestBuilder
									.buildResendOtpRequest(cardNumberField
											.getText().toString().trim(),
											emailField.getText()
													.toString(), mobileField
													.getText().toString()) };
				}
				task.execute(taskParams);
			}
		});

		bookCardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Check active operator
				if (operatorFlags[5].equals("0")) {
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
						cardNumberField
								.setError(getString(com.galnofen.vikastravels.R.string.entervalidcardno));
					} else if (otpField.getText().toString().trim().length() <= 0) {
						otpField.setError(getString(com.galnofen.vikastravels.R.string.enterOTPno));

					} else if (!otpField.getText().toString().trim()
							.equalsIgnoreCase(expectedOtp)) {
						otpField.setError(getString(com.galnofen.vikastravels.R.string.validOTPno));
					} else {
						// card and otp verified, book through the card
						if (cardValidState == 1) {
							if (couponRequestId == 1) {
								cardNumber = cardNumberField.getText().toString();
								customerName = nameField.getText().toString()
										+ nameField.getText().toString();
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

								String str1, str2;

								// amount paid by card and balance left on it
								if (totalAmount > Double
										.parseDouble(cardBalance)) {
									str1 = cardBalance;
									str2 = "0";
								} else {
									str1 = String.valueOf(totalAmount);
									str2 = String
											.valueOf((Double
													.parseDouble(cardBalance) - totalAmount));
								}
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
																onwardJourneyData.getRouteName(),
																onwardJourneyData.getFromCity(),
																onwardJourneyData.getFromCityId(),
																onwardJourneyData.getToCity(),
																onwardJourneyData.getToCityId(),
																onwardJourneyData.getPickupReference(),
																onwardJourneyData.getProvider(),
																onwardJourneyData.getProviderReference(),
																onwardJourneyData.getBusId(),
																onwardJourneyData.getServiceType(),
																onwardJourneyData.getDepartureTime(),
																onwardDateParts[2]
																		+ "-"
																		+ onwardDateParts[1]
																		+ "-"
																		+ onwardDateParts[0],
																onwardJourneyData.getBoardingTime(),
																onwardJourneyData.getDuration(),
																onwardJourneyData.getFromCity()
																		+ " To "
																		+ onwardJourneyData
																				.getToCity(),
																onwardJourneyData.getBoardingCity(),
																onwardJourneyData.getBoardingState(),
																onwardJourneyData.getBoardingPointId(),
																onwardJourneyData.getSeatDetails(),
																onwardJourneyData.getSeatDetails(),
																onwardJourneyData.getLedgerStatus(),
																onwardJourneyData.getMarkup(),
																onwardJourneyData.getTotalSeats(),
																onwardJourneyData.getTotalFare(),
																onwardJourneyData.getTotalAmount(),
																onwardJourneyData.getSeatCount(),
																onwardJourneyData.getServerId(),
																onwardJourneyData.getTransactionId(),
																onwardJourneyData.getAdvanceTransactionId(),
																onwardJourneyData.getOperatorId(),
																onwardJourneyData.getOperatorName(),
																onwardJourneyData.getOperatorCode(),
																dateFormat
																		.format(currentDate),
																onwardJourneyData
																		.getTotalAmount(),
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
																onwardJourneyData
																		.getBookingMode(),
																alternateNumber,
																onwardJourneyData
																		.getBoardingPointId(),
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
																session.getAgentName(),
																session.getAgentCode(),
																verifiedCardNumber,
																cardServerId,
																gatewayOrderId,
																orderId,
																paymentId,
																cardVerifyFlag,
																String.valueOf(totalAmount),
																str1,
																onwardJourneyData
																		.getTotalAmount(),
																couponType,
																expectedOtp,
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
																httpHelper.getBoardingPointId(),
																alternateNumber,
																netAmount,
																cardVerifyFlag,
																paymentId,
																orderId,
																gatewayOrderId,
																couponType,
																expectedOtp,
																cardId,
																cardHolderName,
																cardType,
																String.valueOf(totalAmount),
																str2,
																httpHelper.getTotalAmount(),
																cardServerId,
																verifiedCardNumber,
																cardSurcharge,
																returnDiscount,
																httpHelper.getTotalAmount(),
																httpHelper.getOperatorCode(),
																httpHelper.getOperatorName(),
																httpHelper.getOperatorId(),
																httpHelper.getAdvanceTransactionId(),
																httpHelper.getTransactionId(),
																httpHelper.getServerId(),
																httpHelper.getSeatCount(),
																httpHelper.getTotalAmount(),
																httpHelper.getTotalFare(),
																httpHelper.getTotalSeats(),
																httpHelper.getMarkup(),
																httpHelper.getLedgerStatus(),
																httpHelper.getSeatDetails(),
																httpHelper.getSeatDetails(),
																httpHelper.getBoardingState(),
																httpHelper.getBoardingCity(),
																httpHelper.getFromCity()
																		+ " To "
																		+ httpHelper.getToCity(),
																httpHelper.getDuration(),
																httpHelper.getBoardingTime(),
																onwardDateParts[2]
																		+ "-"
																		+ onwardDateParts[1]
																		+ "-"
																		+ onwardDateParts[0],
																httpHelper.getDepartureTime(),
																httpHelper.getServiceType(),
																httpHelper.getBusId(),
																httpHelper.getProviderReference(),
																httpHelper.getProvider(),
																httpHelper.getPickupReference(),
																httpHelper.getToCityId(),
																httpHelper.getToCity(),
																httpHelper.getFromCityId(),
																httpHelper.getFromCity(),
																httpHelper.getRouteName(),
																41,
																0,
																session.getAgentCode(),
																Integer.parseInt(session.getAgentCode()),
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
								cardNumber = cardNumberField.getText().toString();
								customerName = nameField.getText().toString()
										+ nameField.getText().toString();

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
																onwardJourneyData.getRouteName(),
																onwardJourneyData.getFromCity(),
																onwardJourneyData.getFromCityId(),
																onwardJourneyData.getToCity(),
																onwardJourneyData.getToCityId(),
																onwardJourneyData.getPickupReference(),
																onwardJourneyData.getProvider(),
																onwardJourneyData.getProviderReference(),
																onwardJourneyData.getBusId(),
																onwardJourneyData.getServiceType(),
																onwardJourneyData.getDepartureTime(),
																onwardDateParts[2]
																		+ "-"
																		+ onwardDateParts[1]
																		+ "-"
																		+ onwardDateParts[0],
																onwardJourneyData.getBoardingTime(),
																onwardJourneyData.getDuration(),
																onwardJourneyData.getFromCity()
																		+ " To "
																		+ onwardJourneyData
																				.getToCity(),
																onwardJourneyData.getBoardingCity(),
																onwardJourneyData.getBoardingState(),
																onwardJourneyData.getDroppingPointId(),
																onwardJourneyData.getSeatDetails(),
																onwardJourneyData.getSeatDetails(),
																onwardJourneyData.getLedgerStatus(),
																onwardJourneyData.getMarkup(),
																onwardJourneyData.getTotalSeats(),
																onwardJourneyData.getTotalFare(),
																totalAmount,
																onwardJourneyData.getSeatCount(),
																onwardJourneyData.getServerId(),
																onwardJourneyData.getTransactionId(),
																onwardJourneyData.getAdvanceTransactionId(),
																onwardJourneyData.getOperatorId(),
																onwardJourneyData.getOperatorName(),
																onwardJourneyData.getOperatorCode(),
																dateFormat
																		.format(currentDate),
																onwardJourneyData
																		.getTotalAmount(),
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
																onwardJourneyData
																		.getBookingMode(),
																alternateNumber,
																onwardJourneyData
																		.getBoardingPointId(),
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
																session.getAgentName(),
																session.getAgentCode(),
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
																expectedOtp,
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
		if (session.getTripType() == 2) {
			cancelButton.setVisibility(View.VISIBLE);
			tripCount = 2;
			onwardFareValue = String.valueOf(onwardJourneyData.getFareValue());
			onwardTaxValue = String.valueOf(onwardJourneyData.getTaxValue());
			returnFareValue = String.valueOf(httpHelper.getFareValue());
			returnTaxValue = String.valueOf(httpHelper.getTaxValue());
			onwardRouteId = onwardJourneyData.getRouteId();
			returnRouteId = httpHelper.getRouteId();
			onwardServiceType = onwardJourneyData.getServiceType();
			returnServiceType = httpHelper.getServiceType();
			totalAmount = Double.parseDouble(onwardJourneyData.getTotalAmount())
					+ Double.parseDouble(httpHelper.getTotalAmount());

			onwardSeatCount = onwardJourneyData.getSeatCount();
			returnSeatCount = httpHelper.getSeatCount();
			onwardAmount = Double.parseDouble(onwardJourneyData.getTotalAmount());
			returnAmount = Double.parseDouble(httpHelper.getTotalAmount());
			onwardCouponAmount = onwardAmount;
			returnCouponAmount = returnAmount;

			onwardDateParts = (session.getOnwardDate()).split("-");
			returnDateParts = (session.getReturnDate()).split("-");
			onwardJourneyDate = onwardDateParts[2] + "-" + onwardDateParts[1] + "-" + onwardDateParts[0];
			returnJourneyDate = returnDateParts[2] + "-" + returnDateParts[1] + "-" + returnDateParts[0];

			// surcharge applies only when both journeys carry one
			if (session.getSurchargeFlag().equals("1")) {
				if (onwardJourneyData.getSurcharge() != null
						&& !onwardJourneyData.getSurcharge().equals("")
						&& !onwardJourneyData.getSurcharge().equals("0")
						&& httpHelper.getSurcharge() != null
						&& !httpHelper.getSurcharge().equals("")
						&& !httpHelper.getSurcharge().equals("0")) {
					surchargeLayout.setVisibility(View.VISIBLE);
					surchargeTotal = (Double.parseDouble(onwardJourneyData.getSurcharge()) + Double
							.parseDouble(httpHelper.getSurcharge()));
					surchargeAmountRsView.setText("" + surchargeTotal);
					amountLabel.setText("" + (totalAmount + surchargeTotal));
				}
			} else
				amountLabel.setText("" + totalAmount);
			baseFareTotal = Double.parseDouble(onwardJourneyData.getBaseFare())
					+ Double.parseDouble(httpHelper.getBaseFare());

			onwardBoardingId = onwardJourneyData.getBoardingPointId();
			onwardSeatDetails = onwardJourneyData.getDroppingPointId();

			returnBoardingId = httpHelper.getBoardingPointId();
			returnSeatDetails = httpHelper.getDroppingPointId();

			if (multiPassenger == 1) {
				onwardPassengerDetailLabel.setVisibility(View.VISIBLE);
				returnPassengerDetailLabel.setVisibility(View.VISIBLE);
				passengerDetailLabel.setVisibility(View.VISIBLE);
				detailsLayout.setVisibility(View.VISIBLE);
				onwardPassengerRows = new LinearLayout[onwardJourneyData
						.getSeatCount()];
				nameFields = new EditText[onwardJourneyData.getSeatCount()];
				ageFields = new EditText[onwardJourneyData.getSeatCount()];
				genderSpinners = new Spinner[onwardJourneyData.getSeatCount()];
				seatFields = new EditText[onwardJourneyData.getSeatCount()];
				String[] passengerNames = onwardJourneyData.getSeatDetails().split(
						"\\|");
				for (int i = 0; i < onwardJourneyData.getSeatCount(); i++) {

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
					if (session.getPassengerName().length() > 0 && i == 0)
						nameFields[0].setText(session.getPassengerName());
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
					genderSpinners[i].setAdapter(cityAdapter);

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

				returnPassengerLayout.setVisibility(View.VISIBLE);
				returnPassengerRows = new LinearLayout[httpHelper.getSeatCount()];
				returnNameFields = new EditText[httpHelper.getSeatCount()];
				returnAgeFields = new EditText[httpHelper.getSeatCount()];
				returnGenderSpinners = new Spinner[httpHelper.getSeatCount()];
				returnSeatFields = new EditText[httpHelper.getSeatCount()];
				String[] returnPassengerNames = httpHelper.getSeatDetails().split(
						"\\|");
				for (int i = 0; i < httpHelper.getSeatCount(); i++) {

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
					returnGenderSpinners[i].setAdapter(cityAdapter);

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

			seatId = httpHelper.getSeatDetails().split("\\|");
			ticketFare = httpHelper.getSeatFares().substring(1).split(",");
			surcharge = httpHelper.getSeatServiceTaxes().substring(1).split(",");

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

			seatId = onwardJourneyData.getSeatDetails().split("\\|");
			ticketFare = onwardJourneyData.getSeatFares().substring(1).split(",");
			surcharge = onwardJourneyData.getSeatServiceTaxes().substring(1).split(",");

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
			tripCount = 1;
			onwardRouteId = onwardJourneyData.getRouteId();
			returnRouteId = 0;
			onwardServiceType = onwardJourneyData.getServiceType();
			returnServiceType = "";
			onwardBoardingId = onwardJourneyData.getBoardingPointId();
			returnFareValue = String.valueOf(0.0);
			returnTaxValue = String.valueOf(0);
			returnBoardingId = "";
			returnSeatDetails = "";
			onwardSeatDetails = onwardJourneyData.getDroppingPointId();
			onwardAmount = Double.parseDouble(onwardJourneyData.getTotalAmount());
			onwardCouponAmount = (onwardAmount);
			returnAmount = 0;
			returnCouponAmount = (returnAmount);

			onwardDateParts = (session.getOnwardDate()).split("-");
			onwardJourneyDate = onwardDateParts[2] + "-" + onwardDateParts[1] + "-" + onwardDateParts[0];
			returnJourneyDate = "";
			totalAmount = Double.parseDouble(onwardJourneyData.getTotalAmount());
			onwardSeatCount = onwardJourneyData.getSeatCount();
			onwardFareValue = String.valueOf((onwardJourneyData.getFareValue()));
			onwardTaxValue = String.valueOf((onwardJourneyData.getTaxValue()));
			baseFareTotal = Double.parseDouble(onwardJourneyData.getBaseFare());
			if (session.getSurchargeFlag().equals("1")) {
				if (onwardJourneyData.getSurcharge() != null
						&& !onwardJourneyData.getSurcharge().equals("")
						&& !onwardJourneyData.getSurcharge().equals("0")) {
					surchargeLayout.setVisibility(View.VISIBLE);
					surchargeTotal = Double.parseDouble(onwardJourneyData.getSurcharge());
					surchargeAmountRsView.setText("" + surchargeTotal);
					amountLabel.setText("" + (totalAmount + surchargeTotal));
				}
			} else
				amountLabel.setText("" + totalAmount);

			// Passenger names
			if (multiPassenger == 1) {
				passengerDetailLabel.setVisibility(View.VISIBLE);
				detailsLayout.setVisibility(View.VISIBLE);
				onwardPassengerRows = new LinearLayout[onwardJourneyData
						.getSeatCount()];
				nameFields = new EditText[onwardJourneyData.getSeatCount()];
				ageFields = new EditText[onwardJourneyData.getSeatCount()];
				genderSpinners = new Spinner[onwardJourneyData.getSeatCount()];
				seatFields = new EditText[onwardJourneyData.getSeatCount()];
				String[] passengerNames = onwardJourneyData.getSeatDetails().split(
						"\\|");
				for (int i = 0; i < onwardJourneyData.getSeatCount(); i++) {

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
					if (session.getPassengerName().length() > 0 && i == 0)
						nameFields[0].setText(session.getPassengerName());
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
					genderSpinners[i].setAdapter(cityAdapter);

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

			SeatId = onwardJourneyData.getSeatDetails().split("\\|");
			TicketFare = onwardJourneyData.getSeatFares().substring(1).split(",");
			Surcharge = onwardJourneyData.getSeatServiceTaxes().substring(1).split(",");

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
		mobileField.setText(session.getPhoneNumber());
		emailField.setText(session.getEmail());
		// Name
		if (multiPassenger == 0)
			nameField.setVisibility(View.VISIBLE);
		if (session.getPassengerName().length() > 0)
			nameField.setText(session.getPassengerName());

		if ((mobileField.getText().toString() == null || emailField.getText()
				.toString() == null || nameField.getText().toString() == null)
				&& session.isLoggedIn()) {
			mobileField.setText(session.getUserPhone());
			nameField.setText(session.getUserName());
			emailField.setText(session.getUserEmail());
		}
		if (mobileField.getText().toString() != null
				&& mobileField.getText().toString().length() > 0
				&& mobileField.getText().toString().length() == 10) {

			if (multiPassenger == 1) {
				if (nameFields[0].getText().toString().length() > 0) {
					nameField.setText(nameFields[0].getText().toString());
				} else {
					AlertHelper.showMessage(this,
							getString(com.galnofen.vikastravels.R.string.PleaseEnterName));
					return;
				}
			} else {
				if (nameField.getText().toString().length() <= 0) {
					AlertHelper.showMessage(this,
							getString(com.galnofen.vikastravels.R.string.PleaseEnterName));
					return;
				}
			}
			fetchDefaultDiscount();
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
										.showMessage(PaymentSelectionActivityV2.this,
												getString(com.galnofen.vikastravels.R.string.PleaseEnterName));

						} else {
							if (nameField.getText().toString().length() > 0)
								fetchDefaultDiscount();
							else
								AlertHelper
										.showMessage(PaymentSelectionActivityV2.this,
												getString(com.galnofen.vikastravels.R.string.PleaseEnterName));
						}
					} else
						AlertHelper.showMessage(PaymentSelectionActivityV2.this,
								getString(com.galnofen.vikastravels.R.string.checkyournetConnction));

				}
			}

			@Override
			public void beforeTextChanged(CharSequence charSequence, int i,
										  int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1,
									  int i2) {
			}
		});
		payButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (session.getTripType() == 2) {

					String[] seatList1 = onwardJourneyData.getSeatDetails()
							.split("\\|");
					String sl1 = "";
					for (int i = 0; i < seatList1.length; i++) {
						String[] sl = seatList1[i].split(",");
						if (i == 0)
							sl1 = sl[0];
						else
							sl1 = sl1 + "|" + sl[0];
					}

					String[] seatInfo1 = httpHelper.getSeatDetails().split("\\|");
					String sn1 = "";
					for (int i = 0; i < seatInfo1.length; i++) {
						String[] si = seatInfo1[i].split(",");
						if (i == 0)
							sn1 = si[0];
						else
							sn1 = sn1 + "|" + si[0];
					}
					String oj;
					String rj;
					String infoDescription;
					if (session.getSurchargeFlag().equals("1")) {
						oj = "\t*Onward Journey*\n\n"
								+ session.getSourceCity()
								+ " To "
								+ session.getDestinationCity()
								+ "\nJourney Date: \t"
								+ session.getOnwardDate()
								+ "\nDeparture Time: \t"
								+ onwardJourneyData.getDepartureTime()
								+ "\nArrival Time: \t"
								+ onwardJourneyData.getArrivalTime()
								+ "\nTotal Passenger: \t"
								+ onwardJourneyData.getSeatCount()
								+ "\nSeat List: \t"
								+ sl1
								+ "\nBase Fare: \t"
								+ onwardJourneyData.getBaseFare()
								+ "\nGST: \t"
								+ onwardJourneyData.getGst()
								+ "\nSurcharge: \t"
								+ onwardJourneyData.getSurcharge()
								+ "\nTotal Amount: \t"
								+ (Double
										.parseDouble(onwardJourneyData
												.getTotalAmount()) + Double
										.parseDouble(onwardJourneyData
												.getSurcharge()));
						rj = "\t*Return Journey*\n\n"
								+ session.getDestinationCity()
								+ " To "
								+ session.getSourceCity()
								+ "\nJourney Date: \t"
								+ session.getReturnDate()
								+ "\nDeparture Time: \t"
								+ httpHelper.getDepartureTime() + "\nArrival Time: \t"
								+ httpHelper.getArrivalTime()
								+ "\nTotal Passenger: \t"
								+ httpHelper.getSeatCount() + "\nSeat List: \t"
								+ sn1 + "\nBase Fare: \t"
								+ httpHelper.getBaseFare() + "\nGST: \t"
								+ httpHelper.getGst()
								+ "\nSurcharge: \t"
								+ httpHelper.getSurcharge()
								+ "\nTotal Amount: \t"
								+ (Double.parseDouble(httpHelper
										.getTotalAmount()) + Double
										.parseDouble(httpHelper
												.getSurcharge()));
						infoDescription = oj + "\n\n" + rj;

					} else {
						oj = "\t*Onward Journey*\n\n"
								+ session.getSourceCity()
								+ " To "
								+ session.getDestinationCity()
								+ "\nJourney Date: \t"
								+ session.getOnwardDate()
								+ "\nDeparture Time: \t"
								+ onwardJourneyData.getDepartureTime()
								+ "\nArrival Time: \t"
								+ onwardJourneyData.getArrivalTime()
								+ "\nTotal Passenger: \t"
								+ onwardJourneyData.getSeatCount()
								+ "\nSeat List: \t"
								+ sl1
								+ "\nBase Fare: \t"
								+ onwardJourneyData.getBaseFare()
								+ "\nGST: \t"
								+ onwardJourneyData.getGst()
								+ "\nTotal Amount: \t"
								+ onwardJourneyData.getTotalAmount();
						rj = "\t*Return Journey*\n\n"
								+ session.getDestinationCity()
								+ " To "
								+ session.getSourceCity()
								+ "\nJourney Date: \t"
								+ session.getReturnDate()
								+ "\nDeparture Time: \t"
								+ httpHelper.getDepartureTime() + "\nArrival Time: \t"
								+ httpHelper.getArrivalTime()
								+ "\nTotal Passenger: \t"
								+ httpHelper.getSeatCount() + "\nSeat List: \t"
								+ sn1 + "\nBase Fare: \t"
								+ httpHelper.getBaseFare() + "\nGST: \t"
								+ httpHelper.getGst()
								+ "\nTotal Amount: \t"
								+ httpHelper.getTotalAmount();

						infoDescription = oj + "\n\n" + rj;
					}

					try {
						final Dialog dialog = new Dialog(PaymentSelectionActivityV2.this);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setCancelable(true);
						dialog.setContentView(com.galnofen.vikastravels.R.layout.journeyinfo_dialog);

						final TextView seatId = (TextView) dialog.findViewById(com.galnofen.vikastravels.R.id.txt_seat_detail);
						final TextView ok = (TextView) dialog.findViewById(com.galnofen.vikastravels.R.id.btn_dialog_ok);

						seatId.setText(infoDescription);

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

				} else {
					String[] seatList1 = onwardJourneyData.getSeatDetails()
							.split("\\|");
					String sl1 = "";
					for (int i = 0; i < seatList1.length; i++) {
						String[] sl = seatList1[i].split(",");
						if (i == 0)
							sl1 = sl[0];
						else
							sl1 = sl1 + "|" + sl[0];
					}

					String oj;

					String infoDescription;
					if (session.getSurchargeFlag().equals("1")) {
						oj = "\t*Onward Journey*\n\n"
								+ session.getSourceCity()
								+ " To "
								+ session.getDestinationCity()
								+ "\nJourney Date: \t"
								+ session.getOnwardDate()
								+ "\nDeparture Time: \t"
								+ onwardJourneyData.getDepartureTime()
								+ "\nArrival Time: \t"
								+ onwardJourneyData.getArrivalTime()
								+ "\nTotal Passenger: \t"
								+ onwardJourneyData.getSeatCount()
								+ "\nSeat List: \t"
								+ sl1
								+ "\nBase Fare: \t"
								+ onwardJourneyData.getBaseFare()
								+ "\nGST: \t"
								+ onwardJourneyData.getGst()
								+ "\nSurcharge: \t"
								+ onwardJourneyData.getSurcharge()
								+ "\nTotal Amount: \t"
								+ (Double
										.parseDouble(onwardJourneyData
												.getTotalAmount()) + Double
												.parseDouble(onwardJourneyData
														.getSurcharge()));
						infoDescription = oj;

					} else {
						oj = "\t*Onward Journey*\n\n"
								+ session.getSourceCity()
								+ " To "
								+ session.getDestinationCity()
								+ "\nJourney Date: \t"
								+ session.getOnwardDate()
								+ "\nDeparture Time: \t"
								+ onwardJourneyData.getDepartureTime()
								+ "\nArrival Time: \t"
								+ onwardJourneyData.getArrivalTime()
								+ "\nTotal Passenger: \t"
								+ onwardJourneyData.getSeatCount()
								+ "\nSeat List: \t"
								+ sl1
								+ "\nBase Fare: \t"
								+ onwardJourneyData.getBaseFare()
								+ "\nGST: \t"
								+ onwardJourneyData.getGst()
								+ "\nTotal Amount: \t"
								+ onwardJourneyData.getTotalAmount();
						infoDescription = oj;
					}

					try {
						final Dialog dialog = new Dialog(PaymentSelectionActivityV2.this);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setCancelable(true);
						dialog.setContentView(com.galnofen.vikastravels.R.layout.journeyinfo_dialog);

						final TextView seatId = (TextView) dialog.findViewById(com.galnofen.vikastravels.R.id.txt_seat_detail);
						final TextView ok = (TextView) dialog.findViewById(com.galnofen.vikastravels.R.id.btn_dialog_ok);

						seatId.setText(infoDescription);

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

		cancelButton.setOnClickListener(new View.OnClickListener() {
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
						session.setTripType(0);

						Intent myIntent = new Intent(
								getApplicationContext(),
								PaymentSelectionActivityV2.class);
						startActivity(myIntent);
						finish();
						try {
							ActivityNavigator.applyForwardTransition(PaymentSelectionActivityV2.this);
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

		applyCouponButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (nameField.getText().toString().length() <= 0)
					customerName = session.getPassengerName();
				else
					customerName = nameField.getText().toString();

				if (mobileField.getText().toString().length() <= 0)
					mobileNumber = session.getPhoneNumber();
				else
					mobileNumber = mobileField.getText().toString();

				if (emailField.getText().toString().length() <= 0)
					emailAddress = session.getEmail();
				else
					emailAddress = emailField.getText().toString();

				if (couponCodeField.getText().toString().trim().length() <= 0) {
					AlertHelper.showMessage(PaymentSelectionActivityV2.this, getString(com.galnofen.vikastravels.R.string.enterCouponCode));
				} else if ((mobileField.getText().toString().length() <= 0)
						&& (emailField.getText().toString().length() <= 0))
					AlertHelper.showMessage(PaymentSelectionActivityV2.this, getString(com.galnofen.vikastravels.R.string.FillDetails));
				else if (emailField.getText().toString().length() <= 0)
					AlertHelper.showMessage(PaymentSelectionActivityV2.this, getString(com.galnofen.vikastravels.R.string.enterEmail));
				else if (mobileField.getText().toString().length() <= 0)
					AlertHelper.showMessage(PaymentSelectionActivityV2.this, getString(com.galnofen.vikastravels.R.string.enterMobail));
				else if (!mobileField.getText().toString()
						.matches("^[0-9]{10}$"))
					AlertHelper.showMessage(PaymentSelectionActivityV2.this, getString(com.galnofen.vikastravels.R.string.validMobileNo));
				else if (!emailField
						.getText()
						.toString()
						.matches(
								"[a-zA-Z0-9._-]+@[a-zA-Z0-9]+\\.+[a-z.A-Z0-9]+"))
					AlertHelper.showMessage(PaymentSelectionActivityV2.this, getString(com.galnofen.vikastravels.R.string.validEmail));
				else {
					if (networkChecker.isConnected()) {
						proceedButton.setEnabled(false);
						couponRequested = 1;
						bookingRequested = 0;
						try {
							progressDialog = new ProgressDialog(
									PaymentSelectionActivityV2.this);
							progressDialog.setIndeterminate(true);
							progressDialog.setMessage(getString(com.galnofen.vikastravels.R.string.LoadingPleaseWait));
							progressDialog.setCancelable(false);
							progressDialog.show();
						} catch (Exception ignored) {
						}
						couponCode = (couponCodeField.getText().toString().trim());
						new BookingTask()
								.execute(
										"ApplyDiscountCoupon",
										requestBuilder
												.buildApplyDiscountCouponRequest(effectiveAgentId,
														couponCode,
														emailField
																.getText()
																.toString(),
														onwardRouteId,
														returnRouteId,
														couponRequestId,
														mobileField
																.getText()
																.toString(),
														onwardSeatCount, onwardCouponAmount,
														onwardServiceType, returnServiceType, alternateNumber,
														returnSeatCount, returnCouponAmount, "",
														"", onwardSeatDetails, returnSeatDetails,
														Double.valueOf(onwardFareValue),
														Double.valueOf(returnFareValue),
														onwardTaxValue, returnTaxValue));
					} else {
						AlertHelper.showMessage(PaymentSelectionActivityV2.this,
								getString(com.galnofen.vikastravels.R.string.checkyournetConnction));
					}
				}
			}
		});

		// Payment Process
		proceedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (networkChecker.isConnected()) {
					if (multiPassenger == 1) {
						if (session.getTripType() == 2) {
							for (int i = 0; i < onwardJourneyData.getSeatCount(); i++) {
								if (nameFields[i].getText().toString().trim()
										.length() > 0) {
									if (ageFields[i].getText().toString().trim()
											.length() <= 0) {
										AlertHelper
												.showMessage(PaymentSelectionActivityV2.this,
														getString(com.galnofen.vikastravels.R.string.validAge));
										return;
									} else {

										if (i == 0) {
											onwardAges = ageFields[i].getText()
													.toString();
											onwardNames = nameFields[i].getText()
													.toString();
										} else {
											onwardAges = onwardAges
													+ ","
													+ ageFields[i].getText()
															.toString();
											onwardNames = onwardNames
													+ ","
													+ nameFields[i].getText()
															.toString();

										}

									}
								} else {
									AlertHelper
											.showMessage(PaymentSelectionActivityV2.this,
													getString(com.galnofen.vikastravels.R.string.validName));
									return;
								}
							}
							for (int i = 0; i < httpHelper.getSeatCount(); i++) {
								if (returnNameFields[i].getText().toString().trim()
										.length() > 0) {
									if (returnAgeFields[i].getText().toString()
											.trim().length() <= 0) {
										AlertHelper
												.showMessage(PaymentSelectionActivityV2.this,
														getString(com.galnofen.vikastravels.R.string.validAge));
										return;
									} else {
										if (i == 0) {
											returnAges = returnAgeFields[i].getText()
													.toString();
											returnNames = returnNameFields[i].getText()
													.toString();
										} else {
											returnAges = returnAges
													+ ","
													+ returnAgeFields[i]
															.getText()
															.toString();
											returnNames = returnNames
													+ ","
													+ returnNameFields[i]
															.getText()
															.toString();
										}
									}
								} else {
									AlertHelper
											.showMessage(PaymentSelectionActivityV2.this,
													getString(com.galnofen.vikastravels.R.string.validName));
									return;
								}
							}
						} else {
							for (int i = 0; i < onwardJourneyData.getSeatCount(); i++) {
								if (nameFields[i].getText().toString().trim()
										.length() > 0) {
									if (ageFields[i].getText().toString().trim()
											.length() <= 0) {
										AlertHelper
												.showMessage(PaymentSelectionActivityV2.this,
														getString(com.galnofen.vikastravels.R.string.validAge));
										return;
									} else {

										if (i == 0) {
											onwardAges = ageFields[i].getText()
													.toString();
											onwardNames = nameFields[i].getText()
													.toString();
										} else {
											onwardAges = onwardAges
													+ ","
													+ ageFields[i].getText()
															.toString();
											onwardNames = onwardNames
													+ ","
													+ nameFields[i].getText()
															.toString();

										}

									}
								} else {
									AlertHelper
											.showMessage(PaymentSelectionActivityV2.this,
													getString(com.galnofen.vikastravels.R.string.validName));
									return;
								}
							}

						}
						onwardSeatDetails = "";
						returnSeatDetails = "";

						onwardSeatGenders = "";
						returnSeatGenders = "";

						onwardGenders = "";
						returnGenders = "";

						// seat,gender,fare,tax,total per passenger
						if (session.getTripType() == 2) {
							String[] seatList = onwardJourneyData.getSeatDetails().split("\\|");
							String[] fares = onwardJourneyData.getSeatFares().substring(1).split(",");
							String[] taxes = onwardJourneyData.getSeatServiceTaxes().substring(1).split(",");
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
									onwardSeatGenders = param[0]
											+ ","
											+ genderSpinners[i].getSelectedItem()
													.toString();
									onwardGenders = genderSpinners[i].getSelectedItem().toString();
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
									onwardSeatGenders = onwardSeatGenders
											+ "|"
											+ param[0]
											+ ","
											+ genderSpinners[i].getSelectedItem()
													.toString();
									onwardGenders = onwardGenders
											+ ","
											+ genderSpinners[i].getSelectedItem()
													.toString();

								}
							}
							String[] returnSeatList = httpHelper.getSeatDetails().split("\\|");
							String[] returnFares = httpHelper.getSeatFares().substring(1).split(",");
							String[] returnTaxes = httpHelper.getSeatServiceTaxes().substring(1).split(",");
							for (int i = 0; i < httpHelper.getSeatCount(); i++) {
								double totalAmount = Double.valueOf(returnFares[i])
										+ Double.valueOf(returnTaxes[i]);
								String[] param = returnSeatList[i].split(",");
								if (i == 0) {
									returnSeatDetails = param[0]
											+ ","
											+ returnGenderSpinners[i].getSelectedItem()
													.toString() + ","
											+ returnFares[i]
											+ "," + returnTaxes[i] + ","
											+ totalAmount;
									returnSeatGenders = param[0]
											+ ","
											+ returnGenderSpinners[i].getSelectedItem()
													.toString();
									returnGenders = returnGenderSpinners[i].getSelectedItem().toString();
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
									returnSeatGenders = returnSeatGenders
											+ "|"
											+ param[0]
											+ ","
											+ returnGenderSpinners[i].getSelectedItem()
													.toString();
									returnGenders = returnGenders
											+ ","
											+ returnGenderSpinners[i].getSelectedItem()
													.toString();

								}
							}
						} else {
							returnSeatDetails = "";
							String[] seatList = onwardJourneyData.getSeatDetails().split("\\|");
							String[] fares = onwardJourneyData.getSeatFares().substring(1).split(",");
							String[] taxes = onwardJourneyData.getSeatServiceTaxes().substring(1).split(",");

							for (int i = 0; i < onwardJourneyData.getSeatCount(); i++) {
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
									onwardSeatGenders = param[0]
											+ ","
											+ genderSpinners[i].getSelectedItem()
													.toString();
									onwardGenders = genderSpinners[i].getSelectedItem().toString();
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
									onwardSeatGenders = onwardSeatGenders
											+ "|"
											+ param[0]
											+ ","
											+ genderSpinners[i].getSelectedItem()
													.toString();
									onwardGenders = onwardGenders
											+ ","
											+ genderSpinners[i].getSelectedItem()
													.toString();

								}
							}
						}
					}

					// check active operator
					if (operatorFlags[5].equals("0")) {
						Intent i = new Intent(getApplicationContext(),
								DisabledActivity.class);
						startActivity(i);
					} else {
						if (!(nameField.getText().toString().length() > 0
								&& mobileField.getText().toString().length() > 0 && emailField
								.getText().toString().length() > 0)) {

							AlertHelper
									.showMessage(PaymentSelectionActivityV2.this,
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
									.showMessage(PaymentSelectionActivityV2.this,
											getString(com.galnofen.vikastravels.R.string.agreeTandC));
						} else {
							bookingRequested = 1;
							proceedButton.setEnabled(false);
							couponCode = (couponCodeField.getText().toString().trim().length() > 0 ? couponCodeField
									.getText().toString().trim() : defaultCouponCode);
							fetchDefaultDiscount();
						}
					}

				} else {
					AlertHelper.showMessage(PaymentSelectionActivityV2.this,
							getString(com.galnofen.vikastravels.R.string.checkyournetConnction));
				}

			}
		});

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
						session.setTripType(0);
						Intent myIntent = new Intent(
								getApplicationContext(),
								NavigationDrawerActivity.class);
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
		// Check active operator
		if (operatorFlags[1].equals("0")) {
			Intent myIntent = new Intent(getApplicationContext(),
					DisabledActivity.class);
			startActivity(myIntent);
			finish();
		}
	}

	// Calls the web service named by the first parameter
	public class BookingTask extends AsyncTask<String, Void, String> {

		String action;

		@Override
		protected String doInBackground(String... params) {
			action = params[0];

			return serviceClient.callService(params[0], params[1]);

		}

	}
}
