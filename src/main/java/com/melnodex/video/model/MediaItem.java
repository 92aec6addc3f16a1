/*
 * A mutable holder for one media entry, with many public fields that callers set directly. It
 * derives database table names and cache keys from tableId, mediaKind and suffix. It converts a
 * fixed subset of fields to and from an Android Bundle, and builds a smaller subset from JSON.
 * copyOf duplicates an item by reflection over its public fields.
 */
package com.melnodex.video.model;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.lang.reflect.Field;

import org.json.JSONObject;

import com.melnodex.core.utils.JsonUtils;
import com.melnodex.app.util.StringUtils;
import com.melnodex.video.player.data.PlayerListeners;

public class MediaItem {
    public int tableId;
    public int method;
    public int version;
    public String title;//display title, name of media item.
    public String album;
    /**
     * toBundleWithPath fills this from its argument when it is empty.
     */
    public String frmPath = null;
    public String searchKey;
    public String subtitle = "";// 副标题
    public String desc;
    public Bitmap bitmap;
    public int popularity;
    public String imageUrl;
    public String suffix = "";
    public String path;
    public String url;
    public String userAvatar;
    public int duration;
    public String localPath;
    public String label;
    public String artist;
    public int musicFlag;
    public int sequence;
    public int childNum;
    public int playCount;
    public int fileSize;
    public String createTime;
    public String webUrl;
    public String contentType;
    public String language;
    public int rank;
    public int sortIndex;

    public int categoryId;
    public int newChapter;

    public boolean isEnd;
    public boolean isPlaying = false;
    public int originalPrice = -1;

    public boolean isFree = false;
    public boolean isVip = false;//是否是VIP专属的
    public boolean favorite;
    public boolean isNew = false;
    public boolean isHot = false;
    public boolean isHot2 = false;
    public boolean hasNew;
    public boolean isLeafCat = false;
    public boolean isReady;
    public PlayerListeners.PlaylistListener playStateListener = null;

    public int downloadState = -1;

    public int mediaKind;// 资源类别

    public String packageName;// 应用包名

    public int popular;
    public ResType resType = ResType.Melnodex;
    public Object extraData;
    public String score;

    public int pageNum;
    public int pageIndex;

    public String area;
    public String tvYear;
    public String lyricUrl;
    public int sales;
    public int viewStyle;
    public int openType;
    public int offset;
    public String wallpaperUrl;
    public String adSrc;
    public int price;
    public int method2;

    public long userId;
    public String userName;

    /**
     * For example, tableId 15 gives "15_chapter_V2" for kind 2, "15_local" for kind 3 and
     * "15_song_V2" for any other kind.
     */
    public String getTableName() {
        int kind = this.mediaKind;
        // 2: 章节, 3: 本地, 其它: 单曲
        if (kind == 2) return tableId + "_chapter_V2";
        if (kind == 3) return tableId + "_local";
        return tableId + "_song_V2";
    }

    /**
     * For example, title "A" with subtitle "B" gives "A - B". An empty subtitle, which is the
     * default, gives just the title.
     */
    public String getDisplayTitle() {
        if (StringUtils.isEmpty(subtitle)) {
            return title;
        }
        return title + " - " + subtitle;
    }


    public MediaItem() {
        isReady = false;
    }

    /**
     * An empty searchKey leaves the field null rather than "". fromBundle relies on this
     * constructor, so an empty key read back from a Bundle becomes null.
     */
    public MediaItem(int tableId, int methodId, String title, String searchKey) {
        this();
        this.tableId = tableId;
        this.method = methodId;
        this.title = title;
        if (!"".equals(searchKey)) {
            this.searchKey = searchKey;
        }
    }

    public int subId = 0;
    /**VIP资源使用的地址*/
    public String url2;


    public String getUrl() {
        return url;
    }

