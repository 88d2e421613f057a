// Stand-in for Tencent IM's V2TIMMessageListGetOption: which peer's history to read and how many messages.
package com.tencent.imsdk.v2;

public class V2TIMMessageListGetOption {
    int getType;
    int count;
    String userID;

    /**
     * Ignored here: history always comes newest first.
     */
    public void setGetType(int getType) {
        this.getType = getType;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }
}
