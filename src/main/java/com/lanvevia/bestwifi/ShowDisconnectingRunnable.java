package com.lanvevia.bestwifi;

/**
 * Shows the disconnecting text in the not-connected color.
 */
final class ShowDisconnectingRunnable implements Runnable {
    final WifiStateReceiver receiver;

    ShowDisconnectingRunnable(WifiStateReceiver receiver) {
        super();
        this.receiver = receiver;
    }

    public final void run() {
        receiver.activity.wifiNameView.setTextColor(android.support.v4.content.a.b(receiver.activity, R.color.notconnected));
        receiver.activity.wifiNameView.setText(R.string.disconnecting);
    }
}
