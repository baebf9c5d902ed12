/*
 * Opens MultiChannelSelectActivity from MainActivity with the current channel and checks its four
 * slots, which take a channel by row click or by three digits typed on a focused slot. The first
 * test covers filling, duplicates, clearing, reloading the rows after a channel is deleted and the
 * refresh broadcast is sent, and the favourites filter. The second sends a selection, confirms the
 * dialog and gives the adult password. With no player installed this ends in a toast; with it
 * installed, each slot becomes its own started activity.
 */
package hundred.app.cloudtvbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;

import app.cloudtvbox.lvideo.R;
import hundred.app.cloudtvbox.database.FavoriteListHelper;
import hundred.app.cloudtvbox.epg.EpgDatabase;
import hundred.app.cloudtvbox.util.GlobalApplication;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Multi-channel. */
public class MultiChannelTest extends MainScreenTest {

	MultiChannelSelectActivity multi;
	ListView rows;

	@Before
	public void openMulti() {
		// With touch mode off, requestFocus can move focus onto the slot views, which digit relies
		// on.
		ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(false);
		activity.openMultiChannelActivity(activity.currentChannel);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		ActivityController<MultiChannelSelectActivity> controller = Robolectric.buildActivity(MultiChannelSelectActivity.class, intent).setup();
		multi = controller.get();
		rows = multi.findViewById(R.id.lv_channellist);
	}

	int slot(int i) {
		// -1 marks an empty slot.
		return multi.selectedChannels[i] == null ? -1 : multi.selectedChannels[i].getId();
	}

	void digit(View slot, int keyCode) {
		slot.requestFocus();
		slot.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	@Test
	public void slotsFillByClickAndDigitsClearAndRefresh() throws Exception {
		// The channel passed in, 101, fills slot 0 on opening.
		assertEquals(101, slot(0));
		// Here row 1, channel 102, lands in slot 1.
		rows.performItemClick(null, 1, 1);
		assertEquals(102, slot(1));
		View child2 = multi.findViewById(R.id.ll_child2);
		digit(child2, KeyEvent.KEYCODE_2);
		digit(child2, KeyEvent.KEYCODE_0);
		digit(child2, KeyEvent.KEYCODE_1);
		// Half a second of looper time lets the typed number 201 be applied to slot 2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(201, slot(2));
		digit(child2, KeyEvent.KEYCODE_1);
		digit(child2, KeyEvent.KEYCODE_0);
		digit(child2, KeyEvent.KEYCODE_2);
		// 102 is already in slot 1, so typing it into slot 2 only shows the toast.
		assertEquals(multi.getString(R.string.channelhasselect), ShadowToast.getTextOfLatestToast());
		rows.performItemClick(null, 0, 0);
		// Clicking row 0 takes 101 out of slot 0, and the send button is then disabled.
		assertEquals(-1, slot(0));
		assertFalse(multi.findViewById(R.id.btn_send).isEnabled());

		multi.findViewById(R.id.btn_clear).performClick();
		for (int i = 0; i < 4; i++) {
			assertEquals(-1, slot(i));
		}

		SQLiteDatabase db = EpgDatabase.getInstance(multi).getWritableDatabase();
		// Deleting channel 402 from the database and sending the refresh broadcast leaves six
		// rows.
		db.delete("channel", "_ID = ?", new String[] { "402" });
		db.close();
		multi.sendBroadcast(new Intent("tv.app.jt.cloudtvbox.refreshchannellist"));
		AppHost.idle();
		assertEquals(6, rows.getAdapter().getCount());

		// A favourites list filters the rows until all channels are asked for again.
		db = FavoriteListHelper.getInstance(multi).getWritableDatabase();
		// One Favorite row for 201: loadChannels(true, 0) shows just that channel, and
		// loadChannels(false, 0) shows all six again.
		db.execSQL("INSERT INTO Favorite VALUES (?, ?)", new Object[] { 0, 201 });
		multi.channelAdapter.loadChannels(true, 0);
		assertEquals(1, rows.getAdapter().getCount());
		multi.channelAdapter.loadChannels(false, 0);
		assertEquals(6, rows.getAdapter().getCount());
	}

	@Test
	public void sendingConfirmsAsksAdultPasswordAndHandsSlotsToThePlayer() throws Exception {
		// Rows 1 and 6 add 102 and 901 next to 101, so three slots are filled.
		rows.performItemClick(null, 1, 1);
		rows.performItemClick(null, 6, 6);
		multi.findViewById(R.id.btn_send).performClick();
		AppHost.idle();
		// On send, slot 2's channel 901 is stored in preferences.
		assertEquals(901, GlobalApplication.getIntPref("tv.app.iptvbox.child2channelid", -1));
		// With three channels chosen, a confirmation message comes up first.
		assertEquals(multi.getString(R.string.ismorethentwo), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertEquals(multi.getString(R.string.enterpassword), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("1234");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// No player package is installed yet, so sending ends in this toast.
		waitFor(() -> multi.getString(R.string.smartplayernoinstalled).equals(ShadowToast.getTextOfLatestToast()));

		PackageInfo player = new PackageInfo();
		player.packageName = "app.mediaplayer";
		// Installing the player package lets the next send start it.
		shadowOf(multi.getPackageManager()).installPackage(player);
		// Row 6 takes 901 out again, leaving 101 and 102.
		rows.performItemClick(null, 6, 6);
		multi.findViewById(R.id.btn_send).performClick();
		// Each slot should start MediaPlayerActivity with its position and a media JSON naming its
		// channel, and the test polls with real sleeps for up to 5 s per start.
		for (int position = 0; position < 2; position++) {
			Intent started = null;
			for (int i = 0; i < 100 && started == null; i++) {
				Thread.sleep(50);
				started = shadowOf(multi).getNextStartedActivity();
			}
			assertEquals("com.smart.mediaplayer.MediaPlayerActivity", started.getComponent().getClassName());
			assertEquals(position, started.getIntExtra("layoutPosition", -1));
			String url = new JSONObject(started.getStringExtra("media")).toString();
			assertTrue(url, url.contains("channelId=" + (position == 0 ? 101 : 102)));
		}
		// After a further 1.2 s no third activity has been started.
		Thread.sleep(1200);
		assertNull(shadowOf(multi).getNextStartedActivity());
	}
}