    /**
     * Returns the same url as getUrl. Neither getter looks at url2.
     */
    public String getPlayUrl(){
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * For a VIP item the address goes only to url2, and url keeps its earlier value. So isVip must
     * be set before this call for the address to land in the right field.
     */
    public void setVipAwareUrl(String url) {
        if (isVip) {
            url2 = url;
        } else {
            this.url = url;
        }
    }

    /**
     * 缓存的key值
     */
    public String getCacheKey() {
        // For example, tableId 15, the default empty suffix and mediaKind 2 give "15_2".
        return tableId + suffix + "_" + mediaKind;
    }

    @Override
    public String toString() {
        return "tableid = " + tableId + "; title = " + title + "; count = "
                + playCount + "; popularity = " + popularity + "; imageurl = "
                + imageUrl + "; bitmap = " + bitmap + "; newchapter = "
                + newChapter + " ;";
    }

    /**
     * Passing null means FrmPath comes only from the item's own frmPath.
     */
    public Bundle toBundle() {
        return toBundleWithPath(null);
    }

    /**
     * @param frmPath 当MediaItem自身的frmPath为空时使用的FrmPath
     */
    public Bundle toBundleWithPath(String frmPath) {
        Bundle b = new Bundle(12);
        b.putInt("Rid", tableId);
        b.putInt("Method", method);
        b.putString("Title", title);
        b.putString("SearchKey", searchKey);

        b.putString("Album", album);

        b.putString("WebUrl", webUrl);
        // resType starts as Melnodex. If it is set to null, this line throws.
        b.putString("ResType", resType.getCode());
        b.putBoolean("isLeafCat",isLeafCat);
        b.putString("Url", url);

        if (StringUtils.isEmpty(this.frmPath)) {
            this.frmPath = frmPath;
        }
        b.putString("FrmPath", this.frmPath);
        b.putBoolean("IsVIP", isVip);

        b.putInt("Ver", version);
        b.putInt("ChildNum", childNum);

        return b;
    }

    /**
     * Reads back the keys that toBundleWithPath writes. Absent int keys give 0 and absent boolean
     * keys give false, per Bundle defaults. Any failure returns null instead of a partial item.
     */
    public static MediaItem fromBundle(Bundle b) {
        if (null == b) return null;
        try {
            MediaItem media = new MediaItem(b.getInt("Rid"), b.getInt("Method"), b.getString("Title"), b.getString("SearchKey"));
            media.album = b.getString("Album");
            media.frmPath = b.getString("FrmPath");
            media.webUrl = b.getString("WebUrl");
            media.resType = ResType.parse(b.getString("ResType"));
            media.isLeafCat = b.getBoolean("isLeafCat");
            media.url = b.getString("Url");
            media.isVip = b.getBoolean("IsVIP");
            media.version = b.getInt("Ver");
            media.childNum = b.getInt("ChildNum");
            return media;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Fills only id, method, name, album, searchKey and restype. A missing name falls back to a
     * fixed default title. Unlike the constructor path, a missing searchKey stays "". On any
     * exception the stack trace is printed and null is returned.
     */
    public static MediaItem fromJson(JSONObject json) {
        if (null == json) return null;
        try {
            MediaItem media = new MediaItem();

            media.tableId = JsonUtils.getInt(json, "id");
            media.method = JsonUtils.getInt(json, "method");
            media.title = JsonUtils.getString(json, "name", "童谣小屋");
            media.album = JsonUtils.getString(json, "album", "");
            media.searchKey = JsonUtils.getString(json, "searchKey", "");
            // An absent or unrecognised restype falls back to Melnodex through ResType.parse.
            media.resType = ResType.parse(JsonUtils.getString(json, "restype", ResType.Melnodex.getCode()));

            return media;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copy a MediaItem by its public fields
     */
    public static MediaItem copyOf(MediaItem source) {
        if (source == null)
            return null;
        MediaItem dest = new MediaItem();
        Field[] fields = source.getClass().getFields();
        for (Field field : fields) {
            field.setAccessible(true);
            try {
                field.set(dest, field.get(source));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return dest;
    }
}
