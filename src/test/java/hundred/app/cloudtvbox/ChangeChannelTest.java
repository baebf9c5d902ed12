/*
 * Drives channel changes in the opened MainActivity with key events and list clicks, reading the
 * current channel from the activity and the last-watched id from the app's preferences. Arrow and
 * media keys step through the channel order, and digits build a channel number shown on screen. A
 * number not in the list, whether typed in full or left to time out, shows the same toast and
 * leaves the channel unchanged. A password channel asks for its password in a dialog, and the
 * last-watched id is checked once the accepted password has been entered.
 */
package hundred.app.cloudtvbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.time.Duration;

import app.cloudtvbox.lvideo.R;
import hundred.app.cloudtvbox.util.GlobalApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Change channel. */
public class ChangeChannelTest extends MainScreenTest {

	int current() {
		return activity.currentChannel.getId();
	}

	int lastWatched() {
		// -1 is returned when nothing has been stored under the key.
		return GlobalApplication.getIntPref("krc.app.jt.cloudtvbox.lastwatchchannelid", -1);
	}

	@Test
	public void keysStepThroughTheListAndDigitsJump() throws Exception {
		// Down and next each move forward from 101, to 102 and then 201; the three backward keys
		// end on 101 again.
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(102, current());
		key(KeyEvent.KEYCODE_MEDIA_NEXT);
		assertEquals(201, current());
		key(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
		key(KeyEvent.KEYCODE_DPAD_UP);
		key(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(101, current());

		View digits = activity.findViewById(R.id.rl_displaynum);
		// Digits 3 and 0 go straight to onKeyDown without idling the looper, so the number display
		// is still up when it is checked.
		activity.onKeyDown(KeyEvent.KEYCODE_3, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_3));
		activity.onKeyDown(KeyEvent.KEYCODE_0, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0));
		assertEquals(View.VISIBLE, digits.getVisibility());
		assertNotNull(((ImageView) activity.findViewById(R.id.num_img2)).getDrawable());
		// The third digit completes 301, which switches the channel and hides and clears the
		// number display.
		key(KeyEvent.KEYCODE_1);
		assertEquals(301, current());
		assertEquals(View.GONE, digits.getVisibility());
		assertNull(((ImageView) activity.findViewById(R.id.num_img1)).getDrawable());

		// 555 is not a channel in the list, so the toast appears and 301 stays current.
		key(KeyEvent.KEYCODE_5);
		key(KeyEvent.KEYCODE_5);
		key(KeyEvent.KEYCODE_5);
		assertEquals(activity.getString(R.string.noenterchannel), ShadowToast.getTextOfLatestToast());
		assertEquals(301, current());

		ShadowToast.reset();
		// A lone digit is left to time out: the display is still up after 2.9 s, gone by 3.1 s,
		// and the number is then reported as not a channel.
		key(KeyEvent.KEYCODE_4);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertEquals(View.VISIBLE, digits.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(View.GONE, digits.getVisibility());
		assertEquals(activity.getString(R.string.noenterchannel), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void clickOnARowPlaysThatChannel() throws Exception {
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		ListView list = activity.findViewById(R.id.lv_channellist);
		// Position 2 of the list holds channel 201 here, and the click both plays it and stores it
		// as last watched.
		list.performItemClick(null, 2, 2);
		AppHost.idle();
		assertEquals(201, current());
		assertEquals(201, lastWatched());
	}

	@Test
	public void passwordChannelAsksForItsPassword() throws Exception {
		// Three entries for channel 901, empty, wrong and accepted, each paired with the toast it
		// should give, null meaning no toast.
		String[] entries = { "", "0000", "1234" };
		String[] toasts = { activity.getString(R.string.passwordnotblank), activity.getString(R.string.passworderror), null };
		for (int i = 0; i < entries.length; i++) {
			ShadowToast.reset();
			key(KeyEvent.KEYCODE_9);
			key(KeyEvent.KEYCODE_0);
			key(KeyEvent.KEYCODE_1);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(activity.getString(R.string.enterpassword), shadowOf(dialog).getTitle().toString());
			((EditText) shadowOf(dialog).getView()).setText(entries[i]);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AppHost.idle();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
		}
		// After the accepted password, 901 is stored as the last-watched channel.
		assertEquals(901, lastWatched());
	}
}
