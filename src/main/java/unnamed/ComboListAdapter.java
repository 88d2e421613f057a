/*
 * Turns a growing list of Commodity entries into list rows, each showing an image, name,
 * commission rate, profit and combo and material counts. Callers fill the list through setItems or
 * addItems, which notify the list view of the change. getView reuses rows through a ViewHolder
 * stored as the view tag, and it wires each row's container to open GoodsHomeActivity for that
 * commodity.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telreno.dniu.R;
import com.telreno.dniu.activity.suc.GoodsHomeActivity;

import java.util.ArrayList;
import java.util.List;

public class ComboListAdapter extends BaseAdapter {

    public Context context;
    public LayoutInflater inflater;
    public List<Commodity> items;

    public ComboListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList<>();
    }

    public void addItems(List<Commodity> items) {
        // A null or empty batch is ignored and triggers no refresh.
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void setItems(List<Commodity> items) {
        // Unlike addItems, this always clears and notifies, so passing null empties the list.
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public Commodity getItem(int position) {
        // Any lookup failure, such as an index outside 0..size-1, returns null instead of
        // throwing, and getView then skips binding.
        try {
            return items.get(position);
        } catch (Exception ex) {

        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view that has no ViewHolder tag is inflated again instead of being reused.
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_cooksuc_combo, null);
            holder.container = convertView.findViewById(R.id.container);
            holder.image = convertView.findViewById(R.id.iv_image);
            holder.comboInfoText = convertView.findViewById(R.id.tv_combo_info);
            holder.titleText = convertView.findViewById(R.id.tv_title);
            holder.percentText = convertView.findViewById(R.id.tv_percent);
            holder.profitText = convertView.findViewById(R.id.tv_profit);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Commodity commodity = getItem(position);
        if (commodity != null) {
            ImageLoader.load(context, commodity.getImageUrl(), 9, holder.image);
            holder.titleText.setText(commodity.getName());
            // Labels are built by plain concatenation: a commission rate of 12 and a profit of 3.5
            // show as 佣金12% and 赚￥3.5.
            holder.percentText.setText("佣金" + commodity.getCommissionRate() + "%");
            holder.profitText.setText("赚￥" + commodity.getProfit());

            holder.comboInfoText.setText(commodity.getComboCount() + "个组合" + "  |  " + commodity.getMaterialCount() + "个素材");
            // A new listener is set on every bind, so a recycled row opens the commodity now at
            // its position and passes that commodity's id as goods_id.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, GoodsHomeActivity.class);
                    intent.putExtra("goods_id", commodity.getId());
                    context.startActivity(intent);
                }
            });
        }

        return convertView;
    }

    public class ViewHolder {
        public View container;
        public ImageView image;
        public TextView titleText;
        public TextView percentText;
        public TextView profitText;
        public TextView comboInfoText;
    }
}
