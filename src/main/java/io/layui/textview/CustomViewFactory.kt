/*
 * Builds one CustomTextView for each platform view Flutter creates and hands it the shared
 * messenger. The decoded creation arguments are copied into a fresh map, which stays empty when
 * none are given.
 */
package io.layui.textview

import android.content.Context

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

import java.util.HashMap

internal class CustomViewFactory(private val mMessenger: BinaryMessenger, createArgsCodec: MessageCodec<Any?>?) : PlatformViewFactory(createArgsCodec) {

    override fun create(context: Context?, viewId: Int, args: Any?): PlatformView {
        val params = HashMap<String?, Any?>()
        if (args != null) {
            params.putAll(args as MutableMap<String?, Any?>)
        }
        return CustomTextView(context!!, mMessenger, viewId, params)
    }

}
