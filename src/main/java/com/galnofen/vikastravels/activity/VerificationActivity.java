/*
 * Drives the screen where a newly registered user enters the one-time code sent by SMS, then
 * chains the web-service calls that turn a verified code into a logged-in session. onCreate wires
 * the buttons and starts a countdown, and an SMS broadcast can fill the code field and stop that
 * countdown. Each request runs in a ServiceCallTask whose onPostExecute dispatches on the request
 * name. Its parse methods write results into shared fields, and the next step reads those fields.
 * The order is: verify code, then MyBookingLogin, then GetVerifyWalletAccount, then the navigation
 * drawer. Resend instead repeats ApplicationRegistration behind a local captcha.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galnofen.vikastravels.R;
import com.galnofen.vikastravels.more.ActivityNavigator;
import com.galnofen.vikastravels.more.AlertHelper;
import com.galnofen.vikastravels.more.CrashHandler;
import com.galnofen.vikastravels.preferences.SessionManager;
import com.galnofen.vikastravels.webservice.SoapRequestBuilder;
import com.galnofen.vikastravels.webservice.WebServiceClient;

import java.util.Random;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class VerificationActivity extends AppCompatActivity {
	private Button submitButton, resendButton, manualOtpButton, changeMobileButton;
	private TextView smsMessageText, mobileNumberText, captchaText;
	private EditText otpField, captchaField;
	
	/**
	 * Filled by parseWalletStatus from the GetVerifyWalletAccount reply; the ID is saved to the
	 * session only when the status is "1".
	 */
	String walletMessage;
	String walletStatus;
	String walletId;
	
	private LinearLayout captchaLayout;
	
	SessionManager sessionManager;

	/**
	 * Builds the SOAP bodies for every request this screen sends; each one is passed with its
	 * method name to ServiceCallTask.
	 */
	SoapRequestBuilder requestBuilder = new SoapRequestBuilder();
	String screenName = "Verification Activity";
	
	/**
	 * Reset to empty and zero before each verify call so that a reply missing these tags leaves no
	 * value from an earlier attempt; a non-zero status means the code was accepted.
	 */
	String verifyMessage;
	private int verifyStatus;
	private Dialog exitDialog;
	
	/**
	 * The bar, handler and runnable make up the countdown started by startOtpTimer; every code
	 * path that stops waiting hides the bar and removes the runnable from the handler.
	 */
	private android.widget.ProgressBar timerProgressBar;

	Bundle extras;
	String registrationName, registrationPhone, registrationEmail,
			registrationGender, registrationPassword;
	String phonePrefix, phoneSuffix;
	private int userType;
	String statusMessage;
	String customerPassword;
	String loginEmail;
	private int verificationFlag;

	private int registrationStatus;
	String customerName ;
	String customerEmail ;
	String customerMobile;

	private int customerId;

	String loginStatus;

	private Handler timerHandler;

	private Runnable timerRunnable;
	
	private TextView readOtpText;

	private ProgressDialog progressDialog;

	/**
	 * Shared by all parse methods and by ServiceCallTask; callService returns the raw XML reply,
	 * and an empty string is treated as no connection.
	 */
	WebServiceClient serviceClient = new WebServiceClient();

	/**
	 * Countdown position, reset to 1 by startOtpTimer and also pushed to the progress bar on each
	 * tick.
	 */
	int secondsElapsed = 1;

	/**
	 * Keeps only the characters between '0' and '9', so an SMS body like "Your code is 4821."
	 * becomes "4821". It then puts the cursor after the digits and stops the countdown. Exceptions
	 * from the timer views are ignored, and the text is already set by then.
	 */
	public void fillOtpFromSms(String otp) {
		final String source = otp;
		StringBuilder digits = new StringBuilder(source.length());
		for (int i = 0; i < source.length(); i++) {
			char ch = source.charAt(i);
			if (ch > '/' && ch < ':') {
				digits.append(ch);
			}
		}
		final String otpOnly = digits.toString();

		otpField.setText(otpOnly);
		// Moves the caret to the end of the inserted digits; the trimmed length equals the full
		// length because only digits remain.
		otpField.setSelection(otpField.getText().toString().trim().length());
		try {
			timerProgressBar.setVisibility(View.GONE);
			readOtpText.setVisibility(View.GONE);
			timerHandler.removeCallbacks(timerRunnable);
		} catch (Exception e) {
		}
	}

	/**
	 * Registered only between onResume and onPause, so SMS codes are filled in only while this
	 * screen is in the foreground.
	 */
	private BroadcastReceiver smsReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The filter in onResume already limits delivery to the "otp" action; the extra
			// "SMSBody" carries the full message text.
			if (action.equalsIgnoreCase("otp")) {
				
				fillOtpFromSms(intent.getStringExtra("SMSBody"));

			}
		}

	};

	/**
	 * Reads StatusMessage and Status from each element with the given name; a later matching
	 * element overwrites an earlier one. A missing tag or a non-numeric status is swallowed, which
	 * leaves the field unchanged, so callers reset these fields before the request.
	 */
	public void parseVerificationResponse(String response, String elementName) {

		Document doc = null;
		doc = serviceClient.parseXml(response);
		NodeList topNodes = doc.getElementsByTagName(elementName);
		
		if (topNodes.getLength() > 0) {
			// The loop runs one index past the end; NodeList.item returns null there, and the null
			// check skips that pass.
			for (int j = 0; j <= topNodes.getLength(); j++) {
				Element rootElement = (Element) topNodes.item(j);
				if (rootElement != null) {

					try {
						verifyMessage = rootElement
								.getElementsByTagName("StatusMessage")
								.item(0).getTextContent();
							
					} catch (Exception e) {
					}
					
					try {
						// A Status text such as "abc" throws NumberFormatException and is ignored,
						// so verifyStatus keeps the 0 set before the call and the reply counts as
						// a failure.
						verifyStatus = Integer.parseInt(rootElement.getElementsByTagName("Status").item(0).getTextContent());
					} catch (Exception e) {
					}
					
				}
			}
		}
	}

	/**
	 * Takes the password and email from the CustDetails block of the same verify reply. These two
	 * values become the credentials for the MyBookingLogin request sent after the user confirms
	 * success.
	 */
	public void parseCustDetails(String response, String elementName) {
		
		Document doc = null;
		doc = serviceClient.parseXml(response);
		NodeList topNodes = doc.getElementsByTagName(elementName);
		
		if (topNodes.getLength() > 0) {
			for (int j = 0; j <= topNodes.getLength(); j++) {
				Element rootElement = (Element) topNodes.item(j);
				if (rootElement != null) {

					try {
						customerPassword = rootElement.getElementsByTagName("CustPassword").item(0).getTextContent();
					} catch (Exception e) {
					}
					
					try {
						loginEmail = rootElement.getElementsByTagName("CustEmail").item(0).getTextContent();
					} catch (Exception e) {
					}
					
					
				}
			}
		}
		
	}

	/**
	 * Reads the ApplicationRegistration reply sent by Resend. Status decides whether an alert is
	 * shown, and StatusMessage is that alert's text. Verification is parsed into verificationFlag,
	 * but nothing in this class reads it later.
	 */
	public void parseRegistrationResponse(String response, String elementName) {

		Document doc = null;
		doc = serviceClient.parseXml(response);
		NodeList topNodes = doc.getElementsByTagName(elementName);
		
		if (topNodes.getLength() > 0) {

			for (int j = 0; j <= topNodes.getLength(); j++) {
				Element rootElement = (Element) topNodes.item(j);
				if (rootElement != null) {

					try {
						statusMessage = rootElement
								.getElementsByTagName("StatusMessage")
								.item(0).getTextContent();
					} catch (DOMException e) {
					} catch (Exception e) {
					}

					try {
						// The resend handler zeroes verificationFlag first, so a missing or
						// non-numeric Verification tag leaves it at 0.
						verificationFlag = Integer.parseInt(rootElement.getElementsByTagName("Verification").item(0).getTextContent());
					} catch (DOMException e) {
					} catch (Exception e) {
					}

					try {
						registrationStatus = Integer.parseInt(rootElement.getElementsByTagName("Status").item(0).getTextContent());
					} catch (Exception e) {
					}
				}

			}
		}
	}

	/**
	 * Fills the customer fields from the LoginDetails block of the MyBookingLogin reply.
	 * customerId stays at its previous value, 0 unless set earlier, when CustID is absent or not
	 * numeric.
	 */
	public void parseCustomerInfo(String response, String elementName) {

		Document doc = null;
		doc = serviceClient.parseXml(response);
		NodeList topNodes = doc.getElementsByTagName(elementName);
		
		if (topNodes.getLength() > 0) {
			for (int j = 0; j <= topNodes.getLength(); j++) {
				Element rootElement = (Element) topNodes.item(j);
				if (rootElement != null) {

					try {
						// Later code requires customerId > 0 before treating the login as
						// successful, so a parse failure here blocks the session from being
						// stored.
						customerId = Integer.parseInt(rootElement.getElementsByTagName("CustID").item(0).getTextContent());
					} catch (Exception e) {
					}

					try {
						customerName = rootElement.getElementsByTagName("CustName").item(0).getTextContent();
					} catch (Exception e) {
					}

					try {
						customerEmail = rootElement.getElementsByTagName("CustEmail").item(0).getTextContent();
					} catch (Exception e) {
					}

					try {
						customerMobile = rootElement.getElementsByTagName("CustMobile").item(0).getTextContent();
					} catch (Exception e) {
					}

				}
			}
		}
		

	}

	/**
	 * Called with "StatusMessage" as the element name, so it looks for StatusMessage and Status
	 * children nested inside StatusMessage elements. loginStatus is kept as text and compared with
	 * "1".
	 */
	public void parseLoginStatus(String response, String elementName) {

		Document doc = null;
		doc = serviceClient.parseXml(response);
		NodeList topNodes = doc.getElementsByTagName(elementName);
		
		if (topNodes.getLength() > 0) {
			for (int j = 0; j <= topNodes.getLength(); j++) {
				Element rootElement = (Element) topNodes.item(j);
				if (rootElement != null) {

					try {
						statusMessage = rootElement.getElementsByTagName("StatusMessage").item(0).getTextContent();
					} catch (Exception e) {
					}
					
					try {
						loginStatus = rootElement.getElementsByTagName("Status").item(0).getTextContent();
					} catch (Exception e) {
					}
				}
			}
		}
		
	}

	/**
	 * Parses the GetVerifyWalletAccount reply. walletStatus decides whether walletId is stored,
	 * and walletMessage is shown in the dialog when the status is not "1".
	 */
	public void parseWalletStatus(String response, String elementName) {

		Document doc = null;
		doc = serviceClient.parseXml(response);
		NodeList topNodes = doc.getElementsByTagName(elementName);
		
		if (topNodes.getLength() > 0) {
			for (int j = 0; j <= topNodes.getLength(); j++) {
				Element rootElement = (Element) topNodes.item(j);
				if (rootElement != null) {

					try {
						walletMessage = rootElement.getElementsByTagName("StatusMessage").item(0).getTextContent();
					} catch (Exception e) {
					}
					
					try {
						walletStatus = rootElement.getElementsByTagName("Status").item(0).getTextContent();
					} catch (Exception e) {
					}
					
					try {
						walletId = rootElement.getElementsByTagName("PassWalletID").item(0).getTextContent();
					} catch (Exception e) {
					}
					
					
				}
			}
		}
		
	}

	/**
	 * Shows the "reading OTP" hint and ticks once per second until secondsElapsed reaches 60, then
	 * switches the hint to manual entry and enables the manual button. A new Handler and Runnable
	 * replace the fields each time, so later removeCallbacks calls target the latest countdown.
	 */
	public void startOtpTimer() {
		// counter will run till 60;
		secondsElapsed = 1;

		readOtpText.setText(getString(R.string.read_otp));
		timerProgressBar.setVisibility(View.VISIBLE);
		readOtpText.setVisibility(View.VISIBLE);

		try {
			timerHandler = new Handler();
			timerRunnable = new Runnable() {
				@Override
				public void run() {

					// The first run happens at once and raises the count from 1 to 2; after that
					// each run follows a one-second delay. The count therefore reaches 60 after 58
					// delays, about 58 seconds.
					secondsElapsed++;
					timerProgressBar.setProgress(secondsElapsed);

					// On the final tick nothing is reposted, so removeCallbacks only guards
					// against a copy already queued.
					if (secondsElapsed >= 60) {
						try {
							timerProgressBar.setVisibility(View.GONE);
							readOtpText.setText(getString(R.string.otp_manually));
							timerHandler.removeCallbacks(timerRunnable);
							manualOtpButton.setEnabled(true);
						} catch (Exception e) {
						}
						return;
					}
					// Reposts this same runnable, which is what keeps the chain going; removing
					// timerRunnable from timerHandler anywhere else ends it.
					timerHandler.postDelayed(this, 1000);
				}
			};
			// Runs the first tick on the calling thread instead of posting it, so the bar shows
			// progress immediately.
			timerRunnable.run();
		} catch (Exception e) {
		}

	}

	/**
	 * Replaces the default back behaviour with a confirmation dialog. Confirming stops the
	 * countdown and returns to RegistrationActivity with the back animation; the other button only
	 * closes the dialog.
	 */
	@Override
	public void onBackPressed() {
		exitDialog = new Dialog(VerificationActivity.this);
		exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		exitDialog.setContentView(R.layout.exitdialog);

		// Not cancelable, so the dialog closes only through one of its two buttons.
		exitDialog.setCancelable(false);

		Button btnPositive = (Button) exitDialog.findViewById(R.id.btnPositive);
		Button btnNegative = (Button) exitDialog.findViewById(R.id.btnNegative);

		btnPositive.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				exitDialog.cancel();
				
				try {
					timerProgressBar.setVisibility(View.GONE);
					timerHandler.removeCallbacks(timerRunnable);
				} catch (Exception e) {
				}
				
				Intent registrationIntent = new Intent(VerificationActivity.this,
						RegistrationActivity.class);

				VerificationActivity.this.startActivity(registrationIntent);
				// Finishing this screen after starting RegistrationActivity means going back from
				// there does not return to the code entry.
				finish();
				
				try {
					ActivityNavigator.animateBack(VerificationActivity.this);
				} catch (Exception e) {
				}
				
			}
		});
		btnNegative.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				exitDialog.cancel();
			}
		});
		exitDialog.show();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verification);
		
		// Installs CrashHandler as the process-wide default handler, which covers uncaught
		// exceptions on every thread and not just this screen.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, screenName));
		
		sessionManager = new SessionManager(VerificationActivity.this);

		smsMessageText = (TextView) findViewById(R.id.tv_sms);
		otpField = (EditText) findViewById(R.id.et_VarificationCode);
		captchaText = (TextView) findViewById(R.id.tv_captcha);
		captchaField = (EditText) findViewById(R.id.et_captcha);

		resendButton = (Button) findViewById(R.id.btn_Resend);
		manualOtpButton = (Button) findViewById(R.id.tv_click);
		mobileNumberText = (TextView) findViewById(R.id.tv_mob_num);
		changeMobileButton = (Button) findViewById(R.id.tv_click_mo);
		final TextView changeMobileText = (TextView) findViewById(R.id.tv_change_mobile);
		submitButton = (Button) findViewById(R.id.btn_Submit);

		captchaLayout = (LinearLayout) findViewById(R.id.et_ll_captcha);

		readOtpText = (TextView) findViewById(R.id.txtReadOTP);

		timerProgressBar = (ProgressBar) findViewById(R.id.pbVerification);
		
		ImageView imgActionBack = (ImageView) findViewById(R.id.img_action_back);
		
		// Same confirm-and-return dialog as onBackPressed, reached from the toolbar back icon.
		imgActionBack.setOnClickListener(new OnClickListener() {
			@SuppressLint("InlinedApi")
			@Override
			public void onClick(View v) {
				exitDialog = new Dialog(VerificationActivity.this);
				exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				exitDialog.setContentView(R.layout.exitdialog);
				exitDialog.setCancelable(false);

				Button btnPositive = (Button) exitDialog.findViewById(R.id.btnPositive);
				Button btnNegative = (Button) exitDialog.findViewById(R.id.btnNegative);

				btnPositive.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						exitDialog.cancel();
						
						try {
							timerProgressBar.setVisibility(View.GONE);
							timerHandler.removeCallbacks(timerRunnable);
						} catch (Exception e) {
						}
						
						Intent registrationIntent = new Intent(VerificationActivity.this, RegistrationActivity.class);

						VerificationActivity.this.startActivity(registrationIntent);
						finish();
						
						try {
							ActivityNavigator.animateBack(VerificationActivity.this);
						} catch (Exception e) {
						}
						
					}
				});
				btnNegative.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						exitDialog.cancel();
					}
				});
				exitDialog.show();
			}
		});
		
		
		
		TextView toolbarTitle = (TextView) findViewById(R.id.txt_toolbar_title);		
		
		toolbarTitle.setText(getString(R.string.UserVerification));

		// The REG_* extras hold the details entered on registration. They are reused by Resend and
		// by the verify request, so a missing extra stays null here.
		extras = getIntent().getExtras();
		if (extras != null) {
			registrationName = extras.getString("REG_NAME");
			registrationPhone = extras.getString("REG_PHONE");
			registrationEmail = extras.getString("REG_EMAIL");
			registrationGender = extras.getString("REG_GENDER");
			registrationPassword = extras.getString("REG_PASSWORD");

			if (registrationPhone != null && registrationPhone.length() > 0) {
				// Assumes a number of at least five characters and splits it for display:
				// "9876543210" is shown as "+91 98765 43210".
				phonePrefix = registrationPhone.substring(0, 5);
				phoneSuffix = registrationPhone.substring(5);

				mobileNumberText.setText("+91 " + phonePrefix + " "
						+ phoneSuffix);
				timerProgressBar.setVisibility(View.VISIBLE);
			}
		}

		// Runs even when no phone extra was supplied, because startOtpTimer makes the bar visible
		// itself.
		startOtpTimer();

		smsMessageText
				.setText(getString(R.string.vrifymsg1) + getString(R.string.verifymsg));

		// Any text in the field, whether typed or filled from SMS, stops the countdown and hides
		// its hint.
		otpField.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() >= 1) {
					try {
						timerProgressBar.setVisibility(View.GONE);
						readOtpText.setVisibility(View.GONE);
						timerHandler.removeCallbacks(timerRunnable);
					} catch (Exception e) {
					}
				}
			}
		});

		// Enabled by the countdown's last tick. It switches the layout to captcha mode: the
		// captcha and Resend are shown, the manual and change-mobile controls are hidden, and a
		// fresh five-character captcha is generated.
		manualOtpButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				try {

					timerProgressBar.setVisibility(View.GONE);
					timerHandler.removeCallbacks(timerRunnable);
				} catch (Exception e) {
				}

				captchaText.setVisibility(View.VISIBLE);
				captchaLayout.setVisibility(View.VISIBLE);
				resendButton.setVisibility(View.VISIBLE);
				manualOtpButton.setVisibility(View.GONE);
				changeMobileButton.setVisibility(View.GONE);
				changeMobileText.setVisibility(View.GONE);
				// The alphabet has 32 characters, so five random picks give 32^5 = 33,554,432
				// possible captchas.
				char[] chars = "abcdefghjkmnpqrstuvwxyz123456789".toCharArray();
				StringBuilder sb = new StringBuilder();
				Random random = new Random();
				for (int i = 0; i < 5; i++) {
					char c = chars[random.nextInt(chars.length)];
					sb.append(c);
				}
				String output = sb.toString();
				captchaText.setText(output);

			}
		});

		// Tapping the captcha text repeats the captcha-mode layout and draws a new code, which
		// lets the user swap one that is hard to read.
		captchaText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				captchaText.setVisibility(View.VISIBLE);
				captchaLayout.setVisibility(View.VISIBLE);
				resendButton.setVisibility(View.VISIBLE);
				manualOtpButton.setVisibility(View.GONE);
				changeMobileButton.setVisibility(View.GONE);
				changeMobileText.setVisibility(View.GONE);
				char[] chars = "abcdefghjkmnpqrstuvwxyz123456789".toCharArray();
				StringBuilder sb = new StringBuilder();
				Random random = new Random();
				for (int i = 0; i < 5; i++) {
					char c = chars[random.nextInt(chars.length)];
					sb.append(c);
				}
				String output = sb.toString();
				captchaText.setText(output);
			}
		});

		// Unlike the back dialog, this clears the whole task before opening RegistrationActivity
		// and uses the forward animation.
		changeMobileButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					timerProgressBar.setVisibility(View.GONE);
					timerHandler.removeCallbacks(timerRunnable);
				} catch (Exception e) {
				}

				Intent registrationIntent = new Intent(
						VerificationActivity.this, RegistrationActivity.class);
				registrationIntent
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				VerificationActivity.this.startActivity(registrationIntent);
				finish();
				try {
					ActivityNavigator.animateForward(VerificationActivity.this);
				} catch (Exception e) {
				}
			}
		});

		// Resend runs only when the typed captcha matches the shown one exactly, case included.
		// The captcha field is cleared afterwards in every case.
		resendButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					timerProgressBar.setVisibility(View.GONE);
					timerHandler.removeCallbacks(timerRunnable);
				} catch (Exception e) {
				}

				String captcha = captchaText.getText().toString();
				String enteredCaptcha = captchaField.getText().toString();

				if (captcha.equals(enteredCaptcha)) {

					try {
						progressDialog = new ProgressDialog(
								VerificationActivity.this);

						progressDialog.setIndeterminate(true);
						progressDialog
								.setMessage(getString(R.string.Sendinguserinfo));
						progressDialog.setCancelable(true);
						progressDialog.show();
					} catch (Exception e) {
					}

					// Cleared before the call because parseRegistrationResponse keeps old values
					// when a tag is missing.
					verificationFlag = 0;
					statusMessage = "";
					// Re-sends the full registration with the stored extras; the phone is passed
					// for two of the builder's parameters. toString on a null extra would throw
					// here.
					new ServiceCallTask("ApplicationRegistration").execute(
							"ApplicationRegistration",
							requestBuilder.buildRegistrationRequest(userType,
									registrationEmail.toString(),
									registrationGender.toString(),
									registrationPhone.toString(),
									registrationName.toString(),
									registrationPassword.toString(),
									registrationPhone.toString()));
					// Restores the normal layout right after sending, without waiting for the
					// reply; the reply restarts the countdown.
					changeMobileButton.setVisibility(View.VISIBLE);
					changeMobileText.setVisibility(View.VISIBLE);
					manualOtpButton.setVisibility(View.VISIBLE);
					captchaText.setVisibility(View.GONE);
					captchaLayout.setVisibility(View.GONE);
					resendButton.setVisibility(View.GONE);

				} else if (!captcha.equals(enteredCaptcha) || captcha.equals(null)) {
					AlertHelper.showAlert(VerificationActivity.this, getString(R.string.ValidCaptchacode));
				}
				captchaField.setText("");
			}
		});

		// Rejects a blank or whitespace-only code with an alert. Otherwise it stops the countdown,
		// resets the verify fields and sends the code with the registration email and phone.
		submitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (otpField.getText().toString().trim().length() <= 0) {
					AlertHelper.showAlert(VerificationActivity.this, getString(R.string.VerificationCode));
					
					
				} else {

					try {
						timerProgressBar.setVisibility(View.GONE);
						timerHandler.removeCallbacks(timerRunnable);
					} catch (Exception e) {
					}

					verifyMessage = "";
					verifyStatus = 0;

					
					try {
						progressDialog = new ProgressDialog(VerificationActivity.this);
						progressDialog.setIndeterminate(true);
						progressDialog.setMessage(getString(R.string.pdverify));
						// Not cancelable, so the verify dialog stays up until onPostExecute
						// dismisses it.
						progressDialog.setCancelable(false);
						progressDialog.show();
					} catch (Exception e) {
					}

					new ServiceCallTask("ApplicationVerifyVerificationCode")
							.execute(
									"ApplicationVerifyVerificationCode",
									requestBuilder.buildVerifyCodeRequest(userType,
											registrationEmail,
											registrationPhone, otpField
													.getText().toString()));

				}

			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Unregistering here pairs with the registration in onResume, so the receiver is never
	 * registered twice.
	 */
	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(smsReceiver);
	}

	@Override
	public void onResume() {
		LocalBroadcastManager.getInstance(this).registerReceiver(smsReceiver, new IntentFilter("otp"));
		super.onResume();
	}

	/**
	 * Sends params[0] as the method name and params[1] as the request body off the main thread.
	 * The constructor's name picks the branch in onPostExecute, and parse results land in the
	 * outer activity's fields.
	 */
	public class ServiceCallTask extends AsyncTask<String, Void, String> {

		String requestName;

		public ServiceCallTask(String name) {

			requestName = name;
		}

		@Override
		protected String doInBackground(String... params) {
			return serviceClient.callService(params[0], params[1]);
		}

		@SuppressLint("InlinedApi")
		@Override
		protected void onPostExecute(String response) {

			// An empty reply dismisses any progress dialog and opens InternetErrorActivity. It
			// returns before any branch, and this screen stays open underneath.
			if (response.equals("")) {
				try {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}

				} catch (Exception e) {
				}
				Intent intent = new Intent(VerificationActivity.this,
						InternetErrorActivity.class);
				VerificationActivity.this.startActivity(intent);
				return;
			}

			if (requestName.equals("ApplicationVerifyVerificationCode")) {
				try {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}

				} catch (Exception e) {
				}
				parseVerificationResponse(response,
						"ApplicationVerifyVerificationCode");
				// The CustDetails block of the same reply supplies the email and password that the
				// login step below depends on.
				parseCustDetails(response, "CustDetails");

				// A non-zero status counts as success; the server message is shown, and pressing
				// OK goes on to MyBookingLogin.
				if (verifyStatus != 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							VerificationActivity.this);
					builder.setMessage(verifyMessage)
							.setTitle(getString(R.string.alert))
							.setCancelable(false)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
											// The new progress dialog stays up through the login
											// and wallet calls; only the wallet branch or a failed
											// login dismisses it.
											try {
												progressDialog = new ProgressDialog(
														VerificationActivity.this);
												progressDialog
														.setIndeterminate(true);
												progressDialog
														.setMessage(getString(R.string.PleaseWait));
												progressDialog
														.setCancelable(true);
											} catch (Exception e) {
											}

											// Showing a dialog on a finishing activity fails, so
											// show is skipped then, but the login request still
											// goes out.
											if (!isFinishing()) {
												progressDialog.show();
											}

											new ServiceCallTask("MyBookingLogin").execute("MyBookingLogin",
															requestBuilder.myBookingLogin(userType, loginEmail, customerPassword));

										}
									});
					AlertDialog alert = builder.create();
					alert.show();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							VerificationActivity.this);
					builder.setMessage(verifyMessage)
							.setTitle(getString(R.string.alert))
							.setCancelable(false)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();									

										}
									});
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
			
			if (requestName.equals("ApplicationRegistration")) {
				try {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}

				} catch (Exception e) {
				}
				parseRegistrationResponse(response,
						"ApplicationRegistration");

				// Restarts the countdown whatever the reply, because a new SMS is expected after a
				// resend.
				startOtpTimer();

				// A status of zero or below means the resend failed, and only then is the server
				// message shown.
				if (registrationStatus <= 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							VerificationActivity.this);
					builder.setMessage(statusMessage)
							.setTitle(getString(R.string.Alert))
							.setCancelable(false)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});
					AlertDialog alert = builder.create();
					alert.show();

				} 
			}
			
			// Reached only from the OK button after a successful verify; its progress dialog is
			// still showing at this point.
			if (requestName.equals("MyBookingLogin")) {
				parseCustomerInfo(response, "LoginDetails");
				
				parseLoginStatus(response, "StatusMessage");

				// Both a "1" status and a positive CustID are required; otherwise the dialog is
				// dismissed and statusMessage is shown. statusMessage may still hold text from an
				// earlier reply if this one had none.
				if (loginStatus.equals("1") && customerId > 0) {
					sessionManager.setRegistration(true, customerName, customerMobile, customerEmail);
					sessionManager.setUserId(customerId);
					// Stores the password entered at registration rather than the CustPassword
					// parsed from the reply.
					sessionManager.setUserPassword(registrationPassword);
					sessionManager.setLogin(true);
										
					// Keeps the progress dialog showing and chains the wallet check, passing the
					// parsed mobile for two of the builder's parameters.
					new ServiceCallTask("GetVerifyWalletAccount").execute("GetVerifyWalletAccount",
							requestBuilder.getVerifyWalletAccount(customerEmail, String.valueOf(customerId), customerMobile, 
									customerName, registrationPassword, customerMobile, userType));
					
				} else {
					
					try {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}

					} catch (Exception e) {
					}
					
					AlertDialog.Builder builder = new AlertDialog.Builder(VerificationActivity.this);
					builder.setMessage(statusMessage)
							.setTitle(getString(R.string.alert))
							.setCancelable(false)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
			
			// The final step of the chain: it always dismisses the progress dialog, and both
			// outcomes end on NavigationDrawerActivity.
			if (requestName.equals("GetVerifyWalletAccount")) {
				try {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}

				} catch (Exception e) {
				}
				
				parseWalletStatus(response, "VerifyWalletAccount");
				
				// Only status "1" stores the wallet ID. Any other value shows walletMessage first,
				// and the user is still logged in and moved on after OK.
				if(walletStatus.equalsIgnoreCase("1"))
				{
					sessionManager.setPassWalletId(walletId);
					
					Intent intent = new Intent(VerificationActivity.this, NavigationDrawerActivity.class);
					// Clearing the task removes the registration and verification screens, so back
					// from the drawer does not return here.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					VerificationActivity.this.startActivity(intent);
					finish();
					
					try {
						ActivityNavigator.animateForward(VerificationActivity.this);
					} catch (Exception e) {
					}
					
				}else{
					
					AlertDialog.Builder builder = new AlertDialog.Builder(VerificationActivity.this);
					builder.setMessage(walletMessage)
							.setTitle("Wallet Verification")
							.setCancelable(false)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
											
											Intent intent = new Intent(getApplicationContext(), NavigationDrawerActivity.class);
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
											VerificationActivity.this.startActivity(intent);
											finish();
											
											try {
												ActivityNavigator.animateForward(VerificationActivity.this);
											} catch (Exception e) {
											}

										}
									});
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
		}

	}

}
