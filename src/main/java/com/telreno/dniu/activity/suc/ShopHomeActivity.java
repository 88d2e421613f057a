/*
 * Shows one shop's page: a banner with logo and name, a horizontal strip of featured goods inside
 * the list header, and a paged list of goods with pull-to-refresh and load-more. onCreate reads
 * the shop id from the intent, builds the views, then loads page 1. The refresh layout's callbacks
 * go through loadData, which starts a new LoadShopTask only when none is running. The task fetches
 * the current `page` off the main thread, then on the main thread replaces or appends list data
 * and closes the matching spinner. It advances `page`, and turns on load-more, only when a full
 * page arrived.
 */
package com.telreno.dniu.activity.suc;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.telreno.dniu.R;
import com.telreno.dniu.activity.BaseActivity;

import java.util.List;

import unnamed.ClipUtil;
import unnamed.ComboListAdapter;
import unnamed.Commodity;
import unnamed.Constants;
import unnamed.GoodsApi;
import unnamed.ImageLoader;
import unnamed.RecommendAdapter;
import unnamed.ShopItem;
import unnamed.StatusBarUtil;
import unnamed.ViewClickListener;

/**
 * 店铺首页
 */
public class ShopHomeActivity extends BaseActivity {

    /**
     * Read from the "shop_id" intent extra and sent with every detail request; it is null when the
     * extra is absent.
     */
    public String shopId;

    /**
     * Page number for the next request: reset to 1 on reload and incremented after each full page,
     * so the next load-more asks for the following page.
     */
    public int page = 1;
    /**
     * Latest task started; loadData checks its status so two loads never overlap.
     */
    public LoadShopTask loadTask;

    public View bannerLayout;
    public ImageView shopLogo;
    public TextView shopName;
    public ImageView backButton;

    public View headerView;
    public View listContainer;

    public TwinklingRefreshLayout refreshLayout;
    public ListView listView;
    public RecyclerView recyclerView;
    public List<Commodity> featuredList;
    public List<Commodity> goodsList;
    public RecommendAdapter recyclerAdapter;
    public ComboListAdapter listAdapter;

    /**
     * Reacts only to the close icon; clicks on any other view id do nothing.
     */
    public ViewClickListener backClickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View view) {
            if (view.getId() == R.id.iv_bar_close) {
                ShopHomeActivity.this.onBackPressed();
            }
        }
    };

    /**
     * Pull-down maps to mode 1 (reload from page 1); pull-up maps to mode 2 (append the next
     * page).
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

    /**
     * 1 reloads from the first page, any other value loads the next page.
     */
    public void loadData(int direction) {
        // A load-more request that arrives while a task is running is ignored.
        if (loadTask == null || loadTask.getStatus() != AsyncTask.Status.RUNNING) {
            // The reset must happen before the task starts, because doInBackground reads the
            // shared `page` field.
            if (direction == 1) {
                page = 1;
            }
            loadTask = new LoadShopTask(direction);
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (direction == 1) {
            // A reload dropped while a load runs closes its spinner.
            refreshLayout.finishRefreshing();
        }
    }

    public final void initRecyclerView() {
        // Both views live in the inflated header, so headerView must already exist; initViews
        // inflates it just before calling here.
        listContainer = headerView.findViewById(R.id.list_container);
        recyclerView = headerView.findViewById(R.id.rv_shop_recommend);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerAdapter = new RecommendAdapter(this);
        recyclerView.setAdapter(recyclerAdapter);
    }

    public final void initViews() {
        bannerLayout = findViewById(R.id.lyt_shop_banner);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bannerLayout.getLayoutParams();
        // Banner height is half the screen width; for example, a 1080-pixel-wide screen gives 540.
        layoutParams.height = ClipUtil.getScreenWidth(this) * 1 / 2;

        bannerLayout.setLayoutParams(layoutParams);
        shopLogo = findViewById(R.id.iv_shop_logo);
        shopName = findViewById(R.id.tv_shop_name);

        backButton = findViewById(R.id.iv_bar_close);
        RelativeLayout.LayoutParams barLayoutParams = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
        // Offsets the close button by the status bar height so it sits below the bar.
        barLayoutParams.topMargin = ClipUtil.getStatusBarHeight(this);
        backButton.setLayoutParams(barLayoutParams);
        backButton.setOnClickListener(backClickListener);

        // Inflated without a parent because it becomes the list header below.
        headerView = LayoutInflater.from(this).inflate(R.layout.header_shop_list, null);
        initRecyclerView();

        refreshLayout = findViewById(R.id.refresh_layout);
        setupRefreshLayout(refreshLayout);
        refreshLayout.setOnRefreshListener(refreshListener);
        // Load-more stays off until a load returns a full page.
        refreshLayout.setEnableLoadmore(false);

        listView = findViewById(R.id.list_view);
        // ListView wraps the adapter to show headers, and older platform versions reject a header
        // added after setAdapter, so this order is kept.
        listView.addHeaderView(headerView);
        listAdapter = new ComboListAdapter(this);
        listView.setAdapter(listAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_home);
        StatusBarUtil.setupInsets(this, null);
        StatusBarUtil.setLightStatusBar(this);
        shopId = getIntent().getStringExtra("shop_id");
        initViews();
        // The first load uses mode 1, which also forces page to 1.
        loadData(1);
    }

    /**
     * One fetch of a shop detail page: mode 1 replaces the shown data, and any other mode appends
     * goods.
     */
    public class LoadShopTask extends AsyncTask<Void, Void, ShopItem> {

        public int mode;

        public LoadShopTask(int mode) {
            this.mode = mode;
        }

        @Override
        public ShopItem doInBackground(Void... voids) {

            // Runs off the main thread and reads the outer `page` at this moment, the value
            // loadData set before starting.
            return GoodsApi.getShopDetail(shopId, page);
        }

        @Override
        public void onPostExecute(ShopItem data) {
            super.onPostExecute(data);
            // A null result (a failed call) leaves featuredList holding what the previous load
            // set; a failed load-more has no page, so nothing is appended and the page stays.
            if (data != null) {
                featuredList = data.getFeaturedList();
                goodsList = data.getGoodsList();
                ImageLoader.load(ShopHomeActivity.this, data.getLogoUrl(), shopLogo);
                shopName.setText(data.getShopName());
            } else if (mode != 1) {
                goodsList = null;
            }

            // The featured strip is hidden whenever the current featured list is null or empty.
            if (featuredList == null || featuredList.size() == 0) {
                listContainer.setVisibility(View.GONE);
            } else {
                listContainer.setVisibility(View.VISIBLE);
            }

            // A reload replaces both lists; a load-more appends goods only and leaves the featured
            // strip as it was.
            if (mode == 1) {
                refreshLayout.finishRefreshing();
                listAdapter.setItems(goodsList);
                recyclerAdapter.setData(featuredList);
            } else {
                refreshLayout.finishLoadmore();
                listAdapter.addItems(goodsList);
            }

            // A page shorter than Constants.PAGE_SIZE counts as the last. A page of exactly
            // PAGE_SIZE items moves page from 1 to 2 and keeps load-more on; one item fewer turns
            // it off and leaves page at 1.
            if (goodsList == null || goodsList.size() < Constants.PAGE_SIZE) {
                refreshLayout.setEnableLoadmore(false);
                refreshLayout.setAutoLoadMore(false);
            } else {
                page++;
                refreshLayout.setEnableLoadmore(true);
                refreshLayout.setAutoLoadMore(true);
            }
        }
    }
}
