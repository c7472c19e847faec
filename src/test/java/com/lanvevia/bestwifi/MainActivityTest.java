/*
 * Robolectric tests that drive MainActivity through its lifecycle with an ActivityController and
 * check what it shows and does. They fake Wi-Fi connection info, network-state broadcasts,
 * permission answers and dialog clicks. Assertions then read the network-name TextView, dialogs,
 * started intents and the stored "chkEnable" preference. The helpers share the application and its
 * shadowed WifiManager. Every helper that posts work idles the main looper afterwards, so queued
 * receivers and click handlers have run before the caller asserts.
 */
package com.lanvevia.bestwifi;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;
    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

    /**
     * Swaps in fresh connection info with only the SSID set. The activity sees it only when it
     * next reads the info, on resume or on a network-state broadcast.
     */
    private void connectTo(final String ssid) {
        final WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
    }

    /**
     * The expected colour is resolved through the view's own context, so it comes from the same
     * theme as the view's actual colour.
     */
    private static void assertShows(final TextView view, final String text, final int colorId) {
        assertEquals(text, view.getText().toString());
        assertEquals(view.getContext().getColor(colorId), view.getCurrentTextColor());
    }

    /**
     * Builds Wi-Fi network info with type TYPE_WIFI, subtype 0 and available true, in the given
     * states, and delivers it as the system's extra.
     */
    private void sendNetworkState(final NetworkInfo.DetailedState detailed, final NetworkInfo.State state) {
        final NetworkInfo info = ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
        // Without idling, the receiver would not yet have run when the caller checks the view.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the pending location request, with request code 1, as the system does. */
    private static void answerRequest(final Activity activity, final int result) {
        // Takes the pending request off the queue, so a later call must find a newly made one.
        final ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, request.requestCode);
        // The names and results arrays are parallel, one entry each, mirroring the shape of the
        // system's reply.
        final Intent data = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{LOCATION})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
        // Delivers the answer as the result of that same request intent, which reaches the
        // activity's permission handling.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks on whichever dialog was shown last, so the dialog under test must be the newest one.
     */
    private static void clickDialogButton(final int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertDisabledAndFinished(final Activity activity) {
        // The default true is used when the key is absent, so false proves the activity wrote it.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("chkEnable", true));
        assertTrue(activity.isFinishing());
    }

    /**
     * With the permission granted and SSID "Home", the name shows in the connected colour.
     * "<unknown ssid>" counts as not connected. Disabled Wi-Fi counts as not connected even when
     * the SSID is real.
     */
    @Test
    public void mainScreenShowsNetworkNameSettingsAndMenu() {
        shadowOf(app).grantPermissions(LOCATION);
        connectTo("Home");
        // setup() runs create, start, post-create, resume and makes the activity visible.
        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        final TextView name = (TextView) activity.findViewById(R.id.txtWifiName);
        assertShows(name, "Home", R.color.connected);
        assertNotNull(activity.getSupportActionBar());
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof SettingsFragment);
        // True from onCreateOptionsMenu means the menu is shown.
        assertTrue(activity.onCreateOptionsMenu(new RoboMenu(activity)));

        connectTo("<unknown ssid>");
        // Pausing and resuming makes the activity read the connection info again.
        controller.pause().resume();
        assertShows(name, app.getString(R.string.notconnectd), R.color.notconnected);

        connectTo("Home");
        // Wi-Fi is turned off while the SSID is still "Home", so the off state takes precedence.
        wifi.setWifiEnabled(false);
        controller.pause().resume();
        assertShows(name, app.getString(R.string.notconnectd), R.color.notconnected);
    }

    @Test
    public void liveStatusFollowsNetworkStateWhileResumed() {
        // No permission is granted here, yet the status must still follow broadcasts.
        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final TextView name = (TextView) controller.get().findViewById(R.id.txtWifiName);

        // Both transitional states use their own strings in the not-connected colour.
        sendNetworkState(NetworkInfo.DetailedState.CONNECTING, NetworkInfo.State.CONNECTING);
        assertShows(name, app.getString(R.string.connecting), R.color.notconnected);
        sendNetworkState(NetworkInfo.DetailedState.DISCONNECTING, NetworkInfo.State.DISCONNECTING);
        assertShows(name, app.getString(R.string.disconnecting), R.color.notconnected);
        connectTo("Home");
        // The connected name comes from the connection info, so connectTo must come before the
        // broadcast.
        sendNetworkState(NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED);
        assertShows(name, "Home", R.color.connected);

        connectTo("Office");
        // This broadcast has no network-info extra, and the expected text stays "Home", so the new
        // SSID "Office" is not picked up from it.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Home", name.getText().toString());

        // After pause, broadcasts no longer reach the view, so DISCONNECTED leaves "Home" shown.
        controller.pause();
        sendNetworkState(NetworkInfo.DetailedState.DISCONNECTED, NetworkInfo.State.DISCONNECTED);
        assertEquals("Home", name.getText().toString());
    }

    @Test
    public void wifiOffPromptOpensSettingsOrFinishes() {
        shadowOf(app).grantPermissions(LOCATION);
        wifi.setWifiEnabled(false);
        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();

        // The positive button opens system settings and keeps the activity running.
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(activity.isFinishing());

        // On resume Wi-Fi is still off, so the prompt is shown again, and the next click targets
        // that new dialog.
        controller.pause().resume();
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionIsRequestedOnceUnlessInterruptedAndGrantAsksNothingMore() {
        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        // A cancelled result with no data stands for a request interrupted before it was answered.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().resume();
        final ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(LOCATION, request.requestedPermissions[0]);
        // Peek leaves the request in place so answerRequest can still take it.
        assertNotNull(shadowOf(activity).peekNextStartedActivityForResult());

        controller.pause().resume();
        answerRequest(activity, PackageManager.PERMISSION_GRANTED);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        shadowOf(app).grantPermissions(LOCATION);
        controller.pause().resume();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // The null result shows that no dialog was shown at any point in this test.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void denialWithRationaleOffersRetryOrExit() {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Set after setup, so it affects only how the denial is handled, not the first request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(LOCATION, true);

        answerRequest(activity, PackageManager.PERMISSION_DENIED);
        // Retry asks again, so the second answerRequest finds a fresh request with code 1.
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        answerRequest(activity, PackageManager.PERMISSION_DENIED);
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertDisabledAndFinished(activity);
    }

    @Test
    public void denialForGoodOffersAppSettingsOrClose() {
        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();

        answerRequest(activity, PackageManager.PERMISSION_DENIED);
        // Clears earlier starts, so the next started activity read is the one the click launches.
        shadowOf(activity).clearNextStartedActivities();
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        final Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // The data is "package:" followed by the app's package name.
        assertEquals("package:com.lanvevia.bestwifi", details.getDataString());

        // Returning from app settings without a grant makes resume request the permission again.
        controller.pause().resume();
        answerRequest(activity, PackageManager.PERMISSION_DENIED);
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertDisabledAndFinished(activity);
    }

    @Test
    public void signalLevelSummaryFollowsStoredValue() {
        shadowOf(app).grantPermissions(LOCATION);
        // commit() writes synchronously before the activity is built, so the fragment reads "6" at
        // creation.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("minSignalStrength", "6").commit();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final SettingsFragment fragment = (SettingsFragment) activity.getFragmentManager().findFragmentById(R.id.content_frame);
        final ListPreference level = (ListPreference) fragment.findPreference("minSignalStrength");
        // The expected summary is the rescanSummary text, a space, the value in single quotes, and
        // a period.
        assertEquals(app.getString(R.string.rescanSummary) + " '6'.", level.getSummary().toString());

        // A value set through the preference must update the summary at once, without a restart.
        level.setValue("7");
        assertEquals(app.getString(R.string.rescanSummary) + " '7'.", level.getSummary().toString());
    }
}
