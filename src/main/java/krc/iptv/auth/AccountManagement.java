/*
 * Holds one process-wide OAuth access token for this device and keeps it refreshed in the
 * background. Construction loads the saved verification code, the app version and the client
 * settings, then schedules a GetAccessTokenRunnable at once on a one-thread scheduler.
 * AccountTokenListener writes state and token from each run and schedules the next one.
 * getAccessToken waits on lock while a refresh runs or has failed, and the listener's notifyAll
 * wakes it.
 */
package krc.iptv.auth;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Base64;

import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AccountManagement implements VerificationCodeContainer {
	/** AccountManagement的服务器连接根路径 */
	private final String apiContextRoot;
	/** ResourceBudle封装的客户端编号 */
	private final String clientId;
	/** ResourceBudle封装的客户端密钥 */
	private final String clientSecret;
	/** 定时任务调度线程池*/
	private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	/** token更新线程回调函数，根据成功和失败为更新后会调整thread调度或者收到wait后需要notify */
	private final GetAccessTokenRunnable.onGetingTokenListener listener = new AccountTokenListener(this);

	/** apk版本号 */
	private String appVersionName;
	private String appVersionCode;
	/** AccountManagement单例 */
	private static AccountManagement instance;
	/** token定时调度线程实例 */
	private GetAccessTokenRunnable tokenTask;
	/** token更新wait的目标 */
	final Object lock = new Object();
	/**  AccountManagement的服务状态，0：关闭；1：可用；2：更新Token中，不可用；3：更新Token异常，限制使用*/
	int state = 0;
	/** 使用中的AccessToken类实例 */
	AccessToken token = new AccessToken();
	/** 验证码 */
	private String verificationCode;
	private Context context;

	private AccountManagement(Context context) {
		this.context = context;
		// State is 1 before the first task runs, so until that task's onStart sets 2,
		// getAccessToken returns the empty token without waiting.
		state = 1;
		// Null when nothing was saved, which makes the refresh task ask the server for a new code.
		verificationCode = this.context.getSharedPreferences("AccountManagement", Context.MODE_PRIVATE)
		                               .getString("verificationCode", null);

		try {
			appVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			appVersionCode = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			appVersionName = "";
			appVersionCode = "";
		}

		// A missing bundle or key makes getBundle or getString throw, so construction fails.
		ResourceBundle properties = ResourceBundle.getBundle("account-management");
		if (properties == null) {
			throw new RuntimeException("No account-management file!");
		}

		apiContextRoot = properties.getString("api_context_root");
		clientId = properties.getString("client_id");
		clientSecret = properties.getString("client_secret");
		if (apiContextRoot == null || clientId == null || clientSecret == null) {
			throw new RuntimeException(
					"The account-management file must have three key-value mappings,they are api_context_root,client_id and client_secret.");
		}

		startRefresh();
	}

	/**
	 * 获取AccountManagement实例
	 * @param context 运行上下文，一般为Application
	 * @return AccountManagement实例
	 */
	public static AccountManagement getInstance(Context context) {
		// Only the first call builds the manager and starts refreshing; later calls just replace
		// the stored context, always with the application context.
		if (instance == null)
			instance = new AccountManagement(context.getApplicationContext());
		else
			instance.setContext(context.getApplicationContext());

		return instance;
	}

	/**
	 * 使用给定的时间间隔来重设TokenRunnable
	 * @param milliseconds
	 */
	void scheduleRefresh(long milliseconds) {
		// create cancels the runnable built by the previous call, so an older queued run returns
		// at once when the single scheduler thread reaches it.
		tokenTask = GetAccessTokenRunnable.create(appVersionName, appVersionCode, apiContextRoot, clientId, clientSecret, listener, this);
		scheduler.schedule(tokenTask, milliseconds, TimeUnit.MILLISECONDS);
	}

	private void setContext(Context context) {
		this.context = context;
	}

	private void startRefresh() {
		scheduleRefresh(0);
	}

	private String getDeviceMac() {
		WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInf = wifiMan.getConnectionInfo();
		String macAddr = "n/a";
		try {
			// A null connection info or MAC falls into the catch and leaves "n/a"; otherwise the
			// colons are removed.
			macAddr = wifiInf.getMacAddress().replaceAll(":", "");
		} catch (Exception e) {
		}
		return macAddr;
	}

	public void shutdown() {
		int previousState = state;
		// State 0 is set first so later listener callbacks skip scheduling on the stopped
		// scheduler. shutdownNow interrupts a running task and drops queued ones, and the cleared
		// instance lets getInstance build a new manager.
		state = 0;
		instance = null;
		token = new AccessToken();
		scheduler.shutdownNow();
		if (previousState == 2 && tokenTask != null) {
			tokenTask.cancel();
			tokenTask = null;
		}
	}

	protected void setVerificationCode(String verificationCode) {
		// Null, or a code equal ignoring case, is ignored, so the stored code keeps its first
		// spelling.
		if (verificationCode != null && !verificationCode.equalsIgnoreCase(this.verificationCode)) {
			this.verificationCode = verificationCode;
		}
	}

	/**
	 * 获取AccessToken的实例
	 * @return
	 */
	public AccessToken getAccessToken() {
		/*
		 * 如果当前正在更新Token或更新异常，则wait直到被notify
		 * 正常使用，直接返回使用
		 */
		synchronized (lock) {
			// The state is read under the lock that the refresh's notifyAll takes, so an outcome
			// that lands between the check and the wait still wakes the caller. An interrupt ends
			// the wait and returns whatever token is current.
			if (state == 2 || state == 3) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else if (state == 0)
				throw new RuntimeException("This accountManagement had shutdown,please create a new instance!");
		}

		// After a wake this is whatever the listener stored: the new token on success, or an empty
		// AccessToken after a failure.
		return token;
	}

	public String getDeviceId() {
		String deviceId = null;
		try {
			// The native key is Base64 text. The decoded string's part before the first ':' is
			// uppercased. Any exception leaves deviceId null.
			String key = new String(Base64.decode(AuthKeyGenerator.getAuthKey("krc"), Base64.NO_WRAP));
			deviceId = key.split(":")[0].toUpperCase(Locale.ENGLISH);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Null or empty falls back to the Wi-Fi MAC, and an id of twelve zeros repeats the whole
		// lookup.
		if (deviceId == null || deviceId.length() == 0) {
			deviceId = getDeviceMac();
		} else if (deviceId.equals("000000000000")) {
			// 全零设备号时重新获取
			deviceId = getDeviceId();
		}

		return deviceId;
	}

	public String getVerificationCode() {
		return verificationCode;
	}
}
