/*
 * Base type for files to share, holding a source path and an optional suffix. createWeChatFile
 * chooses the concrete reader from JSON parameters.
 */
package io.layui.sharepay.wxapi.wechatfile

import com.alibaba.fastjson.JSONObject

/**
 * 分享图片
 */
abstract class WeChatFile {

    /**
     * 分享文件路径
     */
    public lateinit var source: String

    /**
     * 分享图片后缀
     */
    public var suffix: String? = null

    abstract fun readByteArray(): ByteArray

    companion object {
        fun createWeChatFile(params: JSONObject): WeChatFile {
            return params.run {
                val source = getString("source")
                val suffix = getString("suffix")
                // getIntValue yields 0 for a missing schema, so 1 selects the asset reader, 2
                // selects the file reader, and any other value, such as 0 or 3, selects
                // WeChatNetworkFile.
                when(getIntValue("schema")) {
                    1-> WeChatAssetFile(source, suffix)
                    2-> WeChatFileFile(source, suffix)
                    else-> WeChatNetworkFile(source, suffix)
                }
            }
        }
    }
}
