/*
 * Holds the string keys under which settings and state are stored in shared preferences. Each
 * value is the name written to storage. Renaming a value leaves data saved under the old name
 * unread. Two constants with the same value would read and write the same entry, so each value
 * must stay unique.
 */
package com.melnodex.video.prefs;

/**
 * 本地的设置Key
 *
 */
public class PreferenceKeys {
	
	///////////////////SharePreference/////////////////////	
	public final static String KEY_NIGHT_MODEL = "sp_night_model";
	public final static String KEY_IS_PKG_FLOW_PROXY_ENABLE = "key_is_pkg_flow_proxy_enable";
	//当前播放的index
	public final static String KEY_CUR_PLAY_INDEX = "key_cur_play_index";
	public final static String KEY_CUR_PLAY_TITLE = "key_cur_play_title";
	public final static String KEY_CUR_USER = "key_cur_user";
	public final static String KEY_POST_FEED_SHARE_CHANNELS = "key_post_feed_share_channels";
	public final static String KEY_VIDEO_PLAY_TIMES = "key_video_play_times";
	public final static String KEY_WELCOME_SOUND = "key_welcome_sound";
	public final static String KEY_LAST_CLOSE_TAB = "key_last_close_tab";
	public final static String KEY_LAST_CLOSE_HOME_ID = "key_last_close_home_id";
	public final static String KEY_NOTIFY_ACTIVE = "key_notify_active";
	public final static String KEY_SHOW_MARK_MUSIC_PIC = "key_show_mark_music_pic";
	
	/**版本控制上一次忽略更新的版本号*/
	public final static String KEY_NOT_NOTIFY_UPDATE_VER = "key_not_notify_update_ver";
	/**已经点击过的广告的ID列表*/
	public final static String KEY_ALREADY_CLICK_AD_IDS = "key_already_click_ad_ids";	
	/**首次启动应用时间*/
	public final static String KEY_VERSION_FIRST_START_TIME = "key_version_first_start_time";
	/**启动应用次数*/
	public final static String KEY_START_APP_TIMES = "key_start_app_times";
	
	/**自定义下载路径*/
	public final static String KEY_CUSTOM_DOWNLOAD_PATH = "key_custom_download_path";
	
	/**
	 * The stored name differs from the constant's name. Code and any migration must use the value
	 * string, not the constant's name.
	 */
	public final static String KEY_WIFI_ONLY="key_wifi_only_share_key";
}
