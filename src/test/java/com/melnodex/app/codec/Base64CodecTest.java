package com.melnodex.app.codec;

import org.junit.Test;

import java.util.Arrays;
import java.util.Base64;

import static org.junit.Assert.*;

public class Base64CodecTest {

    @Test
    public void encodesAndDecodesLikeTheStandardCodecAndRejectsBadInput() throws Exception {
        byte[] all = "中文 any carnal".getBytes("UTF-8");
        for (int n = 0; n <= all.length; n++) {
            byte[] data = Arrays.copyOf(all, n);
            String text = new String(Base64Codec.encode(data, n));
            assertEquals(Base64.getEncoder().encodeToString(data), text);
            assertArrayEquals(data, Base64Codec.decode(text));
        }
        assertEquals("中文", Base64Codec.decodeString("5Lit5paH", "UTF-8"));
        for (String bad : new String[]{"abc", "ab$=", "中文ab"}) {
            try {
                Base64Codec.decode(bad);
                fail(bad);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void keyedTextRoundTrips() {
        String text = Base64Codec.encodeString("中文 text", "UTF-8", Base64Codec.key);
        byte[] xored = Base64.getDecoder().decode(text);
        assertEquals('t' ^ 'o', xored[7]);
        assertEquals("中文 text", Base64Codec.decodeWithKey(text, "UTF-8", Base64Codec.key));
        assertEquals("plain", Base64Codec.decodeWithKey(Base64Codec.encodeString("plain", "UTF-8", null), null, ""));
    }
}
