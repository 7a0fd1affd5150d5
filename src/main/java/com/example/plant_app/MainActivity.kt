package com.example.plant_app

import android.app.Activity
import android.app.Application
import android.app.KeyguardManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.os.Debug
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import io.flutter.embedding.android.FlutterActivity
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.util.LinkedList
import java.util.Locale
import kotlin.system.exitProcess

/**
 * Tracks every activity of the process to show a reminder when the app goes to the background, and
 * exits the process when debugging or tracing is detected.
 */
class MainActivity: FlutterActivity() {

    private var mActivityLifecycleCallbacksImpl: ActivityLifecycleCallbacksImpl? = null

    companion object {
        //Holds the number of active Activities
        private var activityCounter = 0
        /**
         * True once every started activity has stopped. The count rises in onActivityStarted and
         * falls in onActivityStopped.
         */
        val isAppRunningBackground: Boolean
            get() = activityCounter == 0
        //Holds Activtities
        private var mActivityLinkedList: LinkedList<Activity>? = null
        //Holds the polling thread, started once for the process
        private var mSafeGuardThread: Thread? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 保存 activity 实例
        mActivityLinkedList = LinkedList()

        //Register ActivityLifecycleCallbacks
        mActivityLifecycleCallbacksImpl = ActivityLifecycleCallbacksImpl()
        // Registered on the application, so the callbacks fire for every activity in the process,
        // not only this one.
        application.registerActivityLifecycleCallbacks(mActivityLifecycleCallbacksImpl!!)

        // 检查调试模式
        checkDebuggableInNotDebugModel()
    }

    /**
     * Unregistering before super.onDestroy stops this instance's callbacks from outliving it. A
     * later onCreate registers a fresh one.
     */
    override fun onDestroy() {
        //UnRegister ActivityLifecycleCallbacks
        application.unregisterActivityLifecycleCallbacks(mActivityLifecycleCallbacksImpl)

        super.onDestroy()
    }

    private class ActivityLifecycleCallbacksImpl : Application.ActivityLifecycleCallbacks {

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            // 保存 activity 实例
            mActivityLinkedList?.addFirst(activity)
        }

        override fun onActivityStarted(activity: Activity) {
            //Called when the Activity is visible to the user.
            activityCounter++
            println("onActivityStarted --> " + activity.javaClass.name + ",activityCounter=" + activityCounter)
        }

        override fun onActivityResumed(activity: Activity) {
            //Called when the Activity is in the foreground and is interacting with the user.
            println("onActivityResumed --> " + activity.javaClass.name)
        }

        override fun onActivityPaused(activity: Activity) {
            //Called when the Activity is about to go into the background as the result of user choice.
            println("onActivityPaused --> " + activity.javaClass.name)
        }

        override fun onActivityStopped(activity: Activity) {
            //Called when the Activity is no longer visible to the user
            activityCounter--
            val keyguardManager = activity.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            // The reminder is only scheduled while the screen is unlocked, so locking the device
            // does not trigger it.
            if (!keyguardManager.isKeyguardLocked) {
                val thread = Thread({
                    // Toast needs a Looper on the calling thread. This thread prepares one and
                    // then loops after the check until a long toast has had its time.
                    Looper.prepare()
                    try {
                        Thread.sleep(5000)
                        // Checked again after 5 s. If any activity started in the meantime, the
                        // counter is above zero and no toast is shown.
                        if (isAppRunningBackground) {
                            val toast =
                                Toast.makeText(activity.applicationContext, "", Toast.LENGTH_LONG)
                            // The app_reminder text is filled by replacing the literal "%s" with
                            // the app name.
                            toast.setText(
                                activity.getString(R.string.app_reminder).replace(
                                    "%s",
                                    activity.getString(R.string.app_name)
                                )
                            )
                            toast.show()
                        }
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                    Handler(Looper.myLooper()!!).postDelayed({ Looper.myLooper()!!.quitSafely() }, 5000)
                    Looper.loop()
                }, "SafeGuardThread")
                thread.start()

            }
            println("onActivityStopped --> " + activity.javaClass.name + ",activityCounter=" + activityCounter)
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            //Called to retrieve per-instance state from an activity before being killed so that the state can be restored in onCreate() or onRestoreInstanceState() (the Bundle populated by this method will be passed to both).
            println("onActivitySaveInstanceState --> " + activity.javaClass.name)
        }

        override fun onActivityDestroyed(activity: Activity) {
            //Perform any final cleanup before an activity is destroyed.
            println("onActivityDestroyed --> " + activity.javaClass.name)

            // remove activity instance
            if (null != mActivityLinkedList && mActivityLinkedList!!.contains(activity)) {
                mActivityLinkedList!!.remove(activity)
            }
        }
    }

    private fun isDebuggable(context: Context): Boolean {
        var debuggable = false
        try {
            val appInfo = context.applicationInfo
            debuggable = appInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        } catch (e: Exception) {
        }
        return debuggable
    }

    /**
     * Exits the process when the app is debuggable, a debugger is attached or it is being traced.
     */
    private fun checkDebuggableInNotDebugModel() {
        Log.d("checkDebuggableInNotDebugModel", "checkDebuggableInNotDebugModel")
        val context: Context = applicationContext
        // A debuggable build exits at once, before the polling thread is started.
        if (isDebuggable(context)) {
            exitProcess(0)
        }
        // Polls every 3 s for the life of the process. The sleep comes first, so the first poll
        // runs 3 s after start.
        val thread = Thread({
            while (true) {
                try {
                    Thread.sleep(3000)
                    if (Debug.isDebuggerConnected()) {
                        exitProcess(0)
                    }
                    if (isUnderTraced()) {
                        exitProcess(0)
                    }
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
        }, "SafeGuardThread")
        // A recreated activity (e.g. on rotation) finds the first thread still polling.
        if (mSafeGuardThread == null) {
            mSafeGuardThread = thread
            thread.start()
        }
        // Checked at once so that tracing already present at launch exits without waiting for the
        // first poll.
        if (isUnderTraced()) {
            exitProcess(0)
        }
    }

    private fun isUnderTraced(): Boolean {
        val pid = android.os.Process.myPid()
        // Locale.US keeps the pid in plain ASCII digits on any device locale.
        val statusPath = String.format(Locale.US, "/proc/%d/status", pid)
        val file = File(statusPath)
        try {
            val br = BufferedReader(FileReader(file))
            var line = ""
            while (true) {
                val tag: String? = br.readLine()
                if (tag != null) {
                    line = tag
                }
                // readLine returns null at end of file. The loop stops here, so the last line is
                // never examined twice.
                if (tag == null) break
                // The status file holds a line such as "TracerPid:\t1234". Any value other than 0
                // means another process is tracing this one.
                if (line.contains("TracerPid")) {
                    val arr = line.split(":")
                    // Only a line that splits into exactly two parts on ':' is parsed.
                    if (2 == arr.size) {
                        // trim whitespace and control characters (code <= 32, as in
                        // String.trim) from both ends; toInt throws on a non-numeric value. That
                        // is caught below and reported as not traced.
                        val tracerPid = arr[1].trim { it <= ' ' }.toInt()
                        if (0 != tracerPid) {
                            return true
                        }
                    }
                }
            }
            br.close()
        } catch (e: Exception) {
            e.printStackTrace()
            // Any read or parse failure is reported as not traced.
            return false
        }
        return false
    }
}
