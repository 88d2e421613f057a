/*
 * One object serves as both adapter and click listener for the shop grid. setData replaces the
 * ShopItem rows and addData appends to them, and getView fills a cell with image, material count
 * and name. onItemClick reads getItem(position) from this same adapter, so it gives the right shop
 * only when this instance is also the grid's adapter.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telreno.dniu.R;
import com.telreno.dniu.activity.suc.ShopHomeActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Shop grid cells; tapping a cell opens ShopHomeActivity with the shop's id.
 */
public class ShopAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    public Context context;
    public LayoutInflater inflater;
    public List<ShopItem> items = new ArrayList<>();

    public ShopAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setData(List<ShopItem> items) {
        // The caller's list is copied, not kept; null leaves the grid empty.
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void addData(List<ShopItem> items) {
        // A null or empty page changes nothing and skips the refresh.
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ShopItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with no parent, so the layout_ attributes on the layout's root are not
            // applied. A recycled cell is reused as it is.
            convertView = inflater.inflate(R.layout.item_material, null);
        }
        ShopItem shopItem = getItem(position);
        // Every field of a recycled cell is set again, so no image or text is left over from
        // another shop.
        ImageLoader.load(context, shopItem.getImageUrl(), 9, (ImageView) convertView.findViewById(R.id.image));
        ((TextView) convertView.findViewById(R.id.tv_name2)).setText(shopItem.getCount() + "个素材");
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(shopItem.getName());
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(context, ShopHomeActivity.class);
        // The id travels under the key "shop_id", so the receiving screen has to read that key.
        intent.putExtra("shop_id", getItem(position).getId());
        context.startActivity(intent);
    }
}
