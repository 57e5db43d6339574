package com.ns.dcjh.utils;

import android.content.Context;

import com.ns.dcjh.constant.Constant;
import com.ns.dcjh.vo.KuaiShouInfoVo;

import org.apache.commons.lang3.StringUtils;

/**
 * Shares images or a video to Kuaishou through the system's share intent. The outcome arrives as
 * MSG_EVENT_SHARE_KUAISHOU_RESP, errorCode 1 meaning handed over.
 */
public class KuaiShouUtils extends AppShareUtils {
    private static final String KUAISHOU_PACKAGE = "com.smile.gifmaker";

    public KuaiShouUtils(Context context) {
        super(context, KUAISHOU_PACKAGE, Constant.MSG_EVENT_SHARE_KUAISHOU_RESP, 1);
    }

    public void share(KuaiShouInfoVo vo) {
        if (!isInstalled(mContext, KUAISHOU_PACKAGE)) {
            post(FAIL_CODE, "该手机未检测到安装了快手App");
            return;
        }
        String text = StringUtils.isEmpty(vo.getTag()) ? null : "#" + vo.getTag();
        if (vo.isUseImgs()) {
            shareImages(vo.getImgs(), null, text);
        } else {
            shareVideo(vo.getVideo(), vo.getVideoNb(), null, text);
        }
    }
}
