/*
 * Checks that the main screen opens the first channel, plays it through a local proxy address and
 * shows its programme guide. It also checks how playFromUrlMap chooses among a channel's stream
 * addresses. Bytes read over HTTP are compared with the backend stub's expected sequence, so any
 * loss or reordering on the way fails the test.
 */
package hundred.app.cloudtvbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import app.cloudtvbox.lvideo.R;
import hundred.app.cloudtvbox.util.GlobalApplication;
import hundred.app.cloudtvbox.util.MediaPlayerHandler;

import org.junit.Test;

/** Watch a channel. */
public class WatchChannelTest extends MainScreenTest {

	@Test
	public void firstChannelPlaysThroughTheLocalProxyWithItsGuide() throws Exception {
		// Channel 101 is opened first. It is also stored as the last watched channel and shown as
		// the loading number.
		assertEquals(101, activity.currentChannel.getId());
		assertEquals(101, GlobalApplication.getIntPref("krc.app.jt.cloudtvbox.lastwatchchannelid", -1));
		assertEquals("101", ((TextView) activity.findViewById(R.id.tv_loadingchanelnum)).getText().toString());

		createSurface();
		waitFor(() -> source() != null);
		assertTrue(source(), source().startsWith("http://127.0.0.1:"));
		// The player's source is a loopback proxy URL. Reading 30000 bytes from it directly, with
		// a 20 s read timeout, checks the proxied stream byte for byte.
		HttpURLConnection connection = (HttpURLConnection) new URL(source()).openConnection();
		connection.setReadTimeout(20000);
		byte[] received = new byte[30000];
		new DataInputStream(connection.getInputStream()).readFully(received);
		connection.disconnect();
		assertArrayEquals(AppHost.backend.stream.expected(received.length), received);

		ListView programs = activity.findViewById(R.id.lv_programlist);
		assertEquals(View.VISIBLE, programs.getVisibility());
		// The guide has one row for each three-hour block, so the current row is hour / 3; at
		// 14:00 that is row 4.
		int current = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) / 3;
		View row = activity.programAdapter.getView(current, null, programs);
		assertEquals(View.VISIBLE, row.findViewById(R.id.img_currentprogram).getVisibility());
		// Message 1 is pending only while a later row remains. Row 7, from 21:00 on, is the last,
		// so no message is queued then.
		assertEquals(current < 7, activity.handler.hasMessages(1));
	}

	@Test
	public void streamUrlIsPickedSevenEightNineThenFour() throws Exception {
		// sourceUri is private in MediaPlayerHandler, so it is read by reflection after each call.
		Field source = MediaPlayerHandler.class.getDeclaredField("sourceUri");
		source.setAccessible(true);
		// Each case gives the keys present and the key expected: 7 first, then 8, then 9, and 4
		// only when none of those is there. Key 1 is never chosen.
		String[][] cases = { { "1 4 7 8 9", "7" }, { "1 4 8 9", "8" }, { "1 4 9", "9" }, { "1 4", "4" } };
		for (String[] c : cases) {
			Map<String, String> urls = new HashMap<>();
			for (String key : c[0].split(" ")) {
				urls.put(key, "http://127.0.0.1/" + key);
			}
			activity.playFromUrlMap(urls);
			assertEquals(Uri.parse("http://127.0.0.1/" + c[1]), source.get(activity.player));
		}
		// A map with only a blank address under 7 changes nothing: the source stays at the last
		// case's 4, and the status shows the stream-error text.
		Map<String, String> blank = new HashMap<>();
		blank.put("7", "");
		activity.playFromUrlMap(blank);
		assertEquals(Uri.parse("http://127.0.0.1/4"), source.get(activity.player));
		assertEquals(activity.getString(R.string.streamerror),
				((TextView) activity.findViewById(R.id.tv_loadingchannelinfo)).getText().toString());
	}
}
