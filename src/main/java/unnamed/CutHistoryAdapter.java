/*
 * Backs a grid of cut results held in items. addData appends rows, setEditMode redraws with or
 * without check icons, and the edit listener decides what a check tap does. getSelectedCount and
 * deleteSelected then act on the selected flags. Selection survives leaving edit mode, because
 * setEditMode does not reset any flag.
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

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Grid of cut results. In edit mode each cell shows a check icon; tapping it goes to the
 * OnClickEditListener, which toggles the item's selected flag.
 */
public class CutHistoryAdapter extends BaseAdapter {
    public Context context;
    public List<DownloadItem> items = new ArrayList<>();
    public boolean editMode;
    public OnClickEditListener onClickEditListener;

    public CutHistoryAdapter(Context context) {
        this.context = context;
    }

    public void setOnClickEditListener(OnClickEditListener listener) {
        this.onClickEditListener = listener;
    }

    /**
     * Appends without clearing, so passing the same list twice shows its rows twice.
     */
    public void addData(List<DownloadItem> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * Counts over all items, whether or not edit mode is on.
     */
    public int getSelectedCount() {
        int count = 0;
        for (DownloadItem item : items) {
            if (item.selected) {
                count++;
            }
        }
        return count;
    }

    /**
     * Deletes the files of the selected items and drops them from the grid.
     */
    public void deleteSelected() {
        // An explicit iterator lets rows be removed while walking the list; removing through the
        // list itself would throw ConcurrentModificationException.
        Iterator<DownloadItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            DownloadItem item = iterator.next();
            if (item.selected) {
                // The row is removed whatever File.delete returns.
                new File(item.filePath).delete();
                iterator.remove();
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public DownloadItem getItem(int position) {
        // An index outside the list gives null rather than throwing.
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_cut_his, parent, false);
        }
        final DownloadItem item = getItem(position);
        // The cover is loaded from the item's local file path.
        ImageLoader.load(context, item.filePath, (ImageView) convertView.findViewById(R.id.his_cover));
        ((TextView) convertView.findViewById(R.id.his_title)).setText(item.title);
        ImageView checkView = convertView.findViewById(R.id.his_check);
        checkView.setVisibility(editMode ? View.VISIBLE : View.GONE);
        checkView.setImageResource(item.selected ? R.drawable.ic_select_on : R.drawable.ic_select_off);
        // Rebound on every bind because convertView is recycled; a listener from an earlier bind
        // would call back with another row's item.
        checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickEditListener != null) {
                    onClickEditListener.onClickEdit(v, item);
                }
            }
        });
        return convertView;
    }

    /**
     * Gets the tapped check view and its item. The icon only changes once the listener changes
     * item.selected and the adapter redraws.
     */
    public interface OnClickEditListener {
        void onClickEdit(View iv, DownloadItem item);
    }
}
