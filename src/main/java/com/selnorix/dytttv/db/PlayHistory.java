/*
 * ObjectBox entity for one film's playback record. mid identifies the film. vid, sourceType and
 * sourceName identify the episode and source last played. position and duration hold the progress,
 * and time is a long stamp. The accessors are plain gets and sets with no checks.
 */
package com.selnorix.dytttv.db;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * Last played episode and position of a film, one entry per film (mid).
 */
@Entity
public class PlayHistory {
    /**
     * ObjectBox assigns a new id when an entity with id 0 is put; a nonzero id replaces that
     * stored object.
     */
    @Id
    long id;
    /**
     * mid is an ordinary field, not the id. Keeping one record per film therefore depends on
     * callers finding the existing record by mid and reusing its id before putting.
     */
    int mid;
    String name;
    String img;
    int vid;
    String sourceType;
    String sourceName;
    long position;
    long duration;
    long time;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getVid() {
        return vid;
    }

    public void setVid(int vid) {
        this.vid = vid;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
