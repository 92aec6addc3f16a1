/*
 * Observer interface for player events: state, buffer percent, start, source changes, playing
 * flag, position, duration, text messages, and a source being set with its online flag.
 */
package com.melnodex.video.player2;

import android.net.Uri;
import com.melnodex.video.observer.BaseObserver;

public interface PlayerListener extends BaseObserver {
    void onStateChanged(int state);
    void onBufferChanged(int percent);
    void onStarted();
    void onSourceChanged(Uri uri);//播放源变化
    void onSourceSwitched(Uri uri);
    void onPlayingChanged(boolean playing);
    void onPositionChanged(int position);
    void onDurationChanged(long duration);
    void onMessage(String msg);
    void onSourceSet(Uri uri,boolean isOnline);

}
