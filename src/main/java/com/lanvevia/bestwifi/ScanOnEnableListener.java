/*
 * Watches the chkEnable switch: turning it on starts a WiFi scan at once, and WifiScan later uses
 * those results to pick the strongest network.
 */
package com.lanvevia.bestwifi;

import android.preference.Preference;

final class ScanOnEnableListener implements Preference.OnPreferenceChangeListener {
    final SettingsFragment fragment;

    ScanOnEnableListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    public final boolean onPreferenceChange(final Preference preference, final Object newValue) {
        // Scan for networks when the user enables this preference
        if (Boolean.TRUE.equals(newValue)) {
            WifiScan.startScan(fragment.getActivity());
        }
        // Returning true lets the new value be saved whether it is on or off.
        return true;
    }
}
