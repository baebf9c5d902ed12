/*
 * Runs MainActivity's delayed work on the handler's thread, mapping each message code to one
 * activity method; the number-entry case also parses the typed digits and resets the number
 * display.
 */
package hundred.app.cloudtvbox;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import app.cloudtvbox.lvideo.R;

import hundred.app.cloudtvbox.model.Channel;

/**
 * Message codes on the main thread: 0 hides the overlay, 1 selects the current program, 2 jumps to
 * a typed channel number, 3 plays the next channel, and 4 closes the thank-you dialog.
 */
class MainHandler extends Handler{
    final MainActivity activity;

    MainHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Only the number-entry case assigns this.
        Channel channel = null;

        switch (msg.what) {
            case MainActivity.MSG_OVERLAY_HIDE:
                activity.hideOverlay();
                break;
            case MainActivity.MSG_PROGRAM_REFRESH:
                activity.selectCurrentProgram();
                break;
            case MainActivity.MSG_NUMBER_HIDE:
                // jump to the channel number typed on the remote
                String target = (String)msg.obj;
                // Any failure is caught and printed; for example "12" looks up channel 12, while
                // "99999999999" overflows int and makes parseInt throw NumberFormatException.
                try {
                    channel = activity.channelAdapter.findChannel(Integer.parseInt(target));

                    if (channel != null) {
                        // currentChannel is set before the password-checked play call is made.
                        activity.currentChannel = channel;
                        activity.playWithPasswordCheck(activity.currentChannel);
                    } else {
                        Toast.makeText(activity.context, R.string.noenterchannel, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // The finally block runs on a found channel, an unknown channel and a failure
                    // alike, so the typed digits, their images and the number layout are always
                    // cleared.
                    activity.clearNumberImages();
                    activity.numberInput = "";
                    activity.displayNumLayout.setVisibility(View.GONE);
                }
                break;
            case 3:
                activity.playNextChannel();
                break;
            case MainActivity.MSG_DIALOG_HIDE:
                activity.dismissDialog();
                break;
        }
    }
    
}
