/*
 * Only inflates its layout; unlike the other screens it sets no crash handler, listeners, session
 * reads or network calls.
 */
package com.galnofen.vikastravels.activity;

import android.app.Activity;
import android.os.Bundle;

import com.galnofen.vikastravels.R;

/** Tells the user that the operator has switched the app off (activity flag 1 is "0"). */
public class DisabledActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disabled);
    }
}
