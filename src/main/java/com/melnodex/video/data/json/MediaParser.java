/*
 * Maps between MediaItem and a JSON object with fixed short keys, giving each field a default when
 * its key is absent. It implements the raw JsonParser so that JsonArrayUtils and PlayListParser
 * can use the shared instance from getInstance. fromJson settles some fields from several keys in
 * a fixed order, while toJson writes back one key per field, so a round trip keeps the chosen
 * values but not the keys they came from.
 */
package com.melnodex.video.data.json;

import com.melnodex.core.utils.JsonUtils;
import com.melnodex.app.util.StringUtils;
import com.melnodex.video.model.MediaItem;
import com.melnodex.video.model.ResType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Because the JsonParser type is raw, parse returns Object and serialize casts its argument;
 * passing anything other than a MediaItem throws ClassCastException.
 */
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

	/**
	 * Returns null for a null object. At the end, the hasseq read uses JSONObject.getInt, which
	 * throws JSONException on a non-numeric value.
	 */
	public MediaItem fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null) {
			return null;
		}

		MediaItem media = new MediaItem();
		media.title = JsonUtils.getString(jsonObject,"name", "");
		// The URL is decided in up to three steps: downurl first, then a non-empty game_url
		// replaces it, then for Youku resources playkey replaces it, with the URL already set as
		// playkey's default.
		media.setUrl(JsonUtils.getString(jsonObject,"downurl", ""));
		media.tableId = JsonUtils.getInt(jsonObject,"id", 0);
		media.userId = JsonUtils.getInt(jsonObject,"uid", 0);
		media.userName = JsonUtils.getString(jsonObject,"uname", "");
		media.userAvatar = JsonUtils.getString(jsonObject,"uavatar", "");
		media.pageNum = JsonUtils.getInt(jsonObject,"child", 0);
		media.method = JsonUtils.getInt(jsonObject,"method", 0);
		// Unlike the other counters, a missing playcnt defaults to 10 instead of 0.
		media.playCount = JsonUtils.getInt(jsonObject,"playcnt", 10);
		media.duration = JsonUtils.getInt(jsonObject,"duration", 0);
		media.subtitle = JsonUtils.getString(jsonObject,"artist", "");
		media.album = JsonUtils.getString(jsonObject,"album", "");
		media.musicFlag = JsonUtils.getInt(jsonObject,"ismusic", 0);
		media.categoryId = JsonUtils.getInt(jsonObject,"cateid", 0);
		media.fileSize = JsonUtils.getInt(jsonObject,"filesize", 0);
		media.score = JsonUtils.getString(jsonObject,"score", "0");
		media.createTime = JsonUtils.getString(jsonObject,"ctime", "");
		// childNum comes from tracks, and from total only when tracks is 0 or absent; for example
		// {"tracks":0,"total":12} gives 12.
		media.childNum = JsonUtils.getInt(jsonObject,"tracks", 0);
		if (media.childNum == 0) {
			media.childNum = JsonUtils.getInt(jsonObject,"total", 0);
		}
		media.imageUrl = JsonUtils.getString(jsonObject,"pic", "");
		media.adSrc = JsonUtils.getString(jsonObject,"adsrc", "");
		// Numeric flags become booleans through > 0, so a missing clickonce is false. A missing
		// isend below defaults to 1 and so becomes true.
		media.hasNew = JsonUtils.getInt(jsonObject,"clickonce", 0) > 0;
		media.webUrl = JsonUtils.getString(jsonObject,"weburl", "");
		media.price = JsonUtils.getInt(jsonObject,"price", 0);
		media.originalPrice = JsonUtils.getInt(jsonObject,"originalprice", 0);
		media.sales = JsonUtils.getInt(jsonObject,"sales", 0);
		media.wallpaperUrl = JsonUtils.getString(jsonObject,"fixed", "");
		media.packageName = JsonUtils.getString(jsonObject,"package_name", ""); // 应用包名
		// 包名为空时改读 pkg 字段
		if (StringUtils.isEmpty(media.packageName)) {
			media.packageName = JsonUtils.getString(jsonObject,"pkg", "");
		}

		String url = JsonUtils.getString(jsonObject,"game_url", "");
		if (!StringUtils.isEmpty(url)) {
			media.setUrl(url);
		}

		media.desc = JsonUtils.getString(jsonObject,"desc", "");
		media.version = JsonUtils.getInt(jsonObject,"ver", 0);
		media.viewStyle = JsonUtils.getInt(jsonObject,"viewstyle", 1);
		media.openType = JsonUtils.getInt(jsonObject,"opentype", 1);
		media.isVip = JsonUtils.getInt(jsonObject,"isvip", 0) > 0;
		// A missing restype is parsed from "melnodex", the same default that toJson writes for a
		// null resType.
		media.resType = ResType.parse(JsonUtils.getString(jsonObject,"restype", "melnodex"));
		if (ResType.Youku.equals(media.resType)) {
			media.setUrl(JsonUtils.getString(jsonObject,"playkey", media.getUrl()));
		}
		// isLeaf must be exactly 1; any other positive value counts as false, unlike the > 0
		// checks on the other flags.
		media.isLeafCat = JsonUtils.getInt(jsonObject,"isLeaf", 0) == 1;
		media.tvYear = JsonUtils.getString(jsonObject,"tvYear", "");
		media.area = JsonUtils.getString(jsonObject,"area", "");
		media.language = JsonUtils.getString(jsonObject,"lang", "");
		media.contentType = JsonUtils.getString(jsonObject,"contentType", "");

		media.isEnd = JsonUtils.getInt(jsonObject,"isend", 1) > 0;
		media.favorite = JsonUtils.getInt(jsonObject,"isnew", 0) > 0;

		// Search key precedence is searchkey as given, then the hasseq number as text (3 becomes
		// "3"), then the title.
		if (jsonObject.has("searchkey")) {
			media.searchKey = jsonObject.getString("searchkey");
		} else if (jsonObject.has("hasseq")) {
			media.searchKey = jsonObject.getInt("hasseq") + "";
		} else {
			media.searchKey = media.title;
		}
		return media;
	}

	/**
	 * Writes one key per field, so values read from pkg, tracks or playkey come back under
	 * package_name, total and downurl/game_url. On re-parse, game_url replaces downurl with the
	 * same URL.
	 */
	public JSONObject toJson(MediaItem media) {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("name", media.title);
		dataMap.put("downurl", media.getUrl());
		dataMap.put("id", media.tableId);
		dataMap.put("child", media.pageNum);
		dataMap.put("method", media.method);
		dataMap.put("playcnt", media.playCount);
		dataMap.put("duration", media.duration);
		dataMap.put("artist", media.subtitle);
		dataMap.put("album", media.album);
		dataMap.put("ismusic", media.musicFlag);
		dataMap.put("cateid", media.categoryId);
		dataMap.put("filesize", media.fileSize);

		dataMap.put("score", media.score);
		dataMap.put("ctime", media.createTime);
		// childNum is written under total, which fromJson reads only when tracks is 0 or missing.
		dataMap.put("total", media.childNum);
		dataMap.put("pic", media.imageUrl);
		dataMap.put("adsrc", media.adSrc);
		dataMap.put("clickonce", media.hasNew ? 1 : 0);
		dataMap.put("weburl", media.webUrl);
		dataMap.put("price", media.price);
		dataMap.put("originalprice", media.originalPrice);
		dataMap.put("sales", media.sales);
		dataMap.put("fixed", media.wallpaperUrl);
		dataMap.put("viewstyle", media.viewStyle);
		dataMap.put("opentype", media.openType);

		dataMap.put("package_name", media.packageName);
		dataMap.put("game_url", media.getUrl());
		dataMap.put("desc", media.desc);
		dataMap.put("ver", media.version);
		dataMap.put("searchkey", media.searchKey);
		dataMap.put("restype",
				media.resType == null ? "melnodex"
						: media.resType.getCode());
		dataMap.put("isLeaf", media.isLeafCat ? 1 : 0);
		dataMap.put("tvYear", media.tvYear);
		dataMap.put("area", media.area);
		dataMap.put("lang", media.language);
		dataMap.put("contentType", media.contentType);

		dataMap.put("isvip", media.isVip ? 1 : 0);
		dataMap.put("isend", media.isEnd ? 1 : 0);
		dataMap.put("isnew", media.favorite ? 1 : 0);

		dataMap.put("uid", media.userId);
		dataMap.put("uname", media.userName);
		dataMap.put("uavatar", media.userAvatar);

		return new JSONObject(dataMap);
	}

	public static MediaParser getInstance() {
		return instance;
	}
}
