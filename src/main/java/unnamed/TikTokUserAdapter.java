/*
 * Keeps its own list of accounts, which setData replaces and addData extends, so pages can be
 * appended. getView binds avatar, nickname and number into reused rows and sets a click handler
 * that consults the listener at tap time.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telreno.dniu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the Douyin accounts a lookup found; a tap is reported to the OnUserItemClickListener.
 */
public class TikTokUserAdapter extends BaseAdapter {

    public Context context;
    public LayoutInflater inflater;
    /**
     * Owned by the adapter: addData copies the caller's items into it, so later changes to the
     * list passed in have no effect here.
     */
    public List<TikTokUser> users = new ArrayList<>();
    public OnUserItemClickListener listener;

    public TikTokUserAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /** Null clears the list. */
    public void setData(List<TikTokUser> users) {
        // Clears first and then lets addData do the adding and the notify, so setData and addData
        // both redraw exactly once.
        this.users.clear();
        addData(users);
    }

    public void addData(List<TikTokUser> users) {
        if (users != null) {
            this.users.addAll(users);
        }
        // Called even when users is null, so an empty or failed page still refreshes the view.
        notifyDataSetChanged();
    }

    public void setOnClickListener(OnUserItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public TikTokUser getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_tiktok_user, parent, false);
        }
        // Declared final so the click handler captures this row's account; the handler is set
        // again on every bind, so a recycled row never reports the account it showed before.
        final TikTokUser user = users.get(position);
        ImageLoader.load(context, user.getAvatarUrl(), (ImageView) convertView.findViewById(R.id.user_avatar));
        ((TextView) convertView.findViewById(R.id.user_name)).setText(user.getNickname());
        ((TextView) convertView.findViewById(R.id.user_number)).setText("抖音号：" + user.getDouyinNumber());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when the row is tapped, not when it is bound, so one set
                // later still takes effect; with none set, a tap does nothing.
                if (listener != null) {
                    listener.onUserClick(user);
                }
            }
        });
        return convertView;
    }

    public interface OnUserItemClickListener {
        void onUserClick(TikTokUser user);
    }
}
