package com.melnodex.media.player;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {
	private final List<String> events = new ArrayList<>();
	private final CountDownLatch completed = new CountDownLatch(1);

	private AudioPlayer player(boolean autoStart) {
		AudioPlayer player = new AudioPlayer();
		player.setAutoStart(autoStart);
		player.setOnPreparedListener(p -> events.add("prepared " + p.getDuration()));
		player.setOnStartListener((p, what, extra) -> events.add("start"));
		player.setOnCompletionListener(p -> {
			events.add("complete");
			completed.countDown();
		});
		player.setOnErrorListener((p, what, extra) -> events.add("error " + what));
		return player;
	}

	static String path(String name) {
		return AudioPlayerTest.class.getResource("/media/" + name).getPath();
	}

	@Test
	public void playsMp3AndAacToTheEnd() throws Exception {
		for (String name : new String[] { "tone.mp3", "tone.aac" }) {
			events.clear();
			CountDownLatch done = new CountDownLatch(1);
			AudioPlayer player = player(true);
			player.setOnCompletionListener(p -> done.countDown());
			assertTrue(name, player.open(path(name)));
			assertEquals(name, "[prepared 2000, start]", events.toString());
			assertTrue(player.isPlaying());
			assertTrue(name, done.await(10, TimeUnit.SECONDS));
			assertTrue(player.isFinished());
			assertTrue(name, player.getPosition() >= 1900);
			player.release();
			assertEquals(0, player.getState());
		}
	}

	@Test
	public void pauseResumeSeekStopAndRelease() throws Exception {
		AudioPlayer player = player(false);
		assertTrue(player.open(path("tone.aac")));
		assertEquals("[prepared 2000]", events.toString());
		assertTrue(player.isPaused());
		assertTrue(player.getPosition() < 500);
		player.seekTo(1500);
		assertTrue(player.getPosition() >= 1400);
		player.resume();
		assertTrue(player.isPlaying());
		player.setVolume(0.5f, 0.5f);
		player.pause();
		assertTrue(player.isPaused());
		player.resume();
		assertTrue(completed.await(10, TimeUnit.SECONDS));
		player.stop();
		assertEquals(0, player.getState());
		assertEquals(0, player.getPosition());

		player.release();
		events.clear();
		assertTrue(player.open(path("tone.mp3")));
		assertEquals("[]", events.toString());
		player.stop();
	}

	@Test
	public void failedOpens() {
		AudioPlayer player = player(true);
		assertFalse(player.open(path("tone.mp3") + ".missing.mp3"));
		assertFalse(player.open(path("tone.mp3").replace(".mp3", ".wav")));
		assertFalse(player.open("noextension"));
		assertEquals("[]", events.toString());
		assertEquals(0, player.getState());

		ShadowAudioTrack.setMinBufferSize(0);
		boolean opened = player.open(path("tone.aac"));
		ShadowAudioTrack.setMinBufferSize(1024);
		assertFalse(opened);
		assertEquals("[error -1]", events.toString());
		assertEquals(0, player.getState());
	}
}
