/*
 * Adapts a WeChatFile to what WechatHandler needs: raw bytes for an image message, or bytes
 * squeezed under a byte limit for a thumbnail.
 */
package io.layui.sharepay.wxapi.wechatfile

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayOutputStream

/**
 * 图片IO读取：reads the image's bytes, and shrinks them for WeChat's size limits
 */
class DefaultImagesIO(image: WeChatFile) : ImagesIO() {

    init {
        this.image = image
    }

    override fun readByteArray(): ByteArray {
        return image?.readByteArray() ?: ByteArray(0)
    }

    /**
     * The image as it is when within maxSize bytes; else as JPEG, lowering the quality and then
     * halving the size until it fits. Empty when the image can't be read or decoded.
     */
    override fun compressedByteArray(context: Context, maxSize: Int): ByteArray {
        val bytes = readByteArray()
        // Within the limit the bytes pass through untouched, whatever their image format.
        if (bytes.size <= maxSize) return bytes
        var bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return ByteArray(0)
        var quality = 90
        while (true) {
            val out = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
            // A 1x1 bitmap ends the loop even when still too large, so the result can exceed
            // maxSize.
            if (out.size() <= maxSize || (bitmap.width == 1 && bitmap.height == 1)) {
                return out.toByteArray()
            }
            // Quality steps 90, 70, 50, 30; from then on each pass halves width and height at
            // quality 30, e.g. 400x400 to 200x200 to 100x100.
            if (quality > 30) {
                quality -= 20
            } else {
                bitmap = Bitmap.createScaledBitmap(
                    bitmap, maxOf(1, bitmap.width / 2), maxOf(1, bitmap.height / 2), true
                )
            }
        }
    }
}
