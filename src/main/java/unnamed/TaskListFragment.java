/*
 * Drives one paged list of TaskDetail rows through a TwinklingRefreshLayout. Pull to refresh calls
 * load(1) and load more calls load(page + 1). search stores a keyword and then loads page 1. Each
 * load runs ApiClient.getTaskList on the thread pool. Back on the main thread it ends the refresh
 * indicators, merges the page into TaskRowAdapter, records the page number and enables load-more
 * only when a full page came back.
 */
package unnamed;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.telreno.dniu.R;
import com.telreno.dniu.activity.my.MyTaskActivity;
import com.telreno.dniu.activity.task.TaskInfoActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Paged task list; a row opens TaskInfoActivity. With the argument "type" ("3" all, "0" in
 * progress, "1" done, "2" cancelled) it lists the user's own tasks at once and passes the counts to
 * MyTaskActivity's tabs; without it (the task tab of SearchActivity) it lists the tasks matching
 * the keyword given to search.
 */
public class TaskListFragment extends PermissionFragment {

    /**
     * Null when there are no arguments or no "type". Nothing then loads until search is called.
     */
    public String type;
    public String keyword = "";
    /**
     * The last page that loaded. It moves only after a page arrives, so a failed load-more is
     * retried with the same number.
     */
    public int page = 1;
    public TwinklingRefreshLayout refreshLayout;
    public View emptyView;
    public TaskRowAdapter adapter = new TaskRowAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_task_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString("type");
        }
        refreshLayout = mView.findViewById(R.id.refresh_layout);
        initRefreshView(refreshLayout);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                load(1);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                load(page + 1);
            }
        });
        // Load-more stays off until a result holds a full page, so a short first page never asks
        // for page 2.
        refreshLayout.setEnableLoadmore(false);
        emptyView = mView.findViewById(R.id.empty_view);
        ListView listView = mView.findViewById(R.id.list_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, TaskInfoActivity.class);
                intent.putExtra("task_id", adapter.getItem(position).getTaskId());
                startActivity(intent);
            }
        });
        // Only the own-task mode loads at once; the search mode waits for a keyword.
        if (type != null) {
            load(1);
        }
    }

    public void search(String keyword) {
        // keyword is a field read by every later page, so load-more keeps the same search.
        this.keyword = keyword;
        load(1);
    }

    /** Page 1 replaces the rows, a later page is appended; a failed call keeps them. */
    public void load(final int page) {
        new AsyncTask<Void, Void, Map>() {
            @Override
            public Map doInBackground(Void... voids) {
                // In search mode the type goes out as "".
                return ApiClient.getTaskList(type == null ? "" : type, keyword, page);
            }

            @Override
            public void onPostExecute(Map data) {
                // Both indicators are finished on every result, failure included, so whichever one
                // was running stops.
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
                if (data == null) {
                    return;
                }
                List<TaskDetail> list = (List<TaskDetail>) data.get("list");
                // Example: with pages 1 and 2 shown, a refresh clears them and keeps only the new
                // page 1, while load-more after page 2 asks for 3 and appends it.
                if (page == 1) {
                    adapter.tasks.clear();
                }
                adapter.tasks.addAll(list);
                adapter.notifyDataSetChanged();
                TaskListFragment.this.page = page;
                // A page shorter than PAGE_SIZE is taken as the last one and turns load-more off.
                refreshLayout.setEnableLoadmore(list.size() >= Constants.PAGE_SIZE);
                emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                // The counts for all four types come in the same Map under "3", "0", "1" and "2"
                // and reach the tabs in that order. With any other host they are ignored.
                if (mContext instanceof MyTaskActivity) {
                    ((MyTaskActivity) mContext).updateTabTitles((String) data.get("3"), (String) data.get("0"),
                            (String) data.get("1"), (String) data.get("2"));
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * An inner, non-static class, so getView can use the fragment's mContext to inflate rows.
     */
    public class TaskRowAdapter extends BaseAdapter {

        public List<TaskDetail> tasks = new ArrayList<>();

        @Override
        public int getCount() {
            return tasks.size();
        }

        @Override
        public TaskDetail getItem(int position) {
            return tasks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are inflated only when no recycled view is given. Every text is set again
                // each time, so no old values remain.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_task, parent, false);
            }
            TaskDetail task = tasks.get(position);
            ((TextView) convertView.findViewById(R.id.task_name)).setText(task.getName());
            ((TextView) convertView.findViewById(R.id.task_shop)).setText(task.getShopName());
            ((TextView) convertView.findViewById(R.id.task_reward)).setText("￥" + task.getReward());
            // Any platform code other than "0", "1" or "2", null included, gives an empty label.
            String platform = "0".equals(task.getPlatform()) ? "抖音" : "1".equals(task.getPlatform()) ? "小红书" : "2".equals(task.getPlatform()) ? "视频号" : "";
            ((TextView) convertView.findViewById(R.id.task_platform)).setText(platform);
            return convertView;
        }
    }
}
