package com.galnofen.vikastravels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galnofen.vikastravels.activity.NavigationDrawerActivity;
import com.galnofen.vikastravels.activity.SplashScreen;
import com.galnofen.vikastravels.preferences.SessionManager;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void splashChecksTheVersionAndOpensHome() {
        SplashScreen splash = start(SplashScreen.class);
        NavigationDrawerActivity home = follow(splash, NavigationDrawerActivity.class);
        assertTrue(splash.isFinishing());
        assertEquals("1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1", new SessionManager(home).getActivityPrefs());
    }
}
