/*
 * The README start: runs the app the way Android does, in Robolectric on a 1280x720 TV screen,
 * against the stand-ins of stubs/ (backend with no "stream" scope, stream server, device library).
 * It does only the host's part: it builds InitActivity (the launcher), creates
 * SyncChannelListService when the app starts it and runs the main looper until MainActivity opens.
 * It prints what each screen shows and saves a PNG of each under target/.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import hundred.app.cloudtvbox.InitActivity;
import hundred.app.cloudtvbox.MainActivity;
import hundred.app.cloudtvbox.api.ApiClient;
import hundred.app.cloudtvbox.epg.EpgManager;
import hundred.app.cloudtvbox.model.Channel;
import hundred.app.cloudtvbox.model.Program;
import hundred.app.cloudtvbox.util.SyncChannelListService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	static BackendStub backend;

	@BeforeClass
	public static void startStandIns() throws Exception {
		backend = BackendStub.start(false);
		ApiClient.baseUrl = backend.baseUrl();
	}

	@AfterClass
	public static void stopStandIns() {
		backend.stop();
	}

	/** The host's part: services the app starts are created, and the main looper runs. */
	public static void runHost(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (service != null && SyncChannelListService.class.getName().equals(service.getComponent().getClassName())) {
				// Only SyncChannelListService is created. Any other started service is taken off
				// the queue and never runs, which differs from Android. startId is always 1 here,
				// while Android counts it up with each start.
				Robolectric.buildService(SyncChannelListService.class, service).create().startCommand(0, 1);
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	/** Runs the host until the activity starts another one, and returns that intent. */
	public static Intent runUntilNextActivity(Activity activity, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		Intent next = null;
		while (next == null && System.currentTimeMillis() < end) {
			runHost(100);
			next = shadowOf(activity).getNextStartedActivity();
		}
		return next;
	}

	public static void show(String screen, Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + screen);
		print(root, "  ");
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		root.layout(0, 0, root.getWidth(), root.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/" + screen + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				System.out.println(indent + "row: " + texts(list.getAdapter().getView(i, null, list)));
			}
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}

	private static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString().trim();
		}
		StringBuilder text = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			text.append(texts(((ViewGroup) view).getChildAt(i))).append(' ');
		}
		return text.toString().trim();
	}

	@Test
	public void start() throws Exception {
		ActivityController<InitActivity> init = Robolectric.buildActivity(InitActivity.class).setup();
		runHost(300);
		show("InitActivity", init.get());
		Intent main = runUntilNextActivity(init.get(), 60000);
		show("InitActivity-done", init.get());
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
		runHost(2000);
		controller.get().onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		runHost(500);
		show("MainActivity", controller.get());
		// On this start MainActivity draws no programme list; this is the guide it holds.
		// Nothing was watched before, so it picked the list's first channel.
		ListView channels = controller.get().findViewById(app.cloudtvbox.lvideo.R.id.lv_channellist);
		int picked = ((Channel) channels.getAdapter().getItem(0)).getId();
		for (Object programme : EpgManager.getInstance(RuntimeEnvironment.getApplication()).getPrograms(picked)) {
			System.out.println("  guide " + picked + ": " + String.format("%tR", ((Program) programme).getTime()) + " " + ((Program) programme).getName());
		}
		controller.pause().stop().destroy();
	}
}
