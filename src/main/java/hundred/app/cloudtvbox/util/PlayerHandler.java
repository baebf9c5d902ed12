/*
 * A Handler that ignores every message. MediaPlayerHandler uses it only to post and remove its
 * timeout task.
 */
package hundred.app.cloudtvbox.util;

import android.os.Handler;
import android.os.Message;

class PlayerHandler
    extends Handler {
    final MediaPlayerHandler owner;

    PlayerHandler(MediaPlayerHandler owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {}
}
