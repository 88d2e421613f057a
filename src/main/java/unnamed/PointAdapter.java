/*
 * Shows points packages as cells with a title and a price, and draws the cell for selected with a
 * different background. Selection works by object identity: setSelected must receive an object
 * from the list given to setData. After setData replaces the list with new objects, no cell is
 * highlighted until setSelected is called again.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telreno.dniu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of points packages (MyPointAddActivity); the selected one is drawn highlighted.
 */
public class PointAdapter extends BaseAdapter {

    public Context context;
    public LayoutInflater inflater;
    public List<PointProduct> items = new ArrayList<>();
    public PointProduct selected;

    public PointAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setData(List<PointProduct> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void setSelected(PointProduct item) {
        this.selected = item;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public PointProduct getItem(int position) {
        // Positions out of range give null. getView does not go through this method and indexes
        // the list directly.
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_point, parent, false);
        }
        PointProduct item = items.get(position);
        TextView titleText = convertView.findViewById(R.id.point_title);
        TextView amountText = convertView.findViewById(R.id.point_amount);
        titleText.setText(item.getTitle());
        // The amount string is shown as received behind a yuan sign, so "30" becomes ￥30.
        amountText.setText("￥" + item.getAmount());
        // The background is set on every bind, so a recycled cell loses its highlight when it
        // shows a different item.
        convertView.setBackgroundResource(item == selected ? R.drawable.c_dj2 : R.drawable.c_nc);
        return convertView;
    }
}
