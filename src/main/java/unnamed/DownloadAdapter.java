/*
 * Backs an Android list of download rows, keeping them in `items` with the newest added at index
 * 0. Progress, size and failure updates from the download engine find rows by comparing each
 * item's key with the DownloadEntity key, change them in place and call notifyDataSetChanged so
 * getView redraws. getView reuses rows through a ViewHolder stored as the view tag, fills in
 * progress, status, platform icon, start/pause image and cover, and sends cancel and start/pause
 * taps to the one ItemActionListener given to setOnClickStateListener. getItems returns the live
 * list, so changes made through it show only after notifyDataSetChanged.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.arialyy.aria.core.download.DownloadEntity;
import com.telreno.dniu.R;

import java.util.ArrayList;
import java.util.List;

public class DownloadAdapter extends BaseAdapter {
    /**
     * The only receiver of row actions; while it is null, taps on the cancel and state images
     * change nothing.
     */
    public ItemActionListener clickStateListener;
    public LayoutInflater inflater;
    public Context context;

    /**
     * Row order as shown: index 0 is the top row.
     */
    public List<DownloadItem> items;

    public DownloadAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
    }

    /**
     * Inserting at index 0 puts the new item on top: adding C to [A, B] gives [C, A, B].
     */
    public void addItem(DownloadItem model) {
        items.add(0, model);
        notifyDataSetChanged();
    }

    public void replaceItems(List<DownloadItem> data) {
        // A null or empty list leaves the current rows as they are, so this method can never clear
        // the list.
        if (data == null || data.size() <= 0) {
            return;
        }
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Only the first item whose key equals the entity's key is removed; later duplicates stay.
     */
    public void removeItemByEntity(DownloadEntity entity) {
        DownloadItem find = null;
        for (DownloadItem item : items) {
            if (item.key.equals(entity.getKey())) {
                find = item;
                break;
            }
        }

        if (find != null && items.contains(find)) {
            items.remove(find);
            notifyDataSetChanged();
        }
    }

    public void removeItem(DownloadItem item) {
        if (item != null && items.contains(item)) {
            items.remove(item);
            notifyDataSetChanged();
        }
    }
    /**
     * Every item with a matching key is marked, and the adapter is notified once per match;
     * getView then shows the failure text and hides the start/pause image.
     */
    public void markItemFailed(DownloadEntity entity) {
        if (entity == null) return;
        for (DownloadItem item : items) {
            if (item.key.equals(entity.getKey())) {
                item.failed = true;
                notifyDataSetChanged();
            }
        }
    }
    /**
     * Copies percent and formatted speed onto every matching item and clears `failed`, so a failed
     * row that reports progress again goes back to the normal status display.
     */
    public void updateItemProgress(DownloadEntity entity) {
        if (entity == null) return;
        for (DownloadItem item : items) {
            if (item.key.equals(entity.getKey())) {
                item.percent = entity.getPercent();
                item.speed = entity.getConvertSpeed();
                item.failed = false;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Stores the engine's formatted file size, which getView puts before the " | " in the status
     * text.
     */
    public void updateItemFileSize(DownloadEntity entity) {
        if (entity == null) return;
        for (DownloadItem item : items) {
            if (item.key.equals(entity.getKey())) {
                item.fileSize = entity.getConvertFileSize();
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public DownloadItem getItem(int position) {
        // A position outside the list yields null instead of an exception; getView checks for null
        // and leaves such a row unfilled.
        try {
            return items.get(position);
        } catch (Exception e) {
            return null;
        }
    }

    public List<DownloadItem> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A view without a holder tag is inflated fresh and its holder is stored as the tag, so
        // later reuses skip the findViewById lookups.
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_db, null);

            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
            holder.coverImage = (ImageView) convertView.findViewById(R.id.cover);
            holder.cancelButton = (ImageView) convertView.findViewById(R.id.cancel);
            holder.stateImage = (ImageView) convertView.findViewById(R.id.state);

            holder.titleText = (TextView) convertView.findViewById(R.id.title);
            holder.percentText = (TextView) convertView.findViewById(R.id.percent);
            holder.statusText = (TextView) convertView.findViewById(R.id.status);
            holder.speedText = (TextView) convertView.findViewById(R.id.file_size);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final DownloadItem item = getItem(pos);
        if (item != null) {
            holder.progressBar.setProgress(item.percent);
            // The bar and the label show the same integer, e.g. percent 42 gives "42%".
            holder.percentText.setText(item.percent  + "%");

            holder.titleText.setText(item.title);

            // 显示状态，大小、下载中/暂停/下载失败
            if (item.failed) {
                holder.statusText.setText("下载失败");
                holder.stateImage.setVisibility(View.GONE);
            } else {
                holder.stateImage.setVisibility(View.VISIBLE);
                // 没有大小文本时格式化文件长度
                if (!TextUtils.isEmpty(item.sizeText)) {

                    holder.statusText.setText(item.fileSize + " | " + item.sizeText);
                } else {
                    holder.statusText.setText(item.fileSize + " | " + SizeFormatter.formatSize(item.fileLength));
                }
            }
            // The view found under R.id.file_size shows the speed text.
            holder.speedText.setText(item.speed);

            // Unknown or null platforms clear the left drawable; without this a reused row would
            // keep the icon of the item it showed before.
            if ("douyin".equals(item.platform)) {
                holder.titleText.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_douyin_small), null, null, null);
            } else if ("kuaishou".equals(item.platform)) {
                holder.titleText.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_kuaishou_small), null, null, null);
            } else {
                holder.titleText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }

            if (item.downloading) {
                holder.stateImage.setImageResource(R.drawable.ic_download_pause);
            } else {
                holder.stateImage.setImageResource(R.drawable.ic_download_start);
            }

            ImageRequest requestBuilder;
            // The cover is reloaded on every bind, center-cropped and then passed through
            // ImageTransform before being set on coverImage.
            requestBuilder = ImageLoader.with(context)
                    .load(item.coverUrl);
            requestBuilder.transform(new CenterCropTransform(context)
                    , new ImageTransform(context, 9));
            requestBuilder.into(holder.coverImage);

            // Listeners are set again on each bind so they hold this row's item rather than the
            // item of a row this view showed before.
            holder.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is read when the tap happens, so one set after binding still
                    // receives it; action type 0 means cancel.
                    if (getItemClickListener(DownloadAdapter.this)!= null) {
                        getItemClickListener(DownloadAdapter.this).onAction(0, view, item);
                    }
                }
            });
            holder.stateImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getItemClickListener(DownloadAdapter.this) != null) {
                        // The flag and image are switched before the listener is told, type 1 when
                        // starting and type 2 when pausing, so the next bind draws the same image.
                        if (!item.downloading) {
                            ((ImageView) view).setImageResource(R.drawable.ic_download_pause);
                            item.downloading = true;
                            getItemClickListener(DownloadAdapter.this).onAction(1, view, item);
                        } else {
                            ((ImageView) view).setImageResource(R.drawable.ic_download_start);
                            item.downloading = false;
                            getItemClickListener(DownloadAdapter.this).onAction(2, view, item);
                        }
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Static accessor that the click handlers use to read the adapter's current listener.
     */
    public static ItemActionListener getItemClickListener(DownloadAdapter adapter) {
        return adapter.clickStateListener;
    }

    public void setOnClickStateListener(ItemActionListener listener) {
        this.clickStateListener = listener;
    }

    public interface ItemActionListener {
        /**
         * type is 0 for cancel, 1 for start and 2 for pause, as sent by getView's click handlers.
         */
        void onAction(int type, View view, DownloadItem item);
    }

    /**
     * Caches a row's child views so binding does not search the layout again.
     */
    public class ViewHolder {
        public ImageView cancelButton, stateImage, coverImage;
        public ProgressBar progressBar;
        public TextView percentText, speedText, titleText, statusText;
    }
}
