/*
 * Loads, on a background thread, what a channel detail view needs: the channel's stream addresses
 * when the account's token allows streaming, and its program list from EpgManager. The results are
 * kept in fields and handed to a DetailCallback on the UI thread once loading ends. A static field
 * tracks the latest task, so starting a new one cancels the previous one.
 */
package hundred.app.cloudtvbox.startup;

import android.content.Context;
import android.os.AsyncTask;

import hundred.app.cloudtvbox.api.ApiClient;
import hundred.app.cloudtvbox.loader.LogUtil;

import java.util.List;
import java.util.Map;

import krc.iptv.auth.AccountManagement;

/**
 * 频道列表 & 取得频道撥放地址
 *
 */
public class ChannelDetailTask extends AsyncTask<Void, Integer , Void> {
	// =====================================================================
	// Constants
	// =====================================================================
	// =====================================================================
	// Static Variables
	// =====================================================================

	private static ChannelDetailTask current = null;

	/**
	 * Cancels any previous task and returns a new one without executing it, so the caller must
	 * call execute. A cancelled task gets no onLoaded call, because AsyncTask skips onPostExecute
	 * after cancel.
	 */
	public static ChannelDetailTask start(Context context, int channelId, DetailCallback callback) {
		if (current != null) {
			current.cancel(true);
		}
		current = new ChannelDetailTask(context, channelId, callback);
		return current;
	}

	// =====================================================================
	// Variables
	// =====================================================================
	private Context context;
	private int channelId;

	private DetailCallback callback;

	private boolean hasStream;
	private Map streamMap;
	private List programList;

	// =====================================================================
	// Constructor
	// =====================================================================
	public ChannelDetailTask(Context context, int channelId, DetailCallback callback) {
		this.context = context;
		this.channelId = channelId;
		this.callback = callback;
	}

	// =====================================================================
	// Methods for/from SuperClass
	// =====================================================================

	private Map fetchStreamMap(Context context, int channelId,  int retry) throws InterruptedException {
		Map streamMap = ApiClient.getChannelStreamMap(context,channelId);
		if(streamMap != null) {

			if("200".equalsIgnoreCase((String)streamMap.get("status"))) {
				Map _streamMap = (Map) streamMap.get("streamMap");
				if(_streamMap != null && _streamMap.size() > 0) {
					return _streamMap;
				} else {
					LogUtil.error("GetChannelDetailTask", "streamMap == null || streamMap.size == 0..........!");
					return null;
				}
			} else {
				// Retries only when the status is not "200", sleeping two seconds each time; a 200
				// reply with no streams returns null at once.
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

	protected Void loadData(Void... params) {

		try {

			// The stream scope decides whether streams are fetched at all; without it streamMap
			// stays null and only programs are loaded.
			boolean hasStreamScope = AccountManagement.getInstance(context)
					.getAccessToken().getScope().contains("stream");


			if (hasStreamScope) {
				hasStream = true;
				streamMap = fetchStreamMap(context, channelId, 5);
			} else {
				hasStream = false;
				streamMap = null;
			}

			programList = hundred.app.cloudtvbox.epg.EpgManager
					.getInstance(context).getPrograms(channelId);

		} catch (Exception e) {
			// Any failure is swallowed, so the callback receives whatever fields were set before
			// it. For example, it may get hasStream true with a null streamMap and a null
			// programList.
			e.printStackTrace();
		}

		return null;
	}

	protected void deliverResult(Void data) {
		super.onPostExecute(data);
		// a finished task is not kept, nor its screen
		if (current == this) {
			current = null;
		}
		if (callback != null) {
			callback.onLoaded(hasStream, streamMap, programList);
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		return loadData(params);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (callback != null) {
			// Runs on the UI thread before loadData starts.
			callback.onStart();
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		deliverResult(result);
	}
}
