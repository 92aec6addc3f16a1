/*
 * Maps advertising sources to integer codes. parse turns a code back into a constant, and any
 * unknown code gives NULL.
 */
package com.melnodex.video.model;

public enum AdSource {
    NULL(0), MELNODEX(1), BAIDU(2), TOUTIAO(3), GDT(4);

    private int mCode = 0;

    AdSource(int code) {
        mCode = code;
    }

    public int code() {
        return mCode;
    }


    /**
     * For example, parse(3) returns TOUTIAO, while parse(0) or parse(9) returns NULL.
     */
    public static AdSource parse(int code) {
        switch (code) {
            case 1:
                return MELNODEX;
            case 2:
                return BAIDU;
            case 3:
                return TOUTIAO;
            case 4:
                return GDT;
            default:
                return NULL;
        }
    }
}
