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
 * Rows of the folder dropdown: cover, name and video count.
 */
public class FolderAdapter extends BaseAdapter {
    public Context context;
    public List<VideoFolder> folders = new ArrayList<>();

    public FolderAdapter(Context context) {
        this.context = context;
    }

    public void setFolders(List<VideoFolder> folders) {
        this.folders.clear();
        if (folders != null) {
            this.folders.addAll(folders);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public VideoFolder getItem(int position) {
        try {
            return folders.get(position);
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_folder, parent, false);
        }
        VideoFolder folder = getItem(position);
        ImageLoader.load(context, folder.cover, (ImageView) convertView.findViewById(R.id.folder_cover));
        ((TextView) convertView.findViewById(R.id.folder_name)).setText(folder.name);
        ((TextView) convertView.findViewById(R.id.folder_count)).setText(folder.count + "个视频");
        return convertView;
    }
}
