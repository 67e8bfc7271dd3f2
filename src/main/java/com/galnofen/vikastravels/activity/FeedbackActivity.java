/*
 * Collects a feedback form (name, phone, email, type, subject, comment), validates it on submit
 * and sends it to the web service as a SOAP request built by SoapRequestBuilder and sent by
 * WebServiceClient inside an AsyncTask. onCreate fills the contact fields from SessionManager and
 * wires the two spinners, whose listeners keep typeIndex and subjectIndex in step with the
 * selection. The submit handler shows a progress dialog and starts FeedbackTask. Its onPostExecute
 * dismisses that dialog and opens InternetErrorActivity on an empty response. Otherwise it parses
 * StatusMessage into the shared statusMessage field and shows it in a one-button dialog that
 * closes the screen.
 */
package com.galnofen.vikastravels.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galnofen.vikastravels.R;
import com.galnofen.vikastravels.more.ActivityNavigator;
import com.galnofen.vikastravels.more.AlertHelper;
import com.galnofen.vikastravels.more.CrashHandler;
import com.galnofen.vikastravels.preferences.DatabaseHelper;
import com.galnofen.vikastravels.preferences.SessionManager;
import com.galnofen.vikastravels.webservice.SoapRequestBuilder;
import com.galnofen.vikastravels.webservice.WebServiceClient;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

// User Feedback for Application //
public class FeedbackActivity extends AppCompatActivity {
	SoapRequestBuilder requestBuilder = new SoapRequestBuilder();
	WebServiceClient serviceClient = new WebServiceClient();
	/**
	 * selectedType and subject hold the current spinner text; statusMessage is written by
	 * parseStatusMessage and read by onPostExecute.
	 */
	String selectedType, comment, subject, versionName, feedbackDetails,
			statusMessage, versionInfo, versionCode;
	ImageView typeArrow, subjectArrow;
	ProgressDialog progressDialog;
	/**
	 * The order here sets spinner positions, but the listener maps by text, so Suggestions through
	 * Compliments become typeIndex 1 to 4.
	 */
	public String[] feedbackTypes = { "Suggestions", "Complaints", "Inquiry",
			"Compliments" };
	public String[] subjects = { "Bus Service", "Web Site", "Schedule",
			"Mobile Site", "Android Application" };
	String activityPrefs[], androidId = "";
	/**
	 * subjectIndex and typeIndex are sent with the request; 0 means no entry matched.
	 */
	private int subjectIndex, userType, typeIndex = 0;
	private Dialog statusDialog;
	SessionManager session;
	DatabaseHelper dbHelper;

	ArrayAdapter<String> typeAdapter, subjectAdapter;
	String screenName = "Feedback Activity";
	EditText nameField, phoneField, emailField, commentField;
	Spinner typeSpinner, subjectSpinner;
	Button submitButton;
	TextView versionText;

	// Parse Status Message Received from Web Service //
	public void parseStatusMessage(String result, String T_Name) {
		// Finds every element named T_Name and takes the text of the first StatusMessage inside
		// each, so the last match wins. A missing child throws inside the try and leaves
		// statusMessage as it was.
		Element element;

		Document doc = serviceClient.parseXml(result);
		// here T_Name Basically Tag name
		NodeList nodes = doc.getElementsByTagName(T_Name);
		if (nodes.getLength() > 0) {
			// The index runs one past the last node; item() returns null there, and the null check
			// skips it.
			for (int i = 0; i <= nodes.getLength(); i++) {
				element = (Element) nodes.item(i);
				if (element != null) {

					try {
						statusMessage = element
								.getElementsByTagName("StatusMessage").item(0)
								.getTextContent();
					} catch (Exception ex) {
					}

				}

			}
		}
	}

