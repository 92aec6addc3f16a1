/*
 * Converts a Playlist to and from a JSON object that holds its items under "list", the parent item
 * under "parent" and a hasMore flag, using MediaParser for each item. The single constant Ins is
 * the instance to use.
 */
package com.melnodex.video.data.json;

import com.melnodex.core.utils.JsonUtils;
import com.melnodex.video.model.MediaItem;
import com.melnodex.video.player.data.Playlist;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public enum PlayListParser implements JsonParser<Playlist>{
	Ins;
	@Override
	public Playlist parse(JSONObject json) throws JSONException {
		Playlist playlist;
		// Without a list key the result is null. hasMore defaults to true when absent.
		if(json != null && json.has("list")){
			MediaItem parent = MediaParser.getInstance().fromJson(JsonUtils.getJSONObject(json, "parent"));
			List<MediaItem> list = JsonArrayUtils.parseArray(json, "list", MediaParser.getInstance());
			boolean hasMore = JsonUtils.getBoolean(json, "hasMore", true);
			
			playlist = new Playlist(parent,list,0);
			playlist.setHasMore(hasMore);
		}else{
			playlist = null;
		}
		
		return playlist;
	}

	@Override
	public JSONObject serialize(Playlist list) {
		if(list == null) return null;
		
		// The Playlist itself is passed as the item list, so serializeList builds the list key
		// that parse requires.
		JSONObject jsonObj = JsonArrayUtils.serializeList(list, MediaParser.getInstance());
		try {
			if(list.mParentBook != null){
				jsonObj.put("parent", MediaParser.getInstance().toJson(list.mParentBook));
			}
			jsonObj.put("hasMore", list.hasMore());
		} catch (JSONException e) {
		}
		return jsonObj;
	}

}
