/*
 * Holds one video's properties and serializes them to a JSONObject that writes only the fields
 * that are set; MediaPlayerLauncher passes it on as a string extra.
 */
package com.smart.mediaplayer.client;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定义一个视频文件的属性
 */
public class MediaItem {
	
	private int id;
	
	private String episode;
	
	private String name;
	
	private String url;
	
	private String localFilePath;
	
	private String youtubeId;
	
	private String qvodUrl;
	
	/**
	 * These three fields start at -1, and toJson writes them only when they are greater than zero,
	 * so 0 is left out as well.
	 */
	private int positionOnSeekBar = -1;
	
	private int currentPosition = -1;

	private int duration = -1 ;
	
	private List captionList;
	
	private int mediaType =-1;
	
	private String seekPositionUrl;
	
	private boolean isPlaying;
	
	private JSONObject tag;

	public int getMediaType() {
		return mediaType;
	}

	public void setMediaType(int mediatType) {
		this.mediaType = mediatType;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public JSONObject toJson() {
		
		JSONObject json = new JSONObject();
		try {
			
			// id defaults to 0, so it is written unless it is set negative.
			if(id >= 0) {
				json.put("id", id);
			}
			if(name != null) {
				json.put("name", name);
			}
			if(episode != null) {
				json.put("episode", episode);
			}
			if(youtubeId != null) {
				json.put("youtubeId", youtubeId);
			}
			if(url != null) {
				json.put("url", url);
			}
			if(localFilePath != null) {
				// The key is all lower case, unlike the field name.
				json.put("localfilepath", localFilePath);
			}
			if(qvodUrl != null) {
				json.put("qvodUrl", qvodUrl);
			}
			if(positionOnSeekBar > 0) {
				json.put("positionOnSeekBar", positionOnSeekBar);
			}
			if(currentPosition > 0) {
				json.put("currentPosition", currentPosition);
			}
			if(duration > 0) {
				json.put("duration", duration);
			}
			if(captionList != null) {
				JSONArray jsoncaptionList = new JSONArray();
				Iterator it = captionList.iterator();
				while(it.hasNext()) {
					// Each element must be a Caption; any other type throws ClassCastException,
					// which the JSONException handler does not catch.
					Caption caption = (Caption) it.next();
					JSONObject jsoncaption = caption.toJson();
					jsoncaptionList.put(jsoncaption);
				}
				json.put("captionList", jsoncaptionList);
			}
			// This test also passes for the default -1, so mediaType is written unless it is set
			// below -1.
			if(mediaType >= -1) {
				json.put("mediaType", mediaType);
			}
			if(seekPositionUrl != null) {
				json.put("seekPositionUrl", seekPositionUrl);
			}
			if(tag != null) {
				json.put("tag", tag);
			}
			// isPlaying is always written, and it is false by default.
			json.put("isPlaying", this.isPlaying);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
}
