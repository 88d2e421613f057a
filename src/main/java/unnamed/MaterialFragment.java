/*
 * Shows search results in a list that cannot be pulled to refresh, and shows an empty view when
 * nothing matches. onActivityCreated builds the adapter and finds the empty view; it must run
 * before search, because search's callback writes into both. search fetches the results off the
 * main thread and hands the list stored under "suc_list" in the response to the adapter on the
 * main thread.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.telreno.dniu.R;

import java.util.List;
import java.util.Map;

/**
 * Material tab of the search screen: the commodities whose materials match the keyword.
 */
public class MaterialFragment extends PermissionFragment {

    public ComboListAdapter adapter;
    public View emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_goods_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TwinklingRefreshLayout refreshLayout = mView.findViewById(R.id.refresh_layout);
        // Pull-to-refresh and load-more are both off, so search is the only way the list gets
        // filled.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadmore(false);
        emptyView = mView.findViewById(R.id.empty_view);
        adapter = new ComboListAdapter(mContext);
        ((ListView) mView.findViewById(R.id.listView)).setAdapter(adapter);
    }

    public void search(final String keyword) {
        // Searches run in parallel on the shared pool. When two overlap, whichever finishes last
        // decides what the list shows.
        new AsyncTask<Void, Void, Map>() {
            @Override
            public Map doInBackground(Void... voids) {
                return GoodsApi.search(1, keyword);
            }

            @Override
            public void onPostExecute(Map data) {
                // A null response or a missing key gives null, which setItems turns into an empty
                // list.
                List<Commodity> list = data == null ? null : (List<Commodity>) data.get("suc_list");
                adapter.setItems(list);
                // The empty view shows for a failed request as well as for a successful search
                // with no matches.
                emptyView.setVisibility(list == null || list.size() == 0 ? View.VISIBLE : View.GONE);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
