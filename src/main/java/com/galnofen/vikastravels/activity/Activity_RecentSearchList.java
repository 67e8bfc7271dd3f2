/*
 * Reads the saved recent searches from the local database when the screen opens and lists them
 * through RecentSearchAdapter. If there are none, it shows an alert and closes at once. The
 * toolbar back image and the system back button both finish with the shared back animation.
 */
package com.galnofen.vikastravels.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnofen.vikastravels.R;
import com.galnofen.vikastravels.adapter.RecentSearchAdapter;
import com.galnofen.vikastravels.model.RecentSearch;
import com.galnofen.vikastravels.more.ActivityNavigator;
import com.galnofen.vikastravels.more.AlertHelper;
import com.galnofen.vikastravels.more.CrashHandler;
import com.galnofen.vikastravels.preferences.DatabaseHelper;

import java.util.List;

public class Activity_RecentSearchList extends AppCompatActivity {

	ListView resultsList;
	RecentSearchAdapter adapter;
	List<RecentSearch> recentSearches;
	String tag = "Activity_RecentSearchList";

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
		
		setContentView(R.layout.activity_recentsearch);

		// Makes this screen's CrashHandler the default for every thread, tagged with this screen's
		// name.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, tag));

		ImageView backImage = (ImageView) findViewById(R.id.img_action_back);

		backImage.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("InlinedApi")
			@Override
			public void onClick(View v) {

				finish();
				try {
					ActivityNavigator.animateBack(Activity_RecentSearchList.this);
				} catch (Exception e) {

				}

			}
		});
		
		TextView txtTitle = (TextView) findViewById(R.id.txt_toolbar_title);
		txtTitle.setText(getString(R.string.RecentSearch));

		resultsList = (ListView) findViewById(R.id.listView1);

		DatabaseHelper dbhelper = new DatabaseHelper(this);
		
		// The database is opened only around the single query and closed straight after, so the
		// list must be fully read by getRecentSearches.
		dbhelper.open();
		
		recentSearches = dbhelper.getRecentSearches();
		
		dbhelper.close();

		// A null or empty result skips the adapter and closes the screen after alerting the user.
		if (recentSearches != null && recentSearches.size()>0) {
			adapter = new RecentSearchAdapter(recentSearches, this);
			resultsList.setAdapter(adapter);
		}
		else{
			AlertHelper.showAlert(this, getString(R.string.EmptySearch));
			finish();
		}
	}

}
