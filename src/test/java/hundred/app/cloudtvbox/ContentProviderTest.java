/*
 * Queries IPTVBoxContentProvider through the activity's content resolver, where the first column
 * of each row holds a JSON object. The channel list is expected to give six rows, the first naming
 * channel 101 with a streamUrl address. A streamUrl query answers status 200 with the backend's
 * address for a known channel and 500 for an unknown id.
 */
package hundred.app.cloudtvbox;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.net.Uri;

import hundred.app.cloudtvbox.contentprovider.IPTVBoxContentProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The content provider that the external player reads. */
public class ContentProviderTest extends MainScreenTest {

	/**
	 * Parses the first row only and closes the cursor before returning.
	 */
	JSONObject row(String uri) throws Exception {
		Cursor cursor = activity.getContentResolver().query(Uri.parse(uri), null, null, null, null);
		cursor.moveToFirst();
		JSONObject json = new JSONObject(cursor.getString(0));
		cursor.close();
		return json;
	}

	@Test
	public void channelListLeavesOutAdultChannelsAndStreamUrlAnswersStatus() throws Exception {
		Robolectric.setupContentProvider(IPTVBoxContentProvider.class, "app.cloudtvbox.lvideo");
		Cursor cursor = activity.getContentResolver().query(Uri.parse("content://app.cloudtvbox.lvideo/channelList"), null, null, null, null);
		assertEquals(6, cursor.getCount());
		cursor.moveToFirst();
		JSONObject first = new JSONObject(cursor.getString(0));
		cursor.close();
		assertEquals("101 綜合台", first.getString("name"));
		assertEquals("content://app.cloudtvbox.lvideo/streamUrl?channelId=101", first.getString("url"));

		JSONObject stream = row("content://app.cloudtvbox.lvideo/streamUrl?channelId=201");
		assertEquals("200", stream.getString("status"));
		assertEquals(AppHost.backend.stream.url(201), stream.getJSONObject("media").getString("url"));
		// 999 is not a known channel, so the status is 500.
		assertEquals("500", row("content://app.cloudtvbox.lvideo/streamUrl?channelId=999").getString("status"));
	}
}
