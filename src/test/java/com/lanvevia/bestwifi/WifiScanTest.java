/*
 * Tests the app's scan-and-switch reaction to Wi-Fi broadcasts, sent to the application rather
 * than to an activity, except in the last test. Each test starts with location granted, three
 * saved networks, a connection to "Home" at -90 dBm, scan results in which "Office" at -50 is the
 * strongest saved network, and a WIFI_STATE_ENABLING broadcast. The tests then send RSSI,
 * scan-result and network-state broadcasts. They check the last network enabled on the shadow
 * WifiManager and the latest toast text. The preferences "chkEnable", "chkNotification" and
 * "chkSignalStrength" are flipped to test each gate.
 */
package com.lanvevia.bestwifi;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Pair;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WifiScanTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    /**
     * Holds the id that addNetwork returned for "Office" in setUp.
     */
    private int officeId;

    /**
     * The saved SSID is wrapped in double quotes, while scan results below carry bare names.
     * Returns the id that addNetwork assigns.
     */
    private int save(final String ssid) {
        final WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        return wifi.addNetwork(config);
    }

    /**
     * The rssi is set on the connection info, separate from any RSSI broadcast.
     */
    private void connectTo(final String ssid, final int rssi) {
        final WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setRssi(rssi);
        shadowOf(wifi).setConnectionInfo(info);
    }

    /**
     * Arguments alternate SSID and level in dBm as strings: ("Home", "-90", "Office", "-50") makes
     * two results, and no arguments makes an empty list.
     */
    private void scanFinds(final String... ssidAndLevel) {
        final List<ScanResult> results = new ArrayList<>();
        for (int i = 0; i < ssidAndLevel.length; i += 2) {
            final ScanResult result = new ScanResult();
            result.SSID = ssidAndLevel[i];
            result.level = Integer.parseInt(ssidAndLevel[i + 1]);
            results.add(result);
        }
        shadowOf(wifi).setScanResults(results);
    }

    private void send(final Intent intent) {
        app.sendBroadcast(intent);
        // Idling runs the receivers before this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void sendRssi(final int rssi) {
        send(new Intent(WifiManager.RSSI_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_RSSI, rssi));
    }

    private void sendScanResults() {
        send(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }

    private void sendWifiEnabling() {
        // Every test sends this once in setUp, and the busy test sends it again to end waiting.
        send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLING));
    }

    private void setPreference(final String key, final boolean value) {
        // commit() is synchronous, so receivers see the value at once.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, value).commit();
    }

    private void assertSwitchedTo(final int networkId, final String ssid) {
        // The pair's second value is the disable-others flag of the enable call, so true means a
        // real switch.
        assertEquals(Pair.create(networkId, true), shadowOf(wifi).getLastEnabledNetwork());
        assertEquals(app.getString(R.string.connectionMessage) + ssid, ShadowToast.getTextOfLatestToast());
    }

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        save("");
        save("Home");
        officeId = save("Office");
        // -90 matches Home's level in the scan below.
        connectTo("Home", -90);
        // Cafe is not saved in setUp, so only Office can be switched to.
        scanFinds("Home", "-90", "Office", "-50", "Cafe", "-60");
        sendWifiEnabling();
    }

    @Test
    public void signalDropSwitchesToStrongestSavedNetwork() {
        // A drop to -90 on Home switches to Office, the strongest saved network at -50.
        sendRssi(-90);
        assertSwitchedTo(officeId, "Office");
    }

    @Test
    public void resultsWithoutSwitchGiveNoticesWhenAllowed() {
        // At -40 the current network beats Office's -50, so a scan gives the currentHasStrongest
        // notice.
        connectTo("Home", -40);
        sendScanResults();
        assertEquals(app.getString(R.string.currentHasStrongest), ShadowToast.getTextOfLatestToast());
        // An empty scan gives the noApn notice and enables nothing.
        scanFinds();
        sendScanResults();
        assertEquals(app.getString(R.string.noApn), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(wifi).getLastEnabledNetwork());

        setPreference("chkNotification", false);
        // With notices off, both the empty scan and the current-is-strongest scan stay silent, so
        // the count stays at the two earlier toasts.
        sendScanResults();
        scanFinds("Office", "-50");
        sendScanResults();
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void dropStartsNothingWhenDisabledOrWithoutPermission() {
        // With switching disabled, a drop enables nothing.
        setPreference("chkEnable", false);
        sendRssi(-90);
        assertNull(shadowOf(wifi).getLastEnabledNetwork());

        setPreference("chkEnable", true);
        // With switching re-enabled but the permission denied, a drop still enables nothing.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        sendRssi(-90);
        assertNull(shadowOf(wifi).getLastEnabledNetwork());
    }

    @Test
    public void signalLevelIsShownWhenAsked() {
        setPreference("chkSignalStrength", true);
        sendRssi(-50);
        // The trailing 9 is the level shown for -50 dBm, and asking for the level does not trigger
        // a switch.
        assertEquals(app.getString(R.string.signalStrengthMessage) + "9", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(wifi).getLastEnabledNetwork());
    }

    @Test
    public void busyUntilConnectedOrWifiEnabling() {
        sendRssi(-90);
        assertSwitchedTo(officeId, "Office");
        // Saving Cafe now makes it a candidate, stronger at -45 than Office.
        final int cafeId = save("Cafe");
        scanFinds("Cafe", "-45");
        sendScanResults();
        // While waiting for Office to connect, new scan results cause no switch.
        assertEquals(Pair.create(officeId, true), shadowOf(wifi).getLastEnabledNetwork());

        final NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        send(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
        // After the connected broadcast, the last enable call is for Cafe without disabling
        // others, and waiting has ended.
        assertEquals(Pair.create(cafeId, false), shadowOf(wifi).getLastEnabledNetwork());
        sendScanResults();
        // The next scan switches to Cafe.
        assertSwitchedTo(cafeId, "Cafe");

        scanFinds("Office", "-40");
        sendScanResults();
        // Office at -40 is ignored while waiting for Cafe to connect.
        assertEquals(Pair.create(cafeId, true), shadowOf(wifi).getLastEnabledNetwork());
        // An enabling broadcast ends waiting just as a connection does, so the following scan
        // switches.
        sendWifiEnabling();
        sendScanResults();
        assertSwitchedTo(officeId, "Office");
    }

    @Test
    public void enablingSwitchingInSettingsStartsScan() throws Exception {
        // Switching starts off, so the click below turns it on.
        setPreference("chkEnable", false);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final SettingsFragment fragment = (SettingsFragment) activity.getFragmentManager().findFragmentById(R.id.content_frame);
        // performClick(PreferenceScreen) is not public, so it is called reflectively to mimic a
        // tap on the checkbox.
        final Method performClick = Preference.class.getDeclaredMethod("performClick", PreferenceScreen.class);
        performClick.setAccessible(true);
        performClick.invoke(fragment.findPreference("chkEnable"), fragment.getPreferenceScreen());
        shadowOf(Looper.getMainLooper()).idle();
        // Turning switching on must start a scan whose results switch from Home at -90 to Office.
        assertSwitchedTo(officeId, "Office");
    }
}
