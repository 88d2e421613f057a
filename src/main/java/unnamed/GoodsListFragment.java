/*
 * Shows a paged goods list with pull-to-refresh and load-more, deletes an item after a confirm
 * dialog, and opens a tapped item in OpenTikTokActivity. loadData is the single entry point for
 * loading: it runs a LoadTask on the thread pool, and that task fills or extends the adapter on
 * the main thread. A refresh resets page to 1, and each full page advances page for the next
 * load-more. Deletion runs on a plain thread and reports through handler, which reloads from page
 * one on success. The broadcast receiver registered in onActivityCreated and unregistered in
 * onDestroy also triggers a refresh.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.telreno.dniu.R;
import com.telreno.dniu.activity.suc.OpenTikTokActivity;

import java.util.List;

public class GoodsListFragment extends PermissionFragment {

    public ListView listView;
    public TwinklingRefreshLayout refreshLayout;
    public CommodityAdapter adapter;
    /**
     * Next page to request: reset to 1 on refresh and incremented in onPostExecute only after a
     * full page arrives.
     */
    public int page = 1;
    public View emptyView;
    /**
     * Latest load; loadData checks its status so that only one load runs at a time.
     */
    public LoadTask loadTask;
    /**
     * Refresh reloads page one and replaces the rows; load-more fetches the current page and
     * appends.
     */
    public RefreshListenerAdapter refreshListener = new RefreshListenerAdapter() {
        @Override
        public void onRefresh(TwinklingRefreshLayout refreshLayout) {
            loadData(1);
        }

        @Override
        public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
            loadData(2);
        }
    };

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Closes the loading dialog shown by deleteGoods whichever result arrives.
            dismissDialog();
            switch (msg.what) {
                case 0:
                    toast((String) msg.obj);
                    break;
                case 1:
                    toast("删除成功");
                    // Reloads from page one so the deleted row disappears.
                    loadData(1);
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_goods_list, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        loadData(1);
        // Registers refreshReceiver under this name, so each matching broadcast reloads page one;
        // onDestroy unregisters it.
        EventLogger.register(mContext, "dniu_suc_download_point", refreshReceiver);
    }

    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadData(1);
        }
    };

    /**
     * Looks views up in mView, so it must run after the layout is inflated; onActivityCreated
     * calls it before the first load.
     */
    public final void initView() {
        refreshLayout = (TwinklingRefreshLayout) mView.findViewById(R.id.refresh_layout);
        initRefreshView(refreshLayout);
        refreshLayout.setOnRefreshListener(refreshListener);
        // Load-more starts off and is enabled only after a load returns a full page.
        refreshLayout.setEnableLoadmore(false);
        emptyView = mView.findViewById(R.id.empty_view);
        listView = (ListView) mView.findViewById(R.id.listView);
        adapter = new CommodityAdapter(mContext);
        listView.setAdapter(adapter);
        adapter.setOnClickListener(new CommodityAdapter.OnItemClickListener() {
            @Override
            public void onDeleteClick(final Commodity item) {
                // The confirm listener dismisses first because deleteGoods overwrites mDialog with
                // its loading dialog; dismissing afterwards would close the wrong dialog.
                mDialog = DialogUtil.showConfirmDialog(mContext, true, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog();
                        deleteGoods(item.getGoodsId());
                    }
                }, "确定要删除吗？", "", "取消", "删除");
            }

            @Override
            public void onItemClick(Commodity item) {
                // Taps on null items are ignored.
                if (item != null) {
                    Intent intent = new Intent(mContext, OpenTikTokActivity.class);
                    intent.putExtra("goods_id", item.getGoodsId());
                    mContext.startActivity(intent);
                }
            }
        });
    }

    public final void deleteGoods(final String goodsId) {
        // Kept in mDialog so that handler's dismissDialog closes it when the result arrives.
        mDialog = DialogUtil.showLoading(mContext, "删除中…");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The network call runs off the main thread; the UI is touched only through
                // handler.
                ApiResult  result = GoodsApi.deleteGoods(goodsId);
                if (result.isSuccess()) {
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendMessage(handler.obtainMessage(0, result.getMsg()));
                }
            }
        }).start();
    }

    // mode：1 刷新，2 加载更多
    public void loadData(int mode) {
        // Status is PENDING or FINISHED unless a task is running, so a new load starts only when
        // idle; a load-more asked for during a load is dropped.
        if (loadTask == null || loadTask.getStatus() != AsyncTask.Status.RUNNING) {
            if (mode == 1) {
                // Must happen before the task starts because doInBackground reads the shared page
                // field.
                page = 1;
            }
            loadTask = new LoadTask(mode);
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (mode == 1) {
            // A refresh dropped while a load runs closes its spinner.
            refreshLayout.finishRefreshing();
        }
    }

    public class LoadTask extends AsyncTask<Void, Void, List<Commodity>> {

        public int mode;

        public LoadTask(int mode) {
            this.mode = mode;
        }

        @Override
        public List<Commodity> doInBackground(Void... voids) {
            // Reads page when it runs; for example, after two full pages it requests page 3.
            return GoodsApi.getGoodsList(page);
        }

        @Override
        public void onPostExecute(List<Commodity> list) {
            super.onPostExecute(list);

            if (mode == 1) {
                refreshLayout.finishRefreshing();
                adapter.setList(list);
            } else {
                refreshLayout.finishLoadmore();
                adapter.addList(list);
            }

            // The empty view appears only when a refresh returns nothing; an empty load-more keeps
            // the rows already shown.
            if (mode == 1 && (list == null || list.size() == 0)) {
                emptyView.setVisibility(View.VISIBLE);
                notifyDownloadFragment(false);
            } else {
                emptyView.setVisibility(View.GONE);
                notifyDownloadFragment(true);
            }

            // Only a page with at least PAGE_SIZE items is taken to mean there may be more. A
            // refresh that returns exactly PAGE_SIZE items sets page to 2 and turns on auto
            // load-more. A shorter or null result turns load-more off and leaves page unchanged.
            if (list != null && list.size() >= Constants.PAGE_SIZE) {
                page++;
                refreshLayout.setEnableLoadmore(true);
                refreshLayout.setAutoLoadMore(true);
            } else {
                refreshLayout.setEnableLoadmore(false);
                refreshLayout.setAutoLoadMore(false);
            }
        }
    }

    public final void notifyDownloadFragment(boolean visibility) {
        // Scans the fragments in the manager of the fragment whose pager holds this one, toggling
        // DownloadFragment tabs. Detached before its load ended, this fragment has no parent.
        Fragment parent = getParentFragment();
        // A missing parent or manager gives null, which skips the loop.
        List<Fragment> fragments = parent == null || parent.getFragmentManager() == null ? null : parent.getFragmentManager().getFragments();
        if (fragments != null && fragments.size() > 0) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof DownloadFragment) {
                    ((DownloadFragment) fragment).setTabsVisible(visibility);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated.
        EventLogger.unregister(mContext, refreshReceiver);
    }
}
