// Stand-in for JiGuang's JCore SDK (cn.jpush), which no registry serves: the device id that JCore
// keeps for the app, made once at random and then kept in the app's preferences (no JiGuang
// service runs here).
package cn.jpush.android.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JCoreHelper {
    public static String getDeviceId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("jcore", Context.MODE_PRIVATE);
        String id = sp.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("device_id", id).apply();
        }
        return id;
    }
}
