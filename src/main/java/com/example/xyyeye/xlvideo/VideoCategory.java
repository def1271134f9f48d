/*
 * The list starts as an empty ArrayList, so getVideoList returns non-null unless setVideoList is
 * passed null. The getter hands out the live list, so a caller's changes show up here.
 */
package com.example.xyyeye.xlvideo;

import java.util.ArrayList;
import java.util.List;

// One category of the video list (key, name) with its videos.
public class VideoCategory {
    private String categoryId;
    private String categoryName;
    private List<VideoItem> videoList = new ArrayList<>();

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public List<VideoItem> getVideoList() {
        return videoList;
    }

    public void setVideoList(List<VideoItem> videoList) {
        this.videoList = videoList;
    }
}
