/*
 * Reloads the multi-channel screen's channel list when the refresh-channel-list broadcast arrives;
 * the activity registers it in onCreate and unregisters it in onDestroy.
 */
package hundred.app.cloudtvbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import hundred.app.cloudtvbox.loader.LogUtil;

class ChannelListRefreshReceiver extends BroadcastReceiver {
    final MultiChannelSelectActivity activity;

    ChannelListRefreshReceiver(MultiChannelSelectActivity ca) {
        super();
        activity = ca;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtil.debug("MultiChannelSelectActivity", "receive: " + action);

        if("tv.app.jt.cloudtvbox.refreshchannellist".equalsIgnoreCase(action)) {
            // The receiver is registered before initViews creates the adapter, so a broadcast in
            // that gap finds it null and is ignored.
            if(activity.channelAdapter != null){
                activity.channelAdapter.reload();
                activity.channelAdapter.notifyDataSetChanged();
            }

        }
    }
}
