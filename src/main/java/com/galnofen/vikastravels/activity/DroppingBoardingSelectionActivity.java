/*
 * Shows a two-tab pager with a Boarding fragment at index 0 and a Dropping fragment at index 1.
 * Each tab gets a custom view whose title and subtitle TextViews are kept in public static fields,
 * as are the selected boarding and dropping positions and the pager used by selectTab. Selecting a
 * tab shows that tab's indicator view with a slide-down animation and hides the other. Leaving by
 * the back image or the back button resets both positions to 0 and clears the selected flag on
 * every entry of SeatArrangementActivity.pickupPoints.
 */
package com.galnofen.vikastravels.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnofen.vikastravels.R;
import com.galnofen.vikastravels.fragments.BoardingFragment;
import com.galnofen.vikastravels.fragments.DroppingFragment;
import com.galnofen.vikastravels.more.ActivityNavigator;
import com.galnofen.vikastravels.more.CrashHandler;
import com.galnofen.vikastravels.preferences.SessionManager;

import java.util.ArrayList;
import java.util.List;

public class DroppingBoardingSelectionActivity extends AppCompatActivity {

	Context context;
	private TabLayout tabLayout;
	/**
	 * Static so selectTab can switch pages without an activity reference; it holds the pager of
	 * the most recently created instance.
	 */
	private static ViewPager viewPager;
	private SessionManager sessionManager;
	private String tag = "Boarding Dropping Activity";
	/**
	 * Selected boarding and dropping indices; both are reset to 0 whenever the screen is left.
	 */
	public static int boardingPosition, droppingPosition;
	View droppingView, boardingView;
	Bundle args;
	/**
	 * Static so the tab labels can be changed from outside the activity after onCreate has
	 * inflated them.
	 */
	public static TextView droppingTitle, droppingSubtitle, boardingTitle,
			boardingSubtitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_dropping_boarding_selection);

		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, tag));

		sessionManager = new SessionManager(this);

		context = this;

		ImageView backImage = (ImageView) findViewById(R.id.img_action_back);

		backImage.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("InlinedApi")
			@Override
			public void onClick(View v) {

				finish();

				boardingPosition = 0;
				droppingPosition = 0;

				// The pickup list is shared with SeatArrangementActivity, so the selection flags
				// must be cleared here or they would still be set on the next visit.
				for (int i = 0; i < SeatArrangementActivity.pickupPoints.size(); i++) {
					SeatArrangementActivity.pickupPoints.get(i).setSelectedFlag(0);
				}

				try {
					ActivityNavigator.animateBack(DroppingBoardingSelectionActivity.this);
				} catch (Exception e) {

				}

			}

		});

		TextView txtTitle = (TextView) findViewById(R.id.txt_toolbar_title);

		txtTitle.setText(sessionManager.getFromCityName() + "  To  " + sessionManager.getToCityName());

		viewPager = (ViewPager) findViewById(R.id.viewpager);

		// The adapter must be set before setupWithViewPager so that tabs 0 and 1 exist when
		// getTabAt is called below.
		setupViewPager(viewPager);

		tabLayout = (TabLayout) findViewById(R.id.tabs);

		tabLayout.setupWithViewPager(viewPager);

		droppingView = findViewById(R.id.view_dropping);

		boardingView = findViewById(R.id.view_boarding);

		// Inflated without a parent, so the tab gets its own layout params when it is attached as
		// a custom view.
		View boardingTab = LayoutInflater.from(this).inflate(R.layout.custom_tab,
				null, false);
		boardingTitle = (TextView) boardingTab.findViewById(R.id.tab);
		boardingTitle.setText("Boarding");
		boardingSubtitle = (TextView) boardingTab.findViewById(R.id.tab1);
		tabLayout.getTabAt(0).setCustomView(boardingTab);

		View droppingTab = LayoutInflater.from(this).inflate(R.layout.custom_tab,
				null, false);
		droppingTitle = (TextView) droppingTab.findViewById(R.id.tab);
		droppingTitle.setText("Dropping");
		droppingSubtitle = (TextView) droppingTab.findViewById(R.id.tab1);
		tabLayout.getTabAt(1).setCustomView(droppingTab);

		sessionManager = new SessionManager(this);

		// The first child of the TabLayout is taken to be the tab strip; when it is a
		// LinearLayout, a 2 by 1 pixel divider with 10 pixels of padding is drawn between the
		// tabs.
		View root = tabLayout.getChildAt(0);
		if (root instanceof LinearLayout) {
			((LinearLayout) root).setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

			GradientDrawable drawable = new GradientDrawable();
			drawable.setColor(getResources().getColor(R.color.disable_bg));
			drawable.setSize(2, 1);
			((LinearLayout) root).setDividerPadding(10);
			((LinearLayout) root).setDividerDrawable(drawable);
		}

		// Each indicator gets its own Animation instance, loaded from the same resource.
		final Animation droppingAnimation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.slide_down_enter);

		final Animation boardingAnimation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.slide_down_enter);

		// This initial state matches tab 0, which the pager shows first.
		boardingView.setVisibility(View.VISIBLE);
		droppingView.setVisibility(View.INVISIBLE);

		boardingView.startAnimation(boardingAnimation);

		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

			@Override
			public void onTabSelected(TabLayout.Tab tab) {

				// Positions 0 and 1 follow the order in which setupViewPager added the fragments.
				if (tab.getPosition() == 0) {
					boardingView.setVisibility(View.VISIBLE);
					droppingView.setVisibility(View.INVISIBLE);
					boardingView.startAnimation(boardingAnimation);
				}

				if (tab.getPosition() == 1) {
					droppingView.setVisibility(View.VISIBLE);
					boardingView.setVisibility(View.INVISIBLE);
					droppingView.startAnimation(droppingAnimation);
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}

		});

	}

	/**
	 * Keeps fragments and titles in two parallel lists, so the same position indexes both.
	 */
	class TabPagerAdapter extends FragmentPagerAdapter {
		private final List<Fragment> fragments = new ArrayList<>();
		private final List<String> titles = new ArrayList<>();

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			return fragments.get(position);
		}

		public void addFragment(Fragment fragment, String title) {
			fragments.add(fragment);
			titles.add(title);
		}

		@Override
		public int getCount() {

			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {

			return titles.get(position);
		}

	}

	private void setupViewPager(ViewPager viewPager) {

		DroppingFragment dropping = new DroppingFragment();
		dropping.setArguments(args);

		BoardingFragment boarding = new BoardingFragment();
		// The boarding fragment gets a new, empty Bundle of arguments.
		boarding.setArguments(new Bundle());

		TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
		// The order of insertion fixes the tab order: boarding at 0, dropping at 1.
		adapter.addFragment(boarding, "Boarding");
		adapter.addFragment(dropping, "Dropping");

		viewPager.setAdapter(adapter);
	}

	/**
	 * Works only after onCreate has assigned the static pager.
	 */
	public static void selectTab(int tab) {
		viewPager.setCurrentItem(tab);
	}

	@Override
	public void onBackPressed() {

		// The superclass call finishes the activity; the resets below still run afterwards in this
		// method.
		super.onBackPressed();

		boardingPosition = 0;
		droppingPosition = 0;

		for (int i = 0; i < SeatArrangementActivity.pickupPoints.size(); i++) {
			SeatArrangementActivity.pickupPoints.get(i).setSelectedFlag(0);
		}

		for (int i = 0; i < SeatArrangementActivity.pickupPoints.size(); i++) {
			SeatArrangementActivity.pickupPoints.get(i).setSelectedFlag(0);
		}

		ActivityNavigator.animateBack(this);

	}

}
