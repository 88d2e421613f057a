// Stand-in for Tencent IM's V2TIMConversation: a one-to-one conversation of the in-memory store (peer, shown name, unread count, last message).
package com.tencent.imsdk.v2;

import java.io.Serializable;

public class V2TIMConversation implements Serializable {
    String userID;
    String showName;
    int unreadCount;
    V2TIMMessage lastMessage;

    public String getUserID() {
        return userID;
    }

    public String getShowName() {
        return showName;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public V2TIMMessage getLastMessage() {
        return lastMessage;
    }
}
