/*
 * Backs a three-column grid of downloaded videos, turning each DownloadItem into a square cell
 * with its cover, title, size and duration. The constructor measures the screen once and fixes
 * cellSize. getView applies that size to every newly inflated cell, and recycled cells keep the
 * size they were given. Callers either replace the whole list with setItems or prepend one entry
 * with addItemFirst, and both redraw the grid. getView reads rows through getItem, so a position
 * outside the list yields an unbound row rather than an exception.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telreno.dniu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 封面
 */
public class LocalVideoAdapter extends BaseAdapter {

    public Context context;
    public List<DownloadItem> items;
    public LayoutInflater inflater;
    public int screenWidth;
    public int padding;
    /**
     * Side of each square cover cell, in pixels. It is computed only in the constructor, so later
     * screen-width changes are not picked up.
     */
    public int cellSize;

    /**
     * Cells are square, (screenWidth - padding) / 3 pixels wide, floored. For example, 1080 px
     * wide with 150 px padding gives 930 / 3 = 310.
     */
    public LocalVideoAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList<>();
        // 计算单个单元格宽度（(屏幕宽度 - padding) / 3列）
        this.screenWidth = ClipUtil.getScreenWidth(context);
        this.padding = ClipUtil.dp2px(context, 50.0F); // 总左右padding
        this.cellSize = (screenWidth - padding) / 3;
    }

    /**
     * 在列表开头添加数据
     * @param item
     */
    public void addItemFirst(DownloadItem item) {
        // The new item goes to index 0, so every existing position shifts up by one.
        items.add(0, item);
        notifyDataSetChanged();
    }

    // 更新数据
    public void setItems(List<DownloadItem> items) {
        // The list is cleared first, so a null argument leaves the adapter empty. The elements are
        // copied into this adapter's own list.
        this.items.clear();
        // 只有当传入的 items 不为 null 时才添加
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public DownloadItem getItem(int position) {
        // An out-of-range position returns null instead of throwing; getView then leaves the row
        // unbound.
        try {
            return items.get(position);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view without a holder tag is treated like no view and inflated fresh.
        if (convertView != null && convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            // No parent is passed to inflate, so the root does not take its layout parameters from
            // the XML; only the cover container below is sized explicitly.
            convertView = inflater.inflate(R.layout.item_down_info, null);

            // 设置正方形布局参数
            holder.coverContainer = convertView.findViewById(R.id.cover_container);
            // The cast requires cover_container's parent in item_down_info to be a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.coverContainer.getLayoutParams();
            // Width and height are both cellSize, which keeps the cover square; in the 1080 px
            // example the cover is 310 by 310.
            params.width = cellSize;
            params.height = cellSize;
            holder.coverContainer.setLayoutParams(params);

            holder.coverImage = (ImageView) convertView.findViewById(R.id.cover_image);
            holder.titleText = (TextView) convertView.findViewById(R.id.title_text);
            holder.sizeText = (TextView) convertView.findViewById(R.id.size_text);
            holder.durationText = (TextView) convertView.findViewById(R.id.duration);

            // With the holder stored as the tag, a recycled row skips the findViewById lookups and
            // the resize the next time it is used.
            convertView.setTag(holder);
        }

        // 使用getItem()方法安全获取数据
        DownloadItem data = getItem(position);
        // When data is null, a recycled row keeps the text and cover of its previous item.
        if (data != null) {
            // 设置数据
            holder.titleText.setText(data.title);
            holder.sizeText.setText(SizeFormatter.formatSize(data.size));
            holder.durationText.setText(SizeFormatter.formatDuration(data.duration));

            // 加载封面
            ImageRequest request = ImageLoader.with(context).load(data.cover);
            // The cover is first center-cropped to fill the square cell and then passed through
            // ImageTransform with the argument 9.
            request.transform(new CenterCropTransform(context), new ImageTransform(context, 9));
            request.into(holder.coverImage);
        }

        return convertView;
    }

    /**
     * Caches one row's child views. It is created once per inflated row and lives as that row's
     * tag.
     */
    public class ViewHolder {
        public TextView durationText;
        public TextView sizeText;
        public View coverContainer;
        public ImageView coverImage;
        public TextView titleText;
    }
}
