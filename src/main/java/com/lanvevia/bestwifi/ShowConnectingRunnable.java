/*
 * Posted by WifiStateReceiver when the network reports CONNECTING; on the handler's thread it sets
 * MainActivity's WiFi name view to the connecting text in the not-connected color.
 */
package com.lanvevia.bestwifi;

import android.support.v4.content.ContextCompat;

final class ShowConnectingRunnable implements Runnable {
    final WifiStateReceiver receiver;

    ShowConnectingRunnable(WifiStateReceiver receiver) {
        this.receiver = receiver;
    }

    public final void run() {
        receiver.activity.wifiNameView.setTextColor(ContextCompat.getColor(receiver.activity, R.color.notconnected));
        receiver.activity.wifiNameView.setText(R.string.connecting);
    }
}
