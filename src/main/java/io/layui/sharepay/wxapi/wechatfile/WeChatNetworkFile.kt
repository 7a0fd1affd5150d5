/*
 * Reads a share file from the URL in source, fetching the whole body on the calling thread.
 */
package io.layui.sharepay.wxapi.wechatfile

import java.io.IOException
import java.net.URL

class WeChatNetworkFile(source: String, suffix: String?): WeChatFile() {

    init {
        this.source = source
        this.suffix = suffix
    }

    override fun readByteArray(): ByteArray {
        // A malformed URL is an IOException too, so it also ends in the empty array.
        try {
            return URL(this.source).openStream().use { it.readBytes() }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // Reached when the URL can't be opened or read.
        return ByteArray(0)
    }

}
