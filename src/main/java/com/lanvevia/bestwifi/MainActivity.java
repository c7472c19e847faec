package com.lanvevia.bestwifi;

import android.Manifest;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.TextView;

/**
 * Shows the connected network's name, keeps it current while visible, and asks for the location
 * permission and for WiFi to be on.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Holds the value 1, which onRequestPermissionsResult matches in its case 1.
     */
    private final int requestCode = 1;
    private final WifiStateReceiver wifiReceiver = new WifiStateReceiver(this, new Handler());
    TextView wifiNameView;
    /**
     * True while a permission request or its follow-up dialog is pending, so onResume does not ask
     * again each time it runs.
     */
    boolean permissionRequested = false;

    /**
     * Tells the user that the location permission was denied and offers to ask again or to quit
     */
    private void showPermissionDeniedDialog() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(getString(R.string.permissionDeniedTitle));
        alertBuilder.setMessage(getString(R.string.permissionDeniedMessage)).setCancelable(false).setPositiveButton(getString(R.string.retryMessage), new RequestPermissionListener(this)).setNegativeButton(getString(R.string.imsureMessage), new ConfirmExitListener(this));
        alertBuilder.create().show();
    }

    /**
     * Asks user for location permission to allow scanning
     */
    final void requestLocationPermission() {
        // Set before the request because closing the system dialog resumes the activity, and
        // onResume must not start a second request.
        permissionRequested = true;
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, requestCode);
    }

    /**
     * Shows the name of the connected WiFi network
     */
    final void updateWifiName() {
        final WifiManager manager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        String ssid = null;

        if (manager.isWifiEnabled()) {
            WifiInfo wifiInfo = manager.getConnectionInfo();
            ssid = WifiScan.normalizeSsid(wifiInfo.getSSID());
        }

        if (ssid == null) {
            wifiNameView.setTextColor(ContextCompat.getColor(this, R.color.notconnected));
            wifiNameView.setText(R.string.notconnectd);
        } else {
            wifiNameView.setTextColor(ContextCompat.getColor(this, R.color.connected));
            wifiNameView.setText(ssid);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Instantiate UI
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // With false, defaults are written only on first run, so values the user saved are kept.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        wifiNameView = (TextView)findViewById(R.id.txtWifiName);

        // Add settings fragment
        getFragmentManager().beginTransaction().replace(R.id.content_frame, new SettingsFragment()).commit();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    protected void onPause() {
        // Must stay paired with the registration in onResume, because unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        super.onPause();

        // Unregister wifi receiver
        unregisterReceiver(wifiReceiver);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Results for other request codes go to the superclass.
        switch (requestCode) {
            case 1: {
                // Get result of permission request
                // An interrupted request delivers no results and counts as cancelled.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // If there is a reason to show rationale to user, re-ask permission
                    boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION);
                    // When no rationale is offered, the user has chosen not to be asked again, so
                    // only the app settings page can grant the permission.
                    if (showRationale) {
                        // Attempt to ask for permission again
                        showPermissionDeniedDialog();
                    } else {
                        // Settings will need to be changed manually, ask user if wants to automatically do this
                        new AlertDialog.Builder(this).setTitle(getString(R.string.permissionDeniedTitle)).setCancelable(false)
                                .setMessage(getString(R.string.revokedPermissionMessage))
                                .setPositiveButton(getString(R.string.settingsTitle), new AppSettingsListener(this))
                                .setNegativeButton(getString(R.string.closeMessage), new DisableAndExitListener(this)).create().show();
                    }
                } else {
                    // Permission granted or request cancelled, so the request is no longer pending
                    permissionRequested = false;
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Create intent filter and tell it to listen for WiFi changes
        final IntentFilter intentFilter = new IntentFilter();
        // Registered only while resumed, so name updates never reach a paused activity.
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

        // Register wifi receiver and listen for events
        registerReceiver(wifiReceiver, intentFilter);

        // Check if WiFi is enabled, and propose to enable it if not
        final WifiManager manager = (WifiManager)getSystemService(Context.WIFI_SERVICE);

        // Cancelling this dialog closes the activity.
        if (!manager.isWifiEnabled()) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setTitle(getString(R.string.wifiSettingsTitle));
            alertBuilder.setMessage(getString(R.string.wifiDisableMessage)).setCancelable(false).setPositiveButton(getString(R.string.settings), new OpenSettingsListener(this)).setNegativeButton(getString(R.string.cancel), new FinishOnClickListener(this));
            alertBuilder.create().show();
        }

        // Ask for location permission if it has not been granted
        boolean permissionGranted = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        // If permission not granted, make request
        if (!permissionGranted && !permissionRequested) {
            // In case user should be given a reason as to why permission is required
            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION);

            // Show proper alert dialog
            if (showRationale) {
                // A rationale is due, so the explanation dialog comes before any new request.
                showPermissionDeniedDialog();
            } else {
                requestLocationPermission();
            }
        }

        // Show the name of the current network
        updateWifiName();
    }
}
