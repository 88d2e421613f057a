/*
 * Shows the received messages of one conversation from the Tencent IM SDK. onCreate reads the
 * conversation and a title from the intent and builds the views. refreshConversation then marks
 * the chat read and loads its history. Afterwards a listener on the shared message manager appends
 * live arrivals until onDestroy removes it. Both paths go through convertMessage, which turns text
 * or JSON custom payloads into MsgInfo rows, and rows whose content is empty are not added.
 */
package com.telreno.dniu.activity.msg;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageListGetOption;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.telreno.dniu.R;
import com.telreno.dniu.activity.BaseActivity;
import com.telreno.dniu.util.view.TitleLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import unnamed.ChatNavigator;
import unnamed.HttpClient;
import unnamed.MessageAdapter;
import unnamed.SizeFormatter;
import unnamed.MsgInfo;

public class MsgSysActivity extends BaseActivity {

    /** 刷新控件 */
    public TwinklingRefreshLayout refreshLayout;
    /** 列表 */
    public ListView listView;
    /** 消息 */
    public MessageAdapter adapter;
    /** 标题 */
    public TitleLayout titleLayout;
    /** 空布局 */
    public View emptyView;

    /** 消息对象 */
    public V2TIMConversation conversation;
    /** 标题 */
    public String conversationTitle;

    /** 消息回调 */
    public V2TIMAdvancedMsgListener messageListener = new V2TIMAdvancedMsgListener() {
        // Registered on the shared message manager, so it is called for incoming messages of every
        // chat, on top of those already loaded by loadHistory.
        @Override
        public void onRecvNewMessage(V2TIMMessage msg) {
            super.onRecvNewMessage(msg);
            MsgInfo msgInfo = convertMessage(msg);
            // convertMessage returns null for other conversations, so the global listener only
            // appends this chat's messages. Live messages without a cover are dropped, as history
            // entries are.
            if (msgInfo != null && !TextUtils.isEmpty(msgInfo.getContent())) {
                adapter.addMessage(msgInfo);
                emptyView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Requests this user's history with get type 1 and a count of Integer.MAX_VALUE, so this code
     * sets no page limit; the rows arrive later in onSuccess, which replaces the adapter contents.
     */
    public final void loadHistory() {
        V2TIMMessageListGetOption option = new V2TIMMessageListGetOption();
        option.setGetType(1);
        option.setCount(Integer.MAX_VALUE);
        option.setUserID(conversation.getUserID());
        V2TIMManager.getMessageManager().getHistoryMessageList(option, new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override //获取成功
            public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                List<MsgInfo> messages = new ArrayList<>();

                for (V2TIMMessage msg : v2TIMMessages) {
                    MsgInfo msgInfo = convertMessage(msg);
                    // Uses the same filter as the live listener, so a custom message whose JSON
                    // could not be parsed is left out here as well.
                    if (msgInfo != null && !TextUtils.isEmpty(msgInfo.getContent())) {
                        messages.add(msgInfo);
                    }
                }

                if (messages.size() > 0) {
                    // 有消息，则隐藏空布局
                    emptyView.setVisibility(View.GONE);
                } else {
                    // 无消息，则显示空布局
                    emptyView.setVisibility(View.VISIBLE);
                }

                Collections.reverse(messages); // 列表倒序
                adapter.setMessages(messages);
                // Selects by the row count, the end of the reversed list, so the view opens at the
                // bottom rather than the top.
                listView.setSelection(messages.size());
            }

            @Override //获取失败
            public void onError(int code, String desc) {
            }
        });

    }

    /**
     * The intent title is applied first, but when a conversation exists its show name replaces it,
     * so that title stays only in the null case. Passing null as the read callback ignores the
     * result of marking as read.
     */
    public final void refreshConversation() {
        if (!TextUtils.isEmpty(conversationTitle)) {
            titleLayout.setTitle(conversationTitle);
        }

        if (conversation == null) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        emptyView.setVisibility(View.GONE);

        titleLayout.setTitle(conversation.getShowName());

        // 标为已读
        V2TIMManager.getMessageManager().markC2CMessageAsRead(conversation.getUserID(), null);

        // 加载对话
        loadHistory();
    }

    /**
     * Both refresh gestures are disabled, so the list changes only through loadHistory and the
     * message listener. This must run before refreshConversation, which uses titleLayout,
     * emptyView and adapter.
     */
    public final void initViews() {
        titleLayout = findViewById(R.id.titleLayout);
        setTitleListeners(titleLayout);
        emptyView = findViewById(R.id.emptyLayout);

        // 刷新控件
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadmore(false);

        listView = findViewById(R.id.listView);
        adapter = new MessageAdapter(this);
        listView.setAdapter(adapter);
    }

    /**
     * Returns null when there is no conversation or the sender is not the conversation's user, so
     * callers must null-check. Text messages use their text body. Custom messages are read as a
     * JSON object whose content, clickStr, type and link keys fill the row, each defaulting to "".
     * Other element types, a null payload or a parse failure leave content unassigned here.
     */
    public final MsgInfo convertMessage(V2TIMMessage msg) {
        if (this.conversation == null) {
            return null;
        }

        // 只接收对方的消息
        if (!this.conversation.getUserID().equals(msg.getUserID())) {
            return null;
        }

        MsgInfo msgInfo = new MsgInfo();
        msgInfo.ignore(msg.getNickName());
        msgInfo.setFaceUrl(msg.getFaceUrl());
        msgInfo.setTime(SizeFormatter.formatTimestamp(msg.getTimestamp()));

        if (msg.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
            // 文本
            msgInfo.setContent(msg.getTextElem().getText());
        } else if (msg.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
            // 自定义消息
            V2TIMCustomElem customElement = msg.getCustomElem();
            if (customElement.getData() != null) {
                String data = new String(customElement.getData());
                try {
                    JSONObject extJson = new JSONObject(data);
                    msgInfo.setContent(HttpClient.getString(extJson, "content", ""));
                    msgInfo.setClickText(HttpClient.getString(extJson, "clickStr", ""));
                    msgInfo.setType(HttpClient.getString(extJson,"type",""));
                    msgInfo.setLink(HttpClient.getString(extJson,"link",""));
                } catch (Exception ignored) {
                }
            }
        }

        return msgInfo;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any successful child result triggers the user info refresh, because requestCode is not
        // checked.
        if (resultCode == RESULT_OK) {
            ChatNavigator.refreshUserInfo(this, null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_msg_sys);
        conversation = (V2TIMConversation)getIntent().getSerializableExtra("conversation");
        conversationTitle = getIntent().getStringExtra("title");

        initViews();
        refreshConversation();

        // Added after the history load has been started, so from here on only newly arriving
        // messages reach the listener; the matching removal is in onDestroy.
        V2TIMManager.getMessageManager().addAdvancedMsgListener(messageListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(messageListener);
    }
}
