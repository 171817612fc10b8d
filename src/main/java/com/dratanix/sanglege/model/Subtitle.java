/*
 * Holds one caption's text with its start and end times in milliseconds, either given directly or
 * taken from a time string that holds hh:mm:ss,mmm stamps. isMatch tells whether a playback time
 * falls inside the caption's span.
 */
package com.dratanix.sanglege.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 单个字幕
 */
public class Subtitle {
	private long start = 0;
	private long end = 0;
	private String txt;
	
	public Subtitle(String txt, long start, long end){
		this.txt = txt;
		this.start = start;
		this.end = end;
	}
	
	public Subtitle(String txt, String time){
		this.txt = txt;
		
		// Matches stamps such as 00:01:02,500; if none match, start and end both stay 0.
		Pattern pat = Pattern.compile("\\d{2}:\\d{2}:\\d{2}\\,\\d{3}");
		Matcher mat = pat.matcher(time);
		// first timestamp is the start, any later one the end
		boolean startFound = false;
		while (mat.find()) {
			String t1 = mat.group();
			if (!startFound) {
				start = parseTime(t1);
				startFound = true;
			} else {
				// With three or more stamps, each later one overwrites end, so the last stamp
				// wins.
				end = parseTime(t1);
			}
		}
	}
	
	private long parseTime(String time){
		long mTime = 0;
		try {
			SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("HH:mm:ss,SSS");
			Date date1 = mSimpleDateFormat.parse(time);
			Calendar calFirst = GregorianCalendar.getInstance();
			calFirst.setTime(date1);
			int h = calFirst.get(Calendar.HOUR_OF_DAY);
            int m = calFirst.get(Calendar.MINUTE);
            int s = calFirst.get(Calendar.SECOND);
            int ms = calFirst.get(Calendar.MILLISECOND);
            
            // Example: 00:01:02,500 gives 60000 + 2000 + 500 = 62500.
            mTime = (h * 1000 * 60 * 60) + (m * 1000 * 60) + (s * 1000) + ms;
		} catch (ParseException e) {
			// A failed parse prints the trace and returns 0.
			e.printStackTrace();
		}
		
		return mTime;
	}
	
	public boolean isMatch(long time){
		// Both bounds are exclusive, so a time equal to start or end does not match.
		return time > start && time < end;
	}
	
	public String getTxt(){
		return txt;
	}

	@Override
	public String toString() {
		return "Subtitle [txt=" + txt + ", start=" + start + ", end=" + end + "]";
	}
	
	
}
