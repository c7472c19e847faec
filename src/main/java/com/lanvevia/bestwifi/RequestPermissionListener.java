/*
 * Handles the Retry button of the permission-denied dialog by asking for location again through
 * MainActivity, which marks the request as pending first.
 */
package com.lanvevia.bestwifi;

import android.content.DialogInterface;

final class RequestPermissionListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    RequestPermissionListener(final MainActivity activity) {
        this.activity = activity;
    }
    
    public final void onClick(final DialogInterface dialog, final int id) {
        activity.requestLocationPermission();
    }
}
