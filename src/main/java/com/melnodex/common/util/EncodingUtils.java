package com.melnodex.common.util;

import java.nio.charset.Charset;

public class EncodingUtils {

    public static boolean canEncode(String text, String charsetName) {
        return Charset.forName(charsetName).newEncoder().canEncode(text);
    }

    /** Whether the bytes follow UTF-8's patterns; a sequence cut off at the end still counts. */
    public static boolean isUtf8(byte[] data) {
        int i = 0;
        while (i < data.length) {
            int b = data[i] & 0xff;
            int more = b < 0x80 ? 0 : (b & 0xe0) == 0xc0 ? 1 : (b & 0xf0) == 0xe0 ? 2 : (b & 0xf8) == 0xf0 ? 3 : -1;
            if (more < 0) {
                return false;
            }
            for (int k = 1; k <= more && i + k < data.length; k++) {
                if ((data[i + k] & 0xc0) != 0x80) {
                    return false;
                }
            }
            i += more + 1;
        }
        return true;
    }
}
