/*
 * Requests the slide list for today's date and the screen size from the web service on
 * SplashListTask, keeps entries whose Type is "3", and shows them in a ViewPager that a Timer
 * advances. onCreate shows a progress dialog and starts the task. onPostExecute dismisses the
 * dialog, then opens InternetErrorActivity on an empty response, shows the server message when
 * Status is "0", starts the slideshow when slides exist, or reports that no data was found.
 * currentPage is shared by the page-change listener and the timer's runnable, and onDestroy
 * cancels the timer.
 */
package com.galnofen.vikastravels.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnofen.vikastravels.R;
import com.galnofen.vikastravels.adapter.SplashPagerAdapter;
import com.galnofen.vikastravels.model.Banner;
import com.galnofen.vikastravels.more.ActivityNavigator;
import com.galnofen.vikastravels.more.CrashHandler;
import com.galnofen.vikastravels.preferences.SessionManager;
import com.galnofen.vikastravels.webservice.SoapRequestBuilder;
import com.galnofen.vikastravels.webservice.WebServiceClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

// Application Gallery View --> All Advertises With Auto Slider //
public class GalleryActivity extends AppCompatActivity {

	private ProgressDialog progressDialog;
	SessionManager session;
	int screenWidth, screenHeight;
	/**
	 * Created only when a slideshow starts in onPostExecute.
	 */
	Timer slideTimer;
	/**
	 * Filled by parseSlides; only banners that pass its id and type check are added.
	 */
	List<Banner> slides;
	ViewPager pager;
	PagerAdapter pagerAdapter;
	/**
	 * The page the slideshow moves to next; manual swipes also overwrite it through the
	 * page-change listener.
	 */
	int currentPage = 0;
	SoapRequestBuilder requestBuilder = new SoapRequestBuilder();
	WebServiceClient serviceClient = new WebServiceClient();
	int lastPage = 0;
	private int userType;
	/**
	 * Set by parseStatus; both stay null if the response lacks those elements.
	 */
	private String statusCode, statusMessage;
	String screenName = "Gallary Activity";

