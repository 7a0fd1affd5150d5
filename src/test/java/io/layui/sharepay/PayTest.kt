/*
 * Checks sharepay's payment calls with Host playing WeChat and the device: detection of installed
 * apps, the Alipay sandbox switch, the fields of a WeChat PayReq and the reply for each WeChat
 * outcome.
 */
package io.layui.sharepay

import com.alipay.sdk.app.EnvUtils
import com.example.plant_app.Host
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PayTest {
    /**
     * JUnit builds a new instance per test, so each test launches the app afresh.
     */
    private val host = Host()

    @Test
    fun checkInstallAppsSeesWeChatAndAlipay() {
        host.installWeChat()
        host.installAlipay()
        val check = host.call("sharepay", "checkInstallApps", mapOf("paymentWid" to "wx1"))
        assertEquals(mapOf("payment_a" to true, "payment_w" to true), check.value)
    }

    @Test
    fun alipayAnswersUnpaidAndSandboxOnlyWhenAsked() {
        // isSandbox as the string true doesn't turn the sandbox on; only the boolean does, as the
        // two calls show.
        val pay = host.call("sharepay", "payment_a", mapOf("payInfo" to "order", "isSandbox" to "true"))
        assertTrue(pay.await())
        assertEquals("4000", (pay.value as Map<*, *>)["resultStatus"])
        assertFalse(EnvUtils.isSandBox())
        host.call("sharepay", "payment_a", mapOf("payInfo" to "order", "isSandbox" to true)).await()
        assertTrue(EnvUtils.isSandBox())
    }

    @Test
    fun weChatPaySendsThePayReqAndAnswersEachOutcome() {
        host.installWeChat()
        val payInfo = """{"partnerid":"1900000109","prepayid":"wx2014","package":"Sign=WXPay","noncestr":"5K82","timestamp":"1412000000","sign":"C380"}"""
        fun pay(errCode: Int): Map<*, *> {
            val reply = host.call("sharepay", "payment_w", mapOf("appid" to "wx1", "payInfo" to payInfo))
            // Reads the PayReq back from the intent sent to WeChat, proving each payInfo key lands
            // in its field.
            val req = PayReq().apply { fromBundle(host.weChatRequest()!!.extras) }
            assertEquals(
                listOf("wx1", "1900000109", "wx2014", "Sign=WXPay", "5K82", "1412000000", "C380"),
                listOf(req.appId, req.partnerId, req.prepayId, req.packageValue, req.nonceStr, req.timeStamp, req.sign)
            )
            host.answerWeChat(true, errCode)
            // No await: answerWeChat runs the pay entry activity, which has answered by the time
            // it returns.
            return reply.value as Map<*, *>
        }
        assertEquals(mapOf("prepayId" to "wx2014", "type" to 5), pay(BaseResp.ErrCode.ERR_OK)["data"])
        assertEquals(BaseResp.ErrCode.ERR_USER_CANCEL, pay(BaseResp.ErrCode.ERR_USER_CANCEL)["errCode"])
        // ERR_SENT_FAILED comes back to Dart as ERR_COMM.
        assertEquals(BaseResp.ErrCode.ERR_COMM, pay(BaseResp.ErrCode.ERR_SENT_FAILED)["errCode"])
    }

    @Test
    fun weChatPayWithoutWeChatIsAnsweredAtOnce() {
        // With no WeChat installed, the reply is there without any WeChat answer, carrying errCode
        // 1.
        val reply = host.call("sharepay", "payment_w", mapOf("appid" to "wx1", "payInfo" to "{}"))
        assertEquals(1, (reply.value as Map<*, *>)["errCode"])
    }
}
