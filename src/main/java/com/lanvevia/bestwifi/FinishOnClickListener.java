/*
 * Handles the Cancel button of the WiFi-disabled dialog in MainActivity.onResume by closing the
 * activity instead of running without WiFi.
 */
package com.lanvevia.bestwifi;

import android.content.DialogInterface;

final class FinishOnClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    FinishOnClickListener(final MainActivity activity) {
        this.activity = activity;
    }
    
    public final void onClick(final DialogInterface dialog, final int id) {
        activity.finish();
    }
}
