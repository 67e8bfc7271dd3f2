package com.galnofen.vikastravels.more;

import android.app.Activity;

import com.galnofen.vikastravels.R;

/** The screen transitions: a new screen slides in, a closed one slides out. */
public class ActivityNavigator {

    public static void animateForward(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public static void animateBack(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
