/*
 * A single-choice swatch grid that keeps its own list of ColorOption objects. Selection is stored
 * on the options themselves, so setSelected and getSelected work on the same flags that getView
 * reads.
 */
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
 * Colour swatches: imageRes is the swatch drawable, color the colour, selected marks the selected one.
 */
public class ColorAdapter extends BaseAdapter {
    public Context context;
    /**
     * A separate list, so replacing or changing the caller's list does not reach the grid until
     * setItems is called.
     */
    public List<ColorOption> items = new ArrayList<>();

    public ColorAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null list just empties the grid.
     */
    public void setItems(List<ColorOption> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void setSelected(ColorOption selected) {
        for (ColorOption item : items) {
            // Compares by identity, so only that exact object is marked. Passing null or a foreign
            // object clears every mark.
            item.setSelected(item == selected);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the first option marked selected, or null if none is marked.
     */
    public ColorOption getSelected() {
        for (ColorOption item : items) {
            if (item.isSelected()) {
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
    public ColorOption getItem(int position) {
        // An out-of-range position gives null instead of an exception.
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
        ColorOption item = getItem(position);
        colorView.setImageResource(item.getImageRes());
        // The selected swatch gets a coloured background, and all others stay transparent.
        colorView.setBackgroundColor(item.isSelected() ? Color.parseColor("#29BBB2") : Color.TRANSPARENT);
        return convertView;
    }
}
