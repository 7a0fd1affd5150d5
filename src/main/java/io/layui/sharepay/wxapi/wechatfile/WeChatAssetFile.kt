/*
 * Loads a share file from the app's bundled assets, using source as the asset path and
 * WxRegister.assetManager to open it.
 */
package io.layui.sharepay.wxapi.wechatfile

import io.layui.sharepay.wxapi.WxRegister
import java.io.IOException

class WeChatAssetFile(source: String, suffix: String?): WeChatFile() {
    init {
        this.source = source
        this.suffix = suffix
    }

    override fun readByteArray(): ByteArray {
        WxRegister.run {
            try {
                // assetManager is set by WxRegister.initWXAPI before any share; only IOException
                // is caught.
                assetManager!!.open(this@WeChatAssetFile.source).run {
                    // The buffer is sized from available(), and a single read call fills it. The
                    // caller gets whatever bytes that call returns.
                    val bytes = ByteArray(available())
                    read(bytes)
                    close()
                    return bytes
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        return ByteArray(0)
    }


}
