package com.gm88.gmcore;

/**
 * The logged-in player: the platform's account, and its session as session id and token.
 */
public class SDKUserInfo {

	private final String account;
	private final String seesionId;
	private final String token;

	public SDKUserInfo(String account, String seesionId, String token) {
		this.account = account;
		this.seesionId = seesionId;
		this.token = token;
	}

	public String getAccount() {
		return account;
	}

	public String getSeesionId() {
		return seesionId;
	}

	public String getToken() {
		return token;
	}
}
