/*
 * A mutable holder filled through setters. The id and the cover have no getter, so this class
 * never reads them back.
 */
package com.example.xyyeye.xlvideo;

// One video of the video list, as Myfrg1 builds it from the server's JSON.
public class VideoItem {
    private String videoId;
    private String videoTitle;
    private String videoDesc;
    private String videoCover;
    private String videoUrl;
    private String serverKey;
    private int episodes;

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public String getVideoDesc() {
        return videoDesc;
    }

    public void setVideoDesc(String videoDesc) {
        this.videoDesc = videoDesc;
    }

    public void setVideoCover(String videoCover) {
        this.videoCover = videoCover;
    }

    /**
     * Stays null until setVideoUrl runs, like every String field here.
     */
    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getServerKey() {
        return serverKey;
    }

    public void setServerKey(String serverKey) {
        this.serverKey = serverKey;
    }

    /**
     * Stays 0 for an item whose setter was never called.
     */
    public int getEpisodes() {
        return episodes;
    }

    public void setEpisodes(int episodes) {
        this.episodes = episodes;
    }
}
