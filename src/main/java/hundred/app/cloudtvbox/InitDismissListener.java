/*
 * Dialog button handler for the startup screen that closes the dialog and then finishes
 * InitActivity.
 */
package hundred.app.cloudtvbox;

import android.content.DialogInterface;

class InitDismissListener implements DialogInterface.OnClickListener{

    final InitActivity activity;

    InitDismissListener(InitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
    
}
