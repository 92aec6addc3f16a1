/*
 * Holds the app's shared constants and process-wide settings as static fields, with no methods.
 * Numeric fields form groups: action and method codes, message and state codes, sleep, load and
 * list states. String fields hold event IDs, key strings and user-facing messages. Fields without
 * final act as global mutable state that any class can read or reassign; the values shown are only
 * their start values. Several numeric groups reuse the same numbers, so a code only has meaning
 * together with the group the caller expects.
 */
package com.melnodex.video.constant;

import java.util.HashSet;

public class AppConstants {

	/**
	 * Extra name and intent action for the Android launcher's shortcut-install broadcast.
	 */
	public static final String EXTRA_SHORTCUT_DUPLICATE = "duplicate";

	public static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

	public static final String BAIDU_URL = "http://m.baidu.com";

	/**
	 * URL_PREFIX, SHOP_URL and VIDEO_AD_OPEN are not final, so any code may replace them at
	 * runtime; VIDEO_AD_OPEN is a string flag "1", not a boolean.
	 */
	public static String URL_PREFIX = "http://video-api.example";
	public static String SHOP_URL = "";
	public static String VIDEO_AD_OPEN = "1";

	public static final String ENCODING = "UTF-8";

	public static final String BOOK_MUSIC = "book_music";
	/**
	 * Fixed Chinese display labels, meaning recently listened and my favorites.
	 */
	public static final String RECENT = "最近收听";
	public static final String FAVORITE = "我收藏的";

	/**
	 * Book types run 1 to 3; no type is numbered 0.
	 */
	public static final int BOOKTYPE_SONGLIST = 1;
	public static final int BOOKTYPE_ALBUM = 2;
	public static final int BOOKTYPE_LOCAL = 3;// 本地文件
	/**
	 * Event ID strings; match on the value, which differs from the field name in places, e.g.
	 * CLICK_GOODS is ClickGoods1 and PLAYALL_ENENTID is PlayAllSrc.
	 */
	public static final String CATEGORY_EVENTID = "CategorySrc";
	public static final String PLAY_EVENTID = "PlaySrc";
	public static final String PLAYALL_ENENTID = "PlayAllSrc";
	public static final String CLICK_GOODS = "ClickGoods1";
	public static final String CLICK_GRADE = "ClickGrade";
	public static final String DOWNLOAD_EVENTID = "DownloadSrc";
	public static final String CROSS_MUSIC = "cross_music";

	// PlaySound action
	public static final int REQUEST_ID_MINE_ROOT = 8;
	/**
	 * REQUEST_ID_MINE_ROOT shares 8 with ACTION_MINE_GROUP, and ROOT_ID_CARTOON continues this
	 * sequence at 26.
	 */
	public static final int REQUEST_ID_VIDEO_ROOT = 23;
	public static final int REQUEST_ID_LISTEN_ROOT = 24;
	public static final int REQUEST_ID_STUDY_ROOT = 25;
	public static final int ROOT_ID_CARTOON = 26;

	/**
	 * Action codes run from -1 through 35 with 22 to 25 not assigned here, so each number names
	 * one action; several METHOD_ codes below reuse the same numbers.
	 */
	public static final int ACTION_GET_MORE = -1;
	public static final int ACTION_GET_ROOT_CATES = 0;
	public static final int ACTION_GET_SONG_LISTS = 1;
	public static final int ACTION_KEYWORD_SEARCH = 2;
	public static final int ACTION_GET_HOTKEYS = 3;
	public static final int ACTION_PLAY_AUDIO = 4;
	public static final int ACTION_GET_HOTSONG = 5;
	public static final int ACTION_GET_HOTSTORY = 6;
	public static final int ACTION_GET_PLAYINGLIST = 7;
	public static final int ACTION_MINE_GROUP = 8;
	public static final int ACTION_RECENT = 9;
	public static final int ACTION_FAVORITE_SONG = 10;
	public static final int ACTION_FAVORITE_STORY = 11;
	public static final int ACTION_GET_CATES = 12;
	public static final int ACTION_GET_COLLECTION = 13;// 拿专辑的音乐列表
	public static final int ACTION_KEYWORDINPUT_SEARCH = 14;
	public static final int ACTION_GET_VIDEOS = 15;
	public static final int ACTION_PLAY_VIDEO = 16;
	public static final int ACTION_FAVORITE_VIDEO = 17;
	public static final int ACTION_GET_PICTURE = 18;
	public static final int ACTION_PLAY_PICTURE = 19;
	public static final int ACTION_FAVORITE_PICTURE = 20;
	public static final int ACTION_NAV = 21;
	public static final int ACTION_NOVEL = 26;
	public static final int ACTION_GET_GAMES = 27;
	public static final int ACTION_COMMUNITY = 28;
	public static final int ACTION_SEARCH_HOTKEY = 29;
	public static final int ACTION_SEARCH_PUSH = 30;
	public static final int ACTION_SEARCH_HISTORY = 31;
	public static final int ACTION_SEARCH_INPUT = 32;
	public static final int ACTION_SEARCH_DEFAULT = 33;
	public static final int ACTION_MUSIC_ALBUM = 34;
	public static final int ACTION_FLOW_PACKAGE = 35;

