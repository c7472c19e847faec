/*
 * Handles the Settings button of the WiFi-disabled dialog shown by MainActivity.onResume by
 * opening the system settings screen.
 */
package com.lanvevia.bestwifi;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class OpenSettingsListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    OpenSettingsListener(final MainActivity activity) {
        this.activity = activity;
    }
    
    public final void onClick(final DialogInterface dialog, final int id) {
        // Opens the top-level settings, not a WiFi page; on return onResume runs again and shows
        // the dialog again if WiFi is still off.
        final Intent intentWifiSettings = new Intent(Settings.ACTION_SETTINGS);
        activity.startActivity(intentWifiSettings);
    }
}
