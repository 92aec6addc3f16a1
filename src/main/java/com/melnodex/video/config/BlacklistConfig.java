/*
 * Stores a master enable switch and a set of channel names read from JSON. isChannelAllowed uses
 * them to decide whether the current channel held in DuoVideoLib may use the feature.
 */
package com.melnodex.video.config;

import com.melnodex.core.utils.JsonUtils;
import com.melnodex.app.util.StringUtils;
import com.melnodex.video.DuoVideoLib;

import java.util.HashSet;

import org.json.JSONObject;

public class BlacklistConfig {
    private boolean enabled = false;
    private HashSet<String> blacklist = new HashSet<>();

    public void parse(JSONObject json) {
        if (null != json) {
            enabled = 1 == JsonUtils.getInt(json, "enable", 0);
            String black = JsonUtils.getString(json, "blacklist", "");
            if (!StringUtils.isEmpty(black)) {
                // Splits on a literal pipe, so "a|b" yields "a" and "b". Entries are added to the
                // existing set, which is never cleared, so repeated parse calls accumulate names.
                String[] chs = black.split("\\|");
                if (null != chs) {
                    int size = chs.length;
                    for (int i = 0; i < size; i++) {
                        String ch = chs[i];
                        blacklist.add(ch);
                    }
                }
            }
        }
    }

    /**
     * Returns false whenever the switch is off. It returns true when the channel is empty.
     * Otherwise it returns false only for a blacklisted channel.
     */
    public boolean isChannelAllowed() {
        if (!enabled) return false;
        if (StringUtils.isEmpty(DuoVideoLib.UMENG_CHANNEL)) return true;
        if (blacklist.contains(DuoVideoLib.UMENG_CHANNEL)) return false;
        return true;
    }
}
