package com.lanvevia.bestwifi;

import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Host stand-in: computes the signal level from the rssi as Android does, by handing on to the
 * framework's own method; Robolectric's ignores the rssi.
 */
@Implements(WifiManager.class)
public class ShadowSignalLevelWifiManager extends ShadowWifiManager {

    @Implementation
    protected static int calculateSignalLevel(final int rssi, final int numLevels) {
        return reflector(WifiManagerReflector.class).calculateSignalLevel(rssi, numLevels);
    }

    @ForType(WifiManager.class)
    interface WifiManagerReflector {
        @Static
        @Direct
        int calculateSignalLevel(int rssi, int numLevels);
    }
}
