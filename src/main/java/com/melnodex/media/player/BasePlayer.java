package com.melnodex.media.player;

/**
 * Base of the players: the play state, the listeners and autoStart. The states are numbered as in
 * CustomMediaPlayer: 0 idle (also after stop or a failed open), 1 preparing, 2 prepared,
 * 3 paused, 4 playing, 5 completed.
 */
public abstract class BasePlayer {
	public interface OnErrorListener {
		void onError(BasePlayer player, int what, int extra);
	}

	public interface OnPreparedListener {
		void onPrepared(BasePlayer player);
	}

	public interface OnStartListener {
		void onStart(BasePlayer player, int what, int extra);
	}

	public interface OnCompletionListener {
		void onComplete(BasePlayer player);
	}

	public interface OnProgressListener {
		void onProgress(BasePlayer player, int position);
	}

	protected OnErrorListener errorListener;
	protected OnPreparedListener preparedListener;
	protected OnStartListener startListener;
	protected OnCompletionListener completionListener;
	protected OnProgressListener progressListener;
	protected boolean autoStart;
	private volatile int state;

	public void setOnErrorListener(OnErrorListener listener) {
		errorListener = listener;
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		preparedListener = listener;
	}

	public void setOnStartListener(OnStartListener listener) {
		startListener = listener;
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		completionListener = listener;
	}

	public void setOnProgressListener(OnProgressListener listener) {
		progressListener = listener;
	}

	public void setAutoStart(boolean autoStart) {
		this.autoStart = autoStart;
	}

	public int getState() {
		return state;
	}

	protected void setState(int state) {
		this.state = state;
	}

	public boolean isPlaying() {
		return state == 4;
	}

	public boolean isPaused() {
		return state == 3;
	}

	public boolean isFinished() {
		return state == 5;
	}

	public abstract int getPosition();

	public abstract int getDuration();

	public abstract int getStartPosition();

	public abstract boolean open(String path);

	public abstract boolean isSupported(String mime);

	public abstract void pause();

	public abstract void resume();

	public abstract void seekTo(int position);

	public abstract void stop();

	public abstract void release();

	public abstract void setLoop(boolean loop);

	public abstract void setSilent(boolean silent);

	public abstract void setVolume(float leftChannel, float rightChannel);
}
