/*
 * Holds the outcome of one network request: status flags, error text, timing and content metadata,
 * and the raw body bytes, which decode turns into text and getDuration turns into a duration.
 */
package com.melnodex.video.http;

import java.io.UnsupportedEncodingException;

import com.melnodex.core.utils.StringCodec;

/**
 * 网络结果
 */
public class HttpResult {
    public boolean success;
    public int errorCode = 0;
    //结果状态说明
    public String errorMessage = "";
    public String url = "";
    // 创建时间
    public long createTime = System.currentTimeMillis();
    // 更新时间
    public long updateTime = createTime;
    // 过期时间
    public long expireTime;
    //文档类型
    public String contentType = "";
    //编码类型
    public String encoding = "";
    //charset类型
    public String charset = "";
    /* 下载码流 bps,下载时有效 */
    public long bitrate = 0;
    //最近一次修改时间
    public long lastModified;
    //原始数据
    public byte[] data;
    //备注
    public String remark = "";

    public boolean isSuccess() {
        return success;
    }

    public String getText() {
        //默认使用UTF-8编码
        return decode("UTF-8");
    }

    public String getBody() {
        return getText();
    }

    /**
     * Returns null unless the request succeeded and data is present, and also when the codec fails
     * for any reason, so callers of getText and getBody must check for null.
     */
    public String decode(String charset) {
        if (isSuccess() && data != null) {
            StringCodec codec = new StringCodec();
            try {
                return codec.decode(data, charset);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Throwable e) {

            }
        }
        return null;
    }

    /**
     * 获取时长 毫秒
     */
    public long getDuration() {
        if (data != null) {
            if (bitrate > 0) {
                // For example, 2000 bytes with bitrate 1000 gives 2000 * 1000 / 1000 = 2000, and
                // the division drops any remainder.
                return data.length * 1000 / bitrate;
            } else {
                return data.length;
            }
        }
        return 0;
    }
}
