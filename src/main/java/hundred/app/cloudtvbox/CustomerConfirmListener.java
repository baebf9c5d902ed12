/*
 * Confirms the customer-list dialog by dismissing it, refreshing the activity's channel adapter,
 * and reloading the activity's channel-id set from its channel store.
 */
package hundred.app.cloudtvbox;

import android.content.DialogInterface;

class CustomerConfirmListener implements DialogInterface.OnClickListener{

    final CustomerListActivity activity;

    CustomerConfirmListener(CustomerListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.channelAdapter.refreshChannels();
        activity.channelSet = activity.channelStore.getChannelIds();
    }
    
}
