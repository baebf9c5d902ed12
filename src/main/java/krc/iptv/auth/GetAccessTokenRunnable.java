/*
 * Performs one token refresh attempt and reports it through onGetingTokenListener: onStart first,
 * then onSuccess with a token or onFailure. It uses the verification code held by
 * AccountManagement, or asks the server for one when none is held, and exchanges the code through
 * a password grant. When no code or no token results, it falls back to a client-credentials grant.
 * Each request sends the client id and secret as credentials, plus the device id and a User-Agent
 * header. create keeps one static latest instance and cancels the previous one, and run checks
 * cancellation between its steps.
 */
package krc.iptv.auth;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取AccessToken的线程对象，实现了Runnable接口
 */
public class GetAccessTokenRunnable implements Runnable {
	/** apk版本名称 */
	private final String appName;
	/** apk版本号 */
	private final String appVersion;
	/** api服务器的连接上下文路径 */
	private final String apiContextRoot;
	/** 更新Token的回调函数实例 */
	private final onGetingTokenListener listener;
	/** 客户端ID */
	private final String clientId;
	/** 客户端密码 */
	private final String clientSecret;
	/** 单例对象 */
	private static GetAccessTokenRunnable instance;
	/**
	 * Set by cancel(); run checks it before starting and between network steps, turning it into an
	 * InterruptedException that ends in onFailure.
	 */
	private boolean cancelled;
	/**
	 * Supplies the stored verification code and the device id, and receives the code in use
	 * through setVerificationCode.
	 */
	private final AccountManagement accountManagement;

	/**
	 *
	 * @param appName apk版本名称
	 * @param apiContextRoot
	 * @param listener init access token listener
	 * @param accountManagement
	 */
	private GetAccessTokenRunnable(String appName, String appVersion, String apiContextRoot, String clientId, String clientSecret,
	                               onGetingTokenListener listener, AccountManagement accountManagement) {
		super();
		this.appName = appName;
		this.appVersion = appVersion;
		this.apiContextRoot = apiContextRoot;
		this.listener = listener;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.accountManagement = accountManagement;
		this.cancelled = false;
	}

	/**
	 * 使用验证码来获取AccessToken
	 * @param verificationCode
	 * @return access token object
	 * @throws IOException
	 */
	@SuppressWarnings("deprecation")
	private AccessToken requestTokenByCode(String verificationCode) throws IOException {
		Log.i(GetAccessTokenRunnable.class.getSimpleName(), String.format("Get access_token with verification code: %s start.", verificationCode));
		// A new client per call; the client id and secret are registered for any auth scope, so
		// they answer whatever challenge the server sends.
		DefaultHttpClient client = new DefaultHttpClient();

		// 创建基本身份验证证书
		client.getCredentialsProvider().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(clientId, clientSecret));
		HttpPost tokenGetter = new HttpPost(apiContextRoot + "/account/oauth2/token");

		/*
		 * 添加头部信息device_id,user_agent
		 */
		final Map<String, String> headers = new HashMap<String, String>();
		// getDeviceId repeats the native key lookup on each call, here and again for the password
		// field.
		headers.put("X-Device-Id", accountManagement.getDeviceId());
		headers.put("User-Agent", Utils.buildUserAgent(appName, appVersion, DefaultHttpClient.class));

		for (String key : headers.keySet()) {
			tokenGetter.addHeader(new BasicHeader(key, headers.get(key)));
		}

