/*
 * Handles the negative button of the permission-denied dialog: it stores chkEnable as false, so
 * WifiScan.onReceive ignores every later broadcast, then closes MainActivity.
 */
package com.lanvevia.bestwifi;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class ConfirmExitListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    ConfirmExitListener(MainActivity activity) {
        this.activity = activity;
    }

    public final void onClick(final DialogInterface dialog, final int id) {
        // Turn off automatic switching and close the app
        activity.permissionRequested = false;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("chkEnable", false);
        // apply writes to disk in the background, so finish below does not wait for the write.
        editor.apply();
        activity.finish();
    }
}
