/*
 * Exposes WeChat and Alipay payment and WeChat sharing to Flutter over the "sharepay" method
 * channel. Engine attachment builds the channel and the WeChat handler. Activity attachment later
 * builds the permission manager and the Alipay handler, so any call that reaches Alipay needs an
 * attached activity. Each incoming call is routed by method name, and most routes pass the Result
 * on to a handler, which answers it.
 */
package io.layui.sharepay

import android.app.Activity
import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.layui.sharepay.wxapi.WxRegister

class SharepayPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {
    private lateinit var channel: MethodChannel
    private lateinit var context: Context

    private lateinit var activity: Activity
    private lateinit var permissionManager: PermissionManager

    private lateinit var wechatHandler: WechatHandler
    private lateinit var alipayHandler: AlipayHandler

    /**
     * These names all share one WeChat share route, and the method name itself is passed on so the
     * handler can tell the share kinds apart.
     */
    private val shareMethodNames = listOf(
        "shareText",
        "shareImage",
        "shareMusic",
        "shareVideo",
        "shareWebPage",
        "shareMiniProgram",
        "shareFile"
    )

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "sharepay")
        context = flutterPluginBinding.applicationContext
        wechatHandler = WechatHandler(context, channel)
        channel.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            "checkInstallApps" -> {
                val paymentWid = call.argument<String>("paymentWid")
                val checkResult: MutableMap<String, Any> = mutableMapOf()
                // The WeChat API is set up with the supplied id, which may be null, before its
                // install check runs.
                WxRegister.initWXAPI(paymentWid, context)
                // Reading alipayHandler before onAttachedToActivity throws, because this lateinit
                // field is only set there.
                checkResult["payment_a"] = alipayHandler.checkInstallApp()
                checkResult["payment_w"] = wechatHandler.checkInstallApp()
                result.success(checkResult)
            }
            // alipay pay
            "payment_a" -> {
                val payInfo = call.argument<String>("payInfo")
                // Only a Boolean true turns on the sandbox, and null, false or a string such as
                // "true" all give false.
                val isSandbox = call.argument<Any>("isSandbox") == true
                alipayHandler.startPay(payInfo, isSandbox, result)
            }
            // wechat pay
            "payment_w" -> {
                val paymentWid = call.argument<String>("appid")
                val payInfo = call.argument<String>("payInfo")
                // If appid or payInfo is missing, the call is answered through notSent with the
                // pay response type and no payment is started.
                if (paymentWid != null && payInfo != null) {
                    wechatHandler.startPay(paymentWid, payInfo, result)
                } else {
                    wechatHandler.notSent(ICallback.PAY_RESP, result)
                }
            }
            // share
            in shareMethodNames -> {
                val data = call.argument<String>("data")
                if (data != null) {
                    wechatHandler.share(call.method, data, result)
                } else {
                    wechatHandler.notSent(ICallback.SHARE_RESP, result)
                }
            }
            // Other
            else -> result.notImplemented()
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
        permissionManager = PermissionManager(activity)
        binding.addRequestPermissionsResultListener(permissionManager)
        alipayHandler = AlipayHandler(activity)
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        // Running attach again builds a fresh PermissionManager and Alipay handler tied to the new
        // activity.
        onAttachedToActivity(binding)
    }

    /**
     * Detaching keeps the last activity and handlers in place until the next attach replaces them.
     */
    override fun onDetachedFromActivityForConfigChanges() {}

    override fun onDetachedFromActivity() {}
}
