/*
 * Shows a paged grid of shops with pull-to-refresh and load-more. onCreate builds the views and
 * calls loadData(1). The refresh listener calls loadData(1) to reload from page one and
 * loadData(2) to append the next page. Each load runs a ShopListTask on the thread pool: it
 * fetches the page named by the shared pageNo in the background, then on the main thread replaces
 * or appends the adapter data, toggles the empty view, and advances pageNo only when a full page
 * came back.
 */
package com.telreno.dniu.activity.suc;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.telreno.dniu.R;
import com.telreno.dniu.activity.BaseActivity;
import com.telreno.dniu.util.view.TitleLayout;

import java.util.List;

import unnamed.ViewClickListener;
import unnamed.ShopAdapter;
import unnamed.ShopItem;
import unnamed.AppConstants;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import unnamed.ShopApi;

public class ShopListActivity extends BaseActivity {
    /**
     * Next page to request. It is reset to 1 by a reload and incremented only after a full page
     * arrives.
     */
    private int pageNo = 1;
    private View emptyView;
    private GridView gridView;
    private TwinklingRefreshLayout refreshLayout;
    private ShopAdapter adapter;
    private ShopListTask loadTask;

    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View v) {
            int id = v.getId();
            if (id == R.id.btnSearch) {
                Intent intent = new Intent(ShopListActivity.this, SearchActivity.class);
                intent.putExtra("index", 1);
                startActivity(intent);

            }
        }
    };

    private RefreshListenerAdapter refreshListener = new RefreshListenerAdapter() {

        @Override
        public void onRefresh(TwinklingRefreshLayout refreshLayout) {
            loadData(1);
        }

        @Override
        public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
            loadData(2);
        }

    };

    /**
     * Type 1 reloads from page one and any other value appends. A call made while the previous
     * task is still RUNNING is dropped, not queued.
     */
    public void loadData(int type) {
        if (loadTask == null || loadTask.getStatus() != AsyncTask.Status.RUNNING) {
            if (type == 1) {
                // The reset must happen before the task starts, because doInBackground reads
                // pageNo when it runs.
                pageNo = 1;
            }
            loadTask = new ShopListTask(type);
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void initView() {
        this.setTitleListeners((TitleLayout) this.findViewById(R.id.titleLayout));
        emptyView = this.findViewById(R.id.layoutEmpty);

        View btnSearch = this.findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(this.clickListener);

        this.refreshLayout = findViewById(R.id.refreshLayout);
        this.setupRefreshLayout(this.refreshLayout);
        this.refreshLayout.setOnRefreshListener(this.refreshListener);
        // Load-more stays off until a result shows a full page.
        this.refreshLayout.setEnableLoadmore(false);

        this.gridView = this.findViewById(R.id.grid_view);
        this.adapter = new ShopAdapter(this);
        this.gridView.setAdapter(this.adapter);
        // The adapter both supplies the cells and handles taps on them.
        this.gridView.setOnItemClickListener(this.adapter);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_shop_list);
        this.initView();
        this.loadData(1);
    }

    class ShopListTask extends AsyncTask<Void, Void, List<ShopItem>> {

        private int loadType;

        public ShopListTask(int loadType) {
            this.loadType = loadType;
        }

        @Override
        protected List<ShopItem> doInBackground(Void... voids) {
            return ShopApi.getShopList(pageNo, "");
        }

        @Override
        protected void onPostExecute(List<ShopItem> result) {
            super.onPostExecute(result);

            // Only a reload with a null or empty result shows the empty view. An empty load-more
            // keeps the current list and hides the empty view.
            if (loadType == 1 && (result == null || result.size() <= 0)) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }

            // 刷新adapter
            if (loadType == 1) {
                refreshLayout.finishRefreshing();
                adapter.setData(result);
            } else {
                refreshLayout.finishLoadmore();
                adapter.addData(result);
            }

            // With a page size of 10, a reload returning 10 items moves pageNo from 1 to 2 and
            // turns on automatic load-more. A later page of 4 items leaves pageNo at 2 and
            // switches load-more off, so no further pages are requested.
            if (result != null && result.size() >= AppConstants.PAGE_SIZE) {
                pageNo++;
                refreshLayout.setEnableLoadmore(true);
                refreshLayout.setAutoLoadMore(true);
            } else {
                refreshLayout.setEnableLoadmore(false);
                refreshLayout.setAutoLoadMore(false);
            }
        }
    }

}
