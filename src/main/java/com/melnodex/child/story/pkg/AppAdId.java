/*
 * Maps a package name to a fixed pair of feedback id and ad id, falling back to Null for an empty
 * or unmatched name.
 */
package com.melnodex.child.story.pkg;

import com.melnodex.app.util.StringUtils;

public enum AppAdId {
    /**
     * Null and Decorate share ad id "10010" but differ in feedback id (301 vs 307), so only the
     * feedback id tells them apart.
     */
    Null(301, "10010"), CarBrand(302, "10001"), BBLearn(303, "10006"), FigureColor(304, "10002"), Dragon(305, "10004"), SeaAnimal(306, "10007"),

    Decorate(307, "10010");

    private int mFeedbackId;
    private String mAdId;


    AppAdId(int feedbackId, String adId) {
        this.mFeedbackId = feedbackId;
        this.mAdId = adId;
    }

    public int getFeedbackId() {
        return mFeedbackId;
    }

    public String getAdId() {
        return mAdId;
    }

    /**
     * Matching is exact and case-sensitive: "com.melnodex.games.dragon" yields Dragon (305,
     * "10004"), while any other string keeps Null.
     */
    public static AppAdId parse(String packageName) {
        AppAdId ret = Null;
        if (StringUtils.isEmpty(packageName)) {
            return ret;
        }
        switch (packageName) {
            case "com.melnodex.games.carbrand":
                ret = CarBrand;
                break;
            case "com.melnodex.bblearn":
                ret = BBLearn;
                break;
            case "com.melnodex.games.figurecolor":
                ret = FigureColor;
                break;
            case "com.melnodex.games.dragon":
                ret = Dragon;
                break;
            case "com.melnodex.games.seaanimalnew":
                ret = SeaAnimal;
                break;
            case "com.melnodex.games.decorate":
                ret = Decorate;
                break;
        }
        return ret;
    }
}
