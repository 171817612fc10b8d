/*
 * A plain holder filled through its setters; only setIcon does work, turning the catalogue's icon
 * name into a drawable id, so the icon is kept as an int.
 */
package com.dratanix.sanglege.model;

import com.dratanix.sanglege.Utils;

/**
 * One song video of the catalogue: its file on storage, title, icon and subtitle text.
 */
public class Video {
	private String file;
	private String title;
	private int icon;
	private String subtitles;
	private boolean inapp;

	public void setFile(String file) {
		this.file = file;
	}

	public String getFile() {
		return file;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * A name with no matching drawable is stored as 0.
	 */
	public void setIcon(String icon) {
		// Stored as the drawable id, as VideoPackage does.
		this.icon = Utils.convertPackageIcon(icon);
	}

	public int getIcon() {
		return icon;
	}

	public void setSubtitles(String subtitles) {
		this.subtitles = subtitles;
	}

	public String getSubtitles() {
		return subtitles;
	}

	public void setInapp(boolean inapp) {
		this.inapp = inapp;
	}
}
