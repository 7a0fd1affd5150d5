/*
 * Checks each share kind end to end: the SendMessageToWX.Req that reaches WeChat, the reply after
 * WeChat answers, files read from assets, disk and a local HTTP server, thumbnail shrinking, and
 * the quick error for an unreadable image.
 */
package io.layui.sharepay

import com.alibaba.fastjson.JSONObject
import com.example.plant_app.Host
import com.sun.net.httpserver.HttpServer
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXFileObject
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXMusicObject
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXVideoObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import java.awt.image.BufferedImage
import java.io.File
import java.net.InetSocketAddress
import java.util.Random
import javax.imageio.ImageIO
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShareTest {
    /**
     * share itself never sets up WxRegister.wxApi; the first call here, before any share, is
     * checkInstallApps with app id wx1.
     */
    private val host = Host().apply {
        installWeChat()
        call("sharepay", "checkInstallApps", mapOf("paymentWid" to "wx1"))
    }

    /** Shares data with method; WeChat answers; returns the message WeChat got and the reply. */
    private fun share(method: String, data: Map<String, Any?>): Pair<SendMessageToWX.Req, Map<*, *>> {
        // data travels as one JSON string, as WechatHandler.share parses it.
        val reply = host.call("sharepay", method, mapOf("data" to JSONObject(data).toJSONString()))
        // weChatRequest polls because share sends from its own thread.
        val req = SendMessageToWX.Req(host.weChatRequest()!!.extras)
        host.answerWeChat(false, 0)
        assertTrue(reply.await())
        return req to reply.value as Map<*, *>
    }

    /**
     * A file map with schema 1 and an asset path, as used for the bundled share.png.
     */
    private fun asset(path: String) = mapOf("schema" to 1, "source" to path)

    @Test
    fun eachKindSendsItsMessageAndWXEntryActivityAnswers() {
        val (text, answer) = share("shareText", mapOf("text" to "你好", "title" to "t", "description" to "d", "scene" to 1))
        assertEquals("你好", (text.message.mediaObject as WXTextObject).text)
        assertEquals(listOf("t", "d", 1), listOf(text.message.title, text.message.description, text.scene))
        // The share reply: errCode 0 with a fixed success text, and data holding openId null and
        // the response's type number.
        assertEquals(mapOf("errCode" to 0, "errMsg" to "分享成功", "data" to mapOf("openId" to null, "type" to 2)), answer)

        // Shares without title, description or scene still go through; only the media object is
        // checked.
        val music = share("shareMusic", mapOf("musicUrl" to "https://m.example/1", "musicDataUrl" to "https://m.example/1.mp3"))
            .first.message.mediaObject as WXMusicObject
        assertEquals(listOf("https://m.example/1", "https://m.example/1.mp3"), listOf(music.musicUrl, music.musicDataUrl))
        val video = share("shareVideo", mapOf("videoUrl" to "https://v.example/1")).first.message.mediaObject as WXVideoObject
        assertEquals("https://v.example/1", video.videoUrl)
        val page = share("shareWebPage", mapOf("webpageUrl" to "https://w.example/", "thumbnail" to asset("images/share.png")))
        assertEquals("https://w.example/", (page.first.message.mediaObject as WXWebpageObject).webpageUrl)
        // A thumbnail from an asset arrives as non-empty thumbData.
        assertTrue(page.first.message.thumbData.isNotEmpty())
        val mini = share("shareMiniProgram", mapOf("webpageUrl" to "https://w.example/", "userName" to "gh_1", "path" to "pages/a", "miniprogramType" to 2, "thumbnail" to asset("images/share.png")))
            .first.message.mediaObject as WXMiniProgramObject
        // the SDK marks a mini program's user name and path on the way to WeChat
        assertEquals(listOf("gh_1@app", "pages/a.html", 2), listOf(mini.userName, mini.path, mini.miniprogramType))
    }

    @Test
    fun imagesAndFilesComeFromAssetsFilesAndUrls() {
        // The asset's own bytes, to compare with what the image message carried.
        val png = host.app.assets.open("images/share.png").readBytes()
        val image = share("shareImage", mapOf("image" to asset("images/share.png"))).first
        // Equal bytes show a full image is sent as read, with no compression.
        assertArrayEquals(png, (image.message.mediaObject as WXImageObject).imageData)

        val file = File.createTempFile("share", ".pdf").apply { writeBytes(byteArrayOf(37, 80, 68, 70)) }
        // schema 2 with a plain path reads the file from disk.
        val sent = share("shareFile", mapOf("file" to mapOf("schema" to 2, "source" to file.path), "title" to "a.pdf")).first
        assertArrayEquals(file.readBytes(), (sent.message.mediaObject as WXFileObject).fileData)

        // Port 0 lets the system pick a free port, read back from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/share.png") { it.sendResponseHeaders(200, png.size.toLong()); it.responseBody.use { body -> body.write(png) } }
            start()
        }
        try {
            val url = "http://127.0.0.1:${server.address.port}/share.png"
            // A file map with only a URL source is fetched over the network on the share thread.
            val fromUrl = share("shareImage", mapOf("image" to mapOf("source" to url))).first
            assertArrayEquals(png, (fromUrl.message.mediaObject as WXImageObject).imageData)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun largeThumbnailIsShrunkWithinWeChatsLimit() {
        // Random pixels with a fixed seed make a PNG too large for the thumbnail limit on every
        // run, so DefaultImagesIO must compress.
        val noise = BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB).apply {
            val random = Random(1)
            for (x in 0 until width) for (y in 0 until height) setRGB(x, y, random.nextInt())
        }
        val file = File.createTempFile("thumb", ".png").apply { ImageIO.write(noise, "png", this) }
        assertTrue(file.length() > WXMediaMessage.THUMB_LENGTH_LIMIT)
        val thumb = share("shareWebPage", mapOf("webpageUrl" to "https://w.example/", "thumbnail" to mapOf("schema" to 2, "source" to file.path)))
            .first.message.thumbData
        // An empty result would mean the decode failed; the upper bound checks the loop shrank it
        // enough.
        assertTrue(thumb.size in 1..WXMediaMessage.THUMB_LENGTH_LIMIT)
    }

    @Test
    fun unreadableImageIsAnsweredAtOnceWithAnError() {
        // No answerWeChat here: an image path that can't be read gets errCode 1 without WeChat
        // answering.
        val reply = host.call("sharepay", "shareImage", mapOf("data" to """{"image":{"schema":2,"source":"/no/such.png"}}"""))
        assertTrue(reply.await())
        assertEquals(1, (reply.value as Map<*, *>)["errCode"])
    }
}
