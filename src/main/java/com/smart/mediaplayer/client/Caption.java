/*
 * Serializes a caption's name, value and url into a JSONObject; a JSONException is only printed,
 * and the object is still returned.
 */
package com.smart.mediaplayer.client;

import org.json.JSONException;
import org.json.JSONObject;

public class Caption {
	
	private String name;
	
	private String value;
	
	private String url;
	
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("name", name);
			json.put("value", value);
			json.put("url", url);
		}catch(JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

}
