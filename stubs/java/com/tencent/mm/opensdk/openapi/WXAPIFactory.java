// Stand-in for the WeChat open SDK's WXAPIFactory (billing): no WeChat here, so every pay request comes back unpaid (broadcast dniu_wechat_pay with wechatPayCode -2, "cancelled"); only a test may make the next one paid.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.modelpay.PayReq;

public class WXAPIFactory {
    private static volatile boolean sNextPaid;

    /** Test hook only: the next pay request answers paid (code 0). */
    public static void answerNextPayPaidForTest() {
        sNextPaid = true;
    }

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean sendReq(PayReq req) {
                // Never opens WeChat and answers by broadcast, where the WeChat SDK answers
                // through an IWXAPIEventHandler's onResp.
                final int code = sNextPaid ? 0 : -2;
                sNextPaid = false;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        context.sendBroadcast(new Intent("dniu_wechat_pay")
                                .setPackage(context.getPackageName()).putExtra("wechatPayCode", code));
                    }
                });
                return true;
            }
        };
    }
}
