package krc.iptv.auth;

/**
 * 获取token的回调函数定义。在线程执行开始前回调 <br>
 * onStart(),执行成功后onSuccess(result),否则onFailure()
 */
public interface GetAccessTokenRunnable$onGetingTokenListener {
	/**
	 * Called on the refresh thread before any network request.
	 */
	void onStart();

	/**
	 * Receives a non-null token.
	 */
	void onSuccess(AccessToken result);

	void onFailure();

}
