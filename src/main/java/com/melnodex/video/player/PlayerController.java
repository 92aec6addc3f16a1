package com.melnodex.video.player;

import com.melnodex.video.model.ResType;

public interface PlayerController {

	/**
	 * Create a media control view for the given resource type
	 * 
	 * @return PlayerView
	 */
	public PlayerView createView(PlayerControl playerControl, ResType type);

	public void start();

	public void seekTo(int times);

	public void seekAndPlay(int times, boolean playOrPause);

	public void setAutoPlay(boolean bool);

	public void next();

	public void previous();

	public void stop();

	public void pause();

}
