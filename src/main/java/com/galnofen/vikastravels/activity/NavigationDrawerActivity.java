package com.galnofen.vikastravels.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import com.galnofen.vikastravels.R;
import com.galnofen.vikastravels.more.ActivityNavigator;
import com.galnofen.vikastravels.more.CrashHandler;
import com.galnofen.vikastravels.preferences.SessionManager;

/** The home screen, with the drawer that opens each screen of the app. */
public class NavigationDrawerActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    DrawerLayout drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_drawer);
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, "NavigationDrawerActivity"));
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);
        findViewById(R.id.img_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(GravityCompat.START);
            }
        });
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        drawer.closeDrawer(GravityCompat.START);
        Class<?> screen = null;
        switch (item.getItemId()) {
            case R.id.nav_login:
                screen = LoginActivity.class;
                break;
            case R.id.nav_register:
                screen = RegistrationActivity.class;
                break;
            case R.id.nav_terms:
                screen = TermsConditionActivity.class;
                break;
            case R.id.nav_my_booking:
                screen = new SessionManager(this).isLogin() ? MyBookingActivity.class : LoginActivity.class;
                break;
            case R.id.nav_cancel:
                screen = CancellationActivity.class;
                break;
            case R.id.nav_wallet:
                screen = WalletActivity.class;
                break;
            case R.id.nav_feedback:
                screen = FeedbackActivity.class;
                break;
            case R.id.nav_contact_us:
                screen = Activity_ContactUs.class;
                break;
            case R.id.nav_gallery:
                screen = GalleryActivity.class;
                break;
        }
        if (screen != null) {
            startActivity(new Intent(this, screen));
            ActivityNavigator.animateForward(this);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
