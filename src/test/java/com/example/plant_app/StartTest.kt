/*
 * Launches the app and checks that both plug-ins answer: sharepay on its channel and textview
 * through a view and that view's own channel.
 */
package com.example.plant_app

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun launchRegistersBothPluginsAndAttachesTheActivity() {
        val host = Host()
        // checkInstallApps needs the activity that SharepayPlugin gets in onAttachedToActivity
        val check = host.call("sharepay", "checkInstallApps", mapOf("paymentWid" to "wx1"))
        // With nothing installed, both payment apps are reported missing.
        assertEquals(mapOf("payment_a" to false, "payment_w" to false), check.value)
        assertEquals("notImplemented", host.call("sharepay", "login", null).text)
        assertNotNull(host.view(0, null))
        // The view's channel is named after its id, here 0.
        assertEquals("notImplemented", host.call("io.layui.textview_0", "clear", null).text)
    }
}
