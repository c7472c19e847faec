/*
 * Handles the Settings button of the dialog shown when the location permission can only be granted
 * by hand: it clears the pending-request flag, then opens this app's system details screen.
 */
package com.lanvevia.bestwifi;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class AppSettingsListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    AppSettingsListener(final MainActivity activity) {
        this.activity = activity;
    }

    public final void onClick(final DialogInterface dialog, final int id) {
        // Cleared first so that onResume, on return from settings, checks the permission again
        // rather than treating a request as still pending.
        activity.permissionRequested = false;
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivity(intent);
    }
}
