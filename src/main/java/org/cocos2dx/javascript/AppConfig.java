package org.cocos2dx.javascript;

import com.melnodex.child.story.BuildConfig;

/**
 * The game's copy of its channel and version.
 */
public class AppConfig {
  public static String UMENG_CHANNEL = BuildConfig.FLAVOR;
  public static int VERSION_CODE = BuildConfig.VERSION_CODE;
}
