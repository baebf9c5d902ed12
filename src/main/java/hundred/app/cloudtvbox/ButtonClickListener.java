/*
 * Handles the two buttons of the multi-channel screen. Send stores the four slots and then starts
 * confirmation. Clear empties every slot in memory and repaints, and the stored preferences stay
 * unchanged until the next send.
 */
package hundred.app.cloudtvbox;

import android.view.View;

import app.cloudtvbox.lvideo.R;

class ButtonClickListener implements View.OnClickListener {
    final MultiChannelSelectActivity activity;

    ButtonClickListener(MultiChannelSelectActivity ca) {
        activity = ca;
    }

    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_send:
                // Saving comes first, so the slots are stored even if the confirmation dialog is
                // later cancelled.
                activity.saveSelectedChannels();
                activity.confirmSelection();
                break;
            case R.id.btn_clear:
                for(int i=0; i<activity.selectedChannels.length; i++){
                    activity.selectedChannels[i] = null;
                }
                activity.refreshViews();
                break;
        }
    }
}
