/*
 * Holds the process-wide WeChat state shared between the handler and the entry activities: the
 * API, the app's assets and the one pending channel Result.
 */
package io.layui.sharepay.wxapi

import android.content.Context
import android.content.res.AssetManager
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.flutter.plugin.common.MethodChannel

/**
 * 微信注册信息：WeChat API, the app's assets, and the call that waits for WeChat's answer
 */
object WxRegister {
    lateinit var wxApi: IWXAPI

    var assetManager: AssetManager? = null

    /**
     * Answered by WXEntryActivity or WXPayEntryActivity through ICallback.
     */
    lateinit var result: MethodChannel.Result

    /**
     * Called again for each pay, it replaces wxApi and assetManager with new ones for appId.
     */
    fun initWXAPI(appId: String?, context: Context) {
        // The signature check is off, so any installed WeChat app is accepted.
        wxApi = WXAPIFactory.createWXAPI(context, appId, false)
        wxApi.registerApp(appId)
        assetManager = context.assets
    }
}
