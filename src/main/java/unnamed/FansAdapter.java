/*
 * Backs the fans list with the adapter's own copy of the data. setData replaces the rows and
 * addData appends a further batch. getView fills in the avatar, name, phone, fan count and join
 * time from the Fan at that position.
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
 * Rows of the user's fans (MyFansActivity).
 */
public class FansAdapter extends BaseAdapter {

    public Context context;
    public LayoutInflater inflater;
    public List<Fan> fans = new ArrayList<>();

    public FansAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Null clears the list.
     */
    public void setData(List<Fan> fans) {
        this.fans.clear();
        if (fans != null) {
            this.fans.addAll(fans);
        }
        notifyDataSetChanged();
    }

    public void addData(List<Fan> fans) {
        // A null or empty batch is ignored with no redraw, so an empty last page leaves the list
        // as it was.
        if (fans != null && fans.size() > 0) {
            this.fans.addAll(fans);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return fans.size();
    }

    @Override
    public Fan getItem(int position) {
        // Not range-checked, so an invalid position throws.
        return fans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is passed in; every text field is rebound
        // below, so no stale text stays.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_fans, parent, false);
        }
        Fan fan = fans.get(position);
        ImageLoader.load(context, fan.getHeadPicUrl(), (ImageView) convertView.findViewById(R.id.fans_avatar));
        ((TextView) convertView.findViewById(R.id.fans_name)).setText(fan.getNickName());
        ((TextView) convertView.findViewById(R.id.fans_phone)).setText(fan.getPhone());
        ((TextView) convertView.findViewById(R.id.fans_num)).setText("粉丝 " + fan.getFansNum());
        ((TextView) convertView.findViewById(R.id.fans_time)).setText(fan.getCreateTime());
        return convertView;
    }
}
