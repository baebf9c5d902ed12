/*
 * Runs InitActivity against a local backend stub and checks the three ways start-up ends: a
 * finished sync that hands over to MainActivity, a sync that cannot reach the server, and no
 * active network. The backend is started once with false, and with it MainActivity ends on the
 * rights-not-enough status. AppHost.endProcess runs after each test.
 */
package hundred.app.cloudtvbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.cloudtvbox.lvideo.R;
import hundred.app.cloudtvbox.api.ApiClient;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.AppStart;

/** Start-up sync, and the rights-not-enough status that MainActivity shows without the stream scope. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class StartupSyncTest {

	@BeforeClass
	public static void backend() throws Exception {
		AppHost.backend(false);
	}

	@After
	public void endProcess() throws Exception {
		AppHost.endProcess();
	}

	@Test
	public void syncMovesProgressThenOpensMainWithoutRights() throws Exception {
		ActivityController<InitActivity> init = Robolectric.buildActivity(InitActivity.class).setup();
		// Runs the app until InitActivity starts its next activity, with a limit of 30000, and
		// returns the intent it sent.
		Intent main = AppStart.runUntilNextActivity(init.get(), 30000);

		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// A complete sync leaves both the label and the progress bar at 100, and InitActivity
		// finishing.
		assertEquals("100%", ((TextView) init.get().findViewById(R.id.tv_loading)).getText().toString());
		assertEquals(100, ((ProgressBar) init.get().findViewById(R.id.pb_init)).getProgress());
		assertTrue(init.get().isFinishing());

		// MainActivity is built from the very intent InitActivity sent, so everything that intent
		// carries reaches it.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
		TextView status = controller.get().findViewById(R.id.tv_loadingchannelinfo);
		assertEquals(controller.get().getString(R.string.rightnotenough), status.getText().toString());
		// The controller is taken through pause, stop and destroy so the activity does not outlive
		// the test.
		controller.pause().stop().destroy();
	}

	@Test
	public void syncFailureShowsDialogThatEndsTheApp() throws Exception {
		// Pointing ApiClient at port 1 on loopback makes the sync's connections fail.
		ApiClient.baseUrl = "http://127.0.0.1:1";
		ActivityController<InitActivity> init = Robolectric.buildActivity(InitActivity.class).setup();
		AlertDialog dialog = null;
		// The failure dialog comes only after the sync gives up. The host is therefore run in 100
		// ms steps, at most 200 times (about 20 s), until a dialog exists.
		for (int i = 0; i < 200 && dialog == null; i++) {
			AppStart.runHost(100);
			dialog = ShadowAlertDialog.getLatestAlertDialog();
		}
		assertEquals(init.get().getString(R.string.initfail), shadowOf(dialog).getMessage().toString());
		// The neutral button on the failure dialog finishes InitActivity.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		AppHost.idle();
		assertTrue(init.get().isFinishing());
	}

	@Test
	public void noNetworkAsksToConnectFirst() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the dialog already exists straight after setup, with no host run
		// needed.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		ActivityController<InitActivity> init = Robolectric.buildActivity(InitActivity.class).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(init.get().getString(R.string.connecttonetworkfirst), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		AppHost.idle();
		assertTrue(init.get().isFinishing());
	}
}
