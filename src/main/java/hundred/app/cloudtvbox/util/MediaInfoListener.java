/*
 * Turns buffering start and end events into UI updates and a stall timer. Buffering start shows
 * the loading text and arms the 30-second timeout, and buffering end tells the UI and cancels the
 * timer. So a stall reaches the StallListener only if buffering lasts 30 seconds, and it repeats
 * every 30 seconds until buffering ends.
 */
package hundred.app.cloudtvbox.util;

import android.media.MediaPlayer;

import hundred.app.cloudtvbox.loader.LogUtil;

class MediaInfoListener implements MediaPlayer.OnInfoListener {
    final MediaPlayerHandler owner;

    MediaInfoListener(MediaPlayerHandler owner) {
        this.owner = owner;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        LogUtil.info("MediaPlayerHandler", "onInfo.......(" + what + "," + extra + ")");
        if (MediaPlayer.MEDIA_INFO_BUFFERING_START == what) {
            if (owner.listener != null) {
                owner.listener.showStatus(owner.loadingText, true);
                owner.listener.showStatusLayer();
            }
            owner.scheduleTimeout(30000L);
        } else if (MediaPlayer.MEDIA_INFO_BUFFERING_END == what) {
            if (owner.listener != null) {
                owner.listener.onBufferingEnd();
            }
            owner.cancelTimeout();
        }
        return true;
    }
}
