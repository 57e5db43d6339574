// Stand-in for JiGuang's JCore SDK (cn.jiguang), which no registry serves: the user's consent to
// data collection, without which JPushInterface hands out no registration id.
package cn.jiguang.api.utils;

import android.content.Context;

public class JCollectionAuth {
    private static boolean auth;

    public static void setAuth(Context context, boolean auth) {
        JCollectionAuth.auth = auth;
    }

    public static boolean getAuth(Context context) {
        return auth;
    }
}
