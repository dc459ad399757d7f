package com.selnorix.dytttv.model;

/**
 * One episode of a source type: its id, label and play URL.
 */
public class VideoSource {
    private int vid;
    private String name;
    private String playUrl;

    public int getVid() {
        return vid;
    }

    public String getName() {
        return name;
    }

    public String getPlayUrl() {
        return playUrl;
    }
}
