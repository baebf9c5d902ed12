/*
 * Dialog key handler for MainActivity's thank-you dialog.
 */
package hundred.app.cloudtvbox;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Lets the Back key close the thank-you dialog and cancel its timeout.
 */
class MainKeyDismissListener implements DialogInterface.OnKeyListener{

    final MainActivity activity;

    MainKeyDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // Removing the pending hide message first keeps the timeout from acting on the dialog
            // closed here; clearing the field drops the reference to the closed dialog.
            activity.handler.removeMessages(MainActivity.MSG_DIALOG_HIDE);
            activity.thankDialog.dismiss();
            activity.thankDialog = null;
        }

        // Returning false leaves the key unconsumed, so the dialog's default handling still sees
        // it.
        return false;
    }
    
}
