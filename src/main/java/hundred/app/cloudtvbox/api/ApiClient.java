/*
 * Asks the IPTV server for a channel's stream addresses and flattens the JSON reply into a plain
 * map. getChannelStreamMap builds an HTTP client and attaches the account's access token twice: as
 * client credentials and as a Bearer Authorization header. It then sends a GET carrying the
 * channel id and parses the body. Callers read the string "status" and "message" entries and, when
 * the server reports 200, a "streamMap" of key-to-URL strings.
 */
package hundred.app.cloudtvbox.api;

import android.content.Context;
import android.util.Log;

import hundred.app.cloudtvbox.loader.HttpUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import krc.iptv.auth.AccessToken;
import krc.iptv.auth.AccountManagement;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.AbstractHttpClient;
import org.json.JSONObject;

/**
 * Api Client 取得 播放列表地址 等等
 * 
 */
public class ApiClient {
	// =====================================================================
	// Constants
	// =====================================================================
	public static String baseUrl = "http://203.0.113.10";
	// 取得頻道播放串流路徑
	public static String streamPath = "/itv/epg/get/stream";
	// User端取節目表路徑
	public static String epgPath = "/itv/epg/get/epg";

	// 取得AccountDetail
	public static String accountDetailPath = "/itv/account/detail/";

	// 取得廣告
	public static String advertisementPath = "/itv/epg/get/advertisement";

	// =====================================================================
	// Static Methods
	// =====================================================================

	/**
	 * 取得頻道撥放串流地址
	 */
	public static Map getChannelStreamMap(Context context, int channelId) {
		// This map is always returned, never null. Its keys depend on how far the request got: it
		// is empty after a non-200 HTTP reply, has status and message after a parsed body, and
		// also has streamMap when the body's status is 200.
		Map result = new HashMap();

		try {
			// 建立AbstractHttpClient物件
			AbstractHttpClient abstractHttpClient = HttpUtils
					.createHttpClient();
			// 把Bearer加入認證
			addCredentials(abstractHttpClient, "Bearer", AccountManagement
					.getInstance(context).getAccessToken().getToken());

			// 建立HttpGet物件
			HashMap header = new HashMap();

			addAuthHeader(context, header);

			Map params = new HashMap();

			params.put("channelId", String.valueOf(channelId));

			HttpGet httpGet = HttpUtils.buildGet(baseUrl + streamPath, header,
					params);

			Log.d("API", "getChannelStreamMap query: "
					+ httpGet.getURI().toString());

			HttpResponse response = abstractHttpClient.execute(httpGet);

			// Only an HTTP 200 reply is read; any other code is logged with the suffix 1 and
			// leaves the result map empty.
			if (response.getStatusLine().getStatusCode() == 200) {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(response.getEntity().getContent(),
								"UTF-8"));
				StringBuilder builder = new StringBuilder();

				// Reads the whole body line by line, putting back the newline that readLine
				// strips.
				for (String line = null; (line = reader.readLine()) != null;) {
					builder.append(line).append("\n");
				}

				Log.i("API",
						"getChannelStreamMap result: " + builder.toString());

				JSONObject json = new JSONObject(builder.toString());

				// The JSON status is separate from the HTTP status; a missing field becomes -1 and
				// is stored as the string "-1".
				int status = json.optInt("status", -1);

				String message = json.optString("message", null);

				result.put("status", String.valueOf(status));

				result.put("message", message);

				if (status == 200) {
					Map streamMap = new HashMap();
					JSONObject _streamMap = json.optJSONObject("streamList");
					// keys() lists every field of streamList, and each value is copied as a
					// string. If streamList is absent, optJSONObject gives null and the resulting
					// exception lands in the catch below.
					Iterator<String> iterator = _streamMap.keys();

					while (iterator.hasNext()) {
						String key = iterator.next();
						streamMap.put(key, _streamMap.optString(key));
					}
					result.put("streamMap", streamMap);
				} else {
					Log.d("API",
							"getChannelStreamMap response StatusCode: "
									+ response.getStatusLine().getStatusCode()
									+ ".............2");
				}
			} else {
				Log.d("API",
						"getChannelStreamMap response StatusCode: "
								+ response.getStatusLine().getStatusCode()
								+ ".............1");
			}
			// releases the response's connection
			abstractHttpClient.getConnectionManager().shutdown();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, whether network, parsing or token lookup, becomes status "500" with a
			// generic error message, so callers check status instead of catching exceptions.
			result.put("status", "500");
			result.put("message", "系統發生錯誤");
		}
		return result;
	}

	// =====================================================================
	// Methods
	// =====================================================================

	private static void addAuthHeader(Context context, Map headers) {
		AccessToken accessToken = AccountManagement.getInstance(context)
				.getAccessToken();

		final String HEADER_KEY = "Authorization";
		// Uses the same token as the credentials, prefixed with the Bearer scheme; for example,
		// token abc gives "Bearer abc".
		final String HEADER_VALUE = "Bearer " + accessToken.getToken();
		headers.put(HEADER_KEY, HEADER_VALUE);
		Log.d("API", "initHeader key: " + HEADER_KEY);
	}

	/**
	 * 加认证给AbstractHttpClient物件
	 */
	private static void addCredentials(AbstractHttpClient httpClient,
			String key, String value) {
		Log.d("API", "addCredentialToHttpClient key: " + key);
		// Registers key as the user name and value as the password for any host and realm, so the
		// client can answer an authentication challenge with them.
		httpClient
				.getCredentialsProvider()
				.setCredentials(AuthScope.ANY,
						new UsernamePasswordCredentials(key, value));
	}

}
