/*
 * Plays an AAC or MP3 file through a streaming AudioTrack using two worker threads that share one
 * short buffer. open picks a decoder by extension, reads the stream parameters, builds the track
 * and pcmBuffer, then starts DecodeThread and PlayThread. decodeChunk fills pcmBuffer and sets
 * pendingSamples, and writeToTrack pushes those samples to the track and clears pendingSamples.
 * Both are synchronized on the player and wait in 10 ms steps, so filling and writing alternate.
 * stop interrupts and joins both threads before it closes the decoder and releases the track.
 */
package com.melnodex.media.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.melnodex.media.decoder.Decoder;
import com.melnodex.media.decoder.NativeAACDecoder;
import com.melnodex.media.decoder.NativeMP3Decoder;

public class AudioPlayer extends BasePlayer {
	/**
	 * This is the unit that pcmBuffer's length is rounded up to; the mask rounding in open needs
	 * it to be a power of two.
	 */
	private static final int PCM_NEED_DATA_SIZE = 4096;
	private AudioTrack audioTrack = null;
	private final Object trackLock = new Object();
	private Decoder decoder;
	private final Object decoderLock = new Object();
	private short[] pcmBuffer = null;
	/**
	 * A nonzero count means pcmBuffer holds samples the play side has not written yet; zero lets
	 * the decode side refill it.
	 */
	private int pendingSamples = 0;
	private boolean stopRequested = false;
	/**
	 * This is set when a read returns nothing and the decoder reports end of file; it lets
	 * writeToTrack stop waiting.
	 */
	private boolean endOfStream = false;
	private DecodeThread decodeThread = null;
	private PlayThread playThread = null;

	@Override
	public int getPosition() {
		return decoder == null ? 0 : decoder.getPosition();
	}

	@Override
	public int getDuration() {
		return decoder == null ? 0 : decoder.getDurationMs() * 1000;
	}

	@Override
	public int getStartPosition() {
		return 0;
	}

	@Override
	public void pause() {
		if (isPlaying()) {
			// 暂停
			setState(3);
			synchronized (trackLock) {
				if (audioTrack != null)
					try {
						audioTrack.pause();
					} catch (IllegalStateException e) {
					}
			}
		}
	}

	/**
	 * 按扩展名打开AAC或MP3文件
	 * 
	 * @param path
	 */
	@Override
	public boolean open(String path) {
		boolean isOpenSuccess = false;
		// Tears down the threads, decoder and track of any earlier open, then clears the stop flag
		// so the new threads do not exit at once.
		stop();
		stopRequested = false;

		// The extension is whatever follows the last dot, so "song.mp3" gives "mp3"; a path
		// without a dot fails.
		int end = path.lastIndexOf(".");

		if (end == -1)
			return false;

		String ext = path.substring(end + 1);

		// compare the ext with the supported extensions from the current
		// decoder, if they don't match clear the current decoder and find a new
		// one
		if (this.decoder != null) {
			boolean matches = false;
			String[] extensions = this.decoder.getSupportedExtensions();
			for (int i = 0; i < extensions.length; i++) {
				if (extensions[i].equalsIgnoreCase(ext)) {
					matches = true;
					break;
				}
			}
			if (!matches) {
				this.decoder = null;
			}
		}

		if (this.decoder == null) {
			// Only "aac" and "mp3", in any case, create a decoder; any other extension returns
			// false.
			if (ext.equalsIgnoreCase("aac")) {
				this.decoder = new NativeAACDecoder();
			} else if (ext.equalsIgnoreCase("mp3")) {
				this.decoder = new NativeMP3Decoder();
			} else {
				return isOpenSuccess;
			}
		}

		// 准备中
		setState(1);
		int channels = 0;
		int sampleRate = 0;
		int bitrate = 0;
		int duration = 0;
		int samplePerFrame = 0;

		synchronized (decoderLock) {
			// An open result of -1 puts the state back to 0 and reports failure.
			if (decoder.open(path) == -1) {
				// 打开文件错误
				setState(0);
				return isOpenSuccess;
			} else {
				channels = decoder.getChannels();
				sampleRate = decoder.getSampleRate();
				bitrate = decoder.queryBitrate();
				duration = decoder.getDurationMs();
				samplePerFrame = decoder.getSamplesPerFrame();
			}
			// A zero in any parameter rejects the file, including parameters not used below.
			if (channels == 0 || sampleRate == 0 || bitrate == 0
					|| duration == 0 || samplePerFrame == 0) {
				setState(0);
				return isOpenSuccess;
			}

		}

		int format = AudioFormat.CHANNEL_CONFIGURATION_MONO;

		// Any count above one uses the stereo configuration.
		if (channels > 1) {
			format = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
		}

		// The track buffer is twice the platform minimum for 16-bit PCM at this rate and channel
		// layout, doubled once the minimum is known to be no error code.
		int bufferSize = AudioTrack.getMinBufferSize(sampleRate, format,
				AudioFormat.ENCODING_PCM_16BIT);

		// Error codes from getMinBufferSize go to errorListener as the second argument before the
		// open fails.
		if (bufferSize == AudioTrack.ERROR_BAD_VALUE
				|| bufferSize == AudioTrack.ERROR) {
			if (errorListener != null) {
				errorListener.onError(this, bufferSize, 0);
			}
			setState(0);
			return isOpenSuccess;
		}
		bufferSize = 2 * bufferSize;

		try {
			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
					format, AudioFormat.ENCODING_PCM_16BIT, bufferSize,
					AudioTrack.MODE_STREAM);
		} catch (Exception e) {
			if (errorListener != null) {
				errorListener.onError(this, -1, 0);
			}
			setState(0);
			return isOpenSuccess;
		}

