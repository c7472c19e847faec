package com.lanvevia.bestwifi;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

/**
 * Watches WiFi broadcasts and switches to the strongest saved network when the signal falls below
 * the user's threshold.
 */
public class WifiScan extends BroadcastReceiver {

    // Synchronization for busy status
    private static final Object lock = new Object();
    /**
     * True after a switch has been started and until a connection, a scan start, or a WiFi state
     * change clears it; while true, scan results and signal drops are ignored.
     */
    private static boolean busy = false;

    // Getter/Setter for busy variable, making it function in a thread-safe way
    private static boolean isBusy() {
        synchronized (lock) {
            return busy;
        }
    }
    private static void setBusy(final boolean value) {
        synchronized (lock) {
            busy = value;
        }
    }
    
    // Utility function for correctly formatting SSIDs
    public static String normalizeSsid(final String ssid) {
        String value = ssid.replace("\"", "");
        if (value == null || value.isEmpty() || value.equals("<unknown ssid>")) {
            value = null;
        }
        return value;
    }

    // Scan for wireless networks
    public static void startScan(final Context context) {
        // Re-enable the saved networks so that they can be chosen after the scan
        enableSavedNetworks(context);

        // Start the scan
        final WifiManager manager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        if (manager != null && manager.isWifiEnabled()) {
            // Cleared so the results of this scan are acted on.
            setBusy(false);
            manager.startScan();
        }
    }

    // Shows the message of the given string resource to the user
    private static void showToast(final Context context, final int messageId) {
        String message = context.getString(messageId);
        showToast(context, message);
    }

    // Shows the given message to the user, centered
    private static void showToast(final Context context, final String message) {
        final Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        final TextView textView = toast.getView().findViewById(android.R.id.message);
        if (textView != null) {
            textView.setGravity(Gravity.CENTER);
        }
        toast.show();
    }

    // Attempts to connect to the network with the best signal strength
    private static void connectToBestNetwork(final Context context, boolean notify) {
        final WifiManager manager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

        // Do nothing if could not get WifiManager
        if (manager == null) {
            return;
        }

        // Only proceed when WiFi is enabled
        final int wifiState = manager.getWifiState();
        // Any state other than enabled also clears the busy flag, so the next enable starts fresh.
        if (wifiState != WifiManager.WIFI_STATE_ENABLED) {
            setBusy(false);
            return;
        }

        // Only continue if not busy
        if (isBusy()) {
            return;
        }

        // Get current network connection information
        final WifiInfo wifiInfo = manager.getConnectionInfo();
        if (wifiInfo == null) {
            return;
        }

        // Find the strongest network in the scan results
        ScanResult apToConnect = null;
        // Get visible WiFi networks
        List<ScanResult> results = manager.getScanResults();
        if (results != null) {
            // Check for available networks
            for (ScanResult ap : results) {
                if (apToConnect == null) {
                    apToConnect = ap;
                } else {
                    // Compare signal strengths to find better one
                    if (WifiManager.compareSignalLevel(apToConnect.level, ap.level) < 0) {
                        apToConnect = ap;
                    }
                }
            }
        }

        // If no networks found, notify only if allowed
        if (apToConnect == null) {
            if (notify) {
                showToast(context, R.string.noApn);
            }
            return;
        }

        // Compare the connected network's signal strength with the strongest one
        if (WifiManager.compareSignalLevel(wifiInfo.getRssi(), apToConnect.level) > 0) {
            if (notify) {
                showToast(context, R.string.currentHasStrongest);
            }
            return;
        }

        // Check current network name to see if new connection is needed
        String currentSsid = wifiInfo.getSSID();
        if (currentSsid != null) {
            currentSsid = normalizeSsid(currentSsid);
        }

        // Scan result names carry no quotes while saved names do, so only the saved name is
        // normalized.
        if (TextUtils.isEmpty(currentSsid) || !currentSsid.equalsIgnoreCase(apToConnect.SSID)) {
            // Get all existing connections
            List<WifiConfiguration> wifiConfigurationList = manager.getConfiguredNetworks();

            if (wifiConfigurationList != null) {
                // Enable the appropriate one
                for (WifiConfiguration ap : wifiConfigurationList) {

                    // Do nothing for empty connections
                    if (ap.SSID == null) {
                        continue;
                    }

                    // Normalize name of the saved network for comparison purposes
                    final String savedSsid = normalizeSsid(ap.SSID);

                    // Enable appropriate network
                    if (savedSsid != null && savedSsid.equalsIgnoreCase(normalizeSsid(apToConnect.SSID))) {
                        if (notify) {
                            showToast(context, context.getString(R.string.connectionMessage) + savedSsid);
                        }
                        // True disables the other saved networks so this one is taken;
                        // enableSavedNetworks enables them again after the connection.
                        manager.enableNetwork(ap.networkId, true);
                        // Set after the switch so further scans and signal drops wait until the
                        // connection completes.
                        setBusy(true);
                        return;
                    }
                }
            }
        }
    }

    // Re-enables every saved network that is not already enabled, without disabling the others
    private static void enableSavedNetworks(final Context context) {
        final WifiManager manager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        if (manager != null) {
            // Get existing WiFi networks
            List<WifiConfiguration> existingList = manager.getConfiguredNetworks();

            if (existingList != null) {
                // Enable the networks that are not enabled yet
                for (WifiConfiguration networkConfiguration : existingList) {
                    // Networks already enabled are left untouched; no network is disabled here.
                    final boolean ignoreThisNetwork = networkConfiguration.status == WifiConfiguration.Status.ENABLED;
                    if (!ignoreThisNetwork) {
                        manager.enableNetwork(networkConfiguration.networkId, false);
                    }
                }
            }
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Get preferences from storage
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean enableAutoScan = preferences.getBoolean("chkEnable", true);
        boolean showSignalStrength = preferences.getBoolean("chkSignalStrength", false);
        boolean showNotifications = preferences.getBoolean("chkNotification", true);
        // The list preference stores its value as a string; it must parse as an integer.
        int minSignalThreshold = Integer.parseInt(preferences.getString("minSignalStrength", "4"));

        // Do nothing if user does not have this setting enabled
        if (!enableAutoScan) {
            return;
        }

        // Do nothing if not allowed by user
        final int locationPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);

        if (locationPermission != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // React to the action received
        switch (intent.getAction()) {
            case WifiManager.WIFI_STATE_CHANGED_ACTION:
                // Clear the busy flag while WiFi is being enabled
                int extraWifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                switch (extraWifiState) {
                    case WifiManager.WIFI_STATE_ENABLING:
                        setBusy(false);
                        break;
                }
                break;
            case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                // Check if network has just changed
                final NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                final NetworkInfo.State state = netInfo.getState();
                if (state == NetworkInfo.State.CONNECTED) {
                    setBusy(false);
                    // Re-enable the saved networks
                    enableSavedNetworks(context);
                }
                break;
            case  WifiManager.SCAN_RESULTS_AVAILABLE_ACTION:
                connectToBestNetwork(context, showNotifications);
                break;
            case WifiManager.RSSI_CHANGED_ACTION:
                int newRssi = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, 0);
                // Levels run 0 to 9; with the default threshold of 4, a level of 3 starts a scan.
                int newSignalLevel = WifiManager.calculateSignalLevel(newRssi, 10);
                if (showSignalStrength) {
                    showToast(context, context.getString(R.string.signalStrengthMessage) + newSignalLevel);
                }
                // Skipped while busy so a switch already under way is not interrupted by a new
                // scan.
                if (!isBusy() && newSignalLevel < minSignalThreshold) {
                    startScan(context);
                }
                break;
        }
    }
}
