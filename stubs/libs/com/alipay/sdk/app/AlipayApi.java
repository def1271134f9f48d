// Stand-in (own code) for the Alipay SDK's AlipayApi (com.alipay.sdk.app).
package com.alipay.sdk.app;

import android.content.Context;

public class AlipayApi {

    public static void registerApp(Context context, String appId) {
    }
}
