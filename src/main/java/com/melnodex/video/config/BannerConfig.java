/*
 * Extends the blacklist settings with banner switches and three shared banner identifiers. parse
 * first lets the parent read its own enable flag and channel blacklist from the same JSON object,
 * then fills the fields here.
 */
package com.melnodex.video.config;

import com.melnodex.core.utils.JsonUtils;

import org.json.JSONObject;

public class BannerConfig extends BlacklistConfig {
    public boolean enabled = true;
    public boolean oppoEnabled = true;
    public boolean miEnabled = true;
    public boolean ttEnabled = false;

    /**
     * These are static, so parsing any BannerConfig instance overwrites them for every instance
     * and for all readers.
     */
    public static String TT_APP_ID = "YOUR_TT_APP_ID";
    public static String TT_SPLASH_ID = "YOUR_TT_SPLASH_ID";
    public static String TT_BANNER_ID = "YOUR_TT_BANNER_ID";

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        if (null != json) {
            // A missing flag key reads as 0 and so sets the field to false. This holds even for
            // flags that start as true, such as oppoEnabled and miEnabled.
            enabled = 1 == JsonUtils.getInt(json, "enable", 0);
            oppoEnabled = 1 == JsonUtils.getInt(json, "oppoenable", 0);
            miEnabled = 1 == JsonUtils.getInt(json, "mienable", 0);
            ttEnabled = 1 == JsonUtils.getInt(json, "ttenable", 0);
            // A missing id key keeps the current static value, because that value is passed as the
            // default.
            TT_APP_ID = JsonUtils.getString(json, "ttappid", TT_APP_ID);
            TT_SPLASH_ID = JsonUtils.getString(json, "ttsplash", TT_SPLASH_ID);
            TT_BANNER_ID = JsonUtils.getString(json, "ttbanner", TT_BANNER_ID);
        }
    }
}
