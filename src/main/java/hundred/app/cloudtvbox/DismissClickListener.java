/*
 * Dialog button handler that only dismisses the dialog; the cancel button of the multi-channel
 * password prompt uses it.
 */
package hundred.app.cloudtvbox;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final MultiChannelSelectActivity activity;

    DismissClickListener(MultiChannelSelectActivity ca) {
        activity = ca;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
