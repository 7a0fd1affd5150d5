/*
 * Reads a share file from a filesystem path, returning all of its bytes, or an empty array when
 * reading fails.
 */
package io.layui.sharepay.wxapi.wechatfile

import java.io.File
import java.io.IOException
import java.nio.file.Files

class WeChatFileFile(source: String, suffix: String?): WeChatFile() {

    init {
        this.source = source
        this.suffix = suffix
    }

    override fun readByteArray(): ByteArray {
        try {
            val file = File(this.source)
            // A missing file returns an empty array, as an IOException does, so callers cannot
            // tell the two cases apart.
            if (!file.exists()) return ByteArray(0)
            return Files.readAllBytes(file.toPath())
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return ByteArray(0)
    }

}
