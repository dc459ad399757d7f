package com.selnorix.dytttv.model;

import java.util.List;

/**
 * Reply of api/video: the film's details, its source types and the episodes of the chosen type.
 */
public class MovieDetail {
    private String name;
    private String status;
    private String desc;
    private String type;
    private String actors;
    private String img;
    private List<SourceType> sourceTypes;
    private List<VideoSource> sources;

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public String getDesc() {
        return desc;
    }

    public String getType() {
        return type;
    }

    public String getActors() {
        return actors;
    }

    public String getImg() {
        return img;
    }

    public List<SourceType> getSourceTypes() {
        return sourceTypes;
    }

    public List<VideoSource> getSources() {
        return sources;
    }

    /**
     * A source of the film: type and name identify it in requests, desc is its label.
     */
    public static class SourceType {
        private String type;
        private String name;
        private String desc;

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public String getDesc() {
            return desc;
        }
    }
}
