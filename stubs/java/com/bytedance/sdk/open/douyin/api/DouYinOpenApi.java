// Stand-in for the DouYin open SDK (com.bytedance.sdk.open, not served). The DouYin app is another
// app, so this only hands requests to it and turns its callback into responses:
// - isAppInstalled: the DouYin package is installed;
// - share / authorize: start the DouYin app (package com.ss.android.ugc.aweme, action ACTION_SHARE or
//   ACTION_AUTHORIZE) with extras client_key, caller_package, and state, hashtags, image_paths or
//   video_paths (share) or scope (authorize);
// - the DouYin app answers by starting <caller_package>.douyinapi.DouYinEntryActivity with extras
//   type (4 share, 2 authorization), error_code, sub_error_code, auth_code, granted_permissions;
//   handleIntent turns that into onResp, any other intent into onErrorIntent.
package com.bytedance.sdk.open.douyin.api;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.base.ImageObject;
import com.bytedance.sdk.open.aweme.base.VideoObject;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.Share;

public class DouYinOpenApi {
    public static final String DOUYIN_PACKAGE = "com.ss.android.ugc.aweme";
    public static final String ACTION_SHARE = "com.bytedance.sdk.open.douyin.SHARE";
    public static final String ACTION_AUTHORIZE = "com.bytedance.sdk.open.douyin.AUTHORIZE";

    private final Activity activity;
    private final String clientKey;

    public DouYinOpenApi(Activity activity, String clientKey) {
        this.activity = activity;
        this.clientKey = clientKey;
    }

    public boolean isAppInstalled() {
        try {
            activity.getPackageManager().getPackageInfo(DOUYIN_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean share(Share.Request request) {
        Intent intent = request(ACTION_SHARE)
                .putExtra("state", request.mState)
                .putStringArrayListExtra("hashtags", request.mHashTagList);
        Object media = request.mMediaContent == null ? null : request.mMediaContent.mMediaObject;
        if (media instanceof ImageObject) {
            intent.putStringArrayListExtra("image_paths", ((ImageObject) media).mImagePaths);
        } else if (media instanceof VideoObject) {
            intent.putStringArrayListExtra("video_paths", ((VideoObject) media).mVideoPaths);
        }
        return send(intent);
    }

    public boolean authorize(Authorization.Request request) {
        return send(request(ACTION_AUTHORIZE).putExtra("scope", request.scope));
    }

    public boolean handleIntent(Intent intent, IApiEventHandler handler) {
        int type = intent == null ? 0 : intent.getIntExtra("type", 0);
        BaseResp resp;
        if (type == 4) {
            Share.Response share = new Share.Response();
            share.subErrorCode = intent.getIntExtra("sub_error_code", 0);
            resp = share;
        } else if (type == 2) {
            Authorization.Response auth = new Authorization.Response();
            auth.authCode = intent.getStringExtra("auth_code");
            auth.grantedPermissions = intent.getStringExtra("granted_permissions");
            resp = auth;
        } else {
            handler.onErrorIntent(intent);
            return false;
        }
        resp.errorCode = intent.getIntExtra("error_code", 0);
        handler.onResp(resp);
        return true;
    }

    private Intent request(String action) {
        return new Intent(action).setPackage(DOUYIN_PACKAGE)
                .putExtra("client_key", clientKey)
                .putExtra("caller_package", activity.getPackageName());
    }

    private boolean send(Intent intent) {
        if (!isAppInstalled()) {
            return false;
        }
        // Callers may be on a worker thread (DouYinUtils shares images from an io thread).
        activity.runOnUiThread(() -> activity.startActivity(intent));
        return true;
    }
}
