/*
 * Runs a product search screen: the typed keyword goes to GoodsApi.search on a background thread,
 * and the results fill three sections. Shops and recommendations sit in two horizontal lists
 * inside the grid's header, and main results fill the paged grid below. The search key and
 * pull-to-refresh both call loadData(1), which resets the page and keyword, while the refresh
 * layout's load-more calls loadData(2). At most one SearchTask runs at a time, and its
 * onPostExecute updates the shared lists, section titles, empty view and load-more switches on the
 * UI thread.
 */
package com.telreno.dniu.activity.suc;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.telreno.dniu.R;
import com.telreno.dniu.activity.BaseActivity;
import com.telreno.dniu.util.view.HeaderGridView;

import java.util.List;
import java.util.Map;

import unnamed.Commodity;
import unnamed.Constants;
import unnamed.ComboListAdapter;
import unnamed.GoodsApi;
import unnamed.MaterialAdapter;
import unnamed.RecommendAdapter;
import unnamed.ShopItem;

public class SucSearchActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        // Only the back button is handled; clicks from any other view id fall through and do
        // nothing.
        switch (view.getId()) {
            case R.id.imgbtn_back:
                onBackPressed();
                break;
        }
    }

    /**
     * Holds the last started search so loadData can tell whether one is still running.
     */
    private SearchTask currentTask;
    private InputMethodManager inputMethodManager;
    private EditText searchInput;

    // Header
    private View headerView;
    private RecyclerView tjRecycler;
    private RecyclerView shopRecycler;

    private View shopTitle;
    private View tjTitle;
    private View sucTitle;

    private TwinklingRefreshLayout refreshLayout;

    // 搜索结果列表
    private HeaderGridView headerGridView;
    private ComboListAdapter listAdapter;
    private View emptyView; // 空布局
    /**
     * The next page to request: a refresh sets it to 1, and onPostExecute advances it only after a
     * full page of main results.
     */
    private int page = 1;
    /**
     * Starts empty and changes only when a refresh reads the input field, so load-more pages
     * always use the keyword of the last refresh.
     */
    private String keyword = "";

    /**
     * Latest section data from the server, shared by every task result; a failed refresh leaves
     * them as they were.
     */
    private List<ShopItem> shopList;
    private List<Commodity> tjList;
    private List<Commodity> sucList;

    private MaterialAdapter shopAdapter;
    private RecommendAdapter tjAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suc_search);
        this.inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        this.initViews();
        showKeyboardDelayed();
    }

    // 延迟弹出键盘
    public final void showKeyboardDelayed() {
        // A Handler built here uses the main thread's looper, so the focus and keyboard calls run
        // on the UI thread 300 ms after onCreate, when initViews has already set searchInput.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                searchInput.requestFocus();
                inputMethodManager.showSoftInput(searchInput, 0);
            }
        }, 300);
    }

    public final void initViews() {
        findViewById(R.id.imgbtn_back).setOnClickListener(this);

        // Inflated without a parent and attached as the grid header further down; initLists looks
        // up its children, so this must come first.
        headerView = LayoutInflater.from(this).inflate(R.layout.layout_suc_search_header, null);
        // Must run before the title views are hidden at the end of initViews, because it is what
        // assigns those fields.
        this.initLists();

        refreshLayout = findViewById(R.id.refresh_layout);
        setupRefreshLayout(refreshLayout);
        refreshLayout.setOnRefreshListener(refreshListener);
        // Load-more stays off until a search returns a full page of main results.
        refreshLayout.setEnableLoadmore(false);

        emptyView = findViewById(R.id.view_empty);
        headerGridView = findViewById(R.id.hgv_list);
        headerGridView.addHeaderView(headerView);
        listAdapter = new ComboListAdapter(this);
        headerGridView.setAdapter(listAdapter);

        searchInput = findViewById(R.id.et_search);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Closes the keyboard and starts a refresh; returning true tells the field the
                    // search action was handled.
                    inputMethodManager.hideSoftInputFromWindow(
                            searchInput.getWindowToken(), 0);
                    loadData(1);
                    return true;
                }
                return false;
            }
        });

        // All three section titles start hidden until a result shows that a section has items.
        shopTitle.setVisibility(View.GONE);
        tjTitle.setVisibility(View.GONE);
        sucTitle.setVisibility(View.GONE);
    }

    public final void initLists() {
        tjRecycler = headerView.findViewById(R.id.recycler_tj);
        shopRecycler = headerView.findViewById(R.id.recycler_shop);
        // Both header lists scroll sideways, so they take little height above the grid.
        tjRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        shopRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        shopAdapter = new MaterialAdapter(this);
        shopRecycler.setAdapter(shopAdapter);
        tjAdapter = new RecommendAdapter(this);
        tjRecycler.setAdapter(tjAdapter);

        shopTitle = headerView.findViewById(R.id.include_shop);
        tjTitle = headerView.findViewById(R.id.include_tj);
        sucTitle = headerView.findViewById(R.id.include_suc);
    }

    // action: 1 刷新, 2 加载更多
    public void loadData(int action) {
        // 如果当前有任务执行, 忽略本次请求
        if (currentTask != null && currentTask.getStatus() == AsyncTask.Status.RUNNING) {
            // A refresh or load-more arriving while a search is still running is dropped, not
            // queued; a dropped refresh closes its spinner.
            if (action == 1) {
                refreshLayout.finishRefreshing();
            }
            return;
        }
        // Only a refresh restarts at page 1 and reads the keyword, here on the UI thread. A
        // load-more reuses page as advanced by the last full result, and its keyword.
        if (action == 1) {
            page = 1;
            keyword = searchInput.getText().toString().trim();
        }
        // A fresh task is created for every load, since an AsyncTask instance can execute only
        // once; the thread-pool executor runs it alongside other AsyncTasks instead of waiting in
        // the serial queue.
        currentTask = new SearchTask(action);
        currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public class SearchTask extends AsyncTask<Void, Void, Map> {

        /**
         * 1 for a refresh and 2 for load-more; it decides whether results replace the grid or are
         * appended to it.
         */
        public int action;

        public SearchTask(int action) {
            this.action = action;
        }

        @Override
        public Map doInBackground(Void... params) {
            // The keyword is the one the last refresh read from the field.
            return GoodsApi.search(page, keyword);
        }
        @Override
        public void onPostExecute(Map data) {
            super.onPostExecute(data);

            // When data is null (a failed call) the three lists keep their previous contents, and
            // everything below renders them again; a failed load-more has no page to append.
            if(data != null) {
                // Unchecked casts of the server map; a missing key yields null, which the checks
                // below treat as an empty section.
                shopList = (List<ShopItem>) data.get("shop_list");
                tjList = ((List<Commodity>) data.get("tj_list"));
                sucList = ((List<Commodity>) data.get("suc_list"));
            } else if (action != 1) {
                // Clearing sucList makes the append below add nothing and turns load-more off.
                sucList = null;
            }

            if (shopList == null || shopList.size() == 0) {
                shopTitle.setVisibility(View.GONE);
            } else {
                shopTitle.setVisibility(View.VISIBLE);
            }
            if (tjList == null || tjList.size() == 0) {
                tjTitle.setVisibility(View.GONE);
            } else {
                tjTitle.setVisibility(View.VISIBLE);
            }

            // The empty view appears only on a refresh where all three sections are empty; a
            // load-more always hides it, even when its page is empty.
            if (action == 1 && (shopList == null || shopList.size() == 0) && (tjList == null || tjList.size() == 0) && (sucList == null || sucList.size() == 0)) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }

            // 更新主列表
            if (action == 1) {
                refreshLayout.finishRefreshing();
                // 更新店铺
                shopAdapter.setItems(shopList);
                // 更新推荐
                tjAdapter.setItems(tjList);

                // A refresh replaces the grid contents, and the grid title follows whether any
                // main results came back.
                listAdapter.setItems(sucList);
                if (sucList == null || sucList.size() == 0) {
                    sucTitle.setVisibility(View.GONE);
                } else {
                    sucTitle.setVisibility(View.VISIBLE);
                }
            } else {
                refreshLayout.finishLoadmore();
                // Appends the next page; when sucList is null after a failure, nothing is added.
                listAdapter.addItems(sucList);
            }
            // Example: if page 1 returns at least PAGE_SIZE results, page becomes 2 and auto
            // load-more is enabled; a shorter or empty page turns it off as the last page.
            if (sucList != null && sucList.size() >= Constants.PAGE_SIZE) {
                page++;
                refreshLayout.setEnableLoadmore(true);
                refreshLayout.setAutoLoadMore(true);
            } else {
                refreshLayout.setEnableLoadmore(false);
                refreshLayout.setAutoLoadMore(false);
            }
        }
    }
    /**
     * A field initializer runs before onCreate, so this listener already exists when initViews
     * hands it to the refresh layout.
     */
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
}
