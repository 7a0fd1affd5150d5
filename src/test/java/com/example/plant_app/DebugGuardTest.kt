/*
 * Checks that launching MainActivity in a debuggable app ends the process with status 0, catching
 * the exit instead of letting it stop the test JVM.
 */
package com.example.plant_app

import android.content.pm.ApplicationInfo
import java.security.Permission
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DebugGuardTest {

    private class ExitCaught(val status: Int) : SecurityException()

    @Test
    @Suppress("DEPRECATION")
    fun debuggableAppExits() {
        RuntimeEnvironment.getApplication().applicationInfo.flags =
            RuntimeEnvironment.getApplication().applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        System.setSecurityManager(object : SecurityManager() {
            // Turns System.exit into an exception; checkPermission allows everything else,
            // including removing this manager in finally.
            override fun checkExit(status: Int) = throw ExitCaught(status)
            override fun checkPermission(perm: Permission) {}
        })
        try {
            Robolectric.buildActivity(MainActivity::class.java).setup()
            throw AssertionError("the process did not exit")
        } catch (e: Throwable) {
            // The exit may arrive wrapped by activity setup, so the cause chain is searched; the
            // AssertionError above has no ExitCaught and is rethrown.
            val exit = generateSequence(e) { it.cause }.filterIsInstance<ExitCaught>().firstOrNull() ?: throw e
            assertEquals(0, exit.status)
        } finally {
            System.setSecurityManager(null)
        }
    }
}
