/*
 * Dialog button handler for the multi-channel screen that only dismisses the dialog; the stored
 * activity is not read.
 */
package hundred.app.cloudtvbox;

import android.content.DialogInterface;

class MultiChannelDismissListener implements DialogInterface.OnClickListener{

    final MultiChannelSelectActivity activity;

    MultiChannelDismissListener(MultiChannelSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
    
}
