// Stand-in for Alipay's SDK PayTask: a billing service that can't be had here. It takes no payment
// and answers every order unpaid (resultStatus 4000, never 9000).
package com.alipay.sdk.app;

import android.app.Activity;
import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /**
     * Unlike Alipay's SDK, opens no payment screen and ignores both orderInfo and showLoading.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("memo", "支付服务不可用" + (EnvUtils.isSandBox() ? "（沙箱）" : ""));
        result.put("result", "");
        return result;
    }
}
