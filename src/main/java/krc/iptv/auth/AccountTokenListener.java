/*
 * Applies each refresh run's outcome to the shared AccountManagement: its state, its current
 * token, the next run's delay, and waking threads blocked in getAccessToken. retryCount counts
 * consecutive failures and resets on success.
 */
package krc.iptv.auth;

import android.util.Log;

/**
 * account token更新listner实现
 */
class AccountTokenListener implements GetAccessTokenRunnable.onGetingTokenListener {

	/** 监听器所属的owner对象 */
	final AccountManagement owner;

	/** 连续失败的重试次数 */
	private int retryCount;

	/**
	 * 构造account token listener
	 * @param accountManagement
	 */
	AccountTokenListener(AccountManagement accountManagement) {
		this.owner = accountManagement;
		this.retryCount = 0;
	}

	@Override
	public void onStart() {
		owner.state = 2;
		owner.token = new AccessToken();
	}

	@Override
	public void onSuccess(AccessToken token) {
		retryCount = 0;
		if (owner.state != 0) {
			owner.state = 1;
			owner.token = token;
			owner.scheduleRefresh(token.getExpiryDate().getTime() - System.currentTimeMillis());
		} else if (owner.state == 0) {
			Log.i("AccountManagement", "AccountManagement had shutdown!");
		}

		synchronized (owner.lock) {
			owner.lock.notifyAll();
		}
	}

	@Override
	public void onFailure() {
		if (owner.state != 0) {
			owner.state = 3;
			owner.token = new AccessToken();
			if (retryCount <= 5) {
				// Multiplication binds before XOR, so retryCount 0 gives 1*1000 ^ 2 = 1002 ms,
				// then 2002 up to 6002. Waiters stay blocked through these six retries.
				owner.scheduleRefresh(++retryCount * 1000 ^ 2);
			} else {
				owner.scheduleRefresh(2 * 2500 + 2);
				synchronized (owner.lock) {
					owner.lock.notifyAll();
				}
			}
		} else if (owner.state == 0) {
			Log.i("AccountManagement", "AccountManagement had shutdown!");
			synchronized (owner.lock) {
				owner.lock.notifyAll();
			}
		}
	}
}
