// Stand-in for Tencent IM's V2TIMMessageManager: message history of the in-memory store (which clearing empties), read marks and incoming-message listeners; deliver() is the stand-in's way (for tests) to make a message arrive.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class V2TIMMessageManager {
    final Map<String, List<V2TIMMessage>> history = new HashMap<>();
    final List<V2TIMAdvancedMsgListener> listeners = new ArrayList<>();

    /** Newest first, at most option.count messages of the conversation with option.userID. */
    public void getHistoryMessageList(V2TIMMessageListGetOption option, final V2TIMValueCallback<List<V2TIMMessage>> callback) {
        // Reads only messages passed to deliver, and the option's getType is ignored, so neither
        // cloud history nor older pages can be fetched as in the IM SDK.
        final List<V2TIMMessage> result = new ArrayList<>();
        synchronized (V2TIMManager.class) {
            List<V2TIMMessage> all = history.get(option.userID);
            if (all != null) {
                for (int i = all.size() - 1; i >= 0 && result.size() < option.count; i--) result.add(all.get(i));
            }
        }
        V2TIMManager.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onSuccess(result);
            }
        });
    }

    public void markC2CMessageAsRead(String userID, final V2TIMCallback callback) {
        V2TIMConversation changed;
        synchronized (V2TIMManager.class) {
            changed = V2TIMManager.getConversationManager().find(userID);
            if (changed != null && changed.unreadCount == 0) changed = null;
            if (changed != null) changed.unreadCount = 0;
        }
        if (changed != null) V2TIMManager.getConversationManager().notifyChanged(changed, false);
        V2TIMManager.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onSuccess();
            }
        });
    }

    /** The conversation with userID stays, with no last message and nothing unread. */
    public void clearC2CHistoryMessage(String userID, final V2TIMCallback callback) {
        V2TIMConversation changed;
        synchronized (V2TIMManager.class) {
            // Clears only the in-memory list; the IM SDK's clear also removes the cloud copy.
            history.remove(userID);
            changed = V2TIMManager.getConversationManager().find(userID);
            if (changed != null) {
                changed.lastMessage = null;
                changed.unreadCount = 0;
            }
        }
        if (changed != null) V2TIMManager.getConversationManager().notifyChanged(changed, false);
        V2TIMManager.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onSuccess();
            }
        });
    }

    public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        synchronized (V2TIMManager.class) {
            listeners.add(listener);
        }
    }

    public void removeAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        synchronized (V2TIMManager.class) {
            listeners.remove(listener);
        }
    }

    /** Stand-in only (what the IM server would push): a text message, or a custom one where data is given, arrives from fromUserID, stored and reported to the listeners. */
    public void deliver(String fromUserID, String nickName, String faceUrl, String text, byte[] data) {
        final V2TIMMessage msg = new V2TIMMessage();
        if (data != null) {
            msg.elemType = V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM;
            msg.customElem = new V2TIMCustomElem();
            msg.customElem.data = data;
        } else {
            msg.elemType = V2TIMMessage.V2TIM_ELEM_TYPE_TEXT;
            msg.textElem = new V2TIMTextElem();
            msg.textElem.text = text;
        }
        V2TIMConversationManager conversations = V2TIMManager.getConversationManager();
        final List<V2TIMAdvancedMsgListener> copy;
        V2TIMConversation conversation;
        boolean isNew;
        synchronized (V2TIMManager.class) {
            msg.userID = fromUserID;
            msg.nickName = nickName;
            msg.faceUrl = faceUrl;
            msg.timestamp = System.currentTimeMillis() / 1000;
            List<V2TIMMessage> list = history.get(fromUserID);
            if (list == null) history.put(fromUserID, list = new ArrayList<>());
            list.add(msg);
            conversation = conversations.find(fromUserID);
            isNew = conversation == null;
            if (isNew) {
                conversation = new V2TIMConversation();
                conversation.userID = fromUserID;
                conversation.showName = nickName;
            } else {
                conversations.conversations.remove(conversation);
            }
            conversations.conversations.add(0, conversation);
            conversation.lastMessage = msg;
            conversation.unreadCount++;
            copy = new ArrayList<>(listeners);
        }
        V2TIMManager.post(new Runnable() {
            @Override
            public void run() {
                for (V2TIMAdvancedMsgListener l : copy) l.onRecvNewMessage(msg);
            }
        });
        conversations.notifyChanged(conversation, isNew);
    }
}
