/*
 * Carries the content of one share: a tag, a video, a flag for using images, an image list held as
 * a fastjson JSONArray, and videoNb. It has only plain getters and setters. useImgs is a primitive
 * boolean that reads false until set, and fastjson names it useImgs from isUseImgs.
 */
package com.ns.dcjh.vo;

import com.alibaba.fastjson.JSONArray;

/**
 * 抖音分享内容
 */
public class DouYinVideoInfoVo {
    private String tag;
    private String video;
    private boolean useImgs;
    private JSONArray imgs;
    private String videoNb;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public boolean isUseImgs() {
        return useImgs;
    }

    public void setUseImgs(boolean useImgs) {
        this.useImgs = useImgs;
    }

    public JSONArray getImgs() {
        return imgs;
    }

    public void setImgs(JSONArray imgs) {
        this.imgs = imgs;
    }

    public String getVideoNb() {
        return videoNb;
    }

    public void setVideoNb(String videoNb) {
        this.videoNb = videoNb;
    }
}
