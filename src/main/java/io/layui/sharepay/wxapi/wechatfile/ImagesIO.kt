/*
 * Abstract reader of image bytes for an optional WeChatFile, either raw or compressed within a
 * maxSize limit.
 */
package io.layui.sharepay.wxapi.wechatfile

import android.content.Context

/**
 * 图片IO读取
 */
abstract class ImagesIO {
    public var image: WeChatFile? = null

    /**
     * 获取压缩后的图片字节
     */
    public abstract fun compressedByteArray(context: Context, maxSize: Int): ByteArray

    /**
     * 获取图片字节
     */
    public abstract fun readByteArray(): ByteArray
}
