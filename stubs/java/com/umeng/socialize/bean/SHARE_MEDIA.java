// Stand-in for UMeng's share/sign-in SDK (com.umeng.socialize), which no registry serves: the
// platforms the app names. Written from the app's callers.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE;

    public String getName() {
        return name().toLowerCase();
    }
}
