/*
 * Signs a customer in against a SOAP web service and, at start, fetches the app version and
 * feature settings. onCreate records device and version details, starts the version check, and
 * wires the login, sign-up, forgot-password and back controls. Every call goes through LoginTask,
 * whose onPostExecute dispatches on the task name. The parse methods copy reply fields into this
 * activity's fields, which the dispatcher then reads. A successful login chains a wallet
 * verification call, and both wallet outcomes end at the navigation drawer with the task cleared.
 */
package com.galnofen.vikastravels.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnofen.vikastravels.R;
import com.galnofen.vikastravels.preferences.SessionManager;
import com.galnofen.vikastravels.more.ActivityNavigator;
import com.galnofen.vikastravels.more.AlertHelper;
import com.galnofen.vikastravels.more.CrashHandler;
import com.galnofen.vikastravels.more.NetworkChecker;
import com.galnofen.vikastravels.util.NumberUtils;
import com.galnofen.vikastravels.webservice.SoapRequestBuilder;
import com.galnofen.vikastravels.webservice.WebServiceClient;

import java.util.Arrays;
import java.util.Random;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LoginActivity extends AppCompatActivity 
{
	Button loginButton;
	TextView signUpText;
	EditText emailField,passwordField;
	WebServiceClient webService = new WebServiceClient();
	SoapRequestBuilder requestBuilder = new SoapRequestBuilder();
	/**
	 * Same SessionManager class as appSettings, but a second instance created at construction; the
	 * login flow writes user type, id, password and wallet id through this one.
	 */
	SessionManager userSession = new SessionManager(this);
	String loginStatusMessage,loginStatus,custName,custMobile,custEmail;
	String forgetStatus,forgetMessage;
	String walletStatus,walletStatusMessage;
	String appVersionName,appName;
	/**
	 * Filled by parseLogin and parseVersionCheck. An int field keeps its previous value, 0 at
	 * first, when its tag is missing or not numeric, so custId stays 0 unless a reply carries a
	 * valid CustID.
	 */
	private int appVersionCode,userType,appDownloadType,isAppUploading,custId,isDisplay;
	private String whatsNew,uploadingMessage,isSurcharge;
	String walletId;
	ImageView backButton;
	/**
	 * One dialog field is reused by every request. Each new request replaces it, so a dismiss
	 * always targets the most recent dialog.
	 */
	private ProgressDialog progressDialog;
	private NetworkChecker networkChecker;
	private SessionManager appSettings;
	private String activityList = "";
	/**
	 * Once set, it holds exactly 18 entries padded with null, so setActivityPrefs can read indices
	 * 0 to 17.
	 */
	private String[] activityNames;
	private String generatedDeviceId;
	private String[] settingsParts;
	
	/*-------------------------- ParseFeedBack Method Start ---------------------
	 (XmlParsingName) (SendFeedBack)
	----------------------------------------------------------------------------*/
	public void parseFeedback(String result,String xmlName)
	{
		// Each matching element overwrites forgetMessage and forgetStatus, so with several matches
		// the last one wins. A missing tag throws inside its own try and leaves the earlier value
		// in place.
		Document doc = webService.parseXml(result);
		NodeList nodeList = doc.getElementsByTagName(xmlName);
		if(nodeList.getLength() > 0)
		{
			// The loop runs to getLength inclusive; item returns null for that last index, and the
			// null check below skips it.
			for (int i = 0; i <= nodeList.getLength(); i++) 
			{
				Element e = (Element) nodeList.item(i);
				if(e != null)
				{
					try {
						forgetMessage = e.getElementsByTagName("StatusMessage").item(0).getTextContent();
					} catch (Exception e2) {}
					try {
						forgetStatus = e.getElementsByTagName("Status").item(0).getTextContent();
					} catch (Exception e2) {}
				}
			}
		}
	}
	/*-------------------------- ParseFeedBack Method END ---------------------*/
	
	/*-------------- ParseLogin Method Start -------------------
	 (XmlParsingName) (LoginDetails)
	----------------------------------------------------------*/
	public void parseLogin(String result,String xmlName)
	{
		Document doc = webService.parseXml(result);
		NodeList nodeList = doc.getElementsByTagName(xmlName);
		if(nodeList.getLength() > 0)
		{
			for (int i = 0; i <= nodeList.getLength(); i++) 
			{
				Element e = (Element) nodeList.item(i);
				if(e != null)
				{
					try {
						// A parseInt failure or a missing CustID leaves custId unchanged; the
						// login branch later requires custId > 0.
						custId = Integer.parseInt(e.getElementsByTagName("CustID").item(0).getTextContent());
					} catch (Exception e2) {}
					try {
						custName = e.getElementsByTagName("CustName").item(0).getTextContent();
					} catch (Exception e2) {}
					try {
						custEmail = e.getElementsByTagName("CustEmail").item(0).getTextContent();
					} catch (Exception e2) {}
					try {
						custMobile = e.getElementsByTagName("CustMobile").item(0).getTextContent();
					} catch (Exception e2) {}
				}
			}
		}
	}
	/*-------------------------- ParseLogin Method END ---------------------*/
	
	/*-------------- ParseStatus Method Start -------------------
 	 (XmlParsingName) (StatusMessage)
	-----------------------------------------------------------*/
	public void parseStatus(String result,String xmlName)
	{
		// Used for both the login reply and the version-check reply, so when a tag is absent,
		// loginStatus and loginStatusMessage still hold whatever the last parsed reply set.
		Document doc = webService.parseXml(result);
		NodeList nodeList = doc.getElementsByTagName(xmlName);
		if(nodeList.getLength() > 0)
		{
			for (int i = 0; i <= nodeList.getLength(); i++) 
			{
				Element e = (Element) nodeList.item(i);
				if(e != null)
				{
					try {
						loginStatusMessage = e.getElementsByTagName("StatusMessage").item(0).getTextContent();
					} catch (Exception e2) {}
					try {
						loginStatus = e.getElementsByTagName("Status").item(0).getTextContent();
					} catch (Exception e2) {}
				}
			}
		}
	}
	/*-------------------------- ParseStatus Method END ---------------------*/
	
	/*-------------------------- ParseVersionCheck Method START ---------------------
	 	(XmlParsingName) (ApplicationVersion)
	-------------------------------------------------------------------------------*/
	public void parseVersionCheck(String result,String xmlName)
	{
		Document doc = webService.parseXml(result);
		NodeList nodeList = doc.getElementsByTagName(xmlName);
		if(nodeList.getLength() > 0)
		{
			for (int i = 0; i <= nodeList.getLength(); i++) 
			{
				Element e = (Element) nodeList.item(i);
				if(e != null)
				{
					try {
						appName = e.getElementsByTagName("AppName").item(0).getTextContent();
					} catch (Exception e2) {}
					try {
						appVersionName = e.getElementsByTagName("VersionName").item(0).getTextContent();
					} catch (Exception e2) {}
					try {
						appVersionCode = Integer.parseInt(e.getElementsByTagName("VersionCode").item(0).getTextContent());
					} catch (Exception e2) {}
					try {
						appDownloadType = Integer.parseInt(e.getElementsByTagName("AppDownloadType").item(0).getTextContent());
					} catch (Exception e2) {}
					try {
						activityList = e.getElementsByTagName("Activity").item(0).getTextContent();
						if(activityList!=null && activityList.length()>1)
						{
							// copyOf pads or cuts the split to 18 entries. For example, "1,0,1"
							// gives 3 values followed by 15 nulls, and a list of 20 drops the last
							// two. The length > 1 test skips empty and one-character lists.
							activityNames = Arrays.copyOf(activityList.split(","), 18);
						}
					} catch (Exception e2) {}
					try {
						whatsNew = e.getElementsByTagName("WhatsNew").item(0).getTextContent();
					} catch (Exception e2) {}
					try {
						isDisplay = Integer.parseInt(e.getElementsByTagName("IsDisplayDisplay").item(0).getTextContent());
					} catch (Exception e2) {}
					try {
						isAppUploading = Integer.parseInt(e.getElementsByTagName("IsApplicationUploading").item(0).getTextContent());
					} catch (Exception e2) {}
					try {
						uploadingMessage = e.getElementsByTagName("UploadingMessage").item(0).getTextContent();
					} catch (Exception e2) {}
					try {
						isSurcharge = e.getElementsByTagName("IsSurcharge").item(0).getTextContent();
					} catch (Exception e2) {}
					try {
						activityList = e.getElementsByTagName("Activity").item(0).getTextContent();
						if(activityList!=null && activityList.length()>1)
						{
							activityNames = Arrays.copyOf(activityList.split(","), 18);
						}
					} catch (Exception e2) {}
				}
			}
		}
	}
	/*-------------------------- ParseVersionCheck Method END ---------------------*/
	
	/*-------------------------- ParseWalletVerification Method START ---------------------
 	 (XmlParsingName) (VerifyWalletAccount)
	-------------------------------------------------------------------------------------*/
	public void parseWalletVerification(String result,String xmlName)
	{
		// walletId is read from PassWalletID, but it is saved to the session only when
		// walletStatus is "1".
		Document doc = webService.parseXml(result);
		NodeList nodeList = doc.getElementsByTagName(xmlName);
		if(nodeList.getLength() > 0)
		{
			for (int i = 0; i <= nodeList.getLength(); i++) 
			{
				Element e = (Element) nodeList.item(i);
				if(e != null)
				{
					try {
						walletStatusMessage = e.getElementsByTagName("StatusMessage").item(0).getTextContent();
					} catch (Exception e2) {}
					try {
						walletStatus = e.getElementsByTagName("Status").item(0).getTextContent();
					} catch (Exception e2) {}
					try {
						walletId = e.getElementsByTagName("PassWalletID").item(0).getTextContent();
					} catch (Exception e2) {}
				}
			}
		}
	}
	/*-------------------------- ParseWalletVerification Method END ---------------------*/
	
	/*-------------------------- Application Version Method Start ---------------------
	 (FunctionName) (ApplicationVersionCheck)
	---------------------------------------------------------------------------------*/
	public void checkApplicationVersion()
	{
		try 
		{
			// The dialog is skipped if the activity is finishing. Any exception while building it
			// is swallowed, so the request below is still sent.
			progressDialog = new ProgressDialog(this);
			progressDialog.setIndeterminate(true);
			progressDialog.setMessage(getString(R.string.PleaseWait));
			progressDialog.setCancelable(true);
			if(!isFinishing())
			{
				progressDialog.show();
			}
		} catch (Exception e) {}
		// Builds the two-element array that LoginTask expects: the service function name first,
		// then the request body.
		String execution[] = {"ApplicationVersionCheck",requestBuilder.checkApplicationVersion(0)};
		new LoginTask("ApplicationVersionCheck").execute(execution);
	}
	
	@Override
	public void onBackPressed() 
	{
		// Back always goes to the navigation drawer without clearing the task, unlike the
		// successful login path.
		Intent navigationIntent = new Intent(this, NavigationDrawerActivity.class);
		startActivity(navigationIntent);
		finish();
		try {
			ActivityNavigator.animateBack(this);
		} catch (Exception e) {}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		backButton = (ImageView) findViewById(R.id.img_action_back);
		backButton.setOnClickListener(new OnClickListener()
		{
			@SuppressLint("InlinedApi")
			@Override
			public void onClick(View v) 
			{
				// The toolbar back arrow repeats onBackPressed's route to the navigation drawer.
				Intent navigationIntent = new Intent(LoginActivity.this, NavigationDrawerActivity.class);
				startActivity(navigationIntent);
				finish();
				try {
					ActivityNavigator.animateBack(LoginActivity.this);
				} catch (Exception e) {}
			}
		});
		TextView textLabel = (TextView) findViewById(R.id.txt_toolbar_title);
		textLabel.setText(getString(R.string.SignIn));
		
		// Replaces the default handler for every thread in the process, not only for this screen.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this,"LoginActivity"));
		networkChecker = new NetworkChecker(this);
		loginButton = (Button) findViewById(R.id.btnlogin);
		signUpText = (TextView) findViewById(R.id.txt_sign);
		userType = userSession.getUserType();
		emailField = (EditText) findViewById(R.id.txtEmail_login);
		passwordField = (EditText) findViewById(R.id.rg_login_password);
		appSettings = new SessionManager(this);
		String aID = null;
		// Very old devices get a random identifier instead of ANDROID_ID
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.GINGERBREAD)
		{
			char[] chars = "abcdefghijklmnopqrstuvwxyz0123456789".toCharArray();
			StringBuilder sb = new StringBuilder();
			Random rnd = new Random();
			for(int i=0;i<16;i++)
			{
				char c = chars[rnd.nextInt(chars.length)];
				sb.append(c);
			}
			// On older devices this random id is rebuilt on every onCreate, so it can differ
			// between launches.
			generatedDeviceId = sb.toString();
			aID=generatedDeviceId;
		}
		else
		{
			aID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		// The chosen id is published in static fields of SplashScreen and NumberUtils, where it is
		// visible process-wide.
		SplashScreen.deviceId = aID;
		PackageInfo pInfo = null;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		appSettings.setVersion(pInfo.versionCode,pInfo.versionName);
		try {
			NumberUtils.deviceId = SplashScreen.deviceId;
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			NumberUtils.versionCode = pInfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			NumberUtils.versionName = pInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// For example, a model "X1" on release "9" gives "X1 :: 9".
			NumberUtils.deviceModel = Build.MODEL + " :: " + Build.VERSION.RELEASE;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The version check starts in onCreate, and its reply saves the activity settings that the
		// login tap reads. A tap before the reply arrives therefore sees settings stored earlier.
		checkApplicationVersion();
		loginButton.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				if(emailField.getText().toString().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9]+\\.+[a-z.A-Z0-9]+"))
				{
					// For the password, only emptiness is checked.
					if(passwordField.getText().toString().length()>0)
					{
						if(networkChecker.isConnected()) 
						{
							settingsParts = appSettings.getActivityPrefs().split(",");
							// A first settings value of "0" sends the user to DisabledActivity and
							// ends this screen before any login request is made.
							if(settingsParts[0].equals("0"))
							{
								Intent myIntent = new Intent(getApplicationContext(), DisabledActivity.class);
								myIntent.putExtra("Activity","SplashScreen");
								startActivity(myIntent);
								finish();
								return;
							}
							try 
							{
								progressDialog = new ProgressDialog(LoginActivity.this);
								progressDialog.setIndeterminate(true);
								progressDialog.setMessage(getString(R.string.PleaseWait));
								progressDialog.setCancelable(true);
							} catch (Exception e) {}
							if(!isFinishing())
							{
								progressDialog.show();
							}
							// userType comes from the session read in onCreate; the email and
							// password text go into the request as typed.
							String execution[] = {"MyBookingLogin",requestBuilder.myBookingLogin(userType, emailField.getText().toString(), passwordField.getText().toString())};
							new LoginTask("MyBookingLogin").execute(execution);
						}
						else
						{
							AlertDialog.Builder alertbox = new AlertDialog.Builder(LoginActivity.this);
							alertbox.setMessage(R.string.NoInternetConnection).setTitle(getString(R.string.Alert)).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener(){
			                public void onClick(DialogInterface dialog, int which){
			                    dialog.cancel();
			                }
			        		});
			        		alertbox.create().show();
						}
					}
					else
					{
						AlertHelper.showAlert(LoginActivity.this,getString(R.string.validPwd));
					}
				}
				else
				{
					AlertHelper.showAlert(LoginActivity.this,getString(R.string.ValidMail));
				}
			}
		});
		signUpText.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Sign-up finishes this screen, while forgot password leaves it on the stack, so
				// back from there returns here.
				Intent signUpIntent = new Intent(LoginActivity.this, RegistrationActivity.class);
				startActivity(signUpIntent);
				finish();
				try {
					ActivityNavigator.animateBack(LoginActivity.this);
				} catch (Exception e) {}
			}
		});
		
		findViewById(R.id.txt_forgetpassword).setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				Intent forgotPasswordIntent = new Intent(LoginActivity.this,Activity_ForgotPassword.class);
				startActivity(forgotPasswordIntent);
				try {
					ActivityNavigator.animateBack(LoginActivity.this);
				} catch (Exception e) {}
			}
		});
	}
	
	/*----------------------------------- LoginTask ------------------------------------------*/
	public class LoginTask extends AsyncTask<String, Object, Object> 
	{
		/**
		 * Names the call; onPostExecute compares this name to choose how to read the reply.
		 */
		String taskName;

		public LoginTask(String name) 
		{
			taskName = name;
		}

		@Override
		protected String doInBackground(String... params) 
		{
			// Runs off the UI thread. params[0] is the service function and params[1] the request
			// body, and the returned string is handed to onPostExecute.
			return webService.callService(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(Object result) 
		{
			String resultObj = (String)result;
			// An empty string is treated as no reply, and the dialog is dismissed. For any call
			// except the version check, the no-connection screen then opens without a caller
			// extra, so its back and retry only close it.
			if (resultObj.equals("")) 
			{
				try 
				{
					progressDialog.dismiss();
				} catch (Exception e) {}
				if(!taskName.equals("ApplicationVersionCheck"))
				{
					Intent errorIntent = new Intent(LoginActivity.this, InternetErrorActivity.class);
					startActivity(errorIntent);
				}
				else
				{
					// The check is tried again once the user has read the alert and tapped OK.
					AlertDialog.Builder alertbox = new AlertDialog.Builder(LoginActivity.this);
					alertbox.setMessage(R.string.networkConnection).setPositiveButton("OK", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which){
							checkApplicationVersion();
						}
					});
					alertbox.create().show();
				}
			} 
			else 
			{
				if (taskName.equals("MyBookingLogin"))
				{
					try 
					{
						if(progressDialog!=null&&progressDialog.isShowing())
						{
							progressDialog.dismiss();
						}
					} catch (Exception e) {}
					parseLogin(resultObj,"LoginDetails");
					parseStatus(resultObj,"StatusMessage");
					// Login needs both Status "1" and a positive CustID. Otherwise the reply's
					// StatusMessage is shown and the user stays on this screen.
					if(loginStatus.equals("1")&&custId>0)
					{
						// The session is written before the wallet call, so it is kept whatever
						// that call returns.
						userSession.setRegistration(true, custName, custMobile, custEmail);//Create Session
						userSession.setUserId(custId);
						userSession.setUserPassword(passwordField.getText().toString());
						userSession.setLogin(true);
						try 
						{
							progressDialog = new ProgressDialog(LoginActivity.this);
							progressDialog.setIndeterminate(true);
							progressDialog.setMessage(getString(R.string.PleaseWait));
							// Unlike the other dialogs, this one is not cancelable, so the user
							// cannot dismiss it while the wallet call runs.
							progressDialog.setCancelable(false);
							progressDialog.show();
						} catch (Exception e) {}
						String execution[] = {"GetVerifyWalletAccount",requestBuilder.getVerifyWalletAccount(custEmail, String.valueOf(custId), custMobile, custName, passwordField.getText().toString(), custMobile, userType)};
						// Chains a second LoginTask; its reply comes back into this same method
						// under the GetVerifyWalletAccount branch.
						new LoginTask("GetVerifyWalletAccount").execute(execution);
					}
					else
					{
						AlertDialog.Builder alertbox = new AlertDialog.Builder(LoginActivity.this);
		                alertbox.setMessage(loginStatusMessage).setTitle(getString(R.string.alert)).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener(){
		                public void onClick(DialogInterface dialog, int which){
		                    dialog.cancel();
		                }
		        		});
		        		alertbox.create().show();
					}
				}
				else if (taskName.equals("ForgetPassword"))
				{
					try 
					{
						if(progressDialog!=null&&progressDialog.isShowing())
						{
							progressDialog.dismiss();
						}
					} catch (Exception e) {}
					parseFeedback(resultObj,"SendFeedBack");
					// The two branches differ only in the title resource; both show forgetMessage.
					if(forgetStatus.equalsIgnoreCase("1"))
					{
						AlertDialog.Builder alertbox = new AlertDialog.Builder(LoginActivity.this);
		                alertbox.setMessage(forgetMessage).setTitle(R.string.Alert).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener(){
		                    public void onClick(DialogInterface dialog, int which){
		                        dialog.cancel();
		                    }
		            	});
						alertbox.create().show();
					}
					else
					{
						AlertDialog.Builder alertbox = new AlertDialog.Builder(LoginActivity.this);
						alertbox.setMessage(forgetMessage).setTitle(getString(R.string.alert)).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener(){
						    public void onClick(DialogInterface dialog, int which){
						        dialog.cancel();
						    }
						});
						alertbox.create().show();
					}
				}
				else if (taskName.equals("GetVerifyWalletAccount"))
				{
					try 
					{
						if(progressDialog!=null&&progressDialog.isShowing())
						{
							progressDialog.dismiss();
						}
					} catch (Exception e) {}
					parseWalletVerification(resultObj,"VerifyWalletAccount");
					// Both outcomes end at the navigation drawer with the task cleared. A failed
					// verification first shows the wallet message and leaves the session's wallet
					// id unset.
					if(walletStatus.equalsIgnoreCase("1"))
					{
						userSession.setPassWalletId(walletId);
						Intent myIntent = new Intent(getApplicationContext(), NavigationDrawerActivity.class);
						myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(myIntent);
						finish();
						try {
							ActivityNavigator.animateForward(LoginActivity.this);
						} catch (Exception e) {}
					}
					else
					{
						AlertDialog.Builder alertbox = new AlertDialog.Builder(LoginActivity.this);
						alertbox.setMessage(walletStatusMessage).setTitle("Wallet Verification").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which){
							    dialog.cancel();
							    Intent myIntent = new Intent(getApplicationContext(), NavigationDrawerActivity.class);
								myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(myIntent);
								finish();
								try {
									ActivityNavigator.animateBack(LoginActivity.this);
								} catch (Exception e) {}
							}
						});
						alertbox.create().show();
					}
				}
			}
			// An empty reply carries no settings, so the stored ones are kept.
			if (!resultObj.equals("") && taskName.equals("ApplicationVersionCheck"))
			{
				try 
				{
					if(progressDialog!=null&&progressDialog.isShowing())
					{
						progressDialog.dismiss();
					}
				} catch (Exception e) {}
				parseVersionCheck(resultObj,"ApplicationVersion");
				// This call also overwrites loginStatus and loginStatusMessage with the version
				// reply's status.
				parseStatus(resultObj,"StatusMessage");
				// Stores the parsed download, display and surcharge values. Fields missing from
				// the reply keep their previous or default values.
				appSettings.setDownloadInfo(appVersionCode, appVersionCode, appDownloadType);
				appSettings.setDisplayInfo(isDisplay,whatsNew, isAppUploading, uploadingMessage, isSurcharge);
				// Activity settings are saved only when the list was longer than one character;
				// activityNames then holds 18 entries, null beyond the list's end.
				if(activityList!=null && activityList.length()>1)
				{
					appSettings.setActivityPrefs(activityNames[0], activityNames[1], activityNames[2], activityNames[3], activityNames[4], activityNames[5], activityNames[6], activityNames[7], activityNames[8], activityNames[9], activityNames[10], activityNames[11], activityNames[12], activityNames[13], activityNames[14], activityNames[15], activityNames[16], activityNames[17]);
				}
			}
		}
	}
	/*----------------------------------- LoginTask ------------------------------------------*/
	
}
