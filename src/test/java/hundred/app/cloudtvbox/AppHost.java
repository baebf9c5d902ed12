package hundred.app.cloudtvbox;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;

import hundred.app.cloudtvbox.api.ApiClient;
import hundred.app.cloudtvbox.epg.EpgDatabase;
import hundred.app.cloudtvbox.epg.EpgManager;
import hundred.app.cloudtvbox.util.SyncChannelListService;
import krc.iptv.auth.AccessToken;
import krc.iptv.auth.AccountManagement;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.AppStart;
import stubs.BackendStub;

/**
 * The tests' host: the backend stand-in, the app started as Android starts it, and the reset of
 * the app's process-wide singletons that Android would drop with the process.
 */
public final class AppHost {

	static BackendStub backend;
	static boolean granted;

	/** Starts the backend stand-in unless one that grants the same scope runs; call before the app starts. */
	public static BackendStub backend(boolean grantStream) throws Exception {
		if (backend == null || granted != grantStream) {
			if (backend != null) {
				backend.stop();
			}
			backend = BackendStub.start(grantStream);
			granted = grantStream;
		}
		ApiClient.baseUrl = backend.baseUrl();
		return backend;
	}

	/** A fresh backend with the stand-in's own data, after a test changed it. */
	public static BackendStub restartBackend() throws Exception {
		backend.stop();
		backend = null;
		return backend(granted);
	}

	/** Launches InitActivity and runs the host until it opens MainActivity. */
	public static ActivityController<MainActivity> openMain() throws Exception {
		ActivityController<InitActivity> init = Robolectric.buildActivity(InitActivity.class).setup();
		// Gives start-up up to 30000 ms to start the next activity.
		Intent main = AppStart.runUntilNextActivity(init.get(), 30000);
		return Robolectric.buildActivity(MainActivity.class, main).setup();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static AccessToken token() throws InterruptedException {
		AccountManagement account = AccountManagement.getInstance(RuntimeEnvironment.getApplication());
		// Polls up to 100 times 100 ms, 10 seconds in all; the token returned may still be empty.
		for (int i = 0; i < 100 && account.getAccessToken().getToken().isEmpty(); i++) {
			Thread.sleep(100);
		}
		return account.getAccessToken();
	}

	/** Ends the app's process: its singletons go, as they would with the process on a device. */
	public static void endProcess() throws Exception {
		// The account and database are shut before their instances are cleared, so the next
		// getInstance builds new ones.
		AccountManagement.getInstance(RuntimeEnvironment.getApplication()).shutdown();
		EpgDatabase.getInstance(RuntimeEnvironment.getApplication()).close();
		clear(EpgDatabase.class, "instance");
		clear(EpgManager.class, "instance");
		clear(SyncChannelListService.class, "instance");
		if (backend != null) {
			ApiClient.baseUrl = backend.baseUrl();
		}
	}

	private static void clear(Class<?> owner, String name) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		// The fields are static, so the receiver is null.
		field.set(null, null);
	}
}
