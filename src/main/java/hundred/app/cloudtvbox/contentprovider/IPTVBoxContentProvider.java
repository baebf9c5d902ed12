/*
 * Offers channels and their stream addresses to other apps through a provider whose cursors hold
 * one column, "value", of JSON strings. A channelList query turns each channel from EpgManager
 * into a media item whose URL points back at this provider's streamUrl path with the channel id.
 * Querying that URL fetches the channel's streams from ApiClient, retrying on failure. It returns
 * one row with a status, a message and, on success, the playable media item. Insert, update and
 * delete change nothing.
 */
package hundred.app.cloudtvbox.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.smart.mediaplayer.client.MediaItem;

import hundred.app.cloudtvbox.api.ApiClient;
import hundred.app.cloudtvbox.loader.LogUtil;
import hundred.app.cloudtvbox.model.Channel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IPTVBoxContentProvider extends ContentProvider {

	private Context context;
	
	private static final String[] columns = new String[] {"value"};
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		LogUtil.debug("IPTVBoxContentProvider", "IPTVBoxContentProvider onCreate ..................");
		// Kept so query can build URIs from the package name, which means query relies on onCreate
		// having run first.
		context = getContext();
		
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(columns);
		
		LogUtil.debug("IPTVBoxContentProvider", "query uri: " + uri.toString());
		
		// The match is by prefix, so any path starting with channelList, with or without extra
		// segments or parameters, returns the full list.
		if (uri.toString().startsWith("content://" + context.getPackageName() + "/channelList")) {
			List channelList = buildChannelList();
			for (Object o : channelList) {
				cursor.addRow((Object[]) o);
			}
			return cursor;
		}
		
		if(uri.toString().startsWith("content://" + context.getPackageName() + "/streamUrl")) {
			String _channelId = uri.getQueryParameter("channelId");
				
			// A missing, empty or non-numeric channelId gives an empty cursor instead of an error
			// row.
			if(_channelId != null && _channelId.length() > 0) {
				int channelId;
				try {
					channelId = Integer.parseInt(_channelId);
					cursor.addRow(getStreamRow(channelId));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return cursor;
		}
		
		// Any other URI gets an empty cursor.
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

	
	private List buildChannelList() {
		List rows = new ArrayList();
		List<Channel> channelList = hundred.app.cloudtvbox.epg.EpgManager.getInstance(
				context).getChannels();

		int _id;
		String name;
		
		for (Channel channel : channelList) {
			
			_id = channel.getId();
			name = channel.getName();
			
			String cid = String.valueOf(_id);
			
			// Channels whose property type is 16 are left out of the list.
			if(channel.getProperty().getType() != 16 ) {
				MediaItem item = new MediaItem();
				item.setName(cid + " " + name);
				item.setUrl("content://" + context.getPackageName() + "/streamUrl?channelId=" + _id);
				item.setMediaType(1);
				
				Object[] row = new Object[1];
				row[0] = item.toJson().toString();
				rows.add(row);
			}
				
		}

		return rows;
	}
	
	private Map fetchStreamMap(Context context, int channelId,  int retry) throws InterruptedException {
		Map streamMap = ApiClient.getChannelStreamMap(context,channelId);
		
		if(streamMap != null) {
			// A status other than "200" triggers a retry after two seconds. This includes the
			// "500" that ApiClient sets on errors, and the missing status left by a non-200 HTTP
			// reply.
			if("200".equalsIgnoreCase((String)streamMap.get("status"))) {
				Map _streamMap = (Map) streamMap.get("streamMap");
				// A 200 reply with no streams is not retried.
				if(_streamMap != null && _streamMap.size() > 0) {
					return _streamMap;
				} else {
					LogUtil.error("IPTVBoxContentProvider", "streamMap == null || streamMap.size == 0..........!");
					return null;
				}
			} else {
				if(retry > 0) {
					Thread.sleep(2000);
					return fetchStreamMap(context, channelId, retry - 1);
				}
				return null;
			}
			
		} else {
			if(retry > 0) {
				Thread.sleep(2000);
				return fetchStreamMap(context, channelId, retry - 1);
			}
			return null;
		}
		
	}

	private Object[] getStreamRow(int channelId) throws InterruptedException, JSONException {
		JSONObject json = new JSONObject();
		Channel channel = hundred.app.cloudtvbox.epg.EpgManager.getInstance(context).getChannel(channelId);

		// A retry count of 5 means up to six requests and about ten seconds of sleeping on the
		// calling thread before giving up.
		Map streamMap = fetchStreamMap(context,channelId, 5);
		
		if(streamMap != null) {
			// Only the stream under key "4" is used; the other keys in the map are ignored.
			String url4 = (String) streamMap.get("4");
			if(url4 != null) {
				MediaItem item = new MediaItem();
				item.setName(channel.getId() + " " + channel.getName());
				item.setUrl(url4);
				item.setMediaType(1);
							
				json.put("status", "200");
				json.put("message", "取得頻道串流成功");
				json.put("media", item.toJson());

			} else {
				json.put("status", "500");
				json.put("message", "NullPointerException");
				LogUtil.error("IPTVBoxContentProvider", "streamMap '4' == null !!!!!!!!!!!");
			}
		} else {
			json.put("status", "500");
			json.put("message", "NullPointerException");
			LogUtil.error("IPTVBoxContentProvider", "map == null !!!!!!!!!!!");
		}
		
		// Success and error replies alike come back as a single row.
		Object[] row = new Object[1];
		row[0] = json.toString();

		return row;
	}
}
