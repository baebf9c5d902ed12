package krc.iptv.auth;

import android.os.Build;

import java.util.Locale;

public class Utils {

	/**
	 * 构建API请求所需的ua信息
	 * @param appName 附加在CloudTV/之后的应用信息
	 * @param appVersion APP版本号（未使用）
	 * @param product 产品名称，获取内容则传Http请求相关类名称
	 * @return userAgent信息
	 */
	public static String buildUserAgent(String appName, String appVersion, Class<?> product) {
		// appVersion is ignored; the product part is the name of the class passed in.
		UserAgentHelper userAgentHelper = new UserAgentHelper(product.getName(), "Android " + Build.VERSION.RELEASE, "CloudTV/" + appName,
				Locale.getDefault().toString(), Build.MODEL);
		return userAgentHelper.toUserAgent();
	}
}
