package com.melnodex.app.codec;

import java.io.UnsupportedEncodingException;

public final class Base64Codec {
    private static char[] alphabet = new char[64];
    public static final String key = "mobile";
    private static byte[] decodeTable = null;

    private Base64Codec() {
	}

    static {
        char c;
        int index = 0;
        for (c = 'A'; c <= 'Z'; c = (char) (c + 1)) {
            alphabet[index] = c;
            index++;
        }
        for (c = 'a'; c <= 'z'; c = (char) (c + 1)) {
            alphabet[index] = c;
            index++;
        }
        for (c = '0'; c <= '9'; c = (char) (c + 1)) {
            alphabet[index] = c;
            index++;
        }
        alphabet[index] = '+';
        index++;
        alphabet[index] = '/';
        decodeTable = new byte[128];
        for (int i = 0; i < decodeTable.length; i++) {
			decodeTable[i] = (byte) -1;
		}
        for (int i = 0; i < 64; i++) {
			decodeTable[alphabet[i]] = (byte) i;
		}
    }

    public static String encodeString(String s, String charset, String key) {
        String result = "";

        try {
            result = new String(encodeWithKey(s.getBytes(charset), s.getBytes(charset).length, key));
        } catch (Exception e) {
        }
        return result;
    }

    public static char[] encode(byte[] data, int len) {
        return encodeWithKey(data, len, null);
    }

    public static char[] encodeWithKey(byte[] data, int len, String encodeKey) {
        // XOR the data in place with the repeated key before encoding
        if (!(encodeKey == null || encodeKey.equals(""))) {
            byte[] key = encodeKey.getBytes();
            int i = 0;
            while (i < data.length) {
                for (int j = 0; j < key.length && i < data.length; j++, i++) {
                    data[i] ^= key[j];
                }
            }
        }
        int len2 = ((len * 4) + 2) / 3;
        char[] out = new char[(((len + 2) / 3) * 4)];
        int j2 = 0;
        int i3 = 0;
        while (i3 < len) {
            int i4 = i3 + 1;
            int val = data[i3] & 255;
            int val2;
            if (i4 < len) {
                val2 = data[i4] & 255;
                i4++;
            } else {
                val2 = 0;
            }
            int val3;
            if (i4 < len) {
                i3 = i4 + 1;
                val3 = data[i4] & 255;
            } else {
                i3 = i4;
                val3 = 0;
            }
            int o0 = val >>> 2;
            int o1 = ((val & 3) << 4) | (val2 >>> 4);
            int o2 = ((val2 & 15) << 2) | (val3 >>> 6);
            int o3 = val3 & 63;
            int j3 = j2 + 1;
            out[j2] = alphabet[o0];
            int j4 = j3 + 1;
            out[j3] = alphabet[o1];
            out[j4] = j4 < len2 ? alphabet[o2] : '=';
            j4++;
            out[j4] = j4 < len2 ? alphabet[o3] : '=';
            j2 = j4 + 1;
        }
        return out;
    }

    public static String decodeWithKey(String source, String charset, String decodeKey) {
        byte[] out = decodeChars(source.toCharArray());
        byte[] key = decodeKey.getBytes();
        // undo the XOR with the repeated key
        int i = 0;
        while (key.length > 0 && i < out.length) {
            for (int j = 0; j < key.length && i < out.length; j++, i++) {
                out[i] ^= key[j];
            }
        }
        String result = null;
        if (charset != null) {
            try {
                result = new String(out, charset);
            } catch (UnsupportedEncodingException e) {
            }
        } else {
            result = new String(out);
        }
        return result;
    }

    public static String decodeString(String s, String charset) throws UnsupportedEncodingException {
        return new String(decode(s), charset);
    }

    public static byte[] decode(String s) {
        return decodeChars(s.toCharArray());
    }

    public static byte[] decodeChars(char[] data) {
        int len = data.length;
        if (len % 4 != 0) {
            throw new IllegalArgumentException("Length of Base64 encoded input string is not a multiple of 4.");
        }
        while (len > 0 && data[len - 1] == '=') {
            len--;
        }
        int len2 = (len * 3) / 4;
        byte[] out = new byte[len2];
        int i = 0;
        int out_index = 0;
        while (i < len) {
            int i2 = i + 1;
            char c1 = data[i];
            i = i2 + 1;
            char c2 = data[i2];
            char c3;
            if (i < len) {
                c3 = data[i];
                i++;
            } else {
                c3 = 'A';
            }
            char c4;
            if (i < len) {
                c4 = data[i];
                i++;
            } else {
                c4 = 'A';
            }
            if (c1 > '\u007f' || c2 > '\u007f' || c3 > '\u007f' || c4 > '\u007f') {
                throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
            }
            byte b = decodeTable[c1];
            byte b1 = decodeTable[c2];
            byte b2 = decodeTable[c3];
            byte b3 = decodeTable[c4];
            if (b < (byte)0 || b1 < (byte)0 || b2 < (byte)0 || b3 < (byte)0) {
                throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
            }
            int o1 = ((b1 & 15) << 4) | (b2 >>> 2);
            int o2 = ((b2 & 3) << 6) | b3;
            out[out_index] = (byte) ((b << 2) | (b1 >>> 4));
            out_index++;
            if (out_index < len2) {
                out[out_index] = (byte) o1;
                out_index++;
            }
            if (out_index < len2) {
                out[out_index] = (byte) o2;
                out_index++;
            }
        }
        return out;
    }
}