		if (audioTrack == null) {
			if (errorListener != null) {
				errorListener.onError(this, -1, 0);
			}
			setState(0);
			return isOpenSuccess;
		}

		// 半个AudioTrack缓冲区的大小，向上对齐到PCM_NEED_DATA_SIZE
		bufferSize = ((bufferSize >> 1)
				+ PCM_NEED_DATA_SIZE - 1)
				& ~(PCM_NEED_DATA_SIZE - 1);

		// If the doubled size is 14000, half of it is 7000, and (7000 + 4095) & ~4095 gives 8192
		// shorts. The array is reallocated only when this length changes.
		if (pcmBuffer == null || pcmBuffer.length != bufferSize) {
			pcmBuffer = null;
			pcmBuffer = new short[bufferSize];
		}

		// 已准备好
		setState(2);

		if (preparedListener != null) {
			preparedListener.onPrepared(this);
		}

		// With autoStart the track plays at once and onStart fires; otherwise the state is 3 until
		// resume is called. If play throws, open returns false before any thread starts.
		if (autoStart) {
			synchronized (this.trackLock) {
				try {
					audioTrack.play();
				} catch (IllegalStateException e) {
					return isOpenSuccess;
				}
			}
			// 播放中
			setState(4);
			if (startListener != null) {
				startListener.onStart(this, 0, 1);
			}
		} else {
			setState(3);
		}

