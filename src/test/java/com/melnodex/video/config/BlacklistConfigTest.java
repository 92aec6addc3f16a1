package com.melnodex.video.config;

import com.melnodex.video.DuoVideoLib;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BlacklistConfigTest {

    @Test
    public void channelIsAllowedWhenEnabledAndNotBlacklisted() throws Exception {
        String channel = DuoVideoLib.UMENG_CHANNEL;
        BlacklistConfig config = new BlacklistConfig();
        assertFalse(config.isChannelAllowed());
        config.parse(new JSONObject("{\"enable\":1,\"blacklist\":\"oppo|mi\"}"));
        DuoVideoLib.UMENG_CHANNEL = "mi";
        assertFalse(config.isChannelAllowed());
        DuoVideoLib.UMENG_CHANNEL = "huawei";
        assertTrue(config.isChannelAllowed());
        DuoVideoLib.UMENG_CHANNEL = "";
        assertTrue(config.isChannelAllowed());
        DuoVideoLib.UMENG_CHANNEL = channel;
    }
}
