/*
 * Backs a list of VideoDraft rows. setData copies the given list into the adapter's own list, so
 * later changes to the caller's list are not seen until setData is called again. Each row's
 * buttons and the row itself report the bound draft to a single OnEditClickListener.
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
 * Rows of saved drafts: name, update time, duration and size, with edit, upload and delete
 * buttons. Each button and a tap on the row go to the listener.
 */
public class DraftAdapter extends BaseAdapter {

    /**
     * All methods are default no-ops, so a caller implements only the clicks it handles.
     */
    public interface OnEditClickListener {
        default void onEditClick(VideoDraft draft) {}
        default void onDeleteClick(VideoDraft draft) {}
        default void onUploadClick(VideoDraft draft) {}
        default void onItemClick(VideoDraft draft) {}
    }

    private final LayoutInflater inflater;
    private final List<VideoDraft> items = new ArrayList<>();
    private OnEditClickListener listener;

    public DraftAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void setData(List<VideoDraft> list) {
        items.clear();
        // A null list just clears the rows.
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setOnEditClickListener(OnEditClickListener listener) {
        // Can be set or replaced at any time, because each click reads the field when it happens;
        // with no listener set, clicks do nothing.
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public VideoDraft getItem(int position) {
        // The index is not guarded, so an out-of-range position throws.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_draft, parent, false);
        }
        // Final so that each click handler below reports this row's draft.
        final VideoDraft draft = items.get(position);
        ((TextView) convertView.findViewById(R.id.tv_draft_name)).setText(draft.getName());
        ((TextView) convertView.findViewById(R.id.tv_draft_time)).setText(draft.getUpdTime());
        ((TextView) convertView.findViewById(R.id.tv_draft_info)).setText(
                SizeFormatter.formatDuration(draft.getDuration()) + "  " + SizeFormatter.formatSize(draft.getFileSize()));
        // Handlers are set on every bind because rows are recycled; without this, a reused row
        // would report the draft it showed before.
        convertView.findViewById(R.id.btn_draft_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onEditClick(draft);
            }
        });
        convertView.findViewById(R.id.btn_draft_upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onUploadClick(draft);
            }
        });
        convertView.findViewById(R.id.btn_draft_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onDeleteClick(draft);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onItemClick(draft);
            }
        });
        return convertView;
    }
}
