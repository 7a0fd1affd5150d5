/*
 * Checks the background reminder: a toast after a stay in the background with the screen unlocked,
 * none when locked, none when the app returns before the delay, and that the reminder's thread
 * ends.
 */
package com.example.plant_app

import android.os.Looper
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ReminderTest {

    @Test
    fun toastOnlyWhenStillInBackgroundWithTheScreenUnlocked() {
        val host = Host()
        // Threads alive before backgrounding, so the loop below looks only at ones started since.
        val earlier = Thread.getAllStackTraces().keys
        assertEquals("plant_app已切换到后台运行，请注意账号安全", host.background())
        // once the toast has had its time, the thread that showed it ends
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        for (thread in Thread.getAllStackTraces().keys - earlier) {
            if (thread.name != "SafeGuardThread") continue
            thread.join(2000)
            assertFalse(thread.isAlive)
        }

        host.foreground()
        host.lockScreen(true)
        assertNull(host.background())

        host.foreground()
        host.lockScreen(false)
        val shown = ShadowToast.shownToastCount()
        // Back in the foreground at once, before the delay, so the sleep ends with no new toast.
        host.controller.pause().stop()
        host.foreground()
        Thread.sleep(5500)
        assertEquals(shown, ShadowToast.shownToastCount())
    }
}
