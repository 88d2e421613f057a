// Stand-in for Tencent IM's V2TIMConversationManager: the conversations of the in-memory store (empty until a message is delivered), newest first.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMConversationManager {
    final List<V2TIMConversation> conversations = new ArrayList<>();
    final List<V2TIMConversationListener> listeners = new ArrayList<>();

    /**
     * nextSeq is ignored and every call returns the first count conversations, so asking for a
     * next page repeats them; the IM SDK pages on from nextSeq.
     */
    public void getConversationList(long nextSeq, int count, final V2TIMValueCallback<V2TIMConversationResult> callback) {
        final List<V2TIMConversation> page = new ArrayList<>();
        synchronized (V2TIMManager.class) {
            for (V2TIMConversation c : conversations) if (page.size() < count) page.add(c);
        }
        V2TIMManager.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onSuccess(new V2TIMConversationResult(page));
            }
        });
    }

    public void addConversationListener(V2TIMConversationListener listener) {
        synchronized (V2TIMManager.class) {
            listeners.add(listener);
        }
    }

    public void removeConversationListener(V2TIMConversationListener listener) {
        synchronized (V2TIMManager.class) {
            listeners.remove(listener);
        }
    }

    V2TIMConversation find(String userID) {
        for (V2TIMConversation c : conversations) if (c.userID.equals(userID)) return c;
        return null;
    }

    void notifyChanged(final V2TIMConversation conversation, final boolean isNew) {
        final List<V2TIMConversationListener> copy;
        synchronized (V2TIMManager.class) {
            copy = new ArrayList<>(listeners);
        }
        V2TIMManager.post(new Runnable() {
            @Override
            public void run() {
                List<V2TIMConversation> changed = new ArrayList<>();
                changed.add(conversation);
                for (V2TIMConversationListener l : copy) {
                    if (isNew) l.onNewConversation(changed);
                    else l.onConversationChanged(changed);
                }
            }
        });
    }
}