	/**
	 * Finishes first, then plays the back transition; an error from the animation helper is
	 * ignored.
	 */
	@SuppressLint("InlinedApi")
	@Override
	public void onBackPressed() {
		finish();
		try {
			ActivityNavigator.animateBack(this);
		} catch (Exception ex) {
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		
		// Every thread's uncaught exceptions go to CrashHandler, tagged with this screen's name.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, screenName));
		
		ImageView backButton = (ImageView) findViewById(R.id.img_action_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("InlinedApi")
			@Override
			public void onClick(View v) {
				finish();
				try {
					ActivityNavigator.animateBack(FeedbackActivity.this);
				} catch (Exception ex) {
				}

			}
		});

		TextView toolbarTitle = (TextView) findViewById(R.id.txt_toolbar_title);
		toolbarTitle.setText(getString(R.string.feedbackTitle));
		dbHelper = new DatabaseHelper(this);
		session = new SessionManager(FeedbackActivity.this);

		subjectArrow = (ImageView) findViewById(R.id.ivSubSpinner);
		subjectArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				subjectSpinner.performClick();

			}
		});

		typeArrow = (ImageView) findViewById(R.id.ivTypeSpinner);
		typeArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				typeSpinner.performClick();
			}
		});

		activityPrefs = session.getActivityPrefs().split(",");
		// The device id comes from a static field on SplashScreen; null becomes an empty string,
		// so the details text never shows "null".
		androidId = SplashScreen.deviceId;

		if (androidId == null) {
			androidId = "";
		}

		// Get Current Application Version Name and Code //
		PackageInfo packageInfo = null;
		// Package info supplies the version shown on screen and sent with the feedback.
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(),
					0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		userType = session.getUserType();
		versionName = packageInfo.versionName;
		versionCode = packageInfo.versionCode + "";
		// For example, versionName "2.1" with versionCode 7 gives "2.1(7)".
		versionInfo = versionName + "(" + versionCode + ")";
		versionText = (TextView) findViewById(R.id.tv_currentVersion);

		// Initialize View //

		typeSpinner = (Spinner) findViewById(R.id.sp_feedbackType);
		subjectSpinner = (Spinner) findViewById(R.id.sp_subject);
		nameField = (EditText) findViewById(R.id.fb_et_name);
		phoneField = (EditText) findViewById(R.id.fb_et_phone);
		emailField = (EditText) findViewById(R.id.fb_et_email);
		commentField = (EditText) findViewById(R.id.fb_et_comment);
		submitButton = (Button) findViewById(R.id.btn_submit_Feedback);

		versionText.setText(versionInfo);
		// Contact fields are prefilled from the registered session details and stay editable.
		phoneField.setText(session.getRegPhone());
		nameField.setText(session.getRegName());
		emailField.setText(session.getRegEmail());

		// =====Adapter for Types Spinner Views =========//
		typeAdapter = new ArrayAdapter<>(getApplicationContext(),
				R.layout.feedback_item, feedbackTypes);

		typeAdapter.setDropDownViewResource(R.layout.autocomplete_items);

		typeSpinner.setAdapter(typeAdapter);

		// The selected text is matched back to a 1-based index. For example, "Inquiry" at position
		// 2 gives typeIndex 3.
		typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// get selected feedback type with its index
				selectedType = typeAdapter.getItem(position);

				// The comparison ignores case against the same strings as feedbackTypes; any other
				// text falls to 0.
				if (selectedType.equalsIgnoreCase("Suggestions")) {
					typeIndex = 1;
				} else if (selectedType.equalsIgnoreCase("Complaints")) {
					typeIndex = 2;
				} else if (selectedType.equalsIgnoreCase("Inquiry")) {
					typeIndex = 3;
				} else if (selectedType.equalsIgnoreCase("Compliments")) {
					typeIndex = 4;
				} else {
					typeIndex = 0;
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Do Nothing ...
			}
		});

		// =========== Adapter for Subjects Spinner ========================= //
		subjectAdapter = new ArrayAdapter<>(getApplicationContext(),
				R.layout.feedback_item, subjects);

		subjectAdapter.setDropDownViewResource(R.layout.autocomplete_items);

		subjectSpinner.setAdapter(subjectAdapter);

		subjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// get selected subject with its index
				subject = subjectAdapter.getItem(position);

				// Same mapping for subjects: "Bus Service" is 1 through "Android Application" 5,
				// anything else 0.
				if (subject.equalsIgnoreCase("Bus Service")) {
					subjectIndex = 1;
				} else if (subject.equalsIgnoreCase("Web Site")) {
					subjectIndex = 2;
				} else if (subject.equalsIgnoreCase("Schedule")) {
					subjectIndex = 3;
				} else if (subject.equalsIgnoreCase("Mobile Site")) {
					subjectIndex = 4;
				} else if (subject.equalsIgnoreCase("Android Application")) {
					subjectIndex = 5;
				} else {
					subjectIndex = 0;
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Do Nothing
			}
		});

		// Set Touch listener on Comment Field for Scrollable //
		commentField.setOnTouchListener(new View.OnTouchListener() {
			// While a finger is on the comment field, the parent is told not to intercept touches,
			// so the multi-line field scrolls instead of the enclosing scroll view.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Disallow ScrollView to intercept touch events.
				if (v.getId() == R.id.fb_et_comment) {
					v.getParent().requestDisallowInterceptTouchEvent(true);
					// Allow the parent to intercept again once the touch ends

					if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
						// On ACTION_UP the parent may intercept again, so the page scrolls
						// normally after the touch ends.
						v.getParent().requestDisallowInterceptTouchEvent(false);
					}

				}
				// Returning false lets the EditText still handle the event for focus and cursor
				// placement.
				return false;
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String dialogText = null;
				boolean isValid = true;

				// The checks run in order and only the first failure sets dialogText, so empty
				// fields are reported before format errors.
				if (nameField.getText().toString().length() <= 0
						|| phoneField.getText().toString().length() <= 0
						|| emailField.getText().toString().length() <= 0) {
					dialogText = getString(R.string.FillDetails);
					isValid = false;

				} else if (!phoneField.getText().toString()
						.matches("^[0-9]{10}$")) {
					// The phone must be exactly ten digits: "9876543210" passes, while
					// "+919876543210" or "98765 43210" fails.
					dialogText = getString(R.string.validMobileNo);
					isValid = false;

				} else if (!emailField
						.getText()
						.toString()
						.matches(
								"[a-zA-Z0-9._-]+@[a-zA-Z0-9]+\\.+[a-z.A-Z0-9]+")) {
					dialogText = getString(R.string.ValidMail);
					isValid = false;

				} else if (commentField.getText().toString().length() <= 0) {
					dialogText = getString(R.string.addCmt);
					isValid = false;

				}

				if (isValid) {
					// A valid form is sent via requestBuilder.sendFeedback with userType, email,
					// phone, name, the combined details and both indexes. FeedbackTask gets the
					// action name as params[0] and the request body as params[1].
					comment = commentField.getText().toString();

					// Device id, version and comment are joined into one multi-line text passed as
					// the details argument.
					feedbackDetails = "Android ID: " + androidId
							+ "\nApplication Version: " + versionInfo
							+ "\nComment: " + comment;

					// Clearing statusMessage means a response without that element shows an empty
					// message instead of a previous one.
					statusMessage = "";

					// Show Loading Progress Bar while Sending Feedback.....
					try {
						progressDialog = new ProgressDialog(FeedbackActivity.this);
						progressDialog.setIndeterminate(true);
						progressDialog.setMessage(getString(R.string.Sendinginfo));
						progressDialog.setCancelable(false);
						// The dialog is not cancelable, so the user waits until onPostExecute
						// dismisses it.
						progressDialog.show();
					} catch (Exception e) {
					}
					// passing data as per below seq
					new FeedbackTask("Send_Feedback")
							.execute(
									"Send_Feedback",
									requestBuilder
											.sendFeedback(
													userType,
													(emailField.getText()
															.toString()),
													(phoneField.getText()
															.toString()),
													(nameField.getText()
															.toString()),

													(feedbackDetails), subjectIndex,
													typeIndex

											));

				} else {
					// Shows the message from the first check that failed.
					AlertHelper.showAlert(FeedbackActivity.this, dialogText);
				}

			}
		});

	}

	// Async Process data on background //
	public class FeedbackTask extends AsyncTask<String, Void, String> {
		/**
		 * The action name chooses the handling in onPostExecute; only "Send_Feedback" is handled.
		 */
		String action;
		public FeedbackTask(String action) {
			this.action = action;
		}

		@Override
		protected String doInBackground(String... params) {
			// Runs off the main thread: params[0] is the service method name and params[1] the
			// SOAP body.
			String responseString = serviceClient.callService(params[0],
					params[1]);
			return responseString;
		}

		@Override
		protected void onPostExecute(String response) {
			// An empty response is treated as a network failure, and the user is sent to the error
			// screen.
			if (response.equals("")) {
				try {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				} catch (Exception e) {
				}
				Intent intent = new Intent(FeedbackActivity.this,
						InternetErrorActivity.class);
				startActivity(intent);
			} else {
				if (action.equals("Send_Feedback")) {
					try {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					} catch (Exception e) {
					}
					// The status is read from the SendFeedBack element before the dialog text is
					// set from it.
					parseStatusMessage(response, "SendFeedBack");

					// The dialog reuses the exitdialog layout, hides its negative button and uses
					// the positive one as "OK".
					statusDialog = new Dialog(FeedbackActivity.this);
					statusDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					statusDialog.setContentView(R.layout.exitdialog);
					statusDialog.setCancelable(false);

					TextView tvstatusMessage = (TextView) statusDialog
							.findViewById(R.id.txtTitle);
					tvstatusMessage.setText(statusMessage);

					Button negative = (Button) statusDialog
							.findViewById(R.id.btnNegative);
					negative.setVisibility(View.GONE);

					Button positive = (Button) statusDialog
							.findViewById(R.id.btnPositive);

					positive.setText("OK");
					positive.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// OK closes the dialog, finishes this screen and plays the forward
							// transition.
							statusDialog.cancel();
							finish();
							try {
								ActivityNavigator.animateForward(FeedbackActivity.this);
							} catch (Exception ex) {
							}

						}
					});

					statusDialog.show();
				}
			}

		}
	}

}
