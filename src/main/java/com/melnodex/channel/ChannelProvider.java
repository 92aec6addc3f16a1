package com.melnodex.channel;

import android.content.Context;

import java.util.List;

/**
 * Callers must treat a null and an empty getChannel result alike as no channel found.
 */
public interface ChannelProvider {

    /**
     * 记录渠道信息。
     *
     * @param context 应用 Context 对象
     * @param channel 要记录的渠道信息
     */
    public void recordChannel(Context context, String channel);

    /**
     * 从设备上搜索获得本应用的渠道。
     *
     * @param context  appContext
     * @param packages 要搜索的包名
     * @return 渠道号，空字符串或者null代表未找到渠道号
     */
    public String getChannel(Context context, List<String> packages);
}
