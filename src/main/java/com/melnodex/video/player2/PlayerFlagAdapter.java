/*
 * Empty PlayerFlagListener so subclasses override only the flag callbacks they need.
 */
package com.melnodex.video.player2;

public class PlayerFlagAdapter implements PlayerFlagListener {
    @Override
    public void onNightModeChanged(boolean on) { }

    @Override
    public void onHeadphoneChanged(boolean plug) { }

    @Override
    public void onNetworkChanged(boolean on) {}
}
