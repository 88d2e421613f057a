/*
 * Holds downloaded file names in a list that the ArrayAdapter wraps directly, so adding to names
 * and notifying the adapter is all a refresh needs. Pull refresh and load-more are switched off,
 * as the list only grows through addFinished.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.telreno.dniu.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Materials downloaded in this session: the file names, newest first.
 */
public class SucFinishedFm extends PermissionFragment {

    /**
     * The ArrayAdapter is built on this list itself, so changes made here show after
     * notifyDataSetChanged.
     */
    public List<String> names = new ArrayList<>();
    public ArrayAdapter<String> adapter;
    public View nodataView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fm_download_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TwinklingRefreshLayout refreshLayout = mView.findViewById(R.id.refresh_layout);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadmore(false);
        nodataView = mView.findViewById(R.id.view_nodata);
        adapter = new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, names);
        ((ListView) mView.findViewById(R.id.list_view)).setAdapter(adapter);
        // Covers names added before the view existed.
        nodataView.setVisibility(names.size() > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * May be called before the view exists; the list is shown when it is made.
     */
    public void addFinished(String path) {
        // Only the last path segment is kept. It is inserted at index 0 so the newest is first.
        names.add(0, new File(path).getName());
        // adapter is null until onActivityCreated, which also sets nodataView. Before then only
        // the list changes.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            nodataView.setVisibility(View.GONE);
        }
    }

    public int getCount() {
        return names.size();
    }
}
