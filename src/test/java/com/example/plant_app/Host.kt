/*
 * Stands in for everything around the app under Robolectric. Host launches the manifest's launcher
 * activity and keeps its controller and engine, then plays the Dart side through call and view,
 * the device through the install, lock and background methods, and the WeChat app through
 * weChatRequest and answerWeChat. Reply collects one answer per call and lets a test wait for
 * answers given on other threads, such as share replies.
 */
package com.example.plant_app

import android.app.Activity
import android.app.Application
import android.app.KeyguardManager
import android.content.ComponentName
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Bundle
import android.widget.TextView
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelpay.PayResp
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.StandardMessageCodec
import io.layui.sharepay.wxapi.WXEntryActivity
import io.layui.sharepay.wxapi.WXPayEntryActivity
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** What a call from the Dart side got: a success value, an error, or not implemented. */
class Reply : MethodChannel.Result {
    private val done = CountDownLatch(1)
    /**
     * Set only by success; an error leaves it null, so tests read text for errors.
     */
    @Volatile var value: Any? = null
    @Volatile var text = "pending"

    override fun success(result: Any?) {
        value = result
        finish("success $result")
    }

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
        finish("error $errorCode $errorMessage $errorDetails")

    override fun notImplemented() = finish("notImplemented")

    private fun finish(answer: String) {
        text = answer
        done.countDown()
    }

    /** Waits up to the given time for an answer from another thread; true once answered. */
    fun await(millis: Long = 5000): Boolean = done.await(millis, TimeUnit.MILLISECONDS)
}

/**
 * The host's part, under Robolectric: launches the app's launcher activity from the manifest, then
 * plays the Dart side of the channels, the device and the WeChat app.
 */
class Host {
    val app: Application = RuntimeEnvironment.getApplication()
    val controller: ActivityController<out Activity>
    val engine: FlutterEngine
    /** What the platform side invoked on the Dart side. */
    val invoked = CopyOnWriteArrayList<String>()

    init {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(launch.component!!.className) as Class<Activity>
        // setup runs the activity through create, start and resume, so the engine and its plug-ins
        // are in place before any call.
        controller = Robolectric.buildActivity(type, launch).setup()
        engine = (controller.get() as FlutterActivity).flutterEngine
        engine.dartExecutor.setDartListener { channel, call -> invoked += "$channel ${call.method} ${call.arguments}" }
    }

    /**
     * The Reply may be answered during send or later from another thread; use await before reading
     * value when it isn't.
     */
    fun call(channel: String, method: String, arguments: Any?): Reply =
        Reply().also { engine.dartExecutor.send(channel, MethodCall(method, arguments), it) }

    /**
     * Creates the platform view registered as io.layui.textview, with args encoded by the standard
     * codec just as a creation call from Dart would carry them.
     */
    fun view(id: Int, args: Map<String, Any?>?): TextView =
        engine.platformViewRegistry.createView(
            app, "io.layui.textview", id, StandardMessageCodec.INSTANCE.encodeMessage(args)
        ).view as TextView

    fun installWeChat() {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = WECHAT
            // what the WeChat app declares for the SDK: its open SDK version and pay entry
            applicationInfo = ApplicationInfo().apply {
                packageName = WECHAT
                metaData = Bundle().apply {
                    // Build.SDK_INT is the SDK library's own version, so the installed app claims
                    // the same open SDK version.
                    putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Build.SDK_INT)
                    putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.base.stub.WXPayEntryActivity")
                }
            }
        })
    }

    fun installAlipay() {
        // Registers an activity in the default category for ACTION_VIEW with the alipays scheme,
        // so a view intent for such a URI resolves to it.
        val component = ComponentName("com.eg.android.AlipayGphone", "com.alipay.mobile.quinox.SchemeLauncherActivity")
        shadowOf(app.packageManager).apply {
            addActivityIfNotPresent(component)
            addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataScheme("alipays")
            })
        }
    }

    /**
     * These track WeChat-bound intents: a request counts as new while requests is ahead of
     * answered.
     */
    private var lastRequest: Intent? = null
    private var requests = 0
    private var answered = 0

    /** The last intent that the app sent to the WeChat app, waiting up to 5 s for one not answered yet. */
    fun weChatRequest(): Intent? {
        val deadline = System.currentTimeMillis() + 5000
        // E.g. after one answered request, requests and answered are both 1, so it polls until a
        // second intent to WeChat raises requests to 2 or 5 s pass; on timeout it returns the
        // older request.
        while (requests == answered && System.currentTimeMillis() < deadline) {
            while (true) {
                val next = shadowOf(app).nextStartedActivity ?: break
                if (next.component?.packageName == WECHAT) {
                    lastRequest = next
                    requests++
                }
            }
            // Share requests are sent from WechatHandler's own thread, so the intent can appear
            // after this call began.
            Thread.sleep(20)
        }
        return lastRequest
    }

    /**
     * The WeChat app answers the last share or pay request with errCode; its answer reaches the entry
     * activity as the SDK's handleIntent accepts it. Returns the entry activity.
     */
    fun answerWeChat(pay: Boolean, errCode: Int): Activity {
        val request = weChatRequest()?.extras ?: error("no request was sent to WeChat")
        // Marks the request answered, so the next weChatRequest waits for a newer one.
        answered = requests
        // Each response carries the identifier read back from the request intent: prepayId for
        // pay, transaction for share.
        val resp: BaseResp = if (pay) {
            PayResp().apply { prepayId = PayReq().apply { fromBundle(request) }.prepayId }
        } else {
            SendMessageToWX.Resp().apply { transaction = SendMessageToWX.Req(request).transaction }
        }
        resp.errCode = errCode
        val entry = if (pay) WXPayEntryActivity::class.java else WXEntryActivity::class.java
        val weChat = object : ContextWrapper(app) {
            override fun getPackageName() = WECHAT
        }
        MMessageActV2.send(weChat, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = entry.name
            bundle = Bundle().also {
                resp.toBundle(it)
                it.putString("wx_token_key", "com.tencent.mm.openapi.token")
            }
            content = "weixin://sendresp"
        })
        // MMessageActV2.send started the entry activity; its intent is taken from the
        // started-activity queue and run through setup, so the entry activity handles the response
        // before this returns.
        val controller = Robolectric.buildActivity(entry, shadowOf(app).nextStartedActivity).setup()
        // as Android does with an activity that finished itself
        if (controller.get().isFinishing) controller.pause().stop().destroy()
        return controller.get()
    }

    fun lockScreen(locked: Boolean) {
        shadowOf(app.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).setKeyguardLocked(locked)
    }

    /** Every activity stops; past the reminder's delay, the text of a toast shown since, or null. */
    fun background(): String? {
        val before = ShadowToast.shownToastCount()
        // Only pause and stop run; the activity isn't destroyed, so foreground can restart it.
        controller.pause().stop()
        // Sleeps in real time for 5.5 s, as the reminder runs on a thread of its own.
        Thread.sleep(5500)
        return if (ShadowToast.shownToastCount() > before) ShadowToast.getTextOfLatestToast() else null
    }

    fun foreground() {
        controller.restart().resume()
    }

    companion object {
        const val WECHAT = "com.tencent.mm"
    }
}
