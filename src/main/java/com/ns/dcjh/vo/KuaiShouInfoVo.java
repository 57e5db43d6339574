/*
 * Carries the content of one share: a tag, a video, a flag for using images, an image list held as
 * a fastjson JSONArray, videoNb and an edit_type text. It has only plain getters and setters;
 * useImgs reads false until set.
 */
package com.ns.dcjh.vo;

import com.alibaba.fastjson.JSONArray;

/**
 * 快手分享内容
 */
public class KuaiShouInfoVo {
    private String tag;
    private String video;
    private boolean useImgs;
    private JSONArray imgs;
    private String videoNb;
    /**
     * fastjson takes the JSON name from getEdit_type, so the key keeps its underscore as
     * edit_type.
     */
    private String edit_type;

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

    public String getEdit_type() {
        return edit_type;
    }

    public void setEdit_type(String edit_type) {
        this.edit_type = edit_type;
    }
}
