/*
 * Holds one purchasable package: its id, title, icon resource, download path and contained videos,
 * plus the changeable status, price and progress that PurchaseAdapter reads and writes. Class-wide
 * settings choose the video format and the base download address once, when the class loads.
 * getUrl joins that address with the package's relative url.
 */
package com.dratanix.sanglege;

import android.os.Build;

import com.dratanix.sanglege.model.Video;

import java.util.ArrayList;

public class VideoPackage {
    /**
     * Status values are not numbered in flow order (READY_FOR_PURCHASE is 5), so compare them by
     * equality with the constants.
     */
    public static final int STATE_FETCHNING_DOWNLOADED = 4;
    public static final int STATE_FETCHNING_DOWNLOADING = 3;
    public static final int STATE_FETCHNING_READY_FOR_DOWNLOAD = 2;
    public static final int STATE_FETCHNING_UNKNOWN = 1;
    public static final int STATE_FETCHNING_STATUS = 0;
    public static final int STATE_FETCHNING_READY_FOR_PURCHASE = 5;

    public static String language = "da";
    public static String type = "mp4";
    public static String fileextension = ".mp4";
    public static String BASE_URL = "";

    static {
        // Devices below API level 14 get 3gp, others mp4. fileextension and BASE_URL are built
        // after this choice, so they follow it; for example, on API 21 the base ends in
        // "/sanglege/da/mp4/".
        if (Build.VERSION.SDK_INT < 14) {
            type = "3gp";
        } else {
            type = "mp4";
        }
        fileextension = "." + type;
        // The host comes from the system property sanglege.host when it is set, otherwise from the
        // built-in default.
        BASE_URL = System.getProperty("sanglege.host", "https://downloads.example") + "/sanglege/" + language + "/" + type + "/";
    }

    private String id;
    private String title;
    private String url;
    private int icon;

    /**
     * Starts at STATE_FETCHNING_STATUS, which PurchaseAdapter shows as "-" until billing data
     * arrives.
     */
    private int status = STATE_FETCHNING_STATUS;
    private String price = "";
    private float progress;

    private ArrayList<Video> videos = new ArrayList<Video>();

    public void setId(String id) {
        this.id = id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Stores the converted int, which PurchaseAdapter passes to getDrawable, so the string must
     * map to a drawable resource.
     */
    public void setIcon(String icon) {
        this.icon = Utils.convertPackageIcon(icon);
    }

    public String getId() {
        return id;
    }

    /**
     * Prefixes BASE_URL to the stored relative url; for example, url "x" gives a path ending in
     * "/sanglege/da/mp4/x" on API 14 or later.
     */
    public String getUrl() {
        return BASE_URL + url;
    }

    public int getIcon() {
        return icon;
    }

    public void setTitle(String t) {
        title = t;
    }

    public String getTitle() {
        return title;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int s) {
        status = s;
    }

    public void setPrice(String p) {
        price = p;
    }

    public String getPrice() {
        return price;
    }

    public void setProgress(float percentage) {
        progress = percentage;
    }

    public float getProgress() {
        return progress;
    }

    public void updateDownloadedMark() {
    }

    public void addVideo(Video video) {
        videos.add(video);
    }

    /**
     * Returns the package's own list, so changes made through it alter the package;
     * PurchaseAdapter uses its size for the song count.
     */
    public ArrayList<Video> getVideos() {
        return videos;
    }

}
