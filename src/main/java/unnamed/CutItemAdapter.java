/*
 * Backs an image grid of CutItems. setItems replaces the content and addItems appends a further
 * page. Both accept null, which fits CutApi.fetchItems returning null on failure: setItems(null)
 * empties the grid and addItems(null) leaves it as it is.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telreno.dniu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Image grid of backgrounds or stickers.
 */
public class CutItemAdapter extends BaseAdapter {
    public Context context;
    public List<CutItem> items = new ArrayList<>();

    public CutItemAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<CutItem> items) {
        this.items.clear();
        addItems(items);
    }

    public void addItems(List<CutItem> items) {
        if (items != null) {
            this.items.addAll(items);
        }
        // Notifies even when items is null, so a list just cleared by setItems is redrawn.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CutItem getItem(int position) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_cut_image, parent, false);
        }
        // Only the url is shown. The adapter view asks only for positions below getCount, so
        // getItem does not return null here.
        ImageLoader.load(context, getItem(position).getUrl(), (ImageView) convertView.findViewById(R.id.img_item));
        return convertView;
    }
}
