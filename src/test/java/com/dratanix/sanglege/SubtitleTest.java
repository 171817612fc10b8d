/*
 * One plain JUnit test, without Robolectric, of looking up a cue by time in milliseconds.
 */
package com.dratanix.sanglege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dratanix.sanglege.model.Subtitle;
import com.dratanix.sanglege.model.Subtitles;

import org.junit.Test;

/** The cue rules that the player's subtitles rest on. */
public class SubtitleTest {

	@Test
	public void aCueCoversTheTimeStrictlyBetweenItsStartAndEnd() {
		Subtitles subtitles = new Subtitles();
		subtitles.addSubtitle(new Subtitle("Hej", "00:01:02,500 --> 00:01:04,000"));
		// The start 00:01:02,500 is 62500 ms and the end is 64000 ms; neither end counts, and a
		// time outside every cue gives null.
		assertEquals("Hej", subtitles.getSubtitle(62501).getTxt());
		assertEquals("Hej", subtitles.getSubtitle(63999).getTxt());
		assertNull(subtitles.getSubtitle(62500));
		assertNull(subtitles.getSubtitle(64000));
		assertNull(subtitles.getSubtitle(1000));
	}
}