		// The threads start last because both use the track, decoder and buffer straight away.
		decodeThread = new DecodeThread();
        decodeThread.setName("decode_thread");
        playThread = new PlayThread();
        playThread.setName("play_thread");
		decodeThread.start();
		playThread.start();
		isOpenSuccess = true;
		return isOpenSuccess;
	}

	private synchronized void writeToTrack() {
		// Waits up to 10 ms at a time until samples are pending or the stream has ended; wait
		// releases the monitor so decodeChunk can run meanwhile.
		while (true) {
			if (pendingSamples != 0 || endOfStream) {
				break;
			}
			try {
				wait(10L);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return;
			}
		}

		if (pendingSamples > 0) {
			int written = 0;
			synchronized (trackLock) {
				// The write runs under trackLock, so stop, pause and resume cannot act on the
				// track in the middle of it.
				written = audioTrack.write(pcmBuffer, 0, pendingSamples);
			}
			if (written == AudioTrack.ERROR_INVALID_OPERATION
					|| written == AudioTrack.ERROR_BAD_VALUE) {
				if (errorListener != null) {
					errorListener.onError(this, written, 0);
				}
				return;
			}
			pendingSamples = 0;
		}
		// Wakes decodeChunk, which waits for pendingSamples to return to zero.
		notifyAll();
	}

	private synchronized int decodeChunk() {
		// Waits until the play side has drained pcmBuffer before overwriting it.
		while (true) {
			if (pendingSamples > 0) {
				try {
					wait(10L);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return 0;
				}
			} else {
				break;
			}
		}

		int channels = 0;
		synchronized (decoderLock) {
			// readShorts returns 0 both at end of data and when the decoder is closed; only then
			// is isEndOfFile asked whether the stream has ended.
			pendingSamples = decoder.readShorts(pcmBuffer);
			if (pendingSamples != 0) {
				channels = decoder.getChannels();
			} else {
				endOfStream = decoder.isEndOfFile();
			}
		}

		int numSamples = 0;
		if (pendingSamples > 0 && channels > 0) {
			// The result counts frames per channel, so 8192 stereo shorts give 4096.
			numSamples = pendingSamples / channels;
		}
		notifyAll();
		return numSamples;
	}

	private boolean isEndOfStream() {
		return endOfStream;
	}

	public void requestStop() {
		stopRequested = true;
	}

	@Override
	public boolean isSupported(String mime) {
		return false;
	}

	@Override
	public void release() {
		stop();
		completionListener = null;
		errorListener = null;
		preparedListener = null;
		progressListener = null;
		startListener = null;
	}

	@Override
	public void stop() {
		requestStop();
		// The interrupt breaks the threads' sleeps and waits, and the join makes sure neither
		// thread still uses the decoder or track that are freed below.
		if (decodeThread != null && decodeThread.isAlive()) {
			try {
				decodeThread.interrupt();
				decodeThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			decodeThread = null;
		}
		if (playThread != null && playThread.isAlive()) {
			try {
				playThread.interrupt();
				playThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			playThread = null;
		}
		synchronized (decoderLock) {
			if (decoder != null) {
				decoder.close();
			}
			pendingSamples = 0;
			endOfStream = false;
			decoder = null;
		}
		synchronized (trackLock) {
			if (audioTrack != null) {
				audioTrack.stop();
				audioTrack.release();
				audioTrack = null;
			}
		}
		setState(0);
	}

	@Override
	public void resume() {
		if (isPaused()) {
			synchronized (trackLock) {
				if (audioTrack != null)
					try {
						audioTrack.play();
					} catch (IllegalStateException e) {
						return;
					}
			}
			setState(4);
		}
	}

	@Override
	public void seekTo(int position) {
		synchronized (decoderLock) {
			if (decoder != null) {
				decoder.setPosition(position);
			}
		}
	}

	@Override
	public void setLoop(boolean is_loop) {

	}

	@Override
	public void setSilent(boolean is_silent) {

	}

	@Override
	public void setVolume(float leftChannel, float rightChannel) {
		if (audioTrack != null) {
			audioTrack.setStereoVolume(leftChannel, rightChannel);
		}
	}

	class PlayThread extends Thread {
		@Override
		public void run() {
			super.run();
			// The loop ends on a stop request or finished state. While paused it polls every 100
			// ms, and it sleeps 20 ms between writes; an interrupt ends the thread.
			while (!stopRequested && !isFinished()) {
				while (isPaused()) {
					try {
						Thread.sleep(100);
					} catch (Exception e) {
						return;
					}
				}
				writeToTrack();
				try {
					Thread.sleep(20);
				} catch (Exception e) {
					return;
				}
			}
		}
	}

	class DecodeThread extends Thread {
		private boolean endReached = false;

		@Override
		public void run() {
			super.run();
			// Completion is signalled once, on the pass after a chunk yields no frames and
			// endOfStream is set: state 5 is set and the listener is called, then the thread
			// exits.
			while (!stopRequested) {
				if (endReached) {
					// 播放完成
					setState(5);
					if (completionListener != null) {
						completionListener.onComplete(AudioPlayer.this);
					}
					break;
				}
				if (isFinished()) {
					break;
				}
				int numSamples = decodeChunk();
				if (numSamples == 0) {
					endReached = isEndOfStream();
				}

				try {
					Thread.sleep(30);
				}  catch (Exception e) {
					break;
				}
			}
		}
	}
}