		/*
		 * 构造Post表单参数
		 */
		final Map<String, String> params = new HashMap<String, String>();
		// Password grant: the verification code is the username and the device id is the password.
		params.put("username", verificationCode);
		params.put("password", accountManagement.getDeviceId());
		params.put("grant_type", "password");
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		for (String key : params.keySet()) {
			nvps.add(new BasicNameValuePair(key, params.get(key)));
		}
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps, "UTF-8");
		tokenGetter.setEntity(entity);
		HttpResponse response = client.execute(tokenGetter);
		StatusLine status = response.getStatusLine();

		// Only status 200 yields a token. A JSON error or a missing access_token, scope or
		// expires_in returns null, as does any other status. Connection IOExceptions propagate to
		// run.
		if (status.getStatusCode() == 200) {
			BufferedReader reader;
			reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			StringBuilder builder = new StringBuilder();
			for (String line = null; (line = reader.readLine()) != null;) {
				builder.append(line).append("\n");
			}
			JSONObject responseJson;
			try {
				responseJson = new JSONObject(builder.toString());
				// expires_in is in seconds; for example 3600 puts the expiry 3,600,000 ms after
				// now, which onSuccess then uses as the next refresh delay.
				return new AccessToken(responseJson.getString("access_token"), responseJson.getString("scope"),
				        new Date(new Date().getTime() + (responseJson.getLong("expires_in")) * 1000));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (status.getStatusCode() == 400) {
			BufferedReader reader;
			reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			StringBuilder builder = new StringBuilder();
			for (String line = null; (line = reader.readLine()) != null;) {
				builder.append(line).append("\n");
			}
		}

		return null;
	}

	/**
	 * 创建GetAccessTokenRunnable单例，并取消之前的实例
	 * @param appName apk版本名称
	 * @param apiContextRoot
	 * @param listener init access token listener
	 * @param accountManagement
	 * @return GetAccessTokenRunnable实例
	 */
	public static GetAccessTokenRunnable create(String appName, String appVersion, String apiContextRoot, String clientId, String clientSecret,
	                                            onGetingTokenListener listener, AccountManagement accountManagement) {

		// Cancelling the earlier runnable, even one already queued or running, makes it stop at
		// its next cancellation check.
		if (GetAccessTokenRunnable.instance != null)
			GetAccessTokenRunnable.instance.cancel();

		GetAccessTokenRunnable.instance = new GetAccessTokenRunnable(appName, appVersion, apiContextRoot, clientId, clientSecret, listener,
		        accountManagement);
		return instance;
	}

	/**
	 * 获取验证码
	 * @return
	 * @throws IOException
	 */
	@SuppressWarnings("deprecation")
	private String requestVerificationCode() throws IOException {
		Log.i(GetAccessTokenRunnable.class.getSimpleName(), "Get verification code from server start.");
		DefaultHttpClient client = new DefaultHttpClient();

		// 创建基本身份验证证书
		client.getCredentialsProvider().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(clientId, clientSecret));
		HttpPost tokenGetter = new HttpPost(apiContextRoot + "/account/device/sn");

		/*
		 * 添加头部信息device_id,user_agent
		 */
		final Map<String, String> headers = new HashMap<String, String>();
		headers.put("X-Device-Id", accountManagement.getDeviceId());
		headers.put("User-Agent", Utils.buildUserAgent(appName, appVersion, DefaultHttpClient.class));

		/*
		 * 为请求添加相应的头信息
		 */
		for (String key : headers.keySet()) {
			tokenGetter.addHeader(new BasicHeader(key, headers.get(key)));
		}

		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// The only form field is the native auth key, sent still Base64-encoded as the username.
		nvps.add(new BasicNameValuePair("username", AuthKeyGenerator.getAuthKey("krc")));

		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps, "UTF-8");
		tokenGetter.setEntity(entity);
		HttpResponse response = client.execute(tokenGetter);
		final StatusLine status = response.getStatusLine();

		// On 200 the code is the JSON field sn. A parse error or missing field returns null, as
		// does any other status after a warning is logged.
		if (status.getStatusCode() == 200) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			StringBuilder builder = new StringBuilder();
			for (String line = null; (line = reader.readLine()) != null;) {
				builder.append(line).append("\n");
			}
			JSONObject responseJson;
			try {
				responseJson = new JSONObject(builder.toString());
				return responseJson.getString("sn");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Log.w(GetAccessTokenRunnable.class.getSimpleName(), "Fail to get verification code, http response = " + status.toString());
		}

		return null;
	}

	/**
	 * 使用客户端凭证请求AccessToken
	 * @return
	 * @throws IOException
	 */
	@SuppressWarnings("deprecation")
	private AccessToken requestClientCredentialToken() throws IOException {
		Log.i(GetAccessTokenRunnable.class.getSimpleName(), "Get access_token with client credential start.");
		DefaultHttpClient client = new DefaultHttpClient();

		// 创建基本身份验证证书
		client.getCredentialsProvider().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(clientId, clientSecret));
		HttpPost tokenGetter = new HttpPost(apiContextRoot + "/account/oauth2/token");

		/*
		 * 添加头部信息device_id,user_agent
		 */
		final Map<String, String> headers = new HashMap<String, String>();
		headers.put("X-Device-Id", accountManagement.getDeviceId());
		headers.put("User-Agent", Utils.buildUserAgent(appName, appVersion, DefaultHttpClient.class));

		for (String key : headers.keySet()) {
			tokenGetter.addHeader(new BasicHeader(key, headers.get(key)));
		}

		/*
		 * 构造Post表单参数
		 */
		final Map<String, String> params = new HashMap<String, String>();
		// Client-credentials grant: no user fields are sent, and the client's own credentials
		// identify it.
		params.put("grant_type", "client_credentials");
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		for (String key : params.keySet()) {
			nvps.add(new BasicNameValuePair(key, params.get(key)));
		}
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps, "UTF-8");
		tokenGetter.setEntity(entity);
		HttpResponse response = client.execute(tokenGetter);
		StatusLine status = response.getStatusLine();

		if (status.getStatusCode() == 200) {
			BufferedReader reader;
			reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			StringBuilder builder = new StringBuilder();
			for (String line = null; (line = reader.readLine()) != null;) {
				builder.append(line).append("\n");
			}
			JSONObject responseJson;
			try {
				responseJson = new JSONObject(builder.toString());
				// Unlike the code grant, scope is optional here and becomes "" when absent, the
				// value AccessToken documents as full scope.
				return new AccessToken(responseJson.getString("access_token"), responseJson.optString("scope"),
				        new Date(new Date().getTime() + (responseJson.getLong("expires_in")) * 1000));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public void cancel() {
		this.cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * TokenUrl线程运行实现
	 */
	@Override
	public void run() {
		// A runnable cancelled before it starts returns without any callback, so the state is left
		// as the previous run set it.
		if (isCancelled())
			return;
		if (listener != null) {
			// onStart sets state 2 and empties the token, so getAccessToken callers block until
			// this run reports.
			listener.onStart();
		}
		try {
			// 1、从accountManagement中获得是否可以取得验证码
			String verificationCode = accountManagement.getVerificationCode();
			// Each cancellation check throws InterruptedException so the catch below reports
			// onFailure, and the listener then schedules another run unless shut down.
			if (isCancelled()) {
				throw new InterruptedException();
			}
			// A stored code skips the server request and goes straight to the token exchange
			// below.
			if (verificationCode == null) {
				// 2、如果没有验证码一律从服务器取新的验证码
				verificationCode = requestVerificationCode();
				// 3.1、如果取不到新验证码
				if (verificationCode == null) {
					// 1、如果取不到验证码则直接使用clientCredentialAccessToken
					if (isCancelled()) {
						throw new InterruptedException();
					}
					Log.w(GetAccessTokenRunnable.class.getSimpleName(), "Get verification code from server failed.");
					// Without a code, the client-credentials token is the only attempt, and either
					// outcome returns immediately.
					final AccessToken token = requestClientCredentialToken();
					if (token == null) {
						Log.w(GetAccessTokenRunnable.class.getSimpleName(), "Get AccessToken with client credential failed.");
						if (listener != null) {
							listener.onFailure();
						}
						return;
					} else {
						Log.i(GetAccessTokenRunnable.class.getSimpleName(), "Get AccessToken with client credential success!");
						if (listener != null) {
							listener.onSuccess(token);
						}
						return;
					}
				}
			}

			// 3.2、如果取到新验证码
			if (isCancelled()) {
				throw new InterruptedException();
			}
			Log.i(GetAccessTokenRunnable.class.getSimpleName(), "Get verification code from server success.");
			// 3.2.1、使用新验证码请求AccessToken并保存服务器返回的新的验证码
			accountManagement.setVerificationCode(verificationCode);
			AccessToken accessToken = requestTokenByCode(verificationCode);
			// 3.2.2、如果AccessToken请求不成功则使用客户端密钥直接请求AccessToken
			if (accessToken == null) {
				if (isCancelled()) {
					throw new InterruptedException();
				}
				Log.w(GetAccessTokenRunnable.class.getSimpleName(), "Get AccessToken with verification code: " + verificationCode + " failed.");
				// A failed code exchange falls back once to the client-credentials grant.
				accessToken = requestClientCredentialToken();
				if (accessToken == null) {
					Log.w(GetAccessTokenRunnable.class.getSimpleName(), "Get AccessToken with client credential failed.");
					if (listener != null) {
						listener.onFailure();
					}
				} else {
					Log.i(GetAccessTokenRunnable.class.getSimpleName(), "Get AccessToken with client credential success!");
					if (listener != null) {
						listener.onSuccess(accessToken);
					}
				}
			} else { // 3.2.3、如果根据取到的新验证码可以请求到AccessToken则完成
				Log.i(GetAccessTokenRunnable.class.getSimpleName(),
				        String.format("Get AccessToken with verification code: %s success!", verificationCode));
				if (listener != null) {
					listener.onSuccess(accessToken);
				}
			}
		} catch (Exception e) {
			// Network IOExceptions, cancellation and any runtime exception from the steps or
			// callbacks above all end here as onFailure.
			e.printStackTrace();
			if (listener != null) {
				listener.onFailure();
			}
		}
	}

	/**
	 * 获取token的回调函数定义。在线程执行开始前回调 <br>
	 * onStart(),执行成功后onSuccess(result),否则onFailure()
	 */
	public interface onGetingTokenListener {
		/**
		 * Called on the scheduler thread before any request is made.
		 */
		void onStart();

		void onSuccess(AccessToken result);

		void onFailure();

	}
}
