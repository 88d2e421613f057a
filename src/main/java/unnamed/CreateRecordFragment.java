/*
 * Shows the record list of one tab. A worker thread fetches page 1 of TaskApi.getAiRecords, and a
 * main-thread Handler swaps the result into records and refreshes the adapter. The empty view
 * follows whether the list has rows. Views are found in onActivityCreated, which the lifecycle
 * runs before onResume, so loadRecords can touch them when it posts back. Each record is a raw
 * JSONObject, read field by field with HttpClient.getString.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telreno.dniu.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab 创作记录 of AiTxtHomeActivity: the user's AI copy, newest first (first page of
 * TaskApi.getAiRecords), reloaded each time the screen resumes (as back from AiTxtAddActivity);
 * a tap copies the text.
 */
public class CreateRecordFragment extends PermissionFragment {

    public ListView listView;
    public View emptyView;
    /**
     * Replaced as a whole by loadRecords on the main thread and never filled in place, so the
     * adapter never reads a list a worker is still adding to.
     */
    public List<JSONObject> records = new ArrayList<>();

    public BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public JSONObject getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(R.layout.item_ai_record, parent, false);
            JSONObject record = getItem(position);
            String title = "";
            try {
                // type is 1-based: type "3" gives TITLES[2]. A missing, non-numeric or
                // out-of-range type throws, the exception is swallowed, and the title stays empty.
                title = TemplateFragment.TITLES[Integer.parseInt(HttpClient.getString(record, "type", "")) - 1];
            } catch (Exception ignored) {
            }
            ((TextView) view.findViewById(R.id.tv_title)).setText(title);
            ((TextView) view.findViewById(R.id.tv_time)).setText(HttpClient.getString(record, "createTime", ""));
            ((TextView) view.findViewById(R.id.tv_content)).setText(HttpClient.getString(record, "result", ""));
            return view;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ai_record, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        emptyView = mView.findViewById(R.id.tv_empty);
        listView = mView.findViewById(R.id.lv_record);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Copies the record's result text, the same field the row shows as its content.
                ClipUtil.copyText(mContext, HttpClient.getString(records.get(position), "result", ""));
                toast("复制成功");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from another screen shows records added there. Only
        // the first page is ever requested.
        loadRecords();
    }

    public final void loadRecords() {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<JSONObject> list = new ArrayList<>();
                // Network call on the worker thread, kept off the main thread.
                ApiResult result = TaskApi.getAiRecords(1);
                if (result.isSuccess()) {
                    try {
                        // data holds a JSON object whose list array carries the records. If
                        // parsing fails partway, the rows read before the failure are still shown.
                        JSONArray array = new JSONObject(result.getData()).getJSONArray("list");
                        for (int i = 0; i < array.length(); i++) {
                            list.add(array.getJSONObject(i));
                        }
                    } catch (Exception ignored) {
                    }
                }
                // Views and records may only be touched on the main thread, hence the post.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        records = list;
                        adapter.notifyDataSetChanged();
                        emptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                        // On failure the list is empty, so the empty view shows and the server
                        // message is toasted.
                        if (!result.isSuccess()) {
                            toast(result.getMsg());
                        }
                    }
                });
            }
        }).start();
    }
}
