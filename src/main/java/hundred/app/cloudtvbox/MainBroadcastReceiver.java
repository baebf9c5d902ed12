/*
 * Broadcast receiver bound to MainActivity that dispatches on three intent actions, compared
 * ignoring case. A channel-list refresh re-filters the channel adapter by the current channel type
 * and reloads the current channel's programs, and the two announcement actions show or hide the
 * player's announcement. Any other action is only logged.
 */
package hundred.app.cloudtvbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import hundred.app.cloudtvbox.loader.LogUtil;

class MainBroadcastReceiver extends BroadcastReceiver{

    final MainActivity activity;

    MainBroadcastReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        LogUtil.debug("MainActivity", "receive: " + action);
        
        if("tv.app.jt.cloudtvbox.refreshchannellist".equalsIgnoreCase(action)){
            // Each step is guarded on its own, so a refresh that arrives before the adapters or a
            // current channel exist updates whatever is present.
            if(activity.channelAdapter != null){
                activity.channelAdapter.setCategory(activity.channelType);
                activity.channelAdapter.notifyDataSetChanged();
            }

            if(activity.programAdapter != null && activity.currentChannel != null) {
                activity.programAdapter.loadPrograms(activity.currentChannel.getId());
                activity.programAdapter.notifyDataSetChanged();
            }
        } else if("tv.app.box.announce.on".equalsIgnoreCase(action)){
            // Nothing happens if the player has not been created.
            if(activity.player != null){
                activity.player.setAnnounceVisible(true);
            }
        } else if("tv.app.box.announce.off".equalsIgnoreCase(action)){
            if(activity.player != null){
                activity.player.hideAnnounce();
            }
        }
    }
    
}
