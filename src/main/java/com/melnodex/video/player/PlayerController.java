package com.melnodex.video.player;

import com.melnodex.video.model.ResType;

public interface PlayerController {

	/**
	 * Create a media control view for the given resource type
	 * 
	 * @return PlayerView
	 */
	public PlayerView createView(PlayerControl playerControl, ResType type);

	public void exit();

	public void playAt(int index);

	public void loadChannel(int rid, boolean autoPlay);

	public void setTopBarVisible(boolean visible);

	public void next();

	public void previous();

	public void stop();

	public void loadMore();

}
