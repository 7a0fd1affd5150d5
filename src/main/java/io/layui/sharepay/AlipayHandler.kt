/*
 * Runs an Alipay payment off the main thread and passes the SDK's result back to Flutter. startPay
 * stores the Flutter result in a field, optionally switches the SDK to sandbox, then runs
 * PayTask.payV2 on a new thread. The callback is invoked directly on that worker thread rather
 * than posted to a Looper.
 */
package io.layui.sharepay

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Message
import android.util.Log
import com.alipay.sdk.app.EnvUtils
import com.alipay.sdk.app.PayTask
import io.flutter.plugin.common.MethodChannel

class AlipayHandler (private val activity: Activity) {

    /**
     * Set by startPay before the worker starts; a second startPay replaces it, so the earlier
     * result is never answered.
     */
    private lateinit var gCallback: MethodChannel.Result

    fun checkInstallApp(): Boolean {
        val uri = Uri.parse("alipays://platformapi/startApp")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // A non-null component means some installed app handles the alipays scheme.
        val componentName = intent.resolveActivity(activity.packageManager)
        return componentName != null
    }

    private val mHandler = Handler.Callback { msg ->
        gCallback.success(msg.obj)
        false
    }

    fun startPay(payInfo: String?, isSandbox: Boolean, callback: MethodChannel.Result) {
        this.gCallback = callback
        if (isSandbox) {
            // Environment is only switched to sandbox here, never back.
            EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX)
        }
        Thread {
            val alipay = PayTask(activity)
            // 调用支付接口，获取支付结果
            val result = alipay.payV2(payInfo, true)
            Log.d("AliPay", "payV2 return ::$result")

            val msg = Message()
            msg.obj = result
            mHandler.handleMessage(msg)
        }.start()

    }
}
