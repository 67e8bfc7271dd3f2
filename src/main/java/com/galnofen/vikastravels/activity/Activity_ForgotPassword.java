/*
 * Collects an email address and mobile number, validates them on the UI thread, and sends a
 * password-reset SOAP call on a background task. Clicking submit checks connectivity, then the
 * email, then the mobile length. It then resets status to "0", shows a progress dialog and starts
 * ForgotPasswordTask with the action name and a request body that includes the session user id.
 * The task passes the raw reply to handleResult. handleResult opens InternetErrorActivity on an
 * empty reply; otherwise it parses the Status and StatusMessage fields and shows an alert whose OK
 * closes the screen only when Status is "1".
 */
package com.galnofen.vikastravels.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnofen.vikastravels.R;
import com.galnofen.vikastravels.more.ActivityNavigator;
import com.galnofen.vikastravels.more.AlertHelper;
import com.galnofen.vikastravels.more.CrashHandler;
import com.galnofen.vikastravels.more.NetworkChecker;
import com.galnofen.vikastravels.preferences.SessionManager;
import com.galnofen.vikastravels.webservice.SoapRequestBuilder;
import com.galnofen.vikastravels.webservice.WebServiceClient;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Activity_ForgotPassword extends AppCompatActivity {

	/**
	 * Carries the action name so handleResult knows which reply it is handling; execute is given a
	 * two-element String array of action and request body.
	 */
	public class ForgotPasswordTask extends AsyncTask {

		String action;

		public ForgotPasswordTask(String action) {

			this.action = action;

		}

		protected void handleResult(String result) {

			// An empty reply is treated as a failed network call, so the error screen replaces any
			// message dialog.
			if (result.equals("")) {

				try {
					progressDialog.dismiss();
				} catch (Exception e) {
				}

				Intent internetError = new Intent(Activity_ForgotPassword.this,
						InternetErrorActivity.class);

				startActivity(internetError);

			} else {

				// Only the ForgetPassword action leads to parsing and an alert.
				if (action.equals("ForgetPassword")) {

					try {
						// The null and isShowing checks keep dismiss from running on a dialog that
						// was never created or is already gone.
						if (progressDialog != null
								&& progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					} catch (Exception e) {

					}

					// Overwrites status and statusMessage from the reply; if no Status element is
					// found, status keeps the "0" set before the request, so the else branch runs.
					parseStatusResponse(result, "SendFeedBack");

					// "1" is the only success value; the comparison ignores case.
					if (status.equalsIgnoreCase("1")) {

						AlertDialog.Builder alertDialog = new AlertDialog.Builder(
								Activity_ForgotPassword.this);

						alertDialog
								.setMessage(statusMessage)
								.setTitle(getString(R.string.alert))
								.setCancelable(false)
								.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
												// Closing the activity here returns the user to the
												// previous screen once the success message is
												// acknowledged.
												finish();

												try {
													ActivityNavigator
															.animateBack(Activity_ForgotPassword.this);
												} catch (Exception e) {

												}

											}
										});

						AlertDialog alert = alertDialog.create();
						alert.show();

					} else {

						AlertDialog.Builder alertDialog = new AlertDialog.Builder(
								Activity_ForgotPassword.this);

						alertDialog
								.setMessage(statusMessage)
								.setTitle(getString(R.string.alert))
								.setCancelable(false)
								.setPositiveButton(getString(R.string.ok),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();

											}
										});

						AlertDialog alert = alertDialog.create();
						alert.show();
					}
				}
			}
		}

		/**
		 * params[0] names the service action and params[1] is the SOAP body; the call blocks,
		 * which is why it runs in doInBackground.
		 */
		protected String sendRequest(String... params) {

			return webService.callService(params[0], params[1]);
		}

		@Override
		protected Object doInBackground(Object[] params) {

			// The cast holds because execute received a String[] directly, which becomes the
			// varargs array itself.
			return sendRequest((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {

			handleResult((String) result);

		}
	}

	/**
	 * Read from the session in onCreate and sent inside the reset request.
	 */
	int userId;
	SessionManager sessionManager = new SessionManager(this);
	WebServiceClient webService = new WebServiceClient();
	private EditText emailField, mobileField;
	private Button submitButton;
	SoapRequestBuilder requestBuilder = new SoapRequestBuilder();
	private ProgressDialog progressDialog;
	/**
	 * statusMessage and status are written by parseStatusResponse and read by handleResult on the
	 * UI thread.
	 */
	private String statusMessage;
	String status;
	private NetworkChecker networkChecker;
	private String screenName = "Activity_ForgotPassword";

	/**
	 * Parses the reply and, for each element named parsingTag, copies the text of its first
	 * StatusMessage and Status children; a later element overwrites an earlier one, and a missing
	 * child leaves the previous value.
	 */
	public void parseStatusResponse(String response, String parsingTag) {

		Document doc = webService.parseXml(response);

		NodeList forgotList = doc.getElementsByTagName(parsingTag);

		if (forgotList.getLength() > 0) {

			for (int i = 0; i <= forgotList.getLength(); i++) {

				Element e = (Element) forgotList.item(i);

				// NodeList.item returns null for an index past the end, and this check skips it.
				if (e != null) {

					try {

						statusMessage = e.getElementsByTagName("StatusMessage")
								.item(0).getTextContent();

					} catch (Exception e2) {

					}

					try {

						status = e.getElementsByTagName("Status").item(0)
								.getTextContent();

					} catch (Exception e2) {

					}

				}

			}
		}

	}

	@Override
	public void onBackPressed() {

		finish();

		try {

			ActivityNavigator.animateBack(this);

		} catch (Exception e) {

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_forgotpassword);

		emailField = (EditText) findViewById(R.id.et_EmailAddress);
		mobileField = (EditText) findViewById(R.id.et_MobileNo);
		submitButton = (Button) findViewById(R.id.btn_submit);

		ImageView backImage = (ImageView) findViewById(R.id.img_action_back);

		backImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();

				try {

					ActivityNavigator.animateBack(Activity_ForgotPassword.this);

				} catch (Exception e) {

				}

			}
		});

		TextView txtTitle = (TextView) findViewById(R.id.txt_toolbar_title);
		txtTitle.setText(getString(R.string.Forgot_Password));

		userId = sessionManager.getUserId();

		this.networkChecker = new NetworkChecker(this);

		// Replaces the process-wide default handler for every thread, tagging crashes with this
		// screen's name.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, screenName));

		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The checks run in order: network, then non-empty email, then email pattern, then
				// mobile length; the first one that fails shows its alert and stops.
				if (!networkChecker.isConnected()) {

					AlertHelper.showAlert(Activity_ForgotPassword.this, getString(R.string.networkConnection));

					return;
				}
				if (emailField.getText().toString().length() > 0
						&& emailField.getText().toString() != null) {

					if (!emailField.getText()
							.toString()
							.matches(
									"[a-zA-Z0-9._-]+@[a-zA-Z0-9]+\\.+[a-z.A-Z0-9]+")) {

						AlertHelper.showAlert(Activity_ForgotPassword.this,
								getString(R.string.EnterValidEmailAddress));
					} else if (mobileField.getText().toString().length() >= 10) {

						// Resetting status first keeps an earlier "1" from making a reply without
						// a Status element look successful.
						status = "0";

						try {

							progressDialog = new ProgressDialog(
									Activity_ForgotPassword.this);

							progressDialog.setIndeterminate(true);

							progressDialog.setMessage(getString(R.string.VerifyEmail));

							progressDialog.setCancelable(false);

							// The dialog cannot be cancelled by the user; handleResult dismisses
							// it when the reply arrives.
							progressDialog.show();

							new ForgotPasswordTask("ForgetPassword").execute(new String[] {
									"ForgetPassword",
									requestBuilder.forgetPassword(userId,
											emailField.getText().toString(),
											mobileField.getText().toString()) });

						} catch (Exception e) {

						}

					} else {

						AlertHelper.showAlert(Activity_ForgotPassword.this,
								getString(R.string.validPhone));
					}

				} else {

					AlertHelper
							.showAlert(Activity_ForgotPassword.this, getString(R.string.validEmail));
				}
			}

		});

	}

}
