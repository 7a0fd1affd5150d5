/*
 * Answers the activity's permission results for the plug-in; it always returns false, so no
 * request code, permission or grant result is treated as handled here.
 */
package io.layui.sharepay

import android.app.Activity
import io.flutter.plugin.common.PluginRegistry

/**
 * 权限回调：the plug-in requests no permission, so no result is its own.
 */
class PermissionManager(private val activity: Activity) : PluginRegistry.RequestPermissionsResultListener {

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ): Boolean {
        return false
    }
}
