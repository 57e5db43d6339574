// Stand-in for JiGuang's push SDK (cn.jpush), which no registry serves. No push service runs here:
// init() only registers locally, and the registration id is derived from JCore's device id (empty
// before init or without consent). A push service hands messages to the app as broadcasts to the
// app's package: ACTION_MESSAGE_RECEIVED with the custom message's content in EXTRA_MESSAGE, and
// ACTION_NOTIFICATION_OPENED with the clicked notification's extras (a JSON object) in EXTRA_EXTRA.
package cn.jpush.android.api;

import android.content.Context;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.helper.JCoreHelper;

public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static boolean registered;

    public static void init(Context context) {
        registered = JCollectionAuth.getAuth(context);
    }

    public static String getRegistrationID(Context context) {
        if (!registered || !JCollectionAuth.getAuth(context)) return "";
        return JCoreHelper.getDeviceId(context).substring(0, 19);
    }
}
