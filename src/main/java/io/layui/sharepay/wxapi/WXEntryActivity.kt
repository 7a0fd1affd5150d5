/*
 * Receives WeChat SDK callbacks for the share flow. onCreate and onNewIntent both pass the current
 * intent to WxRegister.wxApi.handleIntent, which calls back onReq or onResp on this activity.
 * onResp collects the response's openId and type into a map, posts a SHARE_RESP success message to
 * WxRegister.result, then finishes the activity.
 */
package io.layui.sharepay.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import io.layui.sharepay.ICallback
import io.layui.sharepay.R

class WXEntryActivity: Activity(), IWXAPIEventHandler {

    companion object {
        private const val TAG = "WXEntryActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // WeChatAssetFile reads assets through WxRegister.assetManager with a non-null assertion,
        // so this activity stores its AssetManager there first.
        WxRegister.assetManager = assets
        // Any exception from handleIntent is printed and swallowed here, so no callback runs and
        // nothing is sent to WxRegister.result.
        try {
            WxRegister.wxApi.handleIntent(intent, this)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent keeps a later getIntent call in step with the intent just
        // handled.
        setIntent(intent)
        WxRegister.wxApi.handleIntent(intent, this)
    }

    override fun onReq(baseReq: BaseReq) {
        Log.e(TAG, "req::${baseReq.transaction}")
    }

    override fun onResp(baseResp: BaseResp) {
        val attr: MutableMap<String, Any> = HashMap()
        baseResp.run {
            attr["openId"] = openId
            attr["type"] = type
            getString(R.string.errcode_success).apply {
                // SHARE_RESP marks this entry; the pay activity reports with PAY_RESP.
                ICallback.success(ICallback.SHARE_RESP, this, attr).sendMessage(WxRegister.result)
            }
        }
        finish()
    }

}
