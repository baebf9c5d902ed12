/*
 * Runs refreshViews on the UI thread for message 0, which the activity posts with delays and
 * cancels with removeMessages(0) so only the latest request fires; other codes are ignored.
 */
package hundred.app.cloudtvbox;

import android.os.Handler;
import android.os.Message;

class RefreshHandler extends Handler {
    final MultiChannelSelectActivity activity;

    RefreshHandler(MultiChannelSelectActivity ca) {
        activity = ca;
    }

    @Override
    public void handleMessage(Message msg) {
        switch(msg.what){
            case 0:
                activity.refreshViews();
                break;
        }
    }
}
