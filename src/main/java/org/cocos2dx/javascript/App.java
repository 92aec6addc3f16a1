package org.cocos2dx.javascript;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.melnodex.app.AppContext;
import com.melnodex.app.HandlerClock;
import com.melnodex.video.DuoVideoLib;

/**
 * The game's Application: keeps its instance for the helpers that need a context.
 */
public class App extends Application {

  private static App instance;

  public static Context getContext() {
    return instance;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;
    final Handler handler = new Handler(Looper.getMainLooper());
    AppContext.init(this, new HandlerClock() {
      @Override
      public long currentTime() {
        return System.currentTimeMillis();
      }

      @Override
      public Handler getHandler() {
        return handler;
      }
    });
    DuoVideoLib.init(this);
  }
}
