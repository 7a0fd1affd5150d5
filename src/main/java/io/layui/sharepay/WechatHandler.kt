/*
 * Turns pay and share calls from the Dart side into WeChat SDK requests. startPay builds a PayReq
 * from the order JSON on the caller's thread; share builds a WXMediaMessage on a new thread, since
 * its files may come from the network. Both end in send, which parks the channel Result in
 * WxRegister.result for the entry activity that later gets WeChat's response, or answers it at
 * once through notSent when the API refuses the request.
 */
package io.layui.sharepay

import android.content.Context
import com.alibaba.fastjson.JSONObject
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXFileObject
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXMusicObject
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXVideoObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.modelpay.PayReq
import io.flutter.plugin.common.MethodChannel
import io.layui.sharepay.wxapi.WxRegister
import io.layui.sharepay.wxapi.wechatfile.DefaultImagesIO
import io.layui.sharepay.wxapi.wechatfile.WeChatFile

/**
 * 微信支付与分享：each request waits in WxRegister.result for the entry activity that gets WeChat's answer
 */
class WechatHandler(private val context: Context, private val channel: MethodChannel) {

    /**
     * Reads the shared wxApi, so initWXAPI must have run first or the lateinit access throws.
     */
    fun checkInstallApp(): Boolean {
        return WxRegister.wxApi.isWXAppInstalled
    }

    /**
     * payInfo is WeChat's pay order as JSON: partnerid, prepayid, package, noncestr, timestamp, sign.
     * It is sent through the WeChat API of that app id.
     */
    fun startPay(appid: String, payInfo: String, result: MethodChannel.Result) {
        // Sets up and registers the API for this app id on every pay, replacing whatever
        // WxRegister held before.
        WxRegister.initWXAPI(appid, context)
        // A key missing from payInfo leaves that PayReq field null; a payInfo that isn't JSON
        // throws here, before any Result is stored.
        val info = JSONObject.parseObject(payInfo)
        val req = PayReq().apply {
            appId = appid
            partnerId = info.getString("partnerid")
            prepayId = info.getString("prepayid")
            packageValue = info.getString("package")
            nonceStr = info.getString("noncestr")
            timeStamp = info.getString("timestamp")
            sign = info.getString("sign")
        }
        send(req, ICallback.PAY_RESP, result)
    }

    /**
     * data is a JSON text: title, description, thumbnail (a WeChatFile), scene, and the method's own
     * fields. Files are read off the main thread, since a network file can't be read on it.
     */
    fun share(method: String, data: String, result: MethodChannel.Result) {
        // Uses WxRegister.wxApi as already set up: unlike startPay, share never calls initWXAPI.
        Thread {
            val params = JSONObject.parseObject(data)
            // Any method not named above, such as shareFile, falls to the file branch, so its data
            // must carry a file object.
            val mediaObject: WXMediaMessage.IMediaObject = when (method) {
                "shareText" -> WXTextObject(params.getString("text"))
                "shareImage" -> WXImageObject(DefaultImagesIO(file(params, "image")).readByteArray())
                "shareMusic" -> WXMusicObject().apply {
                    musicUrl = params.getString("musicUrl")
                    musicDataUrl = params.getString("musicDataUrl")
                }
                "shareVideo" -> WXVideoObject().apply { videoUrl = params.getString("videoUrl") }
                "shareWebPage" -> WXWebpageObject(params.getString("webpageUrl"))
                "shareMiniProgram" -> WXMiniProgramObject().apply {
                    webpageUrl = params.getString("webpageUrl")
                    userName = params.getString("userName")
                    path = params.getString("path")
                    miniprogramType = params.getIntValue("miniprogramType")
                }
                else -> WXFileObject(file(params, "file").readByteArray())
            }
            val message = WXMediaMessage(mediaObject).apply {
                title = params.getString("title")
                description = params.getString("description")
                // The thumbnail is optional; without it thumbData stays unset. Its byte limit
                // follows the media kind chosen above.
                params.getJSONObject("thumbnail")?.let {
                    thumbData = DefaultImagesIO(WeChatFile.createWeChatFile(it))
                        .compressedByteArray(context, thumbLimit(mediaObject))
                }
            }
            val req = SendMessageToWX.Req().apply {
                // The method name followed by the millisecond clock, so two shares of one kind get
                // different transactions unless made within the same millisecond.
                transaction = method + System.currentTimeMillis()
                this.message = message
                scene = params.getIntValue("scene")
            }
            send(req, ICallback.SHARE_RESP, result)
        }.start()
    }

    /** WeChat takes a larger thumbnail for a mini program than for other messages. */
    private fun thumbLimit(mediaObject: WXMediaMessage.IMediaObject): Int {
        return if (mediaObject is WXMiniProgramObject) WXMediaMessage.MINI_PROGRAM__THUMB_LENGHT
        else WXMediaMessage.THUMB_LENGTH_LIMIT
    }

    private fun file(params: JSONObject, key: String): WeChatFile {
        return WeChatFile.createWeChatFile(params.getJSONObject(key))
    }

    private fun send(req: BaseReq, type: Int, result: MethodChannel.Result) {
        // Stored before sendReq so an answer arriving on another thread finds it; only one Result
        // waits, so a newer request replaces an older unanswered one.
        WxRegister.result = result
        if (!WxRegister.wxApi.sendReq(req)) {
            notSent(type, result)
        }
    }

    /** Answers a request that never reached WeChat. */
    fun notSent(type: Int, result: MethodChannel.Result) {
        ICallback.error(type, "请求未发送到微信").sendMessage(result)
    }
}
