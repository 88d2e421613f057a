package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telreno.dniu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Colour swatches: count is the swatch drawable, label the colour, enabled marks the selected one.
 */
public class ColorAdapter extends BaseAdapter {
    public Context context;
    public List<LabeledCounter> items = new ArrayList<>();

    public ColorAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<LabeledCounter> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void setSelected(LabeledCounter selected) {
        for (LabeledCounter item : items) {
            item.setEnabled(item == selected);
        }
        notifyDataSetChanged();
    }

    public LabeledCounter getSelected() {
        for (LabeledCounter item : items) {
            if (item.isEnabled()) {
                return item;
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public LabeledCounter getItem(int position) {
        try {
            return items.get(position);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_color, parent, false);
        }
        ImageView colorView = convertView.findViewById(R.id.img_color);
        LabeledCounter item = getItem(position);
        colorView.setImageResource(item.getCount());
        colorView.setBackgroundColor(item.isEnabled() ? Color.parseColor("#29BBB2") : Color.TRANSPARENT);
        return convertView;
    }
}
