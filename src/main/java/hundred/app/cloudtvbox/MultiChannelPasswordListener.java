/*
 * Handles the confirm button of the multi-channel adult-content password dialog.
 */
package hundred.app.cloudtvbox;

import android.content.DialogInterface;
import android.widget.EditText;

import hundred.app.cloudtvbox.util.GlobalApplication;

class MultiChannelPasswordListener implements DialogInterface.OnClickListener{
    private final EditText passwordInput;
    final MultiChannelSelectActivity activity;
    MultiChannelPasswordListener(MultiChannelSelectActivity activity, EditText passwordInput){
        this.activity = activity;
        this.passwordInput = passwordInput;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The text is read before the dialog is dismissed.
        String password = passwordInput.getText().toString();
        dialog.dismiss();
        // remember the accepted adult-content password before starting playback
        if(passwordInput.getText() != null && "1234".equalsIgnoreCase(password)){
            GlobalApplication.putStringPref("adultCheckPass", password);
            // A wrong or empty entry does nothing beyond closing the dialog; unlike the channel
            // password dialog, no message is shown.
            activity.startSmartPlayer();
        }
    }
}
