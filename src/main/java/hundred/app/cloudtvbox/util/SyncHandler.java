/*
 * Runs the service's sync on the handler's thread when message 0 arrives; every other message
 * value is ignored.
 */
package hundred.app.cloudtvbox.util;

import android.os.Handler;
import android.os.Message;

class SyncHandler extends Handler {
    final SyncChannelListService owner;

    SyncHandler(SyncChannelListService owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 0: // SYNC
            owner.startSync();
            break;
        default:
            break;
        }
    }
}
