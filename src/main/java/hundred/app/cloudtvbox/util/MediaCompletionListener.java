/*
 * When the stream ends, runs the handler's stall task at once instead of after the usual delay.
 * The StallListener is told right away and then again every 30 seconds.
 */
package hundred.app.cloudtvbox.util;

import android.media.MediaPlayer;

import hundred.app.cloudtvbox.loader.LogUtil;

class MediaCompletionListener implements MediaPlayer.OnCompletionListener {
    final MediaPlayerHandler owner;

    MediaCompletionListener(MediaPlayerHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        LogUtil.debug("MediaPlayerHandler", "onCompletion...........");
        owner.postTimeout();
    }
}
