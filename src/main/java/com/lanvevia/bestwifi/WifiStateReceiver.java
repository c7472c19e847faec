/*
 * Keeps MainActivity's WiFi name label matched to network state broadcasts while the activity is
 * resumed. The state in each broadcast picks one runnable, which is posted to the handler rather
 * than touching views here. All label changes therefore run on the handler's thread in the order
 * they arrive.
 */
package com.lanvevia.bestwifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

final class WifiStateReceiver extends BroadcastReceiver {

    final MainActivity activity;
    private final Handler handler;

    public WifiStateReceiver(final MainActivity activity, final Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        final NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

        // A broadcast without network info carries no state, so it is dropped.
        if (info == null) {
            return;
        }

        final NetworkInfo.State state = info.getState();

        // Only settled states read the real SSID again; other states such as SUSPENDED or UNKNOWN
        // leave the label as it is.
        if(state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.DISCONNECTED) {
            handler.post(new UpdateSsidRunnable(this));
        }

        if (state == NetworkInfo.State.CONNECTING) {
            handler.post(new ShowConnectingRunnable(this));
        }

        if (state == NetworkInfo.State.DISCONNECTING) {
            handler.post(new ShowDisconnectingRunnable(this));
        }
    }
}
