/*
 * Forwards buffering progress from the MediaPlayer to the playback UI as the loading text followed
 * by, for example, (45%). Updates are dropped once an error has been reported, so the error text
 * stays visible.
 */
package hundred.app.cloudtvbox.util;

import android.media.MediaPlayer;

import hundred.app.cloudtvbox.loader.LogUtil;

class MediaBufferingListener implements MediaPlayer.OnBufferingUpdateListener {
    final MediaPlayerHandler owner;

    MediaBufferingListener(MediaPlayerHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        LogUtil.info("MediaPlayerHandler", "onBufferingUpdate.......percent: " + percent);
        if (!owner.hasError && owner.listener != null) {
            owner.listener.showStatus(owner.loadingText + "(" + percent + "%)", true);
        }
    }
}
