/*
 * Finds the launcher activity by resolving an ACTION_MAIN/CATEGORY_LAUNCHER intent restricted to
 * this package. It loads that class by name and runs it through full setup with the same intent.
 * It then prints the network name, the title of a dialog if one is showing, and the last
 * permission requested.
 */
package com.lanvevia.bestwifi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in its host, Robolectric: starts the manifest's launcher activity and prints
 * what its screen shows. Run by {@code mvn -B test -Dtest=Start}; it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        // setPackage limits resolution to this app's own activities.
        final Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        final ResolveInfo info = context.getPackageManager().resolveActivity(launcher, 0);
        // asSubclass throws ClassCastException if the resolved class is not an Activity, and
        // passing the launcher intent makes it the activity's getIntent().
        final Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();

        System.out.println("Started " + info.activityInfo.name);
        System.out.println("Network: " + ((TextView) activity.findViewById(R.id.txtWifiName)).getText());
        final Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may be null or already dismissed, and only one that is still showing
        // is printed.
        if (dialog != null && dialog.isShowing()) {
            // alertTitle is the title view in the appcompat alert dialog layout.
            System.out.println("Dialog: " + ((TextView) dialog.findViewById(R.id.alertTitle)).getText());
        }
        final ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Null when the activity requested no permission, for instance because it was already
        // granted.
        if (request != null) {
            System.out.println("Requested permission: " + String.join(", ", request.requestedPermissions) + " (request code " + request.requestCode + ")");
        }
    }
}
