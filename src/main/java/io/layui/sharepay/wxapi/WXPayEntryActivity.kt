/*
 * Receives WeChat SDK callbacks for the payment flow and turns each response into one PAY_RESP
 * message sent to WxRegister.result. onCreate and onNewIntent route the intent through
 * WxRegister.wxApi.handleIntent, which calls onResp. onResp then maps errCode to the message and
 * finishes the activity.
 */
package io.layui.sharepay.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import io.layui.sharepay.ICallback
import io.layui.sharepay.R

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    companion object {
        private const val TAG = "WXPayEntryActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WxRegister.assetManager = assets
        // Unlike the share entry activity, handleIntent is not wrapped in try here, so an
        // exception from it reaches onCreate's caller.
        WxRegister.wxApi.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        WxRegister.wxApi.handleIntent(intent, this)
    }

    override fun onReq(baseReq: BaseReq) {
        Log.e(TAG, "req")
    }

    override fun onResp(baseResp: BaseResp) {
        Log.e(TAG, "微信支付回调")
        val attr: MutableMap<String, Any> = HashMap()
        baseResp.run {
            attr["type"] = type

            // Every outcome becomes one of three messages: success, user cancel, or ERR_COMM
            // carrying the SDK's errStr (empty when WeChat gives none).
            when (errCode) {
                BaseResp.ErrCode.ERR_OK -> {
                    // The cast to PayResp happens only for COMMAND_PAY_BY_WX, so other response
                    // types with ERR_OK are reported without prepayId. For example, a pay response
                    // gives attr keys type and prepayId.
                    if (this.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
                        val payResp = this as PayResp
                        attr["prepayId"] = payResp.prepayId
                    }
                    getString(R.string.errcode_ok).apply {
                        ICallback.success(ICallback.PAY_RESP, this, attr).sendMessage(WxRegister.result)
                    }
                }
                BaseResp.ErrCode.ERR_USER_CANCEL ->{
                    getString(R.string.errcode_cancel).apply {
                        // A cancel is reported through ICallback.error with ERR_USER_CANCEL as the
                        // code and the localized cancel text as the message.
                        ICallback.error(ICallback.PAY_RESP, BaseResp.ErrCode.ERR_USER_CANCEL, this).sendMessage(WxRegister.result)
                    }
                }
                else -> {
                    // Every other errCode is reported as ERR_COMM, so the caller cannot tell the
                    // original code apart.
                    ICallback.error(ICallback.PAY_RESP, BaseResp.ErrCode.ERR_COMM, baseResp.errStr ?: "").sendMessage(WxRegister.result)
                }
            }

        }
        // finish runs after any of the three branches, so each response closes this activity.
        finish()
    }
}
