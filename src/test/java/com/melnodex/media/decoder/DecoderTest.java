package com.melnodex.media.decoder;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DecoderTest {
	static String path(String name) {
		return DecoderTest.class.getResource("/media/" + name).getPath();
	}

	/** Opens the file, checks its properties, a seek, and reads it to the end. */
	private static void decodes(Decoder decoder, String name, int channels, int samplesPerFrame) {
		assertEquals(-1, decoder.open(path(name) + ".missing"));
		assertNotEquals(-1, decoder.open(path(name)));
		assertEquals(channels, decoder.getChannels());
		assertEquals(22050, decoder.getSampleRate());
		assertEquals(2, decoder.getDurationMs());
		assertEquals(samplesPerFrame, decoder.getSamplesPerFrame());
		assertTrue(decoder.queryBitrate() > 0);

		decoder.setPosition(1000);
		int position = decoder.getPosition();
		assertTrue(position > 950 && position <= 1000);
		short[] buffer = new short[4096];
		int total = 0, peak = 0, read;
		while ((read = decoder.readShorts(buffer)) > 0) {
			total += read;
			for (int i = 0; i < read; i++)
				peak = Math.max(peak, Math.abs(buffer[i]));
		}
		// The rest of a 440 Hz tone, which the position counts.
		assertTrue(peak > 3000);
		assertTrue(decoder.isEndOfFile());
		assertTrue(decoder.getPosition() >= 1950);
		assertEquals(decoder.getPosition(), position + total / channels * 1000 / 22050, 2);
		decoder.close();
		assertTrue(decoder.isClosed());
	}

	@Test
	public void mp3() {
		decodes(new NativeMP3Decoder(), "tone.mp3", 1, 576);
	}

	@Test
	public void aac() throws Exception {
		NativeAACDecoder decoder = new NativeAACDecoder();
		decodes(decoder, "tone.aac", 2, 1024);

		// readFloats closes the file when it is read out.
		decoder.open(path("tone.aac"));
		float[] floats = new float[4096];
		int samples = 0;
		while (decoder.readFloats(floats) > 0)
			samples++;
		assertTrue(samples > 20);
		assertTrue(decoder.isClosed());

		File out = File.createTempFile("down", ".pcm");
		decoder.open(path("tone.aac"));
		int written = decoder.downsample(out.getPath());
		assertEquals(22050, written, 1100);
		assertEquals(2 * written, out.length());
		out.delete();
	}

	@Test
	public void validFramePosition() throws Exception {
		assertEquals(0, NativeAACDecoder.getValidFramePosition(path("tone.aac")));
		assertEquals(-1, NativeAACDecoder.getValidFramePosition(path("tone.mp3")));
		File junk = File.createTempFile("junk", ".aac");
		byte[] aac = Files.readAllBytes(new File(path("tone.aac")).toPath());
		byte[] data = new byte[aac.length + 10];
		data[3] = (byte) 0xFF;
		data[4] = (byte) 0xF1;
		System.arraycopy(aac, 0, data, 10, aac.length);
		Files.write(junk.toPath(), data);
		assertEquals(10, NativeAACDecoder.getValidFramePosition(junk.getPath()));
		assertNotEquals(-1, new NativeAACDecoder().open(junk.getPath()));
		junk.delete();
	}
}
