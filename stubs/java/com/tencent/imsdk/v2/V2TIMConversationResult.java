// Stand-in for Tencent IM's V2TIMConversationResult: one page of conversations (the stand-in always returns all of them).
package com.tencent.imsdk.v2;

import java.util.List;

/**
 * Lacks the IM SDK's getNextSeq and isFinished.
 */
public class V2TIMConversationResult {
    private final List<V2TIMConversation> conversationList;

    V2TIMConversationResult(List<V2TIMConversation> list) {
        conversationList = list;
    }

    public List<V2TIMConversation> getConversationList() {
        return conversationList;
    }
}
