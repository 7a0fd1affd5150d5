/*
 * Shows HTML content in a native Android TextView embedded in Flutter as a platform view. The text
 * is set once from the creation parameters and can later be replaced over a method channel private
 * to this view. The channel name joins the plugin name and the view id, so each view gets only its
 * own calls. Dispose detaches the handler.
 */
package io.layui.textview

import android.content.Context
import android.text.Html
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.TextView

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

import java.util.HashMap

internal class CustomTextView(
    context: Context,
    messenger: BinaryMessenger,
    id: Int,
    params: Map<String?, Any?>?
) : PlatformView, MethodChannel.MethodCallHandler {

    private val mTextView: TextView = TextView(context)

    private var methodChannel: MethodChannel? = null

    init {
        mTextView.text = "Android的原生TextView"
        // Without a "content" key the placeholder text stays, with no scrolling or padding.
        if (params!=null && params.containsKey("content")){
            mTextView.text = Html.fromHtml(params["content"].toString(), Html.FROM_HTML_MODE_COMPACT)
            mTextView.movementMethod = ScrollingMovementMethod()
            mTextView.setPadding(20,20,20,20)
        }
        if (methodChannel == null){
            methodChannel = MethodChannel(messenger, "${TextviewPlugin.pluginName}_$id")
            methodChannel?.setMethodCallHandler(this)
        }
    }

    override fun getView(): View {
        return mTextView
    }

    override fun dispose() {
        methodChannel?.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if ("updateText" == call.method) {
            updateText(result, call.arguments)
        } else {
            result.notImplemented()
        }
    }

    private fun updateText(result: MethodChannel.Result,  args: Any?) {
        val arguments = HashMap<String?, Any?>()
        if (args != null) {
            arguments.putAll(args as MutableMap<String?, Any?>)
            if (arguments.containsKey("content")) {
                // Unlike creation, an update leaves the movement method and padding alone, so a
                // view created without content stays unpadded and unscrollable.
                mTextView.text = Html.fromHtml(arguments["content"].toString(), Html.FROM_HTML_MODE_COMPACT)
                result.success(true)
                return
            }
        }
        // Replies false when the arguments are null or lack "content", telling the caller that
        // nothing changed.
        result.success(false)
    }

}