	// 推送、特殊消息发出
    public static final int PUSH_MESSAGE = 0x08000005;// 推送消息到达

	/**
	 * These download message codes equal SUPPORT_AAC, SUPPORT_MP3 and SUPPORT_WMA (0x8000001 to
	 * 0x8000003), and PUSH_MESSAGE equals DOWNLOAD_LOADLENGTH, so values are distinct only within
	 * one group.
	 */
	public static final int PLAY_DOWNLOAD_FILELENGTH = 0x8000001;
	public static final int PLAY_DOWNLOAD_LOADLENGTH = 0x8000002;
	public static final int PLAY_DOWNLOAD_ERROR = 0x8000003;
	public static final int PLAY_DOWNLOAD_FINISH = 0x8000009;

	// 播放模式
	public static final int PLAY_MODE_CIRCLE = 0;
	public static final int PLAY_MODE_SINGLE = 1;
    /**
     * Event name strings for play-screen clicks; values are spelled as given, e.g. ActPlayLrcic,
     * so compare on the value.
     */
    public static final String PLAY_PAUSE = "ActPlayPause";
    public static final String PLAY_Lyric = "ActPlayLrcic"; //歌词点击
    public static final String PLAY_NOWPLAY = "ActPlayNowplay"; //当前播放列表点击

	// 支持的音乐格式
	public static final String SP_SUPPORT_FORMAT = "sp_support_format";
	/**
	 * SUPPORT_NONE (0x8000004) equals DOWNLOAD_FILELENGTH, NETLIST_SONGLIST and LIST_DATACHANGE,
	 * so a format code cannot be told from those by value.
	 */
	public static final int SUPPORT_AAC = 0x8000001;
	public static final int SUPPORT_MP3 = 0x8000002;
	public static final int SUPPORT_WMA = 0x8000003;
	public static final int SUPPORT_NONE = 0x8000004;
	public static final String SP_SUPPORT_MEDIA = "sp_support_media";
	public static final String SP_SUPPORT_BITRATE = "sp_support_bitrate";

    public static boolean INIT_SHOWED = false;// 显示过广告页以后就不再显示了
    public static boolean VIDEO_LOCKED = false;// 在视频中锁屏了
    public static boolean VIEW_MENU_SHOWED = false;// 已显示引导页
    /**
     * SLEEP_INIT is final and stays false; the sleep choice that can change lives in SLEEP_MODE.
     */
    public static final boolean SLEEP_INIT = false;//睡眠模式

	// 睡眠模式
	public static final int SLEEP_NONE = -1;
	/**
	 * SLEEP_CUSTOM and SLEEP_SET are large codes far outside the preset range, so they are never
	 * confused with a preset value such as SLEEP_30.
	 */
	public static final int SLEEP_10 = 10;
	public static final int SLEEP_20 = 20;
	public static final int SLEEP_30 = 30;
	public static final int SLEEP_60 = 60;
	public static final int SLEEP_90 = 90;
	/**
	 * SLEEP_MODE and SLEEP_CUSTOM_MINS are shared mutable fields; both start at SLEEP_NONE (-1)
	 * until a sleep choice is assigned.
	 */
	public static int SLEEP_MODE = SLEEP_NONE;
	public static final int SLEEP_CUSTOM = 0x08000090;
	public static final int SLEEP_SET = 0x08000099;
	public static int SLEEP_CUSTOM_MINS = SLEEP_NONE;

	/**
	 * SETS_NONE (-1) is the unset value; the listed options skip 4 and 6 to 9.
	 */
	public static final int SETS_NONE = -1;
	public static final int SETS_1 = 1;
	public static final int SETS_2 = 2;
	public static final int SETS_3 = 3;
	public static final int SETS_5 = 5;
	public static final int SETS_10 = 10;
	public static final int SETS_15 = 15;
	/**
	 * Two days in minutes: 2 * 24 * 60 = 2880.
	 */
	public static long TWO_DAYS_MINS = 2 * 24 * 60;

	// 常用事件ID
	public static final String HEADER_AD_SHOW = "HeaderAdShow";
	public static final String HEADER_AD_CLICK = "HeaderAdClick";
	public static final String VIDEO_AD = "VideoAD";
	public static final String GAME_CLICK = "GameClick";

	

