/*
 * Wraps a MediaPlayer in a small state machine driven by currentState and targetState, where 0 is
 * idle, 1 preparing, 2 prepared, 3 paused, 4 playing and -1 error. SurfaceCallback creates the
 * player when the surface appears, so open, start and pause called earlier only record the wanted
 * state, and the surface callback or MediaPreparedListener act on it later. open routes the stream
 * through a local relay and prepares it asynchronously, while the listener classes update the
 * shared fields and the UI. A timeout task on the handler reports stalls to the StallListener.
 */
package hundred.app.cloudtvbox.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;

import app.cloudtvbox.lvideo.R;

import hundred.app.cloudtvbox.loader.LogUtil;
import hundred.app.cloudtvbox.widget.MarqueeTextView;
import krc.streamproxy.LocalUrlRelay;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class MediaPlayerHandler {
    private Context context;

    private SurfaceView surfaceView;

    /**
     * Package-private, like the other listener and state fields, so the separate listener classes
     * can read and change them.
     */
    PlaybackListener listener;

    StallListener stallListener;

    private LocalUrlRelay proxy;

    MediaPlayer player;

    Uri sourceUri;

    int targetState;

    int currentState;

    boolean hasError;

    final String loadingText;

    final String errorText;

    private final String pausingText;

    MediaPlayer.OnPreparedListener preparedListener;

    MediaPlayer.OnErrorListener errorListener;

    MediaPlayer.OnBufferingUpdateListener bufferingListener;

    MediaPlayer.OnInfoListener infoListener;

    MediaPlayer.OnCompletionListener completionListener;

    /**
     * Created in the constructor, so the timeout task runs on the constructing thread's looper. It
     * is used only to post that task.
     */
    private Handler handler;

    private Runnable timeoutTask;

    public MediaPlayerHandler(Context context, SurfaceView surfaceView, PlaybackListener listener, StallListener stallListener) {
        this.player = null;
        this.sourceUri = null;
        this.targetState = 0;
        this.currentState = 0;
        this.hasError = false;
        this.preparedListener = new MediaPreparedListener(this);
        this.errorListener = new MediaErrorListener(this);
        this.bufferingListener = new MediaBufferingListener(this);
        this.infoListener = new MediaInfoListener(this);
        this.completionListener = new MediaCompletionListener(this);
        this.handler = new PlayerHandler(this);
        this.timeoutTask = new TimeoutTask(this);
        this.context = context;
        this.surfaceView = surfaceView;
        this.listener = listener;
        this.stallListener = stallListener;
        this.loadingText = context.getString(R.string.streamloading);
        this.errorText = context.getString(R.string.streamerror);
        this.pausingText = context.getString(R.string.pausing);
        setupSurface();
    }

    /**
     * Removing the task first keeps one timeout pending and restarts the countdown, so repeated
     * buffering starts do not stack callbacks.
     */
    void scheduleTimeout(long timeout) {
        this.handler.removeCallbacks(this.timeoutTask);
        this.handler.postDelayed(this.timeoutTask, timeout);
    }

    /**
     * Keeps only one relay: the previous one is stopped before a new one is created on the same
     * fixed address and port.
     */
    private String startProxy(Uri uri) throws MalformedURLException {
        if (this.proxy != null) {
            this.proxy.stop();
            this.proxy = null;
        }

        // The stream URI must form a valid java.net.URL. If it does not, the MalformedURLException
        // reaches open's IOException catch, which reports the error.
        this.proxy = new LocalUrlRelay("127.0.0.1", 8128, new URL(uri.toString()));
        // The player is given this local address rather than the source URI.
        return this.proxy.getLocalUrl();
    }

    /**
     * Runs the timeout task on the next handler turn rather than after a delay.
     */
    final void postTimeout() {
        this.handler.removeCallbacks(this.timeoutTask);
        this.handler.post(this.timeoutTask);
    }

    final void cancelTimeout() {
        this.handler.removeCallbacks(this.timeoutTask);
    }

    private void setupSurface() {
        if (this.surfaceView != null) {
            this.surfaceView.getHolder().addCallback(new SurfaceCallback(this));
        }
        this.currentState = 0;
        this.targetState = 0;
    }

    /**
     * True only in the prepared, paused or playing states; idle, preparing and error all fail.
     */
    private boolean canPlay() {
        return this.sourceUri != null && this.player != null && this.surfaceView != null && this.currentState > 1;
    }

    public void start() {
        if (canPlay()) {
            LogUtil.debug("MediaPlayerHandler", "start.........");
            // onPlaybackResumed fires only when leaving the paused state, not on the first start after
            // prepare.
            if (this.currentState == 3) {
                listener.onPlaybackResumed();
            }

            this.player.start();
            this.currentState = 4;
            this.targetState = 4;
        } else {

            // Recorded so that MediaPreparedListener starts playback once preparation ends.
            this.targetState = 4;
        }
    }

    public void open(Uri uri) {
        try {
            this.sourceUri = uri;
            this.hasError = false;

            // Without a player there is no surface yet. The URI and the wish to play are kept, and
            // SurfaceCallback calls open again when the surface is created.
            if (this.player == null) {
                this.currentState = 0;
                this.targetState = 4;
                return;
            }
            String proxyUrl = startProxy(uri);
            // setDataSource is valid only on an idle MediaPlayer, so reset is needed when the
            // player was used before.
            this.player.reset();

            this.player.setDataSource(this.context, Uri.parse(proxyUrl));
            this.player.prepareAsync();

            this.currentState = 1;
            this.targetState = 4;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            this.errorListener.onError(this.player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        } catch (SecurityException e) {
            e.printStackTrace();
            this.errorListener.onError(this.player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            this.errorListener.onError(this.player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        } catch (IOException e) {
            e.printStackTrace();
            this.errorListener.onError(this.player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * When internal is true, onPlaybackPaused is skipped. The handler uses this for pauses it
     * makes itself, when the surface goes away or when preparation ends with a pause wanted.
     */
    public void pause(boolean internal) {
        if (canPlay()) {
            LogUtil.debug("MediaPlayerHandler", "pause.........");
            this.player.pause();
            this.currentState = 3;
            this.targetState = 4;
            if (!internal) {
                listener.onPlaybackPaused();
            }
        } else {
            // Recorded so that MediaPreparedListener pauses right after preparation.
            this.targetState = 3;
        }
    }

    /**
     * Shows the announcement line over the video, scrolling, or hides it with scrolling stopped.
     */
    public void setAnnounceVisible(boolean visible) {
        // The view is looked up through surfaceView, so this must be called before release clears
        // it.
        MarqueeTextView announce = (MarqueeTextView) this.surfaceView.getRootView().findViewById(R.id.txt_announce);
        announce.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            announce.startMarquee();
        } else {
            announce.stopScrolling();
        }
    }

    public void hideAnnounce() {
        setAnnounceVisible(false);
    }

    public boolean isPlaying() {
        return this.player != null && this.player.isPlaying();
    }

    /**
     * Also cancels the timeout, so no stall callback fires after release. The context and surface
     * are cleared and nothing here sets them again.
     */
    public void release() {
        if (this.player != null) {
            this.player.release();
        }

        if (proxy != null) {
            proxy.stop();
            proxy = null;
        }

        this.context = null;
        this.surfaceView = null;
        this.player = null;
        this.sourceUri = null;
        this.currentState = 0;
        this.targetState = 0;
        this.hasError = false;
        cancelTimeout();
    }
}
