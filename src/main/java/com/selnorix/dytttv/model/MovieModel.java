/*
 * Read-only holder for one film: id, name, image, score and status, with getters and no setters.
 * score is a double, so fractional ratings are kept.
 */
package com.selnorix.dytttv.model;

/**
 * One film in a list reply of api/videos.
 */
public class MovieModel {
    private int movieId;
    private String name;
    private String img;
    private double score;
    private String status;

    public int getMovieId() {
        return movieId;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public double getScore() {
        return score;
    }

    public String getStatus() {
        return status;
    }
}
