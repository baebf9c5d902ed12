/*
 * Exit-dialog button handler that finishes MainActivity and then dismisses the dialog that
 * triggered it.
 */
package hundred.app.cloudtvbox;

import android.content.DialogInterface;

class MainExitListener implements DialogInterface.OnClickListener{
    final MainActivity activity;

    MainExitListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
        dialog.dismiss();
    }
    
}
