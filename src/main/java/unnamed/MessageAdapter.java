/*
 * Lists the messages of one conversation, with each row showing an avatar, time, text and, when
 * present, a tappable link line. The adapter owns its list: setMessages copies a new list in,
 * addMessage appends one message to the end, and both redraw. Tapping the link line opens the
 * message's link in SimpleWebViewActivity, with the click text as the page title.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telreno.dniu.R;
import com.telreno.dniu.activity.web.SimpleWebViewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Message bubbles of one conversation, one MsgInfo each (see MsgSysActivity.convertMessage). A
 * message with a click text shows it; tapping it opens the link.
 */
public class MessageAdapter extends BaseAdapter {

    public Context context;
    public LayoutInflater inflater;
    public List<MsgInfo> messages = new ArrayList<>();

    public MessageAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /** Null clears the list. */
    public void setMessages(List<MsgInfo> messages) {
        this.messages.clear();
        if (messages != null) {
            this.messages.addAll(messages);
        }
        notifyDataSetChanged();
    }

    public void addMessage(MsgInfo message) {
        messages.add(message);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public MsgInfo getItem(int position) {
        // There is no bounds check, so a position outside the list throws.
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids stay stable under addMessage, which only appends; setMessages renumbers every row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old contents, so every child below is reset on each bind,
        // including the visibility of the link line.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_message, parent, false);
        }
        final MsgInfo message = messages.get(position);
        ImageLoader.load(context, message.getFaceUrl(), (ImageView) convertView.findViewById(R.id.msg_avatar));
        ((TextView) convertView.findViewById(R.id.msg_time)).setText(message.getTime());
        ((TextView) convertView.findViewById(R.id.msg_content)).setText(message.getContent());
        TextView linkText = convertView.findViewById(R.id.msg_link);
        // The line shows only when both the click text and the link are non-empty; null counts as
        // empty. A hidden line keeps any older listener, but a GONE view cannot be tapped.
        if (TextUtils.isEmpty(message.getClickText()) || TextUtils.isEmpty(message.getLink())) {
            linkText.setVisibility(View.GONE);
        } else {
            linkText.setVisibility(View.VISIBLE);
            linkText.setText(message.getClickText());
            // Each bind installs a new listener that replaces the recycled row's previous one and
            // captures this row's message, so a tap always opens the message currently shown.
            linkText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SimpleWebViewActivity.class);
                    // The URL and the title travel under the keys simple_url and simple_title.
                    intent.putExtra("simple_url", message.getLink());
                    intent.putExtra("simple_title", message.getClickText());
                    context.startActivity(intent);
                }
            });
        }
        return convertView;
    }
}
