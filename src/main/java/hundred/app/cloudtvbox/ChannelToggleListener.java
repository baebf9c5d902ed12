/*
 * Toggles a clicked channel in the activity's four selection slots: a channel already held is
 * removed, otherwise it takes the first empty slot, and each change repaints the slots and the
 * list.
 */
package hundred.app.cloudtvbox;

import android.view.View;
import android.widget.AdapterView;

import hundred.app.cloudtvbox.loader.LogUtil;
import hundred.app.cloudtvbox.model.Channel;

class ChannelToggleListener implements AdapterView.OnItemClickListener {
    final MultiChannelSelectActivity activity;

    ChannelToggleListener(MultiChannelSelectActivity ca) {
        activity = ca;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Channel selectedChannel = (Channel)parent.getItemAtPosition(position);
        boolean isRemove = false;

            // Matching is by channel id, not object identity, so a different Channel instance with
            // the same id still toggles off.
            for(int i=0; i<activity.selectedChannels.length; i++){
                if(activity.selectedChannels[i] != null && activity.selectedChannels[i].getId() == selectedChannel.getId()){
                    activity.selectedChannels[i] = null;
                    isRemove = true;
                    activity.refreshViews();
                    break;
                }
            }
            if(!isRemove){
                int i=0;
                // Example: with slots [A, null, B, null], clicking C fills index 1; when all four
                // are taken, i ends equal to the length and only a log line results.
                for(; i<activity.selectedChannels.length; i++){
                    if(activity.selectedChannels[i] == null){
                        activity.selectedChannels[i] = selectedChannel;
                        activity.refreshViews();
                        break;
                    }
                }
                if(i == activity.selectedChannels.length){
                    LogUtil.info("MultiChannelSelectActivity", "已經選了四個頻道");
                }
            }
    }
}
