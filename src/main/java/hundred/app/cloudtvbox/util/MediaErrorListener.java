/*
 * Puts the player handler into the error state, setting both states to -1 so canPlay fails, then
 * shows the error text without a progress indicator. Returning true marks the error as handled, so
 * MediaPlayer does not call the completion listener. open also calls this directly when setup
 * fails.
 */
package hundred.app.cloudtvbox.util;

import android.media.MediaPlayer;

import hundred.app.cloudtvbox.loader.LogUtil;

class MediaErrorListener implements MediaPlayer.OnErrorListener {
    final MediaPlayerHandler owner;

    MediaErrorListener(MediaPlayerHandler owner) {
        this.owner = owner;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogUtil.info("MediaPlayerHandler", "onError.......(" + what + "," + extra + ")");
        owner.hasError = true;
        owner.currentState = -1;
        owner.targetState = -1;
        if (owner.listener != null) {
            owner.listener.showStatus(owner.errorText, false);
            owner.listener.showStatusLayer();
        }
        return true;
    }
}
