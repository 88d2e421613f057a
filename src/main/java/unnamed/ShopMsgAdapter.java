/*
 * Lists IM conversations with the last message's text, its time and an unread badge. setData
 * replaces the conversation list. markRead tells the IM message manager the C2C conversation is
 * read and records the user id. getView checks readIds first, so the badge hides at once. summary
 * turns a text or custom message into display text.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.telreno.dniu.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Rows of the shops' IM conversations: name, last message, time and unread badge. markRead marks a
 * conversation read in IM and hides its badge.
 */
public class ShopMsgAdapter extends BaseAdapter {

    public Context context;
    public LayoutInflater inflater;
    public List<V2TIMConversation> conversations = new ArrayList<>();
    /** User ids marked read here; the conversation objects keep the count they were fetched with. */
    public Set<String> readIds = new HashSet<>();

    public ShopMsgAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /** Null clears the list. */
    public void setData(List<V2TIMConversation> conversations) {
        // readIds is not cleared here, so a user marked read earlier also shows no badge in lists
        // set later.
        this.conversations.clear();
        if (conversations != null) {
            this.conversations.addAll(conversations);
        }
        notifyDataSetChanged();
    }

    public void markRead(int position) {
        String userId = getItem(position).getUserID();
        // With a null callback the result of the IM call is not observed; the badge is hidden
        // locally either way.
        V2TIMManager.getMessageManager().markC2CMessageAsRead(userId, null);
        readIds.add(userId);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return conversations.size();
    }

    @Override
    public V2TIMConversation getItem(int position) {
        return conversations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_shop_msg, parent, false);
        }
        V2TIMConversation conversation = conversations.get(position);
        ((TextView) convertView.findViewById(R.id.shop_name)).setText(conversation.getShowName());
        TextView content = convertView.findViewById(R.id.shop_content);
        TextView time = convertView.findViewById(R.id.shop_time);
        TextView unread = convertView.findViewById(R.id.shop_unread);
        V2TIMMessage message = conversation.getLastMessage();
        // A conversation with no last message shows a placeholder text and an empty time.
        content.setText(message == null ? "暂无消息" : summary(message));
        // The message timestamp is passed as seconds, which formatTimestamp turns into
        // milliseconds.
        time.setText(message == null ? "" : SizeFormatter.formatTimestamp(message.getTimestamp()));
        // Example: a user not in readIds with 5 unread shows "5", and one with 150 shows "99+". A
        // user in readIds counts as 0, so the badge is gone.
        int count = readIds.contains(conversation.getUserID()) ? 0 : conversation.getUnreadCount();
        unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        unread.setText(count > 99 ? "99+" : String.valueOf(count));
        return convertView;
    }

    /** Text of a text message, or "content" of a custom message's JSON. */
    public static String summary(V2TIMMessage message) {
        try {
            if (message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
                return message.getTextElem().getText();
            }
            if (message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
                // The custom element's bytes are decoded with the platform default charset and
                // parsed as JSON. Its "content" value is read with "" as the fallback.
                return HttpClient.getString(new JSONObject(new String(message.getCustomElem().getData())), "content", "");
            }
        } catch (Exception e) {
        }
        // Other message kinds, and any exception while reading a message, give an empty summary.
        return "";
    }
}
