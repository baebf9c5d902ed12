/*
 * Checks how the main screen's player handles the pause and play keys, buffering, a long stall,
 * the end of a stream and the loss of the video surface, through the ShadowMediaPlayer instances
 * collected by MainScreenTest. A reopened channel is detected when source() returns a new address.
 * Time-based stalls are reached by idling the main looper.
 */
package hundred.app.cloudtvbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;

import app.cloudtvbox.lvideo.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/** Playback control. */
public class PlaybackControlTest extends MainScreenTest {

	@Test
	public void pausePlayBufferingAndStallsReopenTheChannel() throws Exception {
		createSurface();
		waitFor(() -> source() != null && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
		// The first shadow player the activity made; its state is read for the rest of the test.
		ShadowMediaPlayer player = players.get(0);

		key(KeyEvent.KEYCODE_MEDIA_PAUSE);
		View paused = activity.findViewById(R.id.rl_displaypause);
		assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
		assertEquals(View.VISIBLE, paused.getVisibility());
		// While paused, the pause image carries an animation.
		assertNotNull(activity.findViewById(R.id.tv_pauseimg).getAnimation());
		key(KeyEvent.KEYCODE_MEDIA_PLAY);
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		assertEquals(View.GONE, paused.getVisibility());

		View status = activity.findViewById(R.id.rl_displayerinfo);
		player.invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
		assertEquals(View.VISIBLE, status.getVisibility());
		assertEquals(activity.getString(R.string.streamloading),
				((TextView) activity.findViewById(R.id.tv_loadingchannelinfo)).getText().toString());
		String first = source();
		// Buffering that has lasted 29 s keeps the same source. One more second reaches 30 s, and
		// the channel is reopened under a new source address.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
		assertEquals(first, source());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> !first.equals(source()));

		player.invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
		assertEquals(View.GONE, status.getVisibility());

		String second = source();
		// The end of the stream also reopens the channel, and the new source differs from both
		// earlier ones.
		player.invokeCompletionListener();
		waitFor(() -> !second.equals(source()));
		assertNotEquals(first, source());

		// The surface goes while the channel is paused: the next surface opens it again.
		waitFor(() -> player.getState() == ShadowMediaPlayer.State.STARTED);
		key(KeyEvent.KEYCODE_MEDIA_PAUSE);
		String third = source();
		SurfaceHolder holder = ((SurfaceView) activity.findViewById(R.id.sfv_displayer)).getHolder();
		// The callback list is copied first, so callbacks that unregister themselves during
		// surfaceDestroyed do not change the list being iterated.
		for (SurfaceHolder.Callback callback : new ArrayList<>(((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks())) {
			callback.surfaceDestroyed(holder);
		}
		// A new surface opens the paused channel again, which shows as a changed source.
		createSurface();
		waitFor(() -> !third.equals(source()));
	}
}
