package krc.iptv.auth;

import java.util.Date;

/**
 * Token类。用于封装取到的Token字符串、Token的授权范围以及过期时间。
 */
public class AccessToken {
	/** token字符串 */
	private String token;
	/** 授权的访问权限范围，""为全范围。 */
	private String scope;
	/** token字符串的上限使用时间 */
	private Date expiryDate;

	/** 构造空Token */
	public AccessToken() {
		// The empty token expires at its own creation time, so it always reads as already expired.
		this.token = "";
		this.scope = "";
		this.expiryDate = new Date();
	}

	/**
	 * 构造Token对象
	 * @param token token字符串
	 * @param scope 授权的访问权限范围
	 * @param expiryDate token的上限使用时间
	 */
	public AccessToken(String token, String scope, Date expiryDate) {
		super();
		this.token = token;
		this.scope = scope;
		this.expiryDate = expiryDate;
	}

	/**
	 * Access token
	 * @return Access Token字符串
	 */
	public String getToken() {
		return token;
	}

	/**
	 * token的权限范围
	 * @return token的权限范围。""表示全范围
	 */
	public String getScope() {
		return scope;
	}

	/**
	 * token的到期日
	 * @return expiry date
	 */
	public Date getExpiryDate() {
		return expiryDate;
	}

	@Override
	public String toString() {
		// Prints the token string in full, so avoid putting it in logs that others can read.
		return String.format("AccessToken[token=\"%s\", scope=\"%s\", expiredDate=\"%s\"]", token, scope, expiryDate);
	}
}
