/*
 * Lists one kind of task material. onActivityCreated wires the row click, reads "task_id" from the
 * arguments and loads that task's materials on the thread pool. Each DownloadItem then becomes a
 * title-and-size row for a SimpleAdapter. items keeps the loaded objects in the same order as the
 * rows, which is what lets a click at a position find its DownloadItem. Subclasses change only
 * getMaterialType.
 */
package unnamed;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.telreno.dniu.R;
import com.telreno.dniu.activity.suc.SucDownloadActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The file materials (kind "0") of the task named by the argument "task_id", with their size; a row
 * is downloaded through SucDownloadActivity. TaskVideoFragment and TaskImageFragment list the other
 * kinds.
 */
public class TaskFileFragment extends PermissionFragment {

    public List<DownloadItem> items = new ArrayList<>();
    public ListView listView;
    public View emptyView;

    /** "0" files, "1" videos, "2" images. */
    public String getMaterialType() {
        // Subclasses override only this. It is read inside doInBackground, off the main thread.
        return "0";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_task_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TwinklingRefreshLayout refreshLayout = mView.findViewById(R.id.refresh_layout);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadmore(false);
        emptyView = mView.findViewById(R.id.empty_view);
        listView = mView.findViewById(R.id.list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DownloadItem item = items.get(position);
                // The current time comes before the title, so downloading the same row twice gives
                // two different paths. The chosen DownloadItem is changed in place, so items keeps
                // the new path too.
                item.filePath = ClipUtil.getExportFilePath(System.currentTimeMillis() + "_" + item.title);
                item.key = item.url;
                // ArrayList is Serializable, so the list of one goes out as a Serializable extra
                // under "suc_list", which also serializes the DownloadItem.
                ArrayList<DownloadItem> list = new ArrayList<>();
                list.add(item);
                Intent intent = new Intent(mContext, SucDownloadActivity.class);
                intent.putExtra("suc_list", list);
                startActivity(intent);
            }
        });
        // getArguments() is used without a null check, so the fragment must be created with
        // arguments holding "task_id".
        final String taskId = getArguments().getString("task_id");
        new AsyncTask<Void, Void, List<DownloadItem>>() {
            @Override
            public List<DownloadItem> doInBackground(Void... voids) {
                // A null result is treated as a failed load.
                return ApiClient.getTaskMaterials(taskId, getMaterialType());
            }

            @Override
            public void onPostExecute(List<DownloadItem> result) {
                List<Map<String, String>> rows = new ArrayList<>();
                // On null the old items stay, but an empty adapter is set, so no rows show and the
                // empty view appears.
                if (result != null) {
                    // items is replaced on the main thread before the matching rows are built, so
                    // click positions line up with rows.
                    items = result;
                    for (DownloadItem item : result) {
                        Map<String, String> row = new HashMap<>();
                        row.put("title", item.title);
                        // Example: a size of 2097152 shows as "2.0MB".
                        row.put("size", SizeFormatter.formatSize(item.size));
                        rows.add(row);
                    }
                }
                listView.setAdapter(new SimpleAdapter(mContext, rows, android.R.layout.simple_list_item_2,
                        new String[]{"title", "size"}, new int[]{android.R.id.text1, android.R.id.text2}));
                emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
