/*
 * Observer callbacks for changes in night mode, headphone plug state and network availability.
 */
package com.melnodex.video.player2;

import com.melnodex.video.observer.BaseObserver;

public interface PlayerFlagListener extends BaseObserver {
    void onNightModeChanged(boolean on);
    void onHeadphoneChanged(boolean plug);
    void onNetworkChanged(boolean on);
}
