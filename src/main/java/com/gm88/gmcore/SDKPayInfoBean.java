/*
 * Read-only view over a string map of purchase fields. Each getter looks up one fixed key, and
 * SDKUtil builds every bean from a map or from a JSON object.
 */
package com.gm88.gmcore;

import java.util.Map;

/**
 * One purchase, read from the GM.pay keys (productPrice, zoneId, roleId, ...).
 */
public class SDKPayInfoBean {

	/**
	 * A key the caller left out reads as null. The map is kept as given, and both SDKUtil builders
	 * pass in a map of their own.
	 */
	private final Map<String, String> info;

	/**
	 * The constructor is package-private, so code outside com.gm88.gmcore gets beans only from
	 * SDKUtil.
	 */
	SDKPayInfoBean(Map<String, String> info) {
		this.info = info;
	}

	public String getProductName() {
		return info.get("productName");
	}

	public String getProductPrice() {
		return info.get("productPrice");
	}

	public String getZoneId() {
		return info.get("zoneId");
	}

	public String getRoleId() {
		return info.get("roleId");
	}

	public String getRoleName() {
		return info.get("roleName");
	}

	public String getRoleGrade() {
		return info.get("roleGrade");
	}

	public String getRoleBalance() {
		return info.get("roleBalance");
	}

	public String getVipLevel() {
		return info.get("vipLevel");
	}

	public String getPartyName() {
		return info.get("partyName");
	}

	public String getGameReceipts() {
		return info.get("gameReceipts");
	}

	public String getGameNotifyUrl() {
		return info.get("gameNotifyUrl");
	}
}
