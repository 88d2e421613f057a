// Stand-in for the WeChat open SDK's IWXAPI: sending a pay request (made by WXAPIFactory).
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelpay.PayReq;

public interface IWXAPI {
    /**
     * WeChat's sendReq accepts any BaseReq.
     */
    boolean sendReq(PayReq req);
}
