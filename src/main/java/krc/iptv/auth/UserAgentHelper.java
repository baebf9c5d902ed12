package krc.iptv.auth;

/**
 * UA字符串生成工具
 */
public class UserAgentHelper {

	private String product;
	private String platform;
	private String appInfo;
	private String locale;
	private String suffix;

	/**
	 * @param product
	 *            产品名称
	 * @param platform
	 *            OS & OS version
	 * @param appInfo
	 *            App Name/Version
	 * @param locale
	 *            Locale
	 * @param suffix
	 *            device
	 */
	public UserAgentHelper(String product, String platform, String appInfo, String locale, String suffix) {
		super();
		this.product = product;
		this.suffix = suffix;
		this.platform = platform;
		this.appInfo = appInfo;
		this.locale = locale;
	}

	/**
	 * 
	 * @return product (platform; appInfo; locale) suffix
	 */
	public String toUserAgent() {
		StringBuilder builder = new StringBuilder();
		builder.append(product).append(" (");

		// A null part is left out together with its "; " separator; product is always appended,
		// and null prints as "null".
		if (platform != null) {
			builder.append(platform).append("; ");
		}
		if (appInfo != null) {
			builder.append(appInfo).append("; ");
		}
		if (locale != null) {
			builder.append(locale);
		}
		// With all optional parts non-null, the result reads like "P (Android 9; CloudTV/1.0;
		// en_US) MODEL".
		builder.append(")");
		if (suffix != null) {
			// The trailing append("") adds nothing.
			builder.append(" ").append(suffix).append("");
		}
		return builder.toString();
	}
}