	// Parse Status and Status Message from Web Service response //
	public void parseStatus(String result, String T_Name) {
		// For each T_Name element, the first Status and StatusMessage children are read; later
		// matches overwrite earlier ones, and a missing child leaves its field unchanged.
		Element element;

		Document doc = serviceClient.parseXml(result);
		// here T_Name Basically Tag name
		NodeList nodes = doc.getElementsByTagName(T_Name);
		if (nodes.getLength() > 0) {
			// The index runs one past the end; item() returns null there, and the null check skips
			// it.
			for (int i = 0; i <= nodes.getLength(); i++) {
				element = (Element) nodes.item(i);
				if (element != null) {

					try {
						statusCode = element.getElementsByTagName("Status")
								.item(0).getTextContent();
					} catch (Exception ex) {
					}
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

	// Parse Splash List Response getting From Web Service //
	public void parseSlides(String result, String T_Name) {
		// Builds one Banner per T_Name element; each field is read in its own try, so a missing
		// tag leaves only that field at its default.
		Element element;
		String startTime, endTime;

		Document doc = serviceClient.parseXml(result);
		// here T_Name Basically Tag name
		NodeList nodes = doc.getElementsByTagName(T_Name);
		if (nodes.getLength() > 0) {
			for (int i = 0; i <= nodes.getLength(); i++) {
				element = (Element) nodes.item(i);
				Banner slide = new Banner();
				if (element != null) {

					try {
						slide.id = element.getElementsByTagName("id").item(0)
								.getTextContent();
					} catch (Exception ex) {
					}

					try {
						slide.type = element.getElementsByTagName("Type")
								.item(0).getTextContent();
					} catch (Exception ex) {
					}

					try {
						slide.detail = element.getElementsByTagName("Details")
								.item(0).getTextContent();
					} catch (Exception ex) {
					}

					try {
						// The raw date text is stored before parsing, so if the text does not
						// match the pattern, the field keeps the original string rather than
						// milliseconds.
						slide.startDate = element
								.getElementsByTagName("StartDate").item(0)
								.getTextContent();
						// A value like "...T10:00:00+0530" (numeric zone offset) becomes epoch
						// milliseconds stored as a string.
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
								"yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
						Date date = simpleDateFormat
								.parse(slide.startDate);
						// In Milliseconds
						long timeInMilliseconds = date.getTime();
						startTime = String.valueOf(timeInMilliseconds);
						slide.startDate = startTime;
					} catch (Exception ex) {
					}

					try {
						slide.endDate = element.getElementsByTagName("EndDate")
								.item(0).getTextContent();
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
								"yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
						Date date = simpleDateFormat
								.parse(slide.endDate);
						// In Milliseconds
						long timeInMilliseconds = date.getTime();
						endTime = String.valueOf(timeInMilliseconds);
						slide.endDate = endTime;
					} catch (Exception ex) {
					}

					try {
						slide.duration = element
								.getElementsByTagName("Duration").item(0)
								.getTextContent();

						if (slide.duration == null
								|| slide.duration.equals("")
								|| slide.duration.equals("0")) {
							// A missing, empty or "0" duration becomes "5", which the timer reads
							// as seconds.
							slide.duration = "5";
						}

					} catch (Exception ex) {
					}

					// Only banners with a non-blank id and a Type of exactly "3" after trimming go
					// into the slide list.
					if (slide.id.trim() != null && slide.id.trim().length() > 0) {
						if (slide.type.trim() != null
								&& slide.type.trim().equals("3")) {
							slides.add(slide);
						}
					}

				}

			}
		}
	}

	/**
	 * Finishes first, then plays the back transition; animation errors are ignored.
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

	// The slideshow's timer stops with the screen.
	@Override
	protected void onDestroy() {
		// The timer is still null when no slideshow started: network failure, status "0" or no
		// slides.
		if (slideTimer != null) {
			slideTimer.cancel();
		}
		super.onDestroy();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		
		// Uncaught exceptions on any thread go to CrashHandler, tagged with this screen's name.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, screenName));
		
		ImageView backButton = (ImageView) findViewById(R.id.img_action_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("InlinedApi")
			@Override
			public void onClick(View v) {
				finish();
				try {
					ActivityNavigator.animateBack(GalleryActivity.this);
				} catch (Exception ex) {
				}

			}
		});

		TextView toolbarTitle = (TextView) findViewById(R.id.txt_toolbar_title);
		toolbarTitle.setText("Gallery");

		session = new SessionManager(GalleryActivity.this);
		pager = (ViewPager) findViewById(R.id.pager);
		slides = new ArrayList<>();

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
		// Today's date as yyyy-MM-dd is sent with the screen height and width in pixels as the
		// request arguments.
		String todayDate = simpleDateFormat.format(new Date());
		userType = session.getUserType();

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screenHeight = displayMetrics.heightPixels;
		screenWidth = displayMetrics.widthPixels;

		// Show Loading Progress Bar while Getting SplashList.....
		try {
			progressDialog = new ProgressDialog(GalleryActivity.this);
			progressDialog.setIndeterminate(true);
			progressDialog.setMessage(getString(R.string.loading));
			progressDialog.setCancelable(false);
			progressDialog.show();
		} catch (Exception e) {
		}
		// Execute Async Task For AppSlider
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new SplashListTask("ApplicationSplashScreenList")
					.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR,
							"ApplicationSplashScreenList",
							requestBuilder.getApplicationSplashScreenList(
									userType, todayDate, screenHeight,
									screenWidth));
		} else {
			new SplashListTask("ApplicationSplashScreenList")
					.execute("ApplicationSplashScreenList",
							requestBuilder.getApplicationSplashScreenList(
									userType, todayDate, screenHeight,
									screenWidth));
		}

		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// While a page scrolls, currentPage follows the pager's current item, so a manual
				// swipe moves the slideshow's position.
				currentPage = pager.getCurrentItem();

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	// Async Class For Network Call and Response Parse //
	public class SplashListTask extends AsyncTask<String, Void, String> {

		String action;

		public SplashListTask(String action) {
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

			// An empty response counts as a network failure: the dialog is closed and the error
			// screen opened.
			if (response.equals("")) {
				// Close Loading Dialog...

				if (progressDialog != null && progressDialog.isShowing()) {
					try {
						progressDialog.dismiss();
					} catch (Exception e) {
					}

				}

				Intent intent = new Intent(GalleryActivity.this,
						InternetErrorActivity.class);
				startActivity(intent);
			} else {

				if (action.equals("ApplicationSplashScreenList")) {

					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (Exception e) {
						}
					}

					// The same response is parsed twice, once for slides and once for the status
					// pair inside StatusMessage elements.
					parseSlides(response, "SplashScreenList");

					parseStatus(response, "StatusMessage");

					// Status "0" shows the server's message, and OK closes this screen even if
					// slides were parsed.
					if ("0".equalsIgnoreCase(statusCode)) {

						AlertDialog.Builder builder = new AlertDialog.Builder(
								GalleryActivity.this);
						builder.setMessage(statusMessage)
								.setTitle(getString(R.string.alert))
								.setCancelable(false)
								.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
												finish();
												try {
													ActivityNavigator
															.animateForward(GalleryActivity.this);
												} catch (Exception ex) {
												}

											}

										});
						AlertDialog alert = builder.create();
						alert.show();
					} else if (slides != null && slides.size() > 0) {

						// The adapter gets the shared slides list.
						pagerAdapter = new SplashPagerAdapter(
								GalleryActivity.this, slides);

						pager.setAdapter(pagerAdapter);

						// After the loop, slide is the last entry, so its duration sets the
						// interval for every slide.
						Banner slide = new Banner();
						for (int i = 0; i < slides.size(); i++) {
							slide = slides.get(i);
						}

						try {
							// The Handler is created in onPostExecute on the main thread, so the
							// Timer thread posts page changes back there.
							final Handler handler = new Handler();
							final Runnable slideRunnable = new Runnable() {
								public void run() {
									// With 3 slides the pager shows 0, 1 and 2; when currentPage
									// reaches 3 it wraps to 0.
									if (currentPage == slides.size()) {
										currentPage = 0;
									}
									pager.setCurrentItem(currentPage++, true);

								}
							};
							// First tick after 500 ms, then every duration seconds: "5" + "000"
							// gives 5000 ms. A non-numeric duration throws in parseInt, the catch
							// swallows it, and no slideshow runs.
							slideTimer = new Timer(); // This will create a new
														// Thread
							slideTimer.schedule(new TimerTask() { // task to be
								// scheduled
								@Override
								public void run() {
									handler.post(slideRunnable);
								}
							}, 500, Integer.parseInt(slide.duration + "000"));

						} catch (Exception ex) {
						}

					} else {
						// No slides and a status other than "0" show a fixed message; OK finishes
						// this screen without a transition.
						AlertDialog.Builder builder = new AlertDialog.Builder(
								GalleryActivity.this);
						builder.setMessage("Data Not Found.")
								.setTitle("Alert!!..").setCancelable(false)
								.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
												finish();
											}
										});
						AlertDialog alert = builder.create();
						alert.show();
					}

				}

			}
		}
	}

}
