/*
 * Binds a list of ShopItem entries to RecyclerView rows that each show an image, a name and a
 * material count, and opens ShopHomeActivity with the item's id when a row is tapped. setItems
 * replaces the whole list and refreshes every row. onBindViewHolder gives the outer side of the
 * first and last rows a wider margin than the gap between neighbours. The holder is an inner
 * class, so its click handler reads the adapter's current items and context.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telreno.dniu.R;
import com.telreno.dniu.activity.suc.ShopHomeActivity;

import java.util.ArrayList;
import java.util.List;

public class MaterialAdapter extends RecyclerView.Adapter<MaterialAdapter.MaterialHolder> {

    /**
     * Pixel values of 15dp for the outer side of the first and last rows and 4dp for the sides
     * between rows.
     */
    public int edgeMargin;
    public int itemMargin;

    public LayoutInflater inflater;
    public Context context;
    public List<ShopItem> items;

    public MaterialAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList<>();
        edgeMargin = ClipUtil.dp2px(this.context, 15);
        itemMargin = ClipUtil.dp2px(this.context, 4);
    }

    @NonNull
    @Override
    public MaterialHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so the row root's layout attributes are not applied against
        // the RecyclerView.
        return new MaterialHolder(inflater.inflate(2131427466,null));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<ShopItem> items) {
        // Items are copied into the adapter's own list, so later changes to the caller's list are
        // not seen; passing null leaves it empty.
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull MaterialHolder holder, int position) {
        // The cast requires container's parent in the row layout to be a LinearLayout, and it runs
        // outside the try below.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.container.getLayoutParams();
        if (position == 0) {
            params.leftMargin = edgeMargin;
        } else {
            params.leftMargin = itemMargin;
        }
        // With three items: row 0 gets left 15dp and right 4dp, row 1 gets 4dp on both sides, and
        // row 2 gets left 4dp and right 15dp; a single item matches both checks and gets 15dp on
        // each side.
        if (position == items.size() - 1) {
            params.rightMargin = edgeMargin;
        } else {
            params.rightMargin = itemMargin;
        }
        holder.container.setLayoutParams(params);
        // Any failure reading the item or filling the views is caught and ignored, leaving those
        // views as they were.
        try {
            ShopItem shopItem = items.get(position);
            ImageLoader.load(context,shopItem.getImageUrl(), 9,holder.image);
            holder.countText.setText(shopItem.getCount()+"个素材");
            holder.nameText.setText(shopItem.getName());
        }catch (Exception e){

        }


    }

    public class MaterialHolder extends RecyclerView.ViewHolder {

        public View container;
        public ImageView image;
        public TextView countText;
        public TextView nameText;

        public MaterialHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            image = itemView.findViewById(R.id.image);
            countText = itemView.findViewById(R.id.tv_name2);
            nameText = itemView.findViewById(R.id.tv_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Position is read at click time, so it follows the current list;
                        // NO_POSITION is returned while the holder is not bound to a position, and
                        // that case is skipped.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {

                                ShopItem shopItem = items.get(position);
                            Intent intent = new Intent(context, ShopHomeActivity.class);
                            intent.putExtra("shop_id",shopItem.getId());
                            context.startActivity(intent);

                        }
                    }catch (Exception e){

                    }
                }
            });
        }
    }

}
