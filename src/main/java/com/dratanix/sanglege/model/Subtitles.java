/*
 * Keeps captions in insertion order and finds the one to show at a given playback time.
 */
package com.dratanix.sanglege.model;

import java.util.ArrayList;

/**
 * 字幕集合
 */
public class Subtitles {
	
	private ArrayList<Subtitle> subtitles = new ArrayList<Subtitle>();
	
	public void addSubtitle(Subtitle titles){
		subtitles.add(titles);
	}

	/**
	 * Scans in insertion order and returns the first caption whose span holds time, so where spans
	 * overlap the earlier-added caption wins; returns null if none match.
	 */
	public Subtitle getSubtitle(long time) {
		for (int i = 0; i < subtitles.size(); i ++) {
			if (subtitles.get(i).isMatch(time)) {
				return subtitles.get(i);
			}
		}
		
		return null;
	}
	

	@Override
	public String toString() {
		return "Subtitles [subtitles=" + subtitles + "]";
	}
	
	
}
