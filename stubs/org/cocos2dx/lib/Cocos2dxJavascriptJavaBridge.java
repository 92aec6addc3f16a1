package org.cocos2dx.lib;

import android.util.Log;

/**
 * Stand-in for the cocos engine's script bridge (the engine and its game script are not part of
 * this project): a snippet handed to the game's script is written to the log under the tag
 * "Cocos2dxJavascriptJavaBridge".
 */
public class Cocos2dxJavascriptJavaBridge {
    public static int evalString(String js) {
        Log.i("Cocos2dxJavascriptJavaBridge", js);
        return 0;
    }
}
