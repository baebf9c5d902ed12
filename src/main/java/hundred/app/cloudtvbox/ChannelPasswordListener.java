/*
 * Handles the confirm button of a channel password dialog: it reads the typed text from the given
 * EditText and, when it matches the expected code, stores it as a preference and asks MainActivity
 * to play the channel; otherwise it shows a long toast explaining why the channel did not play.
 */
package hundred.app.cloudtvbox;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import app.cloudtvbox.lvideo.R;

import hundred.app.cloudtvbox.model.Channel;
import hundred.app.cloudtvbox.util.GlobalApplication;

class ChannelPasswordListener implements DialogInterface.OnClickListener{

    final MainActivity activity;
    private final EditText passwordInput;
    private final Channel channel;

    ChannelPasswordListener(MainActivity activity, EditText passwordInput, Channel channel){
        this.activity = activity;
        this.passwordInput = passwordInput;
        this.channel = channel;
    } 

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        String password = passwordInput.getText().toString();
        // The comparison ignores case. The accepted text is saved under the "channelCheckPass"
        // preference before the channel passed at construction is played.
        if(passwordInput.getText() != null && "1234".equalsIgnoreCase(password)){
            GlobalApplication.putStringPref("channelCheckPass", password);
            activity.playChannel(channel);
        } else {
            // An empty entry gets the blank-password message, and any other wrong entry gets the
            // password-error message.
            String message = ((passwordInput.getText() == null || passwordInput.getText().toString().equals("")) ? activity.context.getString(R.string.passwordnotblank) : activity.context.getString(R.string.passworderror));
            Toast.makeText(activity.context, message, Toast.LENGTH_LONG).show();
        }
    }
    
}
