// Stand-in for UMeng's share/sign-in SDK (com.umeng.socialize), which no registry serves. No
// sign-in service runs here, so getPlatformInfo always answers an error through the listener:
// -1 when WeChat (com.tencent.mm) is not installed, else -5 (no sign-in service).
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    private UMShareConfig config = new UMShareConfig();

    public static UMShareAPI get(Context context) {
        return new UMShareAPI();
    }

    public void setShareConfig(UMShareConfig config) {
        this.config = config;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        try {
            activity.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            listener.onError(platform, -5, new IllegalStateException("no sign-in service"));
        } catch (PackageManager.NameNotFoundException e) {
            listener.onError(platform, -1, e);
        }
    }
}
