// Stand-in for Tencent IM's V2TIMAdvancedMsgListener: new incoming messages, no-op by default.
package com.tencent.imsdk.v2;

public abstract class V2TIMAdvancedMsgListener {
    public void onRecvNewMessage(V2TIMMessage msg) {
    }
}
