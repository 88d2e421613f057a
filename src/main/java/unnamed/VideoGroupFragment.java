/*
 * Shows a list of VideoItem objects from the fragment arguments in a RecyclerView built in code,
 * through a VideoListAdapter. The click listener may arrive before or after the view is made: the
 * field keeps it, and onCreateView hands it to the new adapter. resetSelection clears the flags on
 * the same item objects that the adapter shows.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The videos of one combination (argument "video_list"), two per row, each selectable.
 */
public class VideoGroupFragment extends Fragment {

    public List<VideoItem> videos;
    public VideoListAdapter adapter;
    public VideoListAdapter.OnItemClickListener listener;

    /**
     * May be called before the view exists; the adapter takes it when it is made.
     */
    public void setOnClickListener(VideoListAdapter.OnItemClickListener listener) {
        this.listener = listener;
        if (adapter != null) {
            adapter.setOnClickListener(listener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext(), LinearLayoutManager.VERTICAL, false));
        // Needs arguments holding a serializable list under "video_list"; without arguments,
        // getArguments() returns null and this line throws.
        videos = (List<VideoItem>) getArguments().getSerializable("video_list");
        adapter = new VideoListAdapter(inflater.getContext());
        adapter.setOnClickListener(listener);
        adapter.setItems(videos);
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    /**
     * Unselects every video of the group.
     */
    public void resetSelection() {
        if (videos != null) {
            for (VideoItem item : videos) {
                item.setSelected(false);
            }
        }
        if (adapter != null) {
            // A full refresh is used because the selected flag of every row may have changed.
            adapter.notifyDataSetChanged();
        }
    }
}
