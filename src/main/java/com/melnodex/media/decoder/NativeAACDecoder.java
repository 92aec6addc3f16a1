/*
 * Wraps a native AAC decoding library behind the Decoder interface, passing a single native handle
 * to every query, seek and read. open stores the handle the native open call returns, and -1 means
 * no file is open. Several accessors return 0 instead of calling native code while the handle is
 * -1. readFloats stages decoded samples in a direct FloatBuffer before copying them into the
 * caller's array, and closes the native file when a read yields nothing.
 */
package com.melnodex.media.decoder;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class NativeAACDecoder implements Decoder {
	private static final String TAG = NativeAACDecoder.class.getSimpleName();
	static {
		// 加载 libopencore_aac.so
		System.loadLibrary("opencore_aac");
	}
	static String[] SUPPORTED_EXTENSIONS = new String[] { "aac", "m4a", "m4b", "mp4" };

	/**
	 * The value -1 marks that no file is open; close and readFloats reset the handle to it, and
	 * isClosed tests for it.
	 */
	private int handle = -1;
	private FloatBuffer floatBuffer;

	@Override
	public int open(String filename) {
		// The native result is stored and returned as-is, so callers such as AudioPlayer compare
		// it with -1 to detect a failed open.
		handle = openFile(filename);
		return handle;
	}

	@Override
	public int getChannels() {
		return handle != -1 ? getChannelNum(handle) : 0;
	}

	@Override
	public int queryBitrate() {
		return getBitrate(handle);
	}

	@Override
	public int getSampleRate() {
		return getSamplerate(handle);
	}

	@Override
	public int getDurationMs() {
		return (handle != -1) ? getDuration(handle) : 0;
	}

	@Override
	public int getPosition() {
		return (handle != -1) ? getCurrentPosition(handle) : 0;
	}

	@Override
	public void setPosition(int millis) {
		if (handle != -1)
			seekTo(handle, millis);
	}

	@Override
	public int getSamplesPerFrame() {
		return getSamplePerFrame(handle);
	}

	@Override
	public void close() {
		if (handle != -1) {
			closeFile(handle);
			handle = -1;
		}
	}

	@Override
	public boolean isClosed() {
		return handle == -1;
	}

	public int downsample(String filename) {
		return (handle != -1) ? downsampling(handle, filename) : 0;
	}

	public int getHandle() {
		return handle;
	}

	/**
	 * 打开文件
	 */
	private native int openFile(String filename);

	/**
	 * 是否读完
	 */
	private native int isReadFinished(int handle);

	/**
	 * 读取PCM Float数据 handle:文件句柄
	 * 
	 * @param target
	 * @param samples
	 */
	public native int readSamples(int handle, FloatBuffer target, int samples);

	/**
	 * 关闭文件
	 * 
	 * @param handle
	 */
	private native void closeFile(int handle);

	/**
	 * 音频采样率
	 * 
	 * @param handle
	 */
	private native int getSamplerate(int handle);

	/**
	 * 文件通道数
	 * 
	 * @param handle
	 */
	private native int getChannelNum(int handle);

	/**
	 * 总时长
	 * 
	 * @param handle
	 */
	private native int getDuration(int handle);

	/**
	 * 当前播放时长
	 * 
	 * @param handle
	 */
	private native int getCurrentPosition(int handle);

	/**
	 * 文件每帧采样几个点
	 * 
	 * @param handle
	 */
	private native int getSamplePerFrame(int handle);

	/**
	 * Seek
	 * 
	 * @param handle
	 * @param positionMs
	 */
	private native int seekTo(int handle, int positionMs);

	private native int getBitrate(int handle);

	/**
	 * 降采样
	 * 
	 * @param handle
	 * @param filename
	 */
	private native int downsampling(int handle, String filename);

	public native int readSamples(int handle, short[] samples, int numSamples);

	/**
	 * 读取PCM数据到ShortBuffer
	 */
	public native int readSamples(int handle, ShortBuffer samples, int numSamples);

	@Override
	public int readFloats(float[] target) {
		int numSamples = 0;
		// The staging buffer is reallocated only when it is missing or its capacity differs from
		// the requested length, so repeated reads of one size reuse it.
		if (floatBuffer == null || floatBuffer.capacity() != target.length) {
			// The size is in bytes: Float.SIZE is 32 bits, so each float takes 32 / 8 = 4 bytes,
			// and 1024 floats need 4096 bytes.
			ByteBuffer buffer = ByteBuffer.allocateDirect(target.length
					* Float.SIZE / 8);
			// Native byte order makes the float view match the platform's own layout of the bytes
			// the native code fills.
			buffer.order(ByteOrder.nativeOrder());
			floatBuffer = buffer.asFloatBuffer();
		}
		numSamples = readSamples(handle, floatBuffer, target.length);

		// A read of zero samples counts as the end of data, so the native file is closed and the
		// handle reset, which makes isClosed return true.
		if (numSamples == 0) {
			closeFile(handle);
			handle = -1;
		} else {
			((Buffer) floatBuffer).position(0);
			floatBuffer.get(target);
		}
		return numSamples;
	}

	@Override
	public int readShorts(short[] target) {
		int numSamples = 0;
		// Returns 0 without calling native code when no file is open.
		if (handle != -1)
			numSamples = readSamples(handle, target, target.length);
		return numSamples;
	}

	@Override
	public boolean isEndOfFile() {
		// The checks short-circuit, so isReadFinished is only called when the handle is not -1. In
		// the last test the integer division truncates, so 123456 / 1000 gives 123.
		return isClosed()
					|| (isReadFinished(handle) == 1)
					|| ((getPosition() / 1000) == getDurationMs());
	}

	@Override
	public String[] getSupportedExtensions() {
		// Every instance returns the same static array, not a copy.
		return SUPPORTED_EXTENSIONS;
	}

	private static native int native_get_valid_frame_position(String filePath);

	/**
	 * This is static, so it works without opening a decoder and hands the path straight to native
	 * code.
	 */
	public static int getValidFramePosition(String filePath) {
		return native_get_valid_frame_position(filePath);
	}
}
