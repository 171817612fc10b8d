/*
 * Robolectric tests of the player inside MainActivity, with three videos on storage and the list
 * filled before each test. Playback is driven through the VideoView shadow: playing reads the URI
 * it was given, end fires its completion listener, and the looper clock is moved so subtitles
 * follow the position.
 */
package com.dratanix.sanglege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The player, opened from the list or by "play all" (jobs 4 and 5). */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private ListView list;
	private VideoView video;

	@Before
	public void setUp() throws Exception {
		Device.freshDevice();
		// Rows come in this order: bamse_gik, bjornen_sover, mester_jakob; the row numbers below
		// rest on it.
		Device.putVideos("bamse_gik", "bjornen_sover", "mester_jakob");
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		list = activity.findViewById(R.id.list);
		video = activity.findViewById(R.id.video);
		Device.runUntil(() -> list.getAdapter().getCount() == 3);
	}

	@After
	public void tearDown() {
		controller.destroy();
	}

	private void tap(int row) {
		list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	private String playing() {
		return shadowOf(video).getVideoURIString();
	}

	private void end() {
		// The listener gets a null MediaPlayer, so it must not use its argument.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
	}

	private boolean playerShows() {
		// The VideoView sits in the layout that ComplexVideoView inflates into itself.
		return ((View) video.getParent().getParent()).getVisibility() == View.VISIBLE;
	}

	@Test
	public void aTappedRowPlaysItsVideoWithItsSubtitles() {
		tap(1);
		assertTrue(playerShows());
		assertEquals("/sdcard/sanglege/bjornen_sover.mp4", playing());
		// Once prepared, the video plays; play then pauses and resumes it.
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		assertTrue(video.isPlaying());
		click(R.id.play);
		assertFalse(video.isPlaying());
		click(R.id.play);
		assertTrue(video.isPlaying());

		TextView subtitles = activity.findViewById(R.id.subtitles);
		assertEquals(View.GONE, subtitles.getVisibility());
		click(R.id.subtitlesswitch);
		assertEquals(View.VISIBLE, subtitles.getVisibility());
		video.seekTo(2000);
		// 250 ms of looper time lets the subtitle line follow: 2000 ms lies in a cue, 4500 ms in
		// none.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		assertEquals("Bjørnen sover", subtitles.getText().toString());
		video.seekTo(4500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		assertEquals("", subtitles.getText().toString());
	}

	@Test
	public void nextAndPreviousMoveThroughTheListAndWrap() {
		tap(2);
		// From row 2, next wraps to row 0, and prev from row 0 wraps to row 2.
		click(R.id.next);
		assertEquals("/sdcard/sanglege/bamse_gik.mp4", playing());
		click(R.id.prev);
		assertEquals("/sdcard/sanglege/mester_jakob.mp4", playing());
		click(R.id.prev);
		assertEquals("/sdcard/sanglege/bjornen_sover.mp4", playing());
		video.seekTo(5000);
		// At 5000 ms in, prev restarts the same video at 0 instead of moving back.
		click(R.id.prev);
		assertEquals("/sdcard/sanglege/bjornen_sover.mp4", playing());
		assertEquals(0, video.getCurrentPosition());
	}

	@Test
	public void atTheEndThePlayerClosesPlayAllGoesOnAndRepeatStartsAgain() {
		tap(0);
		end();
		// Without play all or repeat, the end closes the player and clears the URI.
		assertFalse(playerShows());
		assertNull(playing());

		click(R.id.playall);
		// Play all starts at row 0, and each end moves on a row.
		assertEquals("/sdcard/sanglege/bamse_gik.mp4", playing());
		end();
		assertEquals("/sdcard/sanglege/bjornen_sover.mp4", playing());

		tap(2);
		// With repeat, the end replays the same video with the player still shown.
		click(R.id.repeat);
		end();
		assertTrue(playerShows());
		assertEquals("/sdcard/sanglege/mester_jakob.mp4", playing());
	}

	@Test
	public void backClosesThePlayerThenLeaves() {
		tap(0);
		activity.onBackPressed();
		assertFalse(playerShows());
		assertNull(playing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
