// Stand-in for EasyFloat's PermissionUtils (com.lzf.easyfloat.permission): the overlay ("draw over
// other apps") permission. A request opens the system page for this app and answers once the user
// comes back from it.
package com.lzf.easyfloat.permission

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.lzf.easyfloat.interfaces.OnPermissionResult

object PermissionUtils {
    private var nextKey = 0

    @JvmStatic
    fun checkPermission(context: Context): Boolean = Settings.canDrawOverlays(context)

    @JvmStatic
    fun requestPermission(activity: ComponentActivity, onPermissionResult: OnPermissionResult) {
        var launcher: ActivityResultLauncher<Intent>? = null
        launcher = activity.activityResultRegistry.register("EasyFloatPermission" + nextKey++,
            ActivityResultContracts.StartActivityForResult()) {
            launcher?.unregister()
            onPermissionResult.permissionResult(checkPermission(activity))
        }
        launcher.launch(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.packageName)))
    }
}
