/*
 * Opens CustomerListActivity from the main screen's advance and custom-list buttons, and checks
 * the channel sets it stores per category through FavoriteChannelHelper. A row click toggles that
 * channel in the focused category's set. The reduction button, once its dialog is confirmed,
 * returns the set to what it held on entry, and leaving is refused while the set is empty. Exiting
 * with RESULT_OK and handing that result to MainActivity makes the main list show only the chosen
 * category's channels.
 */
package hundred.app.cloudtvbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Set;

import app.cloudtvbox.lvideo.R;
import hundred.app.cloudtvbox.database.FavoriteChannelHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Category and custom list. */
public class CustomListTest extends MainScreenTest {

	@Test
	public void categoryListIsEditedResetAndAppliedInMain() throws Exception {
		activity.findViewById(R.id.btn_advance).performClick();
		activity.findViewById(R.id.btn_customerlist).performClick();
		// The list activity is started for a result; its intent is used below both to build it and
		// to deliver the result back.
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		ActivityController<CustomerListActivity> controller = Robolectric.buildActivity(CustomerListActivity.class, intent).setup();
		CustomerListActivity list = controller.get();

		// First visit: 全部 holds every channel, and one click takes out just that row.
		ListView rows = list.findViewById(R.id.lv_channellist);
		rows.performItemClick(null, 0, 0);
		// Row 0 is channel 101, so one click removes only 101 from the full set.
		assertEquals(Set.of(102, 201, 301, 401, 402, 901), new FavoriteChannelHelper(list, "All").getChannelIds());

		View movie = list.findViewById(R.id.btn_movie);
		movie.getOnFocusChangeListener().onFocusChange(movie, true);
		assertEquals("自訂頻道(電影)", ((TextView) list.findViewById(R.id.txt_custom)).getText().toString());
		FavoriteChannelHelper store = new FavoriteChannelHelper(list, "Movie");
		// The movie category holds 201 on entry.
		assertEquals(Set.of(201), store.getChannelIds());

		rows.performItemClick(null, 3, 3);
		assertEquals(Set.of(201, 301), store.getChannelIds());
		// Row 3 was not stored and is added as 301; row 2 was stored and 201 is taken out.
		rows.performItemClick(null, 2, 2);
		assertEquals(Set.of(301), store.getChannelIds());

		list.findViewById(R.id.btn_reduction).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		// Confirming the reduction dialog brings the set back to 201.
		assertEquals(Set.of(201), store.getChannelIds());

		rows.performItemClick(null, 2, 2);
		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Row 2 empties the set, so BACK only shows the toast and the activity stays open.
		assertEquals(list.getString(R.string.mustcustomchannel) + "!!", ShadowToast.getTextOfLatestToast());
		assertFalse(list.isFinishing());
		// Row 3 stores 301 again, and the exit button then finishes with RESULT_OK.
		rows.performItemClick(null, 3, 3);
		list.findViewById(R.id.btn_exit).performClick();
		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());

		shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
		AppHost.idle();
		assertEquals("頻道列表(電影)", ((TextView) activity.findViewById(R.id.txt_channeltype)).getText().toString());
		// With the movie category holding only 301, the main list has one row and 301 becomes
		// current.
		assertEquals(1, activity.channelAdapter.getCount());
		assertEquals(301, activity.currentChannel.getId());
		// A category with nothing stored shows every channel again.
		activity.channelAdapter.setCategory(activity.getString(R.string.custom1));
		assertEquals(7, activity.channelAdapter.getCount());
		controller.pause().stop().destroy();
	}
}
