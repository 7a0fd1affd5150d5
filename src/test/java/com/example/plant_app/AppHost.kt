/*
 * Drives the app from a file of text lines. Each line splits into words before its first brace and
 * an optional JSON object after it; the first word picks a Host action, and any other first word
 * is a channel name followed by a method.
 */
package com.example.plant_app

import com.alibaba.fastjson.JSONObject
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start: `mvn -B -q test -Dtest=AppHost -Dcalls=FILE` launches MainActivity from the manifest, then
 * plays the host's part (the Dart side, the device, the WeChat app) one line of FILE at a time and
 * prints each reply. The README gives the line format. The plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
class AppHost {

    @Test
    fun play() {
        val calls = System.getProperty("calls") ?: error("name the file of lines: -Dcalls=FILE")
        val host = Host()
        val pending = mutableListOf<Pair<String, Reply>>()
        var nextViewId = 0
        for (line in File(calls).readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }) {
            println("> $line")
            val words = line.substringBefore('{').trim().split(Regex("\\s+"))
            // The JSON becomes the call's arguments or the view's creation args; a line without a
            // brace gives null.
            val json = line.indexOf('{').takeIf { it >= 0 }?.let { HashMap<String, Any?>(JSONObject.parseObject(line.substring(it))) }
            when (words[0]) {
                "install" -> {
                    if (words[1] == "wechat") host.installWeChat() else host.installAlipay()
                    println("installed ${words[1]}")
                }
                "wechat" -> {
                    // E.g. wechat pay 0 answers the last pay request with errCode 0; any second
                    // word but pay answers a share.
                    host.answerWeChat(words[1] == "pay", words[2].toInt())
                    println("wechat answered ${words[1]} with ${words[2]}")
                }
                "view" -> println("view ${nextViewId}: ${host.view(nextViewId++, json).text}")
                "background" -> println("toast: ${host.background() ?: "none"}")
                "foreground" -> host.foreground().also { println("foreground") }
                else -> host.call(words[0], words[1], json).also {
                    // A call gets 2 s before the next line runs; a slower one stays in pending, is
                    // printed once its reply comes, and gets 5 s more at the end.
                    it.await(2000)
                    pending += "${words[0]} ${words[1]}" to it
                }
            }
            host.invoked.forEach { println("invoked $it") }
            host.invoked.clear()
            pending.removeAll { (call, reply) -> reply.await(0).also { answered -> if (answered) println("$call: ${reply.text}") } }
        }
        pending.forEach { (call, reply) -> println("$call: ${if (reply.await()) reply.text else "no answer"}") }
    }
}