	/**
	 * Products are computed in int arithmetic before widening to long; six hours is 6*60*60*1000 =
	 * 21,600,000, well inside int range.
	 */
	public static final long ONE_SECOND_MS = 1 * 1000;
	public static final long THREE_HOURS_MILLS = 3 * 60 * 60 * 1000;
	public static final long SIX_HOURS_MILLS = 6 * 60 * 60 * 1000;

	/**
	 * All three thresholds start at 0 and are not final, so any code may reset them.
	 */
	public static long BUFFER_START_LEN = 0;//缓冲大小超过此值时才开始播放，-1代表无限制
	public static long BUFFER_PAUSE_LEN = 0;//缓冲大小小于此值才开始缓冲，开始缓冲后
	public static long BUFFER_RESUME_LEN = 0;//缓冲大小超过此值才重新开始播放，开始缓冲后
	/**
	 * 128*1024 = 131072 for the downloader and 32*1024 = 32768 for playback.
	 */
	public static int BUFFER_DOWNLOADER_LEN=128*1024;
	public static int PLAY_BUFFER_LEN=32*1024;

    public static final int CHAPTER_NOR = 0;//获取成功，无缓存
    public static final int CHAPTER_LOAD = 1;//获取成功，缓存中
    public static final int CHAPTER_FINISH = 2;

	/**
	 * -1 marks grade and sex as not yet set.
	 */
	public static int global_grade = -1;//使用年级
	public static int global_sex = -1;//性别

	public static boolean RESUME_APP = false;//进了后台或锁屏的播放去掉状态栏通知标志
	public static boolean RESTART_APP = true;//进了后台或锁屏的播放去掉状态栏通知标志

	public static final String SP_NIGHT_MODEL = "sp_night_model";
	public static final String SP_HEADPHONE_OUT_PAUSE="sp_headphone_pause";//耳机断线即暂停
	public static final String SP_DELETE_DOWNLOAD_WITH_FILE = "sp_del_download_with_file";
	public static final String CREATED_SHORCUT = "created_shortcut";//创建桌面快捷方式

	/**
	 * Filter state starts empty: an empty set, a zero-length array, a null channel string and
	 * HAS_FILTER false, so readers of UMENG_CHANNEL_STR must handle null; HashSet has no
	 * synchronization of its own.
	 */
	public static HashSet<Integer> FILTER_BOOKS=new HashSet<Integer>();
	public static String[] FILTER_BOOKTEXT=new String[0];
	public static String UMENG_CHANNEL_STR=null;
	public static boolean HAS_FILTER=false;

	/**
	 * Start values for format and bitrate; both are mutable.
	 */
	public static String SUPPORT_FORMAT="aac";
	public static String SUPPORT_BITRATE="24k";
	
	/**
	 * User-facing messages are kept in non-final fields, so any code can replace them at runtime.
	 */
	public static String TIP_NO_SDCARD_PLAY="抱歉，儿歌多多无法正常播放，请检查您的SD卡。";
	public static String TIP_NO_SDCARD_DOWNLOAD="抱歉，儿歌多多无法正常下载，请检查您的SD卡。";
	public static String TIP_NO_SDCARD_INIT="抱歉，儿歌多多无法正常启动，请检查您的SD卡。";
	public static String TIP_NO_NETWORD="还没有联网呢，先听听下载作品吧";


	
	public static String TIP_CHECK_NETWORK="网络似乎有点问题，请检查数据连接或wifi设置。";
	public static String TIP_NO_SPACE="您的剩余空间不足，请清理后再试";
	public static String TIP_NOT_SUPPORT="非常抱歉, 儿歌多多暂不支持在您的设备上播放";
	public static String TIP_TIMEOUT="网络不通, 请稍后再试";
	
	/**
	 * The leading space separates the text from whatever precedes it when concatenated.
	 */
	public static String TIP_START_DOWNLOAD=" 开始下载";
	public static String TIP_FINISH_DOWNLOAD=" 下载完成";
	public static String TIP_NO_LOAD_FILE="下载文件已被删除, 重新开始下载";
	public static String TIP_PLAYED_CHAPTER="播放到";
	public static String TIP_INIT_TIME="00:00";
	public static String TIP_PLAYING_FIRST="当前歌曲已是列表第一首";
	public static String TIP_PLAYING_END="当前歌曲已是列表最后一首";
	public static String TIP_PLAYING_NONE="这里是显示正在播放的歌曲列表,先听首歌吧。";
	public static String TIP_CLEAR_HISTORY="清空搜索记录";
	public static String TIP_SEARCH_NONETWORK="没有联网, 暂时不能使用喔~";
	public static String TIP_SEARCH_TIP="请输入作品或艺术家";
	public static String TIP_NO_SDCARD="未安装SD卡";
	/**
	 * Messages for custom sleep times out of bounds: the time must exceed 1 minute and be under 24
	 * hours.
	 */
	public static String TIP_CUSTOM_TIME_ILLEGAL_0="睡眠时间需大于1分钟";
	public static String TIP_CUSTOM_TIME_ILLEGAL_24="睡眠时间需小于24小时";
	/**
	 * BEFORE and END form one sentence around a minute count, e.g. BEFORE + 30 + END.
	 */
	public static String TIP_CANCEL_SLEEP_BEFORE="儿歌故事屋将于";
	public static String TIP_CANCEL_SLEEP_END="分钟后退出";
	public static String TIP_NIGHT_MODEL="夜间模式";
	public static String TIP_DAY_MODEL="日间模式";
	public static String TIP_CANCEL_SLEEP="您已取消睡眠设定";

