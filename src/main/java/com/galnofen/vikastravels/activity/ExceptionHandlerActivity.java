/*
 * Shown in place of a crashed screen and driven by report extras in the launching intent. When
 * extras exist and the device is online, it sends an insertException SOAP call. The call carries
 * the app name, the version, the report, the first non-loopback IPv4 address, ANDROID_ID, the
 * activity name, the user name or "Guest", the stack trace and the device info. The reply's
 * response text is parsed into a field and not shown. Both the retry button and back restart
 * SplashScreen in a fresh task.
 */
package com.galnofen.vikastravels.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galnofen.vikastravels.R;
import com.galnofen.vikastravels.more.NetworkChecker;
import com.galnofen.vikastravels.preferences.SessionManager;
import com.galnofen.vikastravels.webservice.SoapRequestBuilder;
import com.galnofen.vikastravels.webservice.WebServiceClient;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ExceptionHandlerActivity extends Activity {

	private String ipAddress, userName, versionName;
	TextView errorMessage;
	NetworkChecker networkChecker;
	private ImageButton retryButton;
	SessionManager sessionManager;
	SoapRequestBuilder requestBuilder = new SoapRequestBuilder();
	WebServiceClient webService = new WebServiceClient();
	String response, message = "";
	Bundle extras;
	private String dntReport, stackTrace, deviceInfo, activityName, androidId;

	/**
	 * Sends the report off the UI thread; execute receives a String array of action and SOAP body.
	 */
	public class SendExceptionTask extends AsyncTask {

		String action;

		public SendExceptionTask(String action) {

			this.action = action;

		}

		protected void handleResult(String result) {

			// Only a non-empty reply to insertException is parsed; parse errors are swallowed, so
			// a failed report changes nothing on screen.
			if (!result.equals("") && action.equals("insertException")) {

				try {

					parseResponse(result, "return");
				} catch (Exception e) {
				}

			}
		}

		protected String sendRequest(String... params) {

			return webService.callService(params[0], params[1]);
		}

		@Override
		protected Object doInBackground(Object[] params) {

			return sendRequest((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleResult((String) result);
		}

	}

	/**
	 * Walks every network interface and returns the first address that is IPv4 and not loopback;
	 * it returns "" if none is found or the interface list throws SocketException.
	 */
	public static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& inetAddress instanceof Inet4Address) {
						String ipAddress = inetAddress.getHostAddress()
								.toString();
						return ipAddress;
					}
				}
			}
		} catch (SocketException ex) {

		}
		return "";
	}

	/**
	 * For each element named parsingTag, stores the text of its first response child; a later
	 * match overwrites an earlier one.
	 */
	public void parseResponse(String res, String parsingTag) {

		Document doc = webService.parseXml(res);

		NodeList nodelist = doc.getElementsByTagName(parsingTag);

		for (int i = 0; i <= nodelist.getLength(); i++) {

			Node node = nodelist.item(i);
			// The instanceof check also skips the null that item returns past the last index.
			if (node instanceof Element) {

				Element e = (Element) node;

				try {

					response = e.getElementsByTagName("response").item(0)
							.getTextContent();
				} catch (Exception e2) {

				}

			}

		}

	}

	@Override
	public void onBackPressed() {

		Intent splashIntent = new Intent(this, SplashScreen.class);
		// NEW_TASK with CLEAR_TASK removes every existing activity of the task, so SplashScreen
		// starts the app over.
		splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(splashIntent);

		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_internet_error);

		errorMessage = (TextView) findViewById(R.id.tv_ErrorMsg);

		retryButton = (ImageButton) findViewById(R.id.btn_Retry);

		sessionManager = new SessionManager(this);

		networkChecker = new NetworkChecker(this);

		// Without extras, no report is sent and only the retry button is wired.
		extras = getIntent().getExtras();

		if (extras != null) {

			errorMessage.setText("Please try again");

			dntReport = extras.getString("DNT_REPORT");

			stackTrace = extras.getString("STACKTRACE_REPORT");

			deviceInfo = extras.getString("DEVICEINFO_REPORT");

			activityName = extras.getString("ACTIVITY_NAME");

			versionName = extras.getString("VERSIONNAME_REPORT");

			ipAddress = getLocalIpAddress();

			Log.e("Exception", stackTrace);

			// A logged-in user's registered name is reported; everyone else is reported as
			// "Guest".
			userName = sessionManager.isLogin() ? sessionManager.getRegName()
					: "Guest";

			// ANDROID_ID is read only on Gingerbread or later; older releases send an empty
			// string.
			androidId = (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) ? "" : Settings.Secure.getString(
					this.getContentResolver(), Settings.Secure.ANDROID_ID);

			// Report the crash to the server, escaping '&' for the XML request
			if (networkChecker.isConnected()) {
				try {
					// Only the last five text values are escaped; the app name, versionName,
					// dntReport and ipAddress go into the request as they are.
					new SendExceptionTask("insertException")
							.execute(new String[] { "insertException",
									requestBuilder.insertException(
											"vikastravels",
											versionName,
											dntReport,
											ipAddress,
											androidId.replaceAll(
													"&", "&amp;"),
											activityName.replaceAll(
													"&", "&amp;"),

											userName.replaceAll("&", "&amp;"),
											stackTrace.replaceAll("&", "&amp;"),
											deviceInfo.replaceAll(
													"&", "&amp;")) });

				} catch (Exception e) {

				}
			}

		}

		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Retry does the same as back: it restarts from SplashScreen in a cleared task.
				Intent splashIntent = new Intent(
						ExceptionHandlerActivity.this, SplashScreen.class);
				splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(splashIntent);

				finish();

			}
		});
	}
}
