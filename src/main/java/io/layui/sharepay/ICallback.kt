/*
 * Builds the uniform reply map (errCode, errMsg, data) that goes back to Flutter, either as a
 * channel call named by the result type or as a MethodChannel.Result reply. Every factory method
 * writes into one shared instance, so each build overwrites the previous values. sendMessage must
 * follow its build before any other build runs.
 */
package io.layui.sharepay

import io.flutter.plugin.common.MethodChannel
import java.util.HashMap
import kotlin.LazyThreadSafetyMode

/**
 * 统一返回接口数据样式
 */
class ICallback private constructor() {
    private var errCode = 0
    private var errMsg = "SUCCESS"
    private var method = "onShareResult"
    private var data: Map<String, Any> = HashMap()

    companion object {
        val SHARE_RESP = 0
        val LOGIN_RESP = 1
        val PAY_RESP = 2

        // The synchronized lazy only guards creation; the fields written later have no locking.
        private val instance: ICallback by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ICallback() }

        private fun build(type: Int, msg: String, code: Int): ICallback {
            return build(type, msg, code, HashMap())
        }

        private fun build(type: Int, msg: String, code: Int, data: Map<String, Any>): ICallback {
            val callback = instance
            // An unknown type, such as 7, falls back to onShareResult.
            callback.method = when (type) {
                SHARE_RESP -> "onShareResult"
                LOGIN_RESP -> "onLoginResult"
                PAY_RESP -> "onPayResult"
                else -> "onShareResult"
            }
            callback.errMsg = msg
            callback.errCode = code
            callback.data = data
            return callback
        }

        fun success(type: Int): ICallback {
            return build(type, "SUCECSS", 0)
        }

        fun success(type: Int, msg: String): ICallback {
            return build(type, msg, 0)
        }

        fun success(type: Int, msg: String, data: Map<String, Any>): ICallback {
            return build(type, msg, 0, data)
        }

        fun error(type: Int, msg: String): ICallback {
            // This overload defaults the error code to 1; every success overload uses 0.
            return error(type, 1, msg)
        }

        fun error(type: Int, code: Int, msg: String): ICallback {
            return build(type, msg, code)
        }
    }

    fun sendMessage(channel: MethodChannel) {
        channel.invokeMethod(method, toMap())
    }

    fun sendMessage(callback: MethodChannel.Result) {
        callback.success(toMap())
    }

    /**
     * A new map is built on each call, but data is put in by reference, not copied.
     */
    private fun toMap(): Map<String, Any> {
        val map: MutableMap<String, Any> = HashMap()
        map["errCode"] = errCode
        map["errMsg"] = errMsg
        map["data"] = data
        return map
    }

}
