package com.melnodex.media.decoder;

/**
 * An audio file decoder that AudioPlayer reads interleaved PCM from. open returns -1 on failure.
 * getDurationMs gives whole seconds and getPosition milliseconds; readShorts returns the count of
 * interleaved samples read, 0 at the end.
 */
public interface Decoder {
	int open(String path);

	int getChannels();

	int queryBitrate();

	int getSampleRate();

	int getDurationMs();

	int getPosition();

	void setPosition(int millis);

	int getSamplesPerFrame();

	void close();

	boolean isClosed();

	int readFloats(float[] target);

	int readShorts(short[] target);

	boolean isEndOfFile();

	String[] getSupportedExtensions();
}
