/*
 * Downloads the whole programme guide over HTTP and rewrites the local EpgDatabase from it on a
 * background thread. run calls fetchPrograms, which sends a conditional GET and streams a 200 body
 * into parseStream. It then trims old programmes and records the request time for the next
 * If-Modified-Since. parseStream cuts the top-level JSON array into one channel object at a time
 * and passes each to saveChannelJson, all inside one transaction.
 */
package hundred.app.cloudtvbox.epg;

import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import hundred.app.cloudtvbox.api.ApiClient;
import hundred.app.cloudtvbox.loader.HttpUtils;
import hundred.app.cloudtvbox.loader.LogUtil;
import hundred.app.cloudtvbox.util.GlobalApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import krc.iptv.auth.AccessToken;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EpgUpdateThread extends Thread {
	
	private boolean running = false;
	
	private Context context;
	
	private EpgListener listener;
	
	private AccessToken token;
	
	/**
	 * The latest thread made by createUpdater; it isn't cleared when that thread ends.
	 */
	private static EpgUpdateThread updateThread = null;
	
	private EpgUpdateThread(Context context, EpgListener listener, AccessToken token) {
		this.context = context;
		this.listener = listener;
		this.token = token;
	}
	
	public static EpgUpdateThread getInstance() {
		return updateThread;
	}
	
	public static EpgUpdateThread createUpdater(Context context, EpgListener listener, AccessToken token) {
		if (updateThread != null) {
			updateThread.cancel();
		}
		
		updateThread = new EpgUpdateThread(context, listener, token);
		return updateThread;
	}
	
	/**
	 * A channel whose JSON has no programList is saved with no programmes.
	 */
	private void saveChannelJson(SQLiteDatabase db, String resultStr) throws JSONException {
		LogUtil.debug("UpdateEpgThread", "result: " + resultStr);
		JSONObject resultJson = new JSONObject(resultStr);
		int chanId = resultJson.optInt("id", -1);
		JSONObject prop = resultJson.optJSONObject("property");
		String iconUrl = resultJson.optString("iconUrl", null);
		String name = resultJson.optString("name", null);
		EpgDatabase.getInstance(context).saveChannel(db, chanId, prop, iconUrl, name);
		LogUtil.debug("UpdateEpgThread", "更新 頻道 " + name);
		
		JSONArray programListJson = resultJson.optJSONArray("programList");
		for (int j=0; programListJson != null && j<programListJson.length(); j++) {
			JSONObject progJson = programListJson.optJSONObject(j);
			int progId = progJson.optInt("id", -1);
			String time = progJson.optString("time", null);
			String progName = progJson.optString("name", null);
			String progEpisode = progJson.optString("episode", null);
			EpgDatabase.getInstance(context).saveProgram(db, chanId, progId, time, progName, progEpisode);
			LogUtil.debug("UpdateEpgThread", "更新 節目 " + progName);
		}
	}
	
	// Advances the reader one char at a time until the next chars start with the given token.
	private void skipUntil(BufferedReader br, String token, int skipPos) throws IOException {
		// Marking with the token's length lets reset rewind over one failed comparison. On a match
		// the token's chars are already consumed, and at the end of the stream the loop stops with
		// no match. Example with token '[' over two spaces and then '[{': each space is read and
		// stepped past, then '[' matches and the reader sits on '{'.
		char[] buffer = new char[token.length()];
		br.skip(skipPos);
		br.mark(token.length());
		while (br.read(buffer) > -1) {
			String newToken = new String(buffer);
			if (newToken.startsWith(token))
				break;
			br.reset();
			br.skip(1);
			br.mark(token.length());
		}
	}
	
	private boolean parseStream(BufferedReader br) {
		boolean result = false;
		SQLiteDatabase db = EpgDatabase.getInstance(context).getWritableDatabase();
		// Every write of this update goes into this one transaction, so an exception rolls all of
		// it back, the inactive marks included.
		db.beginTransaction();
		EpgDatabase.getInstance(context).markChannelsInactive(db);
		try {
			skipUntil(br, "[", 0);
			// Peeks one char. End of stream here means there was no '[' or nothing follows it, so
			// nothing is saved and false is returned.
			br.mark(1);
			int ch = br.read();
			if (ch != -1) {
				br.reset();
				StringBuilder sb = new StringBuilder();
				int index = 0;
				int level = 0;
				boolean quoted = false;
				boolean escaped = false;
				// Collects one top-level channel object at a time by tracking brace depth; braces
				// inside quoted names don't count.
				while ((ch = br.read()) > -1) {
					sb.append((char)ch);
					if (quoted) {
						// Inside a string a backslash sets escaped, so the quote right after it
						// doesn't close the string. For "a\"b" only the final quote sets quoted
						// back to false.
						quoted = escaped || '"' != (char)ch;
						escaped = !escaped && '\\' == (char)ch;
					} else if ('"' == (char)ch) {
						quoted = true;
					} else if ('{' == (char)ch) {
						level++;
					} else if ('}' == (char)ch) {
						level--;
						if (listener != null) {
							// Progress is the count of channels saved so far, capped at 99, and it
							// is sent on every closing brace at any depth. After 150 saved
							// channels it still reports 99 until the final 100.
							int progress = index > 99 ? 99 : index;
							listener.onProgress(progress);	
						}
						if (level == 0) {
							index++;
							saveChannelJson(db, sb.toString());
							sb.delete(0, sb.length());
							// Steps past the comma after each object, so separators never reach
							// the buffer. After the last object no comma follows, so the closing
							// ']' is skipped and the stream runs to its end.
							skipUntil(br, ",", 0);
						}
					}
				}
				// For an empty array '[]' nothing is saved, so this removes every channel and the
				// update still succeeds.
				EpgDatabase.getInstance(context).deleteInactiveChannels(db);
				if (listener != null) {		
					listener.onProgress(100);
				}
				db.setTransactionSuccessful();
				result = true;
			} else {
				LogUtil.info("UpdateEpgThread", "沒有更新資訊");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close(); 
			}
		}
		
		return result;
	}
	
	private boolean fetchPrograms() throws OperationCanceledException, AuthenticatorException, IOException {
		boolean result = false;
		DefaultHttpClient client = HttpUtils.createHttpClient();
		// The token goes out both as Bearer credentials on the client and as an explicit
		// Authorization header.
		client.getCredentialsProvider().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials("Bearer", token.getToken()));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		String today = sdf.format(new Date());
		Map queryParams = new HashMap();
		queryParams.put("startDate", today);	
		Map headers = new HashMap();
		headers.put("Authorization", "Bearer " + token.getToken());
		// The stored value is -1 until an update succeeds or gets a 304; until then the header is
		// left out.
		long ifModSinceTime = GlobalApplication.getLongPref("EPG_LAST_MODIFIED", -1);
		if (ifModSinceTime > 0) {
			SimpleDateFormat sdf2 = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.ENGLISH); 
			sdf2.setTimeZone(TimeZone.getTimeZone("GMT")); 		
			headers.put("If-Modified-Since", sdf2.format(new Date(ifModSinceTime)));
		}
		HttpGet httpGet = HttpUtils.buildGet(ApiClient.baseUrl + ApiClient.epgPath, headers, queryParams);
		LogUtil.info("UpdateEpgThread", "updateChannelPrograms query: " + httpGet.getURI().toString());
		// Taken before the request is sent, so the next If-Modified-Since is no later than the
		// start of this request.
		long lastModified = System.currentTimeMillis();
		HttpResponse response = client.execute(httpGet);
		// A 200 rewrites the guide, and a 304 keeps it but still counts as success. Any other
		// status returns false without touching the database or the saved time.
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));  
			if (parseStream(br)) {
				result = true;
				deleteOldPrograms();
				GlobalApplication.putLongPref("EPG_LAST_MODIFIED", lastModified);
			} else {
				LogUtil.warn("UpdateEpgThread", "parseJSONString return false .....!");
			}
		} else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_MODIFIED) {
			 LogUtil.info("UpdateEpgThread", "沒有新資料 ..................!" );
			 GlobalApplication.putLongPref("EPG_LAST_MODIFIED", lastModified);
			 result = true;
		} else {
			LogUtil.error("UpdateEpgThread", "response status : " + response.getStatusLine().getStatusCode());	
		}
		// releases the response's connection
		client.getConnectionManager().shutdown();
		
		return result;
	}
	
	private void deleteOldPrograms() {
		Date today = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		// The cutoff is local midnight today, in the same 'yyyy-MM-dd HH:mm' form the programme
		// rows use.
		String todayStr = sdf.format(today) + " 00:00";
		
		LogUtil.debug("UpdateEpgThread", "deleteDataBeforeToday today: " + todayStr);
		EpgDatabase.getInstance(context).deleteProgramsBefore(todayStr);
	}
		
	public void cancel() {
		if (running) {
			interrupt();			
			running = false;
		}
	}
	
	@Override
	public void run() {
		// The listener is called on this background thread, not on the UI thread. Any exception
		// from fetchPrograms is reported as onFailure.
		running = true;
		try {
			if (fetchPrograms()) {
				LogUtil.info("UpdateEpgThread", "updateChannelPrograms............... success!");
				if (listener != null)
					listener.onSuccess();
			} else {
				LogUtil.error("UpdateEpgThread", "updateChannelPrograms............... fail!");
				if (listener != null)
					listener.onFailure();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onFailure();
			}
		} finally {
			running = false;
		}
	}
		
}
