// Stand-in for the Qiniu PLDroid player's listener (com.pili.pldroid.player, not served).
package com.pili.pldroid.player;

public interface PLOnPreparedListener {
    void onPrepared(int preparedTimeMs);
}
