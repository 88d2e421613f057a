// Stand-in for Tencent IM's V2TIMManager: init and login always succeed, no network; conversations and messages come from an in-memory store that starts empty; callbacks run on the main thread.
package com.tencent.imsdk.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class V2TIMManager {
    private static final V2TIMManager INSTANCE = new V2TIMManager();
    private static final V2TIMConversationManager CONVERSATIONS = new V2TIMConversationManager();
    private static final V2TIMMessageManager MESSAGES = new V2TIMMessageManager();

    private final List<V2TIMSDKListener> sdkListeners = new ArrayList<>();

    public static V2TIMManager getInstance() {
        return INSTANCE;
    }

    public static V2TIMConversationManager getConversationManager() {
        return CONVERSATIONS;
    }

    public static V2TIMMessageManager getMessageManager() {
        return MESSAGES;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public boolean initSDK(Context context, int sdkAppID, V2TIMSDKConfig config) {
        final List<V2TIMSDKListener> copy = new ArrayList<>(sdkListeners);
        post(new Runnable() {
            @Override
            public void run() {
                for (V2TIMSDKListener l : copy) l.onConnectSuccess();
            }
        });
        return true;
    }

    public void addIMSDKListener(V2TIMSDKListener listener) {
        sdkListeners.add(listener);
    }

    /**
     * Always succeeds without checking userSig, and initSDK always reports onConnectSuccess; the
     * IM SDK checks both against its server and can fail.
     */
    public void login(String userID, String userSig, final V2TIMCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onSuccess();
            }
        });
    }
}
