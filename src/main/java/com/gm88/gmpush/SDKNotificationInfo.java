package com.gm88.gmpush;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One local notification: shown at time (ms since the epoch), again every intervalTimer ms when
 * that is not 0, with the small icon named by icon (a drawable).
 */
public class SDKNotificationInfo {

	private int id;
	private long time;
	private long intervalTimer;
	private String icon;
	private String title;
	private String content;
	private String subContent;

	public int getId() {
		return id;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getIntervalTimer() {
		return intervalTimer;
	}

	public String getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getSubContent() {
		return subContent;
	}

	/**
	 * The stored form. Equal infos give equal strings, which is how a stored entry is found again.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", id);
			json.put("time", time);
			json.put("intervalTimer", intervalTimer);
			json.put("icon", icon);
			json.put("title", title);
			json.put("content", content);
			json.put("subContent", subContent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public void JsonTothis(JSONObject json) {
		id = json.optInt("id");
		time = json.optLong("time");
		intervalTimer = json.optLong("intervalTimer");
		icon = json.optString("icon", null);
		title = json.optString("title", null);
		content = json.optString("content", null);
		subContent = json.optString("subContent", null);
	}
}
