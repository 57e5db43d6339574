package com.ns.dcjh.utils;

import android.content.Context;

import com.ns.dcjh.constant.Constant;
import com.ns.dcjh.vo.XiaoHongShuVo;

/**
 * Shares images (when the page sent them) or else a video to Xiaohongshu through the system's share
 * intent, with the title as subject and the content as text. The outcome arrives as
 * MSG_EVENT_SHARE_XIAOHONGSHU_RESP, errorCode 1998 meaning handed over.
 */
public class XiaoHongShuUtils extends AppShareUtils {
    private static final String XIAOHONGSHU_PACKAGE = "com.xingin.xhs";

    public XiaoHongShuUtils(Context context) {
        super(context, XIAOHONGSHU_PACKAGE, Constant.MSG_EVENT_SHARE_XIAOHONGSHU_RESP, 1998);
    }

    public static boolean isInstalled(Context context) {
        return isInstalled(context, XIAOHONGSHU_PACKAGE);
    }

    public void share(XiaoHongShuVo vo) {
        if (vo.getImgPath() != null) {
            shareImages(vo.getImgPath(), vo.getTitle(), vo.getContent());
        } else {
            shareVideo(vo.getVideoPath(), vo.getVideoNBPath(), vo.getTitle(), vo.getContent());
        }
    }
}
