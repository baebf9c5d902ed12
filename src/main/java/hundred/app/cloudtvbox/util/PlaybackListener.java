/*
 * Callbacks from the player handler and its listeners to the screen showing playback status.
 * onPlaybackResumed fires only when play resumes from pause.
 */
package hundred.app.cloudtvbox.util;

public interface PlaybackListener {
    public void showStatus(String status, boolean showProgress);

    public void showStatusLayer();

    public void onBufferingEnd();

    public void onPlaybackPaused();

    public void onPlaybackResumed();
}
