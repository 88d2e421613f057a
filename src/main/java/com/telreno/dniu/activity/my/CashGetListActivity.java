/*
 * Lists past withdrawal records page by page. Pull-to-refresh and load more both call loadData,
 * which starts an AsyncTask only when none is running. The task fetches the current page in the
 * background. On the main thread it then replaces or appends the adapter rows, advances the page,
 * switches load more on or off and updates the empty view. The page counter is shared between
 * loadData and the task.
 */
package com.telreno.dniu.activity.my;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.telreno.dniu.R;
import com.telreno.dniu.activity.BaseActivity;
import com.telreno.dniu.util.view.TitleLayout;

import java.util.List;

import unnamed.CashApi;
import unnamed.CashRecord;
import unnamed.Constants;
import unnamed.RecordAdapter;

/**
 * 提现记录
 */
public class CashGetListActivity extends BaseActivity {

    /** 刷新控件 */
    public TwinklingRefreshLayout refreshLayout;
    /** 列表 */
    public ListView listView;
    /** 空布局 */
    public View emptyView;
    /** 记录 */
    public RecordAdapter adapter;

    /** 页码 */
    public int page = 1;
    /** 记录加载任务 */
    public CashGetListActivity.LoadTask loadTask;

    /** 刷新监听 */
    public RefreshListenerAdapter refreshListener = new RefreshListenerAdapter() {
        @Override
        public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
            loadData(2);
        }

        @Override
        public void onRefresh(TwinklingRefreshLayout view) {
            loadData(1);
        }
    };

    /**
     * 加载提现记录
     */
    public void loadData(int refreshType) {
        // A gesture made while a task is still running is dropped, so two loads never race on
        // page. A refresh resets page to 1 before the new task reads it.
        if (loadTask == null || loadTask.getStatus() != AsyncTask.Status.RUNNING) {
            if (refreshType == 1) {
                page = 1;
            }

            loadTask = new LoadTask(refreshType);
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * 加载任务
     */
    public class LoadTask extends AsyncTask<Void, Void, List<CashRecord>> {

        // 刷新类型 1-刷新  2-加载更多
        public int refreshType;

        public LoadTask(int refreshType) {
            this.refreshType = refreshType;
        }

        @Override
        public List<CashRecord> doInBackground(Void... params) {
            // Reads page when the task runs, not when it was created.
            return CashApi.fetchRecords(page);
        }

        @Override
        public void onPostExecute(List<CashRecord> list) {
            super.onPostExecute(list);

            if (refreshType == 1) {
                refreshLayout.finishRefreshing();
                adapter.setRecords(list);
            } else {
                refreshLayout.finishLoadmore();
                adapter.addRecords(list);
            }

            // 是否需要加载更多
            if (list != null && list.size() >= Constants.PAGE_SIZE) {
                // A full page (at least Constants.PAGE_SIZE rows) suggests more exist, so page
                // advances and auto load more is enabled; a shorter or null result stops paging.
                // With a full first page, the next load more asks for page 2.
                page++;
                refreshLayout.setEnableLoadmore(true);
                refreshLayout.setAutoLoadMore(true);
            } else {
                refreshLayout.setEnableLoadmore(false);
                refreshLayout.setAutoLoadMore(false);
            }

            // The empty view appears only after a refresh that returned nothing; an empty load
            // more keeps the rows already shown and hides it.
            if (refreshType == 1 && (list == null || list.size() < 1)) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    public final void initViews() {
        TitleLayout titleLayout = findViewById(R.id.titleLayout);
        setTitleListeners(titleLayout);
        emptyView = findViewById(R.id.emptyView);

        // 刷新控件
        refreshLayout = findViewById(R.id.refreshLayout);
        setupRefreshLayout(refreshLayout);
        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setEnableLoadmore(false);

        listView = findViewById(R.id.listView);
        adapter = new RecordAdapter(this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_cash_get_list);

        initViews();
        loadData(1);
    }
}
