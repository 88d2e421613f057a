// Stand-in for the Alipay SDK's PayTask (billing): no Alipay here, so payV2 answers unpaid (resultStatus 6001, cancelled); only a test may make the next answer paid (9000).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile boolean sNextPaid;

    /** Test hook only: the next payV2 answers paid. */
    public static void answerNextPayPaidForTest() {
        sNextPaid = true;
    }

    public PayTask(Activity activity) {
    }

    /**
     * Answers at once without paying, while the Alipay SDK's payV2 runs the payment and returns
     * the user's result.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        boolean paid = sNextPaid;
        sNextPaid = false;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", paid ? "9000" : "6001");
        result.put("result", "");
        result.put("memo", paid ? "" : "用户中途取消");
        return result;
    }
}
