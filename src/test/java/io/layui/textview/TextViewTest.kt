/*
 * Checks the textview platform view: HTML in content is shown without its tags, a view without
 * args shows a fixed placeholder, and updateText works on the channel named after the view id.
 */
package io.layui.textview

import com.example.plant_app.Host
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TextViewTest {

    @Test
    fun showsHtmlContentOrThePlaceholder() {
        val host = Host()
        assertEquals("植物 养护", host.view(3, mapOf("content" to "<b>植物</b> 养护")).text.toString())
        assertEquals("Android的原生TextView", host.view(4, null).text.toString())
    }

    @Test
    fun updateTextOnTheViewsOwnChannel() {
        val host = Host()
        val view = host.view(7, null)
        assertEquals(true, host.call("io.layui.textview_7", "updateText", mapOf("content" to "<i>浇水</i>")).value)
        assertEquals("浇水", view.text.toString())
        // Without content, updateText answers false and the text stays as it was.
        assertEquals(false, host.call("io.layui.textview_7", "updateText", mapOf("title" to "x")).value)
        assertEquals("浇水", view.text.toString())
        assertEquals("notImplemented", host.call("io.layui.textview_7", "clear", null).text)
    }
}
