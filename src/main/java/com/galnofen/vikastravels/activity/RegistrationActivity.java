/*
 * Collects a name, phone, email, gender and password, checks them on the device and sends them as
 * a SOAP registration request on a background task. onCreate binds the views, works out a device
 * id and version info, and then either sends a logged-in session to NavigationDrawerActivity or
 * installs the login-link and register handlers. The register handler validates in a fixed order,
 * shows a progress dialog and starts RegistrationTask. Its reply is parsed by parseResponse into
 * the activity's status fields, which decide between VerificationActivity, an error screen and an
 * alert. The back arrow and the system back key both open NavigationDrawerActivity.
 */
package com.galnofen.vikastravels.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings.Secure;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galnofen.vikastravels.R;
import com.galnofen.vikastravels.preferences.SessionManager;
import com.galnofen.vikastravels.more.ActivityNavigator;
import com.galnofen.vikastravels.more.AlertHelper;
import com.galnofen.vikastravels.more.CrashHandler;
import com.galnofen.vikastravels.more.NetworkChecker;
import com.galnofen.vikastravels.webservice.SoapRequestBuilder;
import com.galnofen.vikastravels.webservice.WebServiceClient;

import java.util.Random;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RegistrationActivity extends AppCompatActivity {




	TextView loginLink;
	public String packageName;

	private EditText nameField;
	private EditText emailField;
	private EditText phoneField;
	private EditText passwordField;
	private EditText confirmPasswordField;
	private RadioGroup genderGroup;
	private RadioButton selectedGender;
	private Button registerButton;

	/**
	 * Set in onCreate, either from random characters or from the platform's ANDROID_ID, and then
	 * copied to SplashScreen.deviceId.
	 */
	String deviceId;
	/**
	 * Ten characters drawn from a 36-character alphabet in onCreate, giving 36^10 possible values.
	 */
	public String randomToken;
	private ProgressDialog progressDialog;
	/**
	 * Static, so the version read by the last created instance is shared across all instances.
	 */
	public static int appVersionCode;
	public static String appVersionName;
	WebServiceClient serverConnector = new WebServiceClient();

	/**
	 * Built while the activity object is constructed, before onCreate runs.
	 */
	SessionManager session = new SessionManager(this);
	private String statusMessage;
	/**
	 * Reset to 0 before each request and overwritten by parseResponse when the reply has a numeric
	 * Verification element.
	 */
	private int verificationStatus;
	String gender;
	/**
	 * Only parseResponse writes this, and handleResult treats the value 1 as a successful
	 * registration.
	 */
	private int status;
	private NetworkChecker networkChecker;
	private int userTypeId;


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration);

		// Installed before the rest of setup, so later failures in this thread are reported under
		// the "RegistrationActivity" tag.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this,
				"RegistrationActivity"));

		networkChecker = new NetworkChecker(this);

		ImageView imgBack = (ImageView) this.findViewById(R.id.img_action_back);
		imgBack.setOnClickListener(new OnClickListener() {

			@SuppressLint("InlinedApi")
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegistrationActivity.this,
						NavigationDrawerActivity.class);
				startActivity(intent);
				finish();
				try {
					ActivityNavigator.animateBack(RegistrationActivity.this);
				} catch (Exception e) {

				}
			}
		});

		TextView toolbarTitle = (TextView) this
				.findViewById(R.id.txt_toolbar_title);
		toolbarTitle.setText(this.getString(R.string.userRegtitle));

		genderGroup = (RadioGroup) findViewById(R.id.rg_gender);
		registerButton = (Button) findViewById(R.id.btn_Registration);
		nameField = (EditText) findViewById(R.id.txtName);
		phoneField = (EditText) findViewById(R.id.txtPhone);
		emailField = (EditText) findViewById(R.id.txtEmail);
		passwordField = (EditText) findViewById(R.id.rg_et_password);
		confirmPasswordField = (EditText) findViewById(R.id.rg_et_confirmpassword);

		loginLink = (TextView) findViewById(R.id.txt_login);

		// Below Gingerbread the id is 16 random characters from a 36-character alphabet, so it
		// changes on each onCreate; from Gingerbread on, the settings ANDROID_ID is used.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			char[] chars = "abcdefghijklmnopqrstuvwxyz0123456789".toCharArray();
			StringBuilder sb = new StringBuilder();
			Random random = new Random();
			for (int i = 0; i < 16; i++) {
				char c = chars[random.nextInt(chars.length)];
				sb.append(c);
			}
			deviceId = sb.toString();
		} else {

			deviceId = Secure.getString(this.getContentResolver(),
					Secure.ANDROID_ID);

		}

		SplashScreen.deviceId = deviceId;

		PackageInfo pInfo = null;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		appVersionName = pInfo.versionName;
		appVersionCode = pInfo.versionCode;

		packageName = getApplicationContext().getPackageName();

		// Same alphabet as the device id, but only 10 characters long.
		char[] chars = "abcdefghijklmnopqrstuvwxyz0123456789".toCharArray();
		StringBuilder sb = new StringBuilder();
		Random random = new Random();
		for (int i = 0; i < 10; i++) {
			char c = chars[random.nextInt(chars.length)];
			sb.append(c);
		}
		randomToken = sb.toString();

		// A logged-in session clears the task and goes to the navigation drawer, so the login and
		// register listeners are never installed.
		if (session.isLogin()) {

			Intent intent = new Intent(getApplicationContext(),
					NavigationDrawerActivity.class);

			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

			startActivity(intent);

			finish();
			try {
				ActivityNavigator.animateBack(this);
			} catch (Exception e) {

			}
		} else {
			loginLink.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(RegistrationActivity.this,
							LoginActivity.class);
					startActivity(intent);

					finish();
					try {
						ActivityNavigator.animateBack(RegistrationActivity.this);
					} catch (Exception e) {

					}
				}
			});

			registerButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// When no radio button is checked the id is -1 and the lookup returns null,
					// which the gender check below relies on.
					int selectedId = genderGroup.getCheckedRadioButtonId();
					selectedGender = (RadioButton) findViewById(selectedId);

					// The checks run in order and only the first failure is shown; blank means
					// empty after trimming, so "   " counts as blank.
					if (nameField.getText().toString().trim().length() <= 0
							|| phoneField.getText().toString().trim().length() <= 0
							|| emailField.getText().toString().trim().length() <= 0) {

						AlertHelper.showAlert(RegistrationActivity.this,
								getString(R.string.fillDetails));

					} else if (!phoneField.getText().toString()
							.matches("^[0-9]{10}$")) {

						AlertHelper.showAlert(RegistrationActivity.this,
								getString(R.string.Tendegitphoneno));

					}

					else if (!emailField.getText().toString()
							.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9]+\\.+[a-z.A-Z0-9]+")) {

						AlertHelper.showAlert(RegistrationActivity.this,
								getString(R.string.validEmail));

					}

					else if (selectedGender == null) {

						AlertHelper.showAlert(RegistrationActivity.this, "Select Gender");

					}

					else if (passwordField.getText().toString() == null
							|| passwordField.getText().toString().length() < 6) {

						AlertHelper.showAlert(RegistrationActivity.this,
								getString(R.string.sixCharPwd));

					} else if (!passwordField
							.getText()
							.toString()
							.equals(
									confirmPasswordField.getText().toString())) {

						AlertHelper.showAlert(RegistrationActivity.this,
								getString(R.string.validConfirmPwd));
					}

					else if (networkChecker.isConnected()) {

						gender = selectedGender.getText().toString();

						// Cleared before sending, so a reply without these elements leaves an
						// empty alert message instead of one from a previous attempt.
						verificationStatus = 0;
						statusMessage = "";

						try {
							progressDialog = new ProgressDialog(
									RegistrationActivity.this);

							progressDialog.setIndeterminate(true);
							progressDialog
									.setMessage(getString(R.string.Sendinguserinfo));
							progressDialog.setCancelable(true);

							// Showing a dialog on a finishing activity can throw, so it is skipped
							// then, and any other failure only means no dialog.
							if (!RegistrationActivity.this.isFinishing()) {
								progressDialog.show();
							}
						} catch (Exception e) {
						}

						// From Honeycomb on, the thread pool executor is used so the request runs
						// in parallel and does not wait in the default serial queue. Element 0
						// names the SOAP method and element 1 is the built request body, with the
						// phone text passed twice.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
							new RegistrationTask("ApplicationRegistration")
							.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									new String[] {
									"ApplicationRegistration",
									requestBuilder
									.buildRegistrationRequest(userTypeId,
											emailField
											.getText()
											.toString(),
											gender,

											phoneField
											.getText()
											.toString(),
											nameField
											.getText()
											.toString(),
											passwordField
											.getText()
											.toString(),
											phoneField
											.getText()
											.toString()) });
						else
							new RegistrationTask("ApplicationRegistration")
							.execute(
									new String[] {
									"ApplicationRegistration",
									requestBuilder
									.buildRegistrationRequest(userTypeId,
											emailField
											.getText()
											.toString(),
											gender,

											phoneField
											.getText()
											.toString(),
											nameField
											.getText()
											.toString(),
											passwordField
											.getText()
											.toString(),
											phoneField
											.getText()
											.toString()) });

					} else {
						// Without a connection nothing is sent and only this dialog appears.
						AlertDialog.Builder builder = new AlertDialog.Builder(
								RegistrationActivity.this);
						builder.setMessage(
								getString(R.string.nointernetconnection))
								.setTitle(getString(R.string.alert))
								.setCancelable(false)
								.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.cancel();
											}
										});

						AlertDialog alert = builder.create();
						alert.show();
					}

				}
			});

		}
	}

	/**
	 * Raw AsyncTask: the String[] built by the click handler is passed as the varargs array
	 * itself, so the cast in doInBackground succeeds.
	 */
	public class RegistrationTask extends AsyncTask {

		String taskName;

		public RegistrationTask(String name) {

			taskName = name;
		}

		/**
		 * Runs off the main thread; params[0] is the method name and params[1] the request body
		 * given to WebServiceClient.callService.
		 */
		protected String sendRequest(String... params) {

			String result = serverConnector.callService(params[0], params[1]);
			return result;
		}

		/**
		 * An empty result is treated as a failed call and opens InternetErrorActivity without
		 * finishing this screen; any other result for this task name is parsed before the status
		 * is checked.
		 */
		protected void handleResult(String s) {
			if (s.equals("")) {

				try {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				} catch (Exception e) {
				}

				Intent intent = new Intent(RegistrationActivity.this,
						InternetErrorActivity.class);
				startActivity(intent);

			} else if (taskName.equals("ApplicationRegistration")) {
				try {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				} catch (Exception e) {
				}

				parseResponse(s, "ApplicationRegistration");

				if (status == 1) {

					Intent intent = new Intent(RegistrationActivity.this,
							VerificationActivity.class);

					// Passes the trimmed form values to VerificationActivity, while gender is the
					// radio label read at submit time and the password is passed as sent.
					intent.putExtra("REG_NAME", nameField.getText().toString()
							.trim());
					intent.putExtra("REG_PHONE", phoneField.getText().toString()
							.trim());
					intent.putExtra("REG_EMAIL", emailField.getText().toString()
							.trim());
					intent.putExtra("REG_GENDER", gender);
					intent.putExtra("REG_PASSWORD", passwordField.getText()
							.toString());

					// Clearing the task keeps back navigation from returning to the filled-in
					// form.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

					startActivity(intent);
					finish();
					try {
						ActivityNavigator.animateBack(RegistrationActivity.this);
					} catch (Exception e) {

					}

				} else {

					AlertDialog.Builder builder = new AlertDialog.Builder(
							RegistrationActivity.this);
					builder.setMessage(statusMessage)
					.setTitle("Alert!!..")
					.setCancelable(false)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.cancel();
						}
					});

					AlertDialog alert = builder.create();
					// The user may have cancelled the wait and left; a finished screen shows no alert.
					if (!RegistrationActivity.this.isFinishing()) {
						alert.show();
					}

				}
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {

			// Runs on a worker thread and returns the raw response string.
			return sendRequest((String[]) params);

		}

		@Override
		protected void onPostExecute(Object result) {

			// Runs on the main thread, so handleResult may touch views and dialogs.
			handleResult((String) result);

		}

	}

	SoapRequestBuilder requestBuilder = new SoapRequestBuilder();

	/**
	 * Reads the status fields from every element named after the method and stores them in
	 * activity fields instead of returning them.
	 */
	public void parseResponse(String response, String method) {
		Document doc = serverConnector.parseXml(response);

		// When several elements match, later ones overwrite earlier values, so the last match
		// wins.
		NodeList nodes = doc.getElementsByTagName(method);
		if (nodes.getLength() > 0) {

			// The bound includes getLength(); item at that index returns null under DOM, and the
			// null check skips it.
			for (int index = 0; index <= nodes.getLength(); index++) {

				Element e = (Element) nodes.item(index);

				if (e != null) {

					// Each field is read on its own, so a missing tag or a non-number leaves that
					// field unchanged while the others still update. For example,
					// "<Status>1</Status>" sets status to 1 even when StatusMessage is absent.
					try {
						statusMessage = e.getElementsByTagName("StatusMessage")
								.item(0).getTextContent();
					} catch (Exception e1) {

					}

					try {
						verificationStatus = Integer.parseInt(e
								.getElementsByTagName("Verification").item(0)
								.getTextContent());
					} catch (Exception e1) {

					}

					try {
						status = Integer.parseInt(e
								.getElementsByTagName("Status").item(0)
								.getTextContent());
					} catch (Exception e1) {

					}

				}
			}

		}
	}

	/**
	 * Back always opens NavigationDrawerActivity and finishes this screen, whatever screen came
	 * before it.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(RegistrationActivity.this,
				NavigationDrawerActivity.class);
		startActivity(intent);
		finish();

		try {
			ActivityNavigator.animateBack(RegistrationActivity.this);
		} catch (Exception e) {

		}
	}
}
