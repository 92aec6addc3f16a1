/*
 * Names the kinds of media resource, each with a lowercase string code. parse maps a code back to
 * a constant.
 */
package com.melnodex.video.model;

public enum ResType {
	Melnodex("melnodex"), Web("web"), Iqiyi("iqiyi"), Youku("youku"), Other("other");

	private String	mCode	= "melnodex";

	ResType(String code) {
		mCode = code;
	}

	public String getCode() {
		return mCode;
	}

	/**
	 * The match is exact and case-sensitive. For example, "web" gives Web, while "Web", null or
	 * any unknown string gives Melnodex.
	 */
	public static ResType parse(String code) {
		if ("youku".equals(code)) return Youku;
		if ("web".equals(code)) return Web;
		if ("iqiyi".equals(code)) return Iqiyi;
		if("other".equals(code)) return Other;
		return Melnodex;
	}
}
