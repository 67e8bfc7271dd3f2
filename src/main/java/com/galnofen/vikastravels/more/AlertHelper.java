package com.galnofen.vikastravels.more;

import android.content.Context;
import android.support.v7.app.AlertDialog;

/** Shows a message in a dialog with an OK button. */
public class AlertHelper {

    public static void showAlert(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
