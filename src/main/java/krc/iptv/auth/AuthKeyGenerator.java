package krc.iptv.auth;

public class AuthKeyGenerator {

	static {
		// Loading happens once, when the class is first used; if the library is missing, that
		// first use fails.
		System.loadLibrary("AuthUtil");
	}

	/**
	 * 由native库生成认证串
	 * 
	 * @param input
	 *            验证字符串
	 * @return base64编码的认证串
	 */
	public static native String getAuthKey(String input);

}
