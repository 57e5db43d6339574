/*
 * Mutable holder for a share's title, body text, a list of image paths and two video paths. Every
 * field starts as null, and the setters store the passed values without any checks.
 */
package com.ns.dcjh.vo;

import java.util.List;

/**
 * 小红书分享内容
 */
public class XiaoHongShuVo {
    private String title;
    private String content;
    /**
     * Keeps the exact list the caller passed, and getImgPath returns that same instance, so a
     * change made through either side is seen by both.
     */
    private List<String> imgPath;
    private String videoPath;
    private String videoNBPath;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getImgPath() {
        return imgPath;
    }

    public void setImgPath(List<String> imgPath) {
        this.imgPath = imgPath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getVideoNBPath() {
        return videoNBPath;
    }

    public void setVideoNBPath(String videoNBPath) {
        this.videoNBPath = videoNBPath;
    }
}
