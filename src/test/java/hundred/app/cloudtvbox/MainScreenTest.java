/*
 * Base class for the main-screen tests. Before each test it gives the shadow media player media
 * info, records each ShadowMediaPlayer created, opens MainActivity through AppHost and waits for
 * its program adapter. After each test it destroys the activity and clears the app's singletons
 * with AppHost.endProcess. Subclasses use waitFor and key to let the host run, createSurface to
 * deliver surface creation, and source to read what the first player was given.
 */
package hundred.app.cloudtvbox;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.cloudtvbox.lvideo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import stubs.AppStart;

/**
 * MainActivity opened as the app opens it, after the start-up sync, with a sign-in that has the
 * stream scope. The host plays the device's part: the video surface and the media player.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public abstract class MainScreenTest {

	ActivityController<MainActivity> controller;
	MainActivity activity;
	final List<ShadowMediaPlayer> players = new ArrayList<>();

	@BeforeClass
	public static void backend() throws Exception {
		AppHost.backend(true);
	}

	@Before
	public void openMain() throws Exception {
		// Every data source reports a 60-second length, so the shadow player has media info for
		// any address.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		controller = AppHost.openMain();
		activity = controller.get();
		// Setup finishes only once the activity has built its program adapter.
		waitFor(() -> activity.programAdapter != null);
	}

	@After
	public void closeMain() throws Exception {
		controller.pause().stop().destroy();
		AppHost.endProcess();
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	void waitFor(Condition condition) throws Exception {
		// Up to 300 rounds of 50 ms host time, about 15 s, before the final assertion fails.
		for (int i = 0; i < 300 && !condition.holds(); i++) {
			AppStart.runHost(50);
		}
		assertTrue(condition.holds());
	}

	void key(int keyCode) {
		// The main looper is idled after each key so that work the key posted runs before the test
		// checks the screen.
		activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		AppHost.idle();
	}

	/** The window's surface appears, as the device creates it. */
	void createSurface() {
		SurfaceView view = activity.findViewById(R.id.sfv_displayer);
		ShadowSurfaceView.FakeSurfaceHolder holder = (ShadowSurfaceView.FakeSurfaceHolder) view.getHolder();
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		AppHost.idle();
	}

	/** The address that the media player was given to play */
	String source() throws Exception {
		// Returns null when no player has been created yet or the first player has no data source.
		if (players.isEmpty() || players.get(0).getDataSource() == null) {
			return null;
		}
		// The address sits in a non-public field of DataSource and is read by reflection.
		Field address = DataSource.class.getDeclaredField("dataSource");
		address.setAccessible(true);
		return (String) address.get(players.get(0).getDataSource());
	}
}
