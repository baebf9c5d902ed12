/*
 * When MediaPlayer finishes preparing, moves the handler from preparing to prepared and then
 * applies the recorded target state. A prepare that arrives when the state is no longer 1, for
 * example after an error set it to -1, is ignored. For example, open sets 1 with target 4, this
 * sets 2, and start then sets 4.
 */
package hundred.app.cloudtvbox.util;

import android.media.MediaPlayer;

import hundred.app.cloudtvbox.loader.LogUtil;

class MediaPreparedListener implements MediaPlayer.OnPreparedListener {
    final MediaPlayerHandler owner;

    MediaPreparedListener(MediaPlayerHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        LogUtil.info("MediaPlayerHandler", "onPrepared.......");
        // Cancelled first so that a timer armed during preparation does not report a stall.
        owner.cancelTimeout();

        if (mp == null) {
            return;
        }

        if (owner.currentState == 1) {
            owner.currentState = 2;
            if (owner.targetState == 4) {
                owner.start();
            } else if (owner.targetState == 3) {
                owner.pause(true);
            }
        }
    }
}