	public static final String UMENGEVENT_ANTI_FAIL = "Request_Anti";
	public static final String UMENGEVENT_LIST_FAIL = "Request_List";
	
	public static final String UMENGEVENT_BAIDU_SUCCESS = "Network_BaiduSuccess";
	public static final String UMENGEVENT_KUWO_SUCCESS = "Network_KuwoSuccess";
	public static final String UMENGEVENT_BAIDU_FAIL="Network_BaiduFail";
	public static final String UMENGEVENT_KUWO_FAIL="Network_KuwoFail";
	
	public static final String UMENGEVENT_PLAY_FAIL="PlayFail";
	public static final String UMENGEVENT_PLAY_COUNT="PlayCount";//播放
	public static final String UMENGEVENT_PLAY_ANTI_COUNT="AntiRetryCount";//重新播放次数
	
	public static final String UMENGEVENT_PLAY_LOCAL_COUNT="PlayLocalCount";//本地文件播放

	public static final String UMENGEVENT_BACK_HEAD = "Back_HardBack";//硬按键返回
	public static final String UMENGEVENT_BACK_SOFT = "Back_SoftBack";//软按键返回

    /**
     * NETLIST_ and LIST_ both use 0x08000001 to 0x08000004, the same numbers as other groups.
     */
    public static final int NETLIST_CATEGORY=0x08000001;
    public static final int NETLIST_ARTIST=0x08000002;
    public static final int NETLIST_ALBUM=0x08000003;
    public static final int NETLIST_SONGLIST=0x08000004;

    public static final int LIST_NULL=0x08000001;
    public static final int LIST_NONE=0x08000002;
    public static final int LIST_NEW=0x08000003;
    public static final int LIST_DATACHANGE=0x08000004;
    
    
    /**
     * DOWNLOAD_FILELENGTH equals SUPPORT_NONE and DOWNLOAD_LOADLENGTH equals PUSH_MESSAGE.
     */
    public static final int DOWNLOAD_FILELENGTH=0x8000004;
    public static final int DOWNLOAD_LOADLENGTH=0x8000005;
    public static final int DOWNLOAD_ERROR=0x8000006;
    public static final int DOWNLOAD_STOP=0x8000007;
    

    /**
     * Five load states ordered from -2 to 2, with error and pause as the negative values.
     */
    public static final int LOAD_ERROR=-2;
    public static final int LOAD_PAUSE=-1;
    public static final int LOAD_WAIT=0;
    public static final int LOAD_START=1;
    public static final int LOAD_FINISH=2;


    /**
     * METHOD_ codes share numbers with ACTION_ codes by value, not always by name, e.g.
     * METHOD_VEDIO_LIST 15 equals ACTION_GET_VIDEOS, but METHOD_ALBUM_LIST 21 equals ACTION_NAV.
     */
    public static final int METHOD_CATEGORY = 100;
    public static final int METHOD_VEDIO_LIST =15;
    public static final int METHOD_PICTURE_LIST =18;
    public static final int METHOD_PICTURE =19;
    public static final int METHOD_AUDIO_LIST =1;
    public static final int METHOD_AUDIO_SET = 26;
    public static final int METHOD_ALBUM_LIST = 21;
    public static final int METHOD_GAME_LIST = 27;
    public static final int METHOD_USER_AUDIO_LIST = 101;
    public static final int METHOD_USER_AUDIO = 1001;
    public static final int METHOD_GAME_COLLECTION=29;

    /**
     * Authorized starts true; the client IP and domain start empty until assigned.
     */
    public static boolean IP_AUTHORIZED = true;
    public static String IP_CLIENT_IP= "";
    public static String IP_DOMAIN= "";

	public static String DEFAULT_TAO_URL = "http://temai.taobao.com/?pid=YOUR_PID";

	/**
	 * Both fields hold key names, not addresses.
	 */
	public static String UMENG_TAOBAO_URL = "taoduoduo_url";
	public static String PRESETTING_TAOBAO_URL_KEY = "taobaourl_key";

}
