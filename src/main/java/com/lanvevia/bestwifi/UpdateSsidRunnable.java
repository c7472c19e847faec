/*
 * Posted by WifiStateReceiver on CONNECTED or DISCONNECTED; it reads the current SSID again
 * through MainActivity.updateWifiName.
 */
package com.lanvevia.bestwifi;

final class UpdateSsidRunnable implements Runnable {
    final WifiStateReceiver receiver;

    UpdateSsidRunnable(WifiStateReceiver receiver) {
        this.receiver = receiver;
    }

    public final void run() {
        receiver.activity.updateWifiName();
    }
}
