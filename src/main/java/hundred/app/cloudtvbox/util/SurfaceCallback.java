/*
 * Ties the player's life to the video surface. The first surfaceCreated builds the MediaPlayer and
 * attaches the handler's listeners, each new surface is set as the display, and a source waiting
 * while idle is opened. On surfaceDestroyed the handler either pauses or falls back to idle.
 */
package hundred.app.cloudtvbox.util;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

class SurfaceCallback implements SurfaceHolder.Callback {
    final MediaPlayerHandler owner;

    SurfaceCallback(MediaPlayerHandler owner) {
        this.owner = owner;
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {}

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // The player is kept across surfaces, so the listeners are attached only once.
        if (owner.player == null) {
            owner.player = new MediaPlayer();
            owner.player.setOnPreparedListener(owner.preparedListener);
            owner.player.setOnErrorListener(owner.errorListener);
            owner.player.setOnBufferingUpdateListener(owner.bufferingListener);
            owner.player.setOnInfoListener(owner.infoListener);
            owner.player.setOnCompletionListener(owner.completionListener);
        }

        owner.player.setDisplay(surfaceHolder);

        // Opens only when a URI is recorded, playback is wanted and the state is idle. This covers
        // an open made before the first surface and a surface recreated after the handler went
        // idle.
        if (owner.sourceUri != null && owner.targetState == 4 && owner.currentState != 1 && owner.currentState == 0) {
            owner.open(owner.sourceUri);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // While playing, the position is kept by pausing. Otherwise the state drops to idle and
        // the request to play stays, so the next surface reopens the source.
        if (owner.isPlaying()) {
            owner.pause(true);
        } else {
            owner.currentState = 0;
        }
    }
}
