/*
 * Shows the preferences from R.xml.preferences and keeps the summary of each list preference
 * matched to its chosen value. onCreate hooks the chkEnable switch to ScanOnEnableListener and
 * fills the minSignalStrength summary once. After that the fragment listens for shared-preference
 * changes only between onResume and onPause, and it refreshes the summary of whichever list
 * preference changed.
 */
package com.lanvevia.bestwifi;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import java.util.Formatter;

public final class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    private Preference enablePref;

    /**
     * Builds the summary from the shown entry, not from the stored value. With rescanSummary text
     * S and entry "4", the summary becomes S '4'. The entry must be a decimal integer, or parseInt
     * throws.
     */
    private void updateSummary(final ListPreference preference) {
        String baseMessage = this.getResources().getString(R.string.rescanSummary);
        Formatter formatter = new Formatter();
        String entry = preference.getEntry().toString();
        int value = Integer.parseInt(entry);
        formatter.format("%s '%d'.", baseMessage, value);
        String summary = formatter.toString();
        preference.setSummary(summary);
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Load the Preferences from the XML file
        addPreferencesFromResource(R.xml.preferences);
        // The reference is kept only to attach the listener on the next line.
        enablePref = findPreference("chkEnable");
        enablePref.setOnPreferenceChangeListener(new ScanOnEnableListener(this));
        updateSummary((ListPreference) findPreference("minSignalStrength"));
    }

    @Override
    public final void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so no change callback reaches the fragment while
        // it is off screen.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    public final void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
        // A key not on this screen gives null, which fails the instanceof test, so it is ignored,
        // as are non-list preferences such as the checkboxes.
        Preference pref = findPreference(key);

        if (pref instanceof ListPreference) {
            updateSummary((ListPreference) pref);
        }
    }
}
