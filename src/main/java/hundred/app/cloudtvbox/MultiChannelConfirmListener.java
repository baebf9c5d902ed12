/*
 * Confirm button for the multi-channel dialog: it closes the dialog, then hands off to
 * MultiChannelSelectActivity's adult-content check before sending.
 */
package hundred.app.cloudtvbox;

import android.content.DialogInterface;

class MultiChannelConfirmListener implements DialogInterface.OnClickListener{
    final MultiChannelSelectActivity activity;
    MultiChannelConfirmListener(MultiChannelSelectActivity activity){
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.checkAdultAndSend();
    }
}
