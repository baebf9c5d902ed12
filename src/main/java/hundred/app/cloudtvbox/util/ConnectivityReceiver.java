/*
 * Starts a channel-list sync as soon as the device reports a connected network.
 * SyncChannelListService registers it for connectivity-change broadcasts, and it calls back into
 * that service, which replaces any pending sync with one due now.
 */
package hundred.app.cloudtvbox.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

class ConnectivityReceiver extends BroadcastReceiver {
    final SyncChannelListService owner;

    ConnectivityReceiver(SyncChannelListService owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equalsIgnoreCase(action)) {
            ConnectivityManager manager = (ConnectivityManager) owner.getSystemService(Context.CONNECTIVITY_SERVICE);
            // This is null when no network is active, so a disconnect broadcast stops here without
            // a sync.
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                owner.scheduleImmediateSync();
            }
        }
    }
}
