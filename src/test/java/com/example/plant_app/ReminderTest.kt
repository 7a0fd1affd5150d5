package com.example.plant_app

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ReminderTest {

    @Test
    fun toastOnlyWhenStillInBackgroundWithTheScreenUnlocked() {
        val host = Host()
        assertEquals("plant_app已切换到后台运行，请注意账号安全", host.background())

        host.foreground()
        host.lockScreen(true)
        assertNull(host.background())

        host.foreground()
        host.lockScreen(false)
        val shown = ShadowToast.shownToastCount()
        host.controller.pause().stop()
        host.foreground()
        Thread.sleep(5500)
        assertEquals(shown, ShadowToast.shownToastCount())
    }
}
