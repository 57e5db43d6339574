// Stand-in for UMeng's share/sign-in SDK (com.umeng.socialize), which no registry serves: the
// sign-in callback. `action` is the result code (-1: the platform's app is not installed).
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public interface UMAuthListener {
    void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data);

    void onError(SHARE_MEDIA platform, int action, Throwable t);
}
