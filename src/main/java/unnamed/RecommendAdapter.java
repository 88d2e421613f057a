/*
 * Feeds a RecyclerView with commodity cards showing an image, a name and a profit, and opens the
 * commodity's page when a card is tapped. The adapter owns a private copy of the list. setItems
 * and setData do the same thing, each replacing the list and redrawing every card. Each bind
 * installs a fresh click listener that captures the commodity bound at that moment, so a recycled
 * card opens its current item.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telreno.dniu.R;
import com.telreno.dniu.activity.suc.GoodsHomeActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal strip of recommended commodities; a tap opens the commodity (GoodsHomeActivity,
 * extra goods_id).
 */
public class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.Holder> {

    private final Context context;
    private final List<Commodity> items = new ArrayList<>();

    public RecommendAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null list clears the strip.
     */
    public void setItems(List<Commodity> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setData(List<Commodity> list) {
        setItems(list);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated against the parent but not attached, so its XML layout parameters
        // apply and RecyclerView attaches it itself.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_recommend, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final Commodity item = items.get(position);
        ImageLoader.load(context, item.getImageUrl(), 9, holder.image);
        holder.title.setText(item.getName());
        // The profit string is shown as received after a fixed prefix, so "12.5" becomes 赚￥12.5.
        holder.profit.setText("赚￥" + item.getProfit());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GoodsHomeActivity.class);
                intent.putExtra("goods_id", item.getId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Static holder that looks up its three views once, at creation, so that binding only sets
     * values.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView title;
        public TextView profit;

        public Holder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_image);
            title = itemView.findViewById(R.id.tv_title);
            profit = itemView.findViewById(R.id.tv_profit);
        }
    }
}
