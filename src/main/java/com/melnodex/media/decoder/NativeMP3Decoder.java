package com.melnodex.media.decoder;

import java.io.BufferedInputStream;
import java.io.FileInputStream;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

/**
 * Decodes .mp3 files with JLayer, in the units of NativeAACDecoder: duration in whole seconds,
 * position in milliseconds. open counts the frames once for the duration; a seek reopens the file
 * and skips whole frames.
 */
public class NativeMP3Decoder implements Decoder {
	static String[] SUPPORTED_EXTENSIONS = new String[] { "mp3" };

	private String path;
	private Bitstream bitstream;
	private javazoom.jl.decoder.Decoder decoder;
	private int channels;
	private int sampleRate;
	private int bitrate;
	private int samplesPerFrame;
	private long totalFrames;
	/** Samples per channel handed out since the start of the file. */
	private long samplesRead;
	private short[] frame;
	private int frameLength;
	private int frameOffset;
	private boolean endOfFile;

	@Override
	public int open(String filename) {
		close();
		try {
			Bitstream scan = new Bitstream(new BufferedInputStream(new FileInputStream(filename)));
			long frames = 0;
			try {
				Header header;
				while ((header = scan.readFrame()) != null) {
					if (frames++ == 0) {
						channels = header.mode() == Header.SINGLE_CHANNEL ? 1 : 2;
						sampleRate = header.frequency();
						bitrate = header.bitrate();
						samplesPerFrame = header.layer() == 1 ? 384
								: header.layer() == 3 && header.version() != Header.MPEG1 ? 576 : 1152;
					}
					scan.closeFrame();
				}
			} finally {
				scan.close();
			}
			if (frames == 0)
				return -1;
			path = filename;
			totalFrames = frames;
			start(0);
			return 0;
		} catch (Exception e) {
			close();
			return -1;
		}
	}

	/** Reopens the file and skips to the given frame. */
	private void start(long firstFrame) throws Exception {
		if (bitstream != null)
			bitstream.close();
		bitstream = new Bitstream(new BufferedInputStream(new FileInputStream(path)));
		decoder = new javazoom.jl.decoder.Decoder();
		for (long i = 0; i < firstFrame && bitstream.readFrame() != null; i++)
			bitstream.closeFrame();
		samplesRead = firstFrame * samplesPerFrame;
		frameLength = frameOffset = 0;
		endOfFile = false;
	}

	@Override
	public int getChannels() {
		return bitstream != null ? channels : 0;
	}

	@Override
	public int queryBitrate() {
		return bitstream != null ? bitrate : 0;
	}

	@Override
	public int getSampleRate() {
		return bitstream != null ? sampleRate : 0;
	}

	@Override
	public int getDurationMs() {
		return bitstream != null ? (int) ((totalFrames * samplesPerFrame + sampleRate / 2) / sampleRate) : 0;
	}

	@Override
	public int getPosition() {
		return bitstream != null ? (int) (samplesRead * 1000 / sampleRate) : 0;
	}

	@Override
	public void setPosition(int millis) {
		if (bitstream == null)
			return;
		try {
			start(Math.min((long) millis * sampleRate / 1000 / samplesPerFrame, totalFrames));
		} catch (Exception e) {
			endOfFile = true;
		}
	}

	@Override
	public int getSamplesPerFrame() {
		return bitstream != null ? samplesPerFrame : 0;
	}

	@Override
	public void close() {
		if (bitstream != null) {
			try {
				bitstream.close();
			} catch (Exception e) {
			}
			bitstream = null;
			decoder = null;
		}
	}

	@Override
	public boolean isClosed() {
		return bitstream == null;
	}

	@Override
	public int readFloats(float[] target) {
		short[] samples = new short[target.length];
		int count = readShorts(samples);
		for (int i = 0; i < count; i++)
			target[i] = samples[i] / 32768f;
		return count;
	}

	@Override
	public int readShorts(short[] target) {
		int count = 0;
		while (bitstream != null && count < target.length) {
			if (frameOffset == frameLength && !decodeFrame())
				break;
			int n = Math.min(target.length - count, frameLength - frameOffset);
			System.arraycopy(frame, frameOffset, target, count, n);
			frameOffset += n;
			count += n;
			samplesRead += n / channels;
		}
		return count;
	}

	/** Decodes the next frame into frame; false at the end of the file or on a broken stream. */
	private boolean decodeFrame() {
		try {
			Header header = bitstream.readFrame();
			if (header != null) {
				SampleBuffer output = (SampleBuffer) decoder.decodeFrame(header, bitstream);
				bitstream.closeFrame();
				frame = output.getBuffer();
				frameLength = output.getBufferLength();
				frameOffset = 0;
				return true;
			}
		} catch (Exception e) {
		}
		endOfFile = true;
		return false;
	}

	@Override
	public boolean isEndOfFile() {
		return isClosed() || endOfFile;
	}

	@Override
	public String[] getSupportedExtensions() {
		return SUPPORTED_EXTENSIONS;
	}
}
