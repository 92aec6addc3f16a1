package com.melnodex.video.data.json;

import com.melnodex.core.utils.JsonUtils;
import com.melnodex.app.util.StringUtils;
import com.melnodex.video.model.MediaItem;
import com.melnodex.video.model.ResType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaParser implements JsonParser {
	private static MediaParser instance = new MediaParser();

	@Override
	public Object parse(JSONObject jsonObject) throws JSONException {
		return fromJson(jsonObject);
	}

	@Override
	public JSONObject serialize(Object object) {
		return toJson((MediaItem) object);
	}

	public MediaItem fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null) {
			return null;
		}

		MediaItem media = new MediaItem();
		media.title = JsonUtils.getString(jsonObject,"name", "");
		media.setUrl(JsonUtils.getString(jsonObject,"downurl", ""));
		media.tableId = JsonUtils.getInt(jsonObject,"id", 0);
		media.lastUpdated = JsonUtils.getInt(jsonObject,"uid", 0);
		media.md5 = JsonUtils.getString(jsonObject,"uname", "");
		media.fileName = JsonUtils.getString(jsonObject,"uavatar", "");
		media.pageNum = JsonUtils.getInt(jsonObject,"child", 0);
		media.method = JsonUtils.getInt(jsonObject,"method", 0);
		media.count = JsonUtils.getInt(jsonObject,"playcnt", 10);
		media.fileSize = JsonUtils.getInt(jsonObject,"duration", 0);
		media.subtitle = JsonUtils.getString(jsonObject,"artist", "");
		media.album = JsonUtils.getString(jsonObject,"album", "");
		media.duration = JsonUtils.getInt(jsonObject,"ismusic", 0);
		media.lastChapter = JsonUtils.getInt(jsonObject,"cateid", 0);
		media.likeCount = JsonUtils.getInt(jsonObject,"filesize", 0);
		media.authorName = JsonUtils.getString(jsonObject,"score", "0");
		media.desc = JsonUtils.getString(jsonObject,"ctime", "");
		media.childNum = JsonUtils.getInt(jsonObject,"tracks", 0);
		if (media.childNum == 0) {
			media.childNum = JsonUtils.getInt(jsonObject,"total", 0);
		}
		media.imageUrl = JsonUtils.getString(jsonObject,"pic", "");
		media.adSrc = JsonUtils.getString(jsonObject,"adsrc", "");
		media.hasNew = JsonUtils.getInt(jsonObject,"clickonce", 0) > 0;
		media.webUrl = JsonUtils.getString(jsonObject,"weburl", "");
		media.typeFlag = JsonUtils.getInt(jsonObject,"price", 0);
		media.selectedIndex = JsonUtils.getInt(jsonObject,"originalprice", 0);
		media.variant = JsonUtils.getInt(jsonObject,"sales", 0);
		media.wallpaperUrl = JsonUtils.getString(jsonObject,"fixed", "");
		media.artistPic = JsonUtils.getString(jsonObject,"package_name", ""); // 应用包名
		// 包名为空时改读 pkg 字段
		if (StringUtils.isEmpty(media.artistPic)) {
			media.artistPic = JsonUtils.getString(jsonObject,"pkg", "");
		}

		String url = JsonUtils.getString(jsonObject,"game_url", "");
		if (!StringUtils.isEmpty(url)) {
			media.setUrl(url);
		}

		media.coverUrl = JsonUtils.getString(jsonObject,"desc", "");
		media.version = JsonUtils.getInt(jsonObject,"ver", 0);
		media.hits = JsonUtils.getInt(jsonObject,"viewstyle", 1);
		media.score = JsonUtils.getInt(jsonObject,"opentype", 1);
		media.isVip = JsonUtils.getInt(jsonObject,"isvip", 0) > 0;
		media.resType = ResType.parse(JsonUtils.getString(jsonObject,"restype", "melnodex"));
		if (ResType.Youku.equals(media.resType)) {
			media.setUrl(JsonUtils.getString(jsonObject,"playkey", media.getUrl()));
		}
		media.isLeafCat = JsonUtils.getInt(jsonObject,"isLeaf", 0) == 1;
		media.tags = JsonUtils.getString(jsonObject,"tvYear", "");
		media.source = JsonUtils.getString(jsonObject,"area", "");
		media.genre = JsonUtils.getString(jsonObject,"lang", "");
		media.language = JsonUtils.getString(jsonObject,"contentType", "");

		media.downloaded = JsonUtils.getInt(jsonObject,"isend", 1) > 0;
		media.favorite = JsonUtils.getInt(jsonObject,"isnew", 0) > 0;

		if (jsonObject.has("searchkey")) {
			media.searchKey = jsonObject.getString("searchkey");
		} else if (jsonObject.has("hasseq")) {
			media.searchKey = jsonObject.getInt("hasseq") + "";
		} else {
			media.searchKey = media.title;
		}
		return media;
	}

	public JSONObject toJson(MediaItem media) {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("name", media.title);
		dataMap.put("downurl", media.getUrl());
		dataMap.put("id", media.tableId);
		dataMap.put("child", media.pageNum);
		dataMap.put("method", media.method);
		dataMap.put("playcnt", media.count);
		dataMap.put("duration", media.fileSize);
		dataMap.put("artist", media.subtitle);
		dataMap.put("album", media.album);
		dataMap.put("ismusic", media.duration);
		dataMap.put("cateid", media.lastChapter);
		dataMap.put("filesize", media.likeCount);

		dataMap.put("score", media.authorName);
		dataMap.put("ctime", media.desc);
		dataMap.put("total", media.childNum);
		dataMap.put("pic", media.imageUrl);
		dataMap.put("adsrc", media.adSrc);
		dataMap.put("clickonce", media.hasNew ? 1 : 0);
		dataMap.put("weburl", media.webUrl);
		dataMap.put("price", media.typeFlag);
		dataMap.put("originalprice", media.selectedIndex);
		dataMap.put("sales", media.variant);
		dataMap.put("fixed", media.wallpaperUrl);
		dataMap.put("viewstyle", media.hits);
		dataMap.put("opentype", media.score);

		dataMap.put("package_name", media.artistPic);
		dataMap.put("game_url", media.getUrl());
		dataMap.put("desc", media.coverUrl);
		dataMap.put("ver", media.version);
		dataMap.put("searchkey", media.searchKey);
		dataMap.put("restype",
				media.resType == null ? "melnodex"
						: media.resType.getCode());
		dataMap.put("isLeaf", media.isLeafCat ? 1 : 0);
		dataMap.put("tvYear", media.tags);
		dataMap.put("area", media.source);
		dataMap.put("lang", media.genre);
		dataMap.put("contentType", media.language);

		dataMap.put("isvip", media.isVip ? 1 : 0);
		dataMap.put("isend", media.downloaded ? 1 : 0);
		dataMap.put("isnew", media.favorite ? 1 : 0);

		dataMap.put("uid", media.lastUpdated);
		dataMap.put("uname", media.md5);
		dataMap.put("uavatar", media.fileName);

		JSONObject ret = new JSONObject(dataMap);
		return ret;
	}

	public static MediaParser getInstance() {
		return instance;
	}
}
