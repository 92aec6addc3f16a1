package com.melnodex.core.utils;

import java.io.UnsupportedEncodingException;

public class StringCodec {

    public String decode(byte[] data, String charset) throws UnsupportedEncodingException {
        return new String(data, charset);
    }
}
