// Stand-in (own code) for the Alipay SDK's PayTask (com.alipay.sdk.app): no payment is made.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile String resultStatusForTest;

    public PayTask(Activity activity) {
    }

    // Test hook only: nothing in the app calls it.
    public static void setResultForTest(String resultStatus) {
        resultStatusForTest = resultStatus;
    }

    // Answers "6001" (user cancelled) unless a test has set another status.
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String status = resultStatusForTest != null ? resultStatusForTest : "6001";
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", "6001".equals(status) ? "用户中途取消" : "");
        return result;
    }
}
