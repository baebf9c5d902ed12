/*
 * Drives the main screen through keys, a touch and broadcasts, and checks what the channel
 * overlay, the settings panel, the leave dialog and the announcement line show. Both tests use the
 * activity that MainScreenTest sets up. They advance the Robolectric main looper by hand, so a
 * delay the activity schedules runs only when the test idles for that long.
 */
package hundred.app.cloudtvbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import app.cloudtvbox.lvideo.R;
import hundred.app.cloudtvbox.widget.MarqueeTextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Overlay and exit, and the announcement line. */
public class OverlayExitTest extends MainScreenTest {

	@Test
	public void overlayShowsHidesAfterFiveSecondsAndBackAsksToLeave() throws Exception {
		View overlay = activity.findViewById(R.id.ll_channellist);
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		// Idling 100 ms lets posted work run before the popup is checked. The next 5000 ms reach
		// the overlay's hide delay, and the advert popup closes along with the overlay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(activity.advertPopup.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertEquals(View.GONE, overlay.getVisibility());
		assertFalse(activity.advertPopup.isShowing());

		// A touch on the video surface, rather than a key, brings the hidden overlay back. Back
		// then closes it without any dialog.
		long now = SystemClock.uptimeMillis();
		activity.findViewById(R.id.sfv_displayer).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(View.VISIBLE, overlay.getVisibility());
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(View.GONE, overlay.getVisibility());

		// Back works in layers: each press closes whatever panel is open, and only a press with
		// nothing open raises the leave dialog.
		activity.findViewById(R.id.btn_advance).performClick();
		assertEquals(View.VISIBLE, activity.advanceLayout.getVisibility());
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(View.GONE, activity.advanceLayout.getVisibility());

		key(KeyEvent.KEYCODE_BACK);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.isleave), shadowOf(dialog).getTitle().toString());
		assertEquals(activity.getString(R.string.no), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		assertEquals(activity.getString(R.string.yes), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// The negative button keeps the app running. AppHost.idle lets the click handler run
		// before isFinishing is read.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.idle();
		assertFalse(activity.isFinishing());
		// A second leave dialog is raised, and its positive button is what finishes the activity.
		key(KeyEvent.KEYCODE_BACK);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void announcementBroadcastsShowAndHideTheLine() {
		View line = activity.findViewById(R.id.txt_announce);
		activity.sendBroadcast(new Intent("tv.app.box.announce.on"));
		AppHost.idle();
		assertEquals(View.VISIBLE, line.getVisibility());

		// A longer text set after the line was drawn is measured again, and scrolls.
		MarqueeTextView marquee = (MarqueeTextView) line;
		// A 1280x100 bitmap canvas gives draw() a real target. The repeated text is 4000
		// characters, far wider than 1280 pixels, so there is room to scroll.
		Canvas canvas = new Canvas(Bitmap.createBitmap(1280, 100, Bitmap.Config.ARGB_8888));
		marquee.setText("公告");
		AppHost.idle();
		marquee.draw(canvas);
		marquee.setText("公告".repeat(2000));
		AppHost.idle();
		marquee.draw(canvas);
		marquee.startMarquee();
		// After 200 ms of looper time the marquee's scheduled steps have moved scrollX past zero.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(marquee.getScrollX() > 0);

		activity.sendBroadcast(new Intent("tv.app.box.announce.off"));
		AppHost.idle();
		assertEquals(View.GONE, line.getVisibility());

		// With the player released and set to null, the on broadcast leaves the line hidden, so
		// the line is shown only while a player exists.
		activity.player.release();
		activity.player = null;
		activity.sendBroadcast(new Intent("tv.app.box.announce.on"));
		AppHost.idle();
		assertEquals(View.GONE, line.getVisibility());
	}
}
