/*
 * Play modes; Playlist.getNext wraps around in ORDER and CIRCLE, and stays put in SINGLE.
 */
package com.melnodex.video.player.data;

public enum PlayMode {
  ORDER,
  CIRCLE,
  SINGLE
}
