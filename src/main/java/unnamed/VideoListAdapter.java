/*
 * Shows a flat list of VideoItem objects as a two-column grid by grouping them into rows of two,
 * so each RecyclerView position is one row with a left and a right panel. setItems rebuilds the
 * rows, and onBindViewHolder fills both panels and shows divider lines by row position. Tapping a
 * check icon calls toggleItem, which flips selection on the item, rebinds every row and notifies
 * the OnItemClickListener; tapping a panel body instead starts VideoPlayActivity for that item's
 * URL. Selection is stored on the VideoItem objects themselves, which are the caller's own
 * instances, so it survives rebinding and is visible to the caller.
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
import com.telreno.dniu.activity.cut.VideoPlayActivity;

import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.ItemViewHolder> {
    public Context context;
    public LayoutInflater inflater;
    /**
     * One entry per displayed row; each inner list holds one or two items in their original order.
     */
    public List<List<VideoItem>> rows;

    public OnItemClickListener listener;

    public VideoListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        rows = new ArrayList<>();
    }

    /**
     * Flips the item's own flag, rebinds all rows so the check icon updates, then reports the item
     * to the listener if one is set.
     */
    public void toggleItem(VideoItem item) {
        item.setSelected(!item.isSelected());
        notifyDataSetChanged();

        if (listener != null) {
            listener.onItemClick(item);
        }
    }

    @Override
    public int getItemCount() {
        // Counts rows, not items: 5 items give 3 positions.
        return rows.size();
    }

    public void setOnClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Null or empty input just clears the rows. Otherwise a row is closed after every second item,
     * or at the last item when the count is odd. With 5 items, i=1 and i=3 close [0,1] and [2,3],
     * and i=4 is the last index, so [4] becomes a one-item row.
     */
    public void setItems(List<VideoItem> items) {
        rows.clear();
        if (items != null && items.size() > 0) {
            int end = items.size();
            List<VideoItem> buffer = new ArrayList<>();

            for (int i = 0; i < end; i++) {
                buffer.add(items.get(i));

                if ((i + 1) % 2 == 0) {
                    rows.add(buffer);
                    buffer = new ArrayList<>();
                } else if (i == end - 1) {
                    rows.add(buffer);
                    buffer = new ArrayList<>();
                }
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_video_list, null);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        try {
            View topLine = holder.topLine;
            // Only the first row shows the long top divider.
            if (position == 0) {
                topLine.setVisibility(View.VISIBLE);
            } else {
                topLine.setVisibility(View.GONE);
            }

            View bottomLine = holder.bottomLine;
            View endLine = holder.endLine;
            // The last row shows end_line in place of the regular bottom divider. A single row is
            // both first and last, so it gets both the top line and the end line.
            if (position == rows.size() - 1) {
                bottomLine.setVisibility(View.GONE);
                endLine.setVisibility(View.VISIBLE);
            } else {
                bottomLine.setVisibility(View.VISIBLE);
                endLine.setVisibility(View.GONE);
            }

            final List<VideoItem> list = rows.get(position);
            // Rows built by setItems always hold at least one item, so the left panel is always
            // filled.
            if (list != null) {
                if (list.size() >= 1) {
                    final VideoItem item = list.get(0);
                    if (item.isSelected()) {
                        holder.leftCheck.setImageResource(R.drawable.icon_check);
                    } else {
                        holder.leftCheck.setImageResource(R.drawable.icon_uncheck);
                    }

                    ImageLoader.load(this.context, item.getCover(), 9, holder.leftCover);
                    holder.leftTitle.setText(item.getTitle());
                    holder.leftSubtitle.setText(item.getSubtitle());
                    holder.leftInfo.setText(item.getInfo());

                    // Listeners are reset on every bind because holders are recycled; each new one
                    // captures this position's item and replaces the listener left from the
                    // holder's previous row.
                    holder.leftCheck.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toggleItem(item);
                        }
                    });

                    holder.leftItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The player gets a new DownloadItem that carries only the URL, plus a
                            // video_from extra of "2".
                            DownloadItem info = new DownloadItem();
                            info.url = item.getUrl();
                            Intent intent = new Intent(context, VideoPlayActivity.class);
                            intent.putExtra("video_info", info);
                            intent.putExtra("video_from", "2");
                            context.startActivity(intent);
                        }
                    });
                }

                if (list.size() >= 2) {
                    holder.rightPanel.setVisibility(View.VISIBLE);

                    // The row's second item fills the right panel.
                    final VideoItem item = list.get(1);
                    if (item.isSelected()) {
                        holder.rightCheck.setImageResource(R.drawable.icon_check);
                    } else {
                        holder.rightCheck.setImageResource(R.drawable.icon_uncheck);
                    }
                    ImageLoader.load(this.context, item.getCover(), 9, holder.rightCover);
                    holder.rightTitle.setText(item.getTitle());
                    holder.rightSubtitle.setText(item.getSubtitle());
                    holder.rightInfo.setText(item.getInfo());

                    holder.rightCheck.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toggleItem(item);
                        }
                    });

                    holder.rightItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DownloadItem info = new DownloadItem();
                            info.url = item.getUrl();
                            Intent intent = new Intent(context, VideoPlayActivity.class);
                            intent.putExtra("video_info", info);
                            intent.putExtra("video_from", "2");
                            context.startActivity(intent);
                        }
                    });
                } else {
                    // A one-item row hides the right panel with INVISIBLE rather than GONE, so the
                    // panel still takes up its space in the layout.
                    holder.rightPanel.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Called with the item after a check-icon tap has flipped its selection; taps on a panel body
     * do not call it.
     */
    public interface OnItemClickListener {
        void onItemClick(VideoItem item);
    }

    /**
     * Holds both panels' views for one row; they are looked up once when the holder is created and
     * reused across binds.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        public View topLine;
        public View bottomLine;
        public View endLine;
        public View rightPanel;

        public View leftItem;
        public ImageView leftCheck;
        public ImageView leftCover;
        public TextView leftTitle;
        public TextView leftSubtitle;
        public TextView leftInfo;

        public View rightItem;
        public ImageView rightCheck;
        public ImageView rightCover;
        public TextView rightTitle;
        public TextView rightSubtitle;
        public TextView rightInfo;

        public ItemViewHolder(View itemView) {
            super(itemView);
            itemView.findViewById(R.id.left_panel);
            topLine = itemView.findViewById(R.id.long_line);
            bottomLine = itemView.findViewById(R.id.line);
            endLine = itemView.findViewById(R.id.end_line);
            rightPanel = itemView.findViewById(R.id.right_panel);

            leftItem = itemView.findViewById(R.id.left_item);
            leftCheck = itemView.findViewById(R.id.left_check);
            leftCover = itemView.findViewById(R.id.left_cover);
            leftTitle = itemView.findViewById(R.id.left_title);
            leftSubtitle = itemView.findViewById(R.id.left_subtitle);
            leftInfo = itemView.findViewById(R.id.left_info);

            rightItem = itemView.findViewById(R.id.right_item);
            rightCheck = itemView.findViewById(R.id.right_check);
            rightCover = itemView.findViewById(R.id.right_cover);
            rightTitle = itemView.findViewById(R.id.right_title);
            rightSubtitle = itemView.findViewById(R.id.right_subtitle);
            rightInfo = itemView.findViewById(R.id.right_info);
        }
    }
}
