/*
 * A list adapter that holds its own list of Commodity rows. setList replaces the list and addList
 * appends to it, for example the next page. Each bound row forwards row taps and delete taps for
 * its item to the single registered listener.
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
 * Rows of the user's goods: image, name, commission and counts, with a delete button. A tap on
 * the row or on delete goes to the listener.
 */
public class CommodityAdapter extends BaseAdapter {

    public interface OnItemClickListener {
        void onItemClick(Commodity item);
        void onDeleteClick(Commodity item);
    }

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * The adapter's own list, changed only by setList and addList.
     */
    private final List<Commodity> items = new ArrayList<>();
    private OnItemClickListener listener;

    public CommodityAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setOnClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * A null list clears the rows.
     */
    public void setList(List<Commodity> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends without checking for duplicates, so loading the same page twice shows its rows
     * twice.
     */
    public void addList(List<Commodity> list) {
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Commodity getItem(int position) {
        // Unlike ColorAdapter, an out-of-range position throws here.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row view when one is given, so every field below must be set again on
        // every bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_commodity, parent, false);
        }
        // Final so the click handlers below capture the item for this position.
        final Commodity item = items.get(position);
        ImageLoader.load(context, item.getImageUrl(), 9, (ImageView) convertView.findViewById(R.id.iv_image));
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(item.getName());
        ((TextView) convertView.findViewById(R.id.tv_percent)).setText("佣金" + item.getCommissionRate() + "%");
        ((TextView) convertView.findViewById(R.id.tv_profit)).setText("赚￥" + item.getProfit());
        ((TextView) convertView.findViewById(R.id.tv_combo_info)).setText(item.getComboCount() + "个组合  |  " + item.getMaterialCount() + "个素材");
        // The handlers are replaced on every bind, so a recycled row never reports its previous
        // item.
        convertView.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing until setOnClickListener has been called.
                if (listener != null) listener.onDeleteClick(item);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onItemClick(item);
            }
        });
        return convertView;
    }
}
