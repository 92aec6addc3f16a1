package com.melnodex.child.story;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.melnodex.games.police";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "baidu";
  public static final int VERSION_CODE = 1604;
  public static final String VERSION_NAME = "1.6.04";

  public static final boolean OPPO_AD = false;
  public static final boolean VIVO_AD = false;
  public static final boolean MI_AD = false;
  public static final boolean TT_AD = true;
}
