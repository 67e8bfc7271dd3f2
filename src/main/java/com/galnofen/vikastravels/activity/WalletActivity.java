/*
 * Wallet screen with tabbed pages: a ViewPager backed by TabPagerAdapter and tied to a TabLayout.
 * onCreate splits the session's activity prefs, shows the session's wallet balance in a static
 * TextView, draws dividers between tabs, then calls setupViewPager, which adds the wallet tab only
 * when field 17 is not "0" and always adds the transaction history tab after it. The static view
 * is set to null again in onDestroy.
 */
package com.galnofen.vikastravels.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnofen.vikastravels.R;
import com.galnofen.vikastravels.fragments.TransactionHistoryFragment;
import com.galnofen.vikastravels.fragments.WalletFragment;
import com.galnofen.vikastravels.more.ActivityNavigator;
import com.galnofen.vikastravels.preferences.SessionManager;

import java.util.ArrayList;
import java.util.List;

public class WalletActivity extends AppCompatActivity {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Public and static, so any class can reach it without a reference to the activity; it is null
     * before onCreate and after onDestroy.
     */
    public static TextView walletBalanceView;
    SessionManager session;
    /**
     * Filled in onCreate before setupViewPager reads it, so that order of calls must be kept.
     */
    String[] activityPrefs;

    private void setupViewPager(ViewPager viewPager) {
        // Both fragments are created even when the wallet tab is not added.
        final TransactionHistoryFragment tranxFragment = new TransactionHistoryFragment();
        final WalletFragment walletFragment = new WalletFragment();

        WalletActivity.TabPagerAdapter adapter = new WalletActivity.TabPagerAdapter(getSupportFragmentManager());
        // activityPrefs must split into at least 18 fields. With field 17 equal to "0", only the
        // history tab is added, and it sits at position 0.
        if (!activityPrefs[17].equals("0"))
            adapter.addFragment(walletFragment, "Wallet");
        // Insertion order sets the tab positions: with the wallet tab present, Wallet is at 0 and
        // Transaction History at 1.
        adapter.addFragment(tranxFragment, "Transaction History");
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        finish();
        try {
            ActivityNavigator.animateBack(WalletActivity.this);
        } catch (Exception e) {

        }
    }

    // The static balance view is let go with the screen, so it does not hold the finished activity.
    @Override
    protected void onDestroy() {
        walletBalanceView = null;
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // The pager has no adapter yet; setupWithViewPager listens for adapter changes, so tabs
        // are created when setupViewPager sets the adapter later.
        tabLayout.setupWithViewPager(viewPager);
        session = new SessionManager(WalletActivity.this);

        walletBalanceView = (TextView) findViewById(R.id.wallet_balance);

        // The session's activity prefs are a comma-separated string of flags, read by index below.
        activityPrefs = session.getActivityPrefs().split(",");
        ImageView imgBack = (ImageView) findViewById(R.id.img_action_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("InlinedApi")
            @Override
            public void onClick(View v) {
                finish();
                try {
                    ActivityNavigator.animateBack(WalletActivity.this);
                } catch (Exception e) {

                }
            }
        });
        TextView txtPageTitle = (TextView) findViewById(R.id.txt_toolbar_title);
        txtPageTitle.setText("Wallet");

        // The balance is read from the session once, here, with a currency symbol in front of it.
        walletBalanceView.setText("\u20B9 " + session.getWalletBalance());

        // The TabLayout's first child is its tab strip; when it is a LinearLayout, a 2 by 1 pixel
        // drawable in the disable_bg colour is drawn between tabs, inset 10 pixels at each end.
        View root = tabLayout.getChildAt(0);
        if (root instanceof LinearLayout) {
            ((LinearLayout) root).setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(getResources().getColor(R.color.disable_bg));
            drawable.setSize(2, 1);
            ((LinearLayout) root).setDividerPadding(10);
            ((LinearLayout) root).setDividerDrawable(drawable);
        }

        Animation alpha = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down_enter);
        Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down_enter);


        setupViewPager(viewPager);

        // Same test as in setupViewPager, so the listener is added only when the wallet tab
        // exists.
        if (!activityPrefs[17].equals("0")) {
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {

                    tab.getPosition();
                    tab.getPosition();
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        }
    }

    /**
     * Keeps fragments and titles in two parallel lists, where index i of each describes tab i.
     * addFragment does not notify the pager of changes, so every tab is added before setAdapter,
     * as setupViewPager does.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment for the position is in the
            // manager yet, so the listed instance is used on first display.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * Adds to both lists together, which keeps getItem and getPageTitle in step for each
         * position.
         */
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
