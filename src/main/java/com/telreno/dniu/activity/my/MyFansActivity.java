/*
 * Lists the user's fans in three groups (all, first class, second class), fetched together from
 * ChatNavigator.getFans in the background, with search, three sort columns and tab switching.
 * Every fetch goes through loadFans, which starts a FansLoadTask that reads the shared page,
 * sortType, sortAscending and keyword fields; type 1 restarts from page 1 and replaces the list,
 * and type 2 fetches the next page and appends it. When a result arrives, the task updates the
 * three kept lists, the count and the empty view, and it turns load-more on only while a full page
 * came back. Tabs switch between the kept lists without fetching, and the second-class tab is
 * limited to users at level 5 or 6.
 */
package com.telreno.dniu.activity.my;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.telreno.dniu.R;
import com.telreno.dniu.activity.BaseActivity;
import com.telreno.dniu.util.view.TitleLayout;

import java.util.List;
import java.util.Map;

import unnamed.ChatNavigator;
import unnamed.Constants;
import unnamed.DialogUtil;
import unnamed.Fan;
import unnamed.FansAdapter;
import unnamed.UserSession;

/**
 * 我的粉丝
 */
public class MyFansActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Next page to request. It is reset to 1 for each fresh load and advanced by one after each
     * full page arrives.
     */
    private int page = 1; // 页码
    private FansLoadTask loadTask;
    /**
     * Sent to getFans as is: sort column 1 gives "1", column 2 gives "2" and column 3 gives "0".
     */
    private String sortType = "1"; //排序方式
    /**
     * Shared by all three sort columns and flipped on every sort tap, even when moving to another
     * column.
     */
    private boolean sortAscending = false;//排序升降
    private String keyword = "";//当前搜索关键字

    /**
     * These hold every fan loaded so far for each group. They are null until the first result
     * arrives, so a tab switch before then passes null to the adapter.
     */
    private List<Fan> totalFans; //全部粉丝
    private List<Fan> firstFans; //一类粉丝
    private List<Fan> secondFans; //二类粉丝

    private TextView totalNumView;
    private EditText searchInput; //搜索框
    private TextView sortTab1;
    private TextView sortTab2;
    private TextView sortTab3;

    private TextView tabTotal; //全部粉丝
    private TextView tabFirst; //一类粉丝
    private TextView tabSecond; //二类粉丝
    private FansAdapter adapter; //列表适配器
    private String totalNum = "0";

    InputMethodManager inputMethodManager;
    private TwinklingRefreshLayout refreshLayout;
    private ListView listView; //数据列表
    private View emptyView;

    // 当前选中的是那个菜单
    private int tabIndex = 1; // 全部粉丝
    private void initViews() {
        // 返回
        TitleLayout titleLayout = findViewById(R.id.title_layout);
        setTitleListeners(titleLayout);

        // 收益
        totalNumView = findViewById(R.id.total_num);

        // 检索
        searchInput = findViewById(R.id.search_input);
        // Only the keyboard's search action reloads; returning false for other actions leaves them
        // to the default handling.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);

                    // The keyword is trimmed and stored before the reload because the background
                    // task reads it from this field; an empty box sends an empty keyword.
                    keyword = searchInput.getText().toString().trim();
                    loadFans(1);
                    return true;
                }
                return false;
            }
        });

        sortTab1 = findViewById(R.id.sort_tab1);
        sortTab2 = findViewById(R.id.sort_tab2);
        sortTab3 = findViewById(R.id.sort_tab3);

        sortTab1.setOnClickListener(this);
        sortTab2.setOnClickListener(this);
        sortTab3.setOnClickListener(this);

        // 刷新
        refreshLayout = findViewById(R.id.refresh_layout);
        setupRefreshLayout(refreshLayout);
        refreshLayout.setOnRefreshListener(refreshListener);
        // Load-more stays off until a result fills a whole page, which turns it on in
        // onPostExecute.
        refreshLayout.setEnableLoadmore(false);

        // 数据列表
        listView = findViewById(R.id.list_view);
        adapter = new FansAdapter(this);
        listView.setAdapter(adapter);

        emptyView = findViewById(R.id.no_data);

        tabTotal = findViewById(R.id.tab_total);
        tabFirst = findViewById(R.id.tab_first);
        tabSecond = findViewById(R.id.tab_second);

        tabTotal.setOnClickListener(this);
        tabFirst.setOnClickListener(this);
        tabSecond.setOnClickListener(this);

    }

    /**
     * 接收返回信息
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 100 is the partner upgrade opened from the second-class tab. After a
        // successful return, the user info is refreshed through ChatNavigator before the level is
        // checked again on the next tap.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                // 升级合伙人
                ChatNavigator.refreshUserInfo(this, null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every tap is ignored while no user is in session, because the second-class check reads
        // the user's level.
        if (UserSession.currentUser == null) return;

        switch (v.getId()) {
            case R.id.tab_total: // 全部用户
                selectTab(1);
                break;

            case R.id.tab_first:

                selectTab(2);
                break;

            case R.id.tab_second:
                // Only levels "5" and "6" may open the second-class list. Any other level gets a
                // dialog whose button opens the partner upgrade with request code 100, which
                // onActivityResult handles.
                if ("5".equals(UserSession.currentUser.getLevel()) || "6".equals(UserSession.currentUser.getLevel())) {
                    selectTab(3);

                    return;
                }

                dialog = DialogUtil.showDialog(MyFansActivity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog();

                        openActivityForResult(MyPartnerActivity.class, 100);

                    }
                }, "升级合伙人", "二类粉丝收益为合伙人用户专享权益，请升级合伙人后再查看相关数据", "前往升级");
                break;

            case R.id.sort_tab1:
                selectSort(1);
                break;

            case R.id.sort_tab2:
                selectSort(2);
                break;

            case R.id.sort_tab3:
                selectSort(3);
                break;
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_fans);

        // Obtained before any search can be submitted, because the editor listener uses it to hide
        // the keyboard.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        initViews();

        loadFans(1);
    }

    /**
     * 粉丝
     */
    public void loadFans(int type) {
        // A load starts only when none is running. A request made while one runs is dropped, not
        // queued, and page is not reset for it.
        if (loadTask == null || loadTask.getStatus() != AsyncTask.Status.RUNNING) {
            if (type == 1) page = 1;

            loadTask = new FansLoadTask( type);
            // The thread pool executor lets this task run beside other AsyncTasks instead of
            // waiting in the default serial queue.
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    /**
     * 下拉刷新
     */
    RefreshListenerAdapter refreshListener = new RefreshListenerAdapter() {
        @Override
        public void onRefresh(TwinklingRefreshLayout refreshLayout) {
            //下拉刷新
            loadFans(1);

        }

        @Override
        public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
            //上拉加载
            loadFans(2);
        }
    };

    /**
     * 从最外层切换
     * Tab
     */
    private void selectTab(int index) {

        // Switching tabs does not fetch. It shows the lists kept from the pages loaded so far.
        tabIndex = index;


        // All three tabs are reset to the plain look first, so only the chosen one ends up
        // highlighted.
        tabTotal.setBackground(null);
        tabFirst.setBackground(null);
        tabSecond.setBackground(null);

        tabTotal.setTextColor(getResources().getColor(R.color.font_black));
        tabFirst.setTextColor(getResources().getColor(R.color.font_black));
        tabSecond.setTextColor(getResources().getColor(R.color.font_black));

        if (index == 1) {
            adapter.setData(totalFans);

            tabTotal.setBackgroundResource(R.drawable.bg_corner_white);
            tabTotal.setTextColor(getResources().getColor(R.color.prmary));
        } else if (index == 2) {

            adapter.setData(firstFans);

            tabFirst.setBackgroundResource(R.drawable.bg_corner_white);
            tabFirst.setTextColor(getResources().getColor(R.color.prmary));
        } else if (index == 3) {

            adapter.setData(secondFans);

            tabSecond.setBackgroundResource(R.drawable.bg_corner_white);
            tabSecond.setTextColor(getResources().getColor(R.color.prmary));
        }


    }

    /**
     * 切换Sort
     */
    private void selectSort(int index) {

        Drawable drawableNormal = getResources().getDrawable(R.drawable.bg_sortcolor);
        Drawable drawableUp = getResources().getDrawable(R.drawable.bg_orderdesc);
        Drawable drawableDown = getResources().getDrawable(R.drawable.bg_orderrise);

        sortTab1.setTextColor(Color.parseColor("#99FFFFFF"));
        sortTab2.setTextColor(Color.parseColor("#99FFFFFF"));
        sortTab3.setTextColor(Color.parseColor("#99FFFFFF"));

        sortTab1.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableNormal, null);// 默认
        sortTab2.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableNormal, null);
        sortTab3.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableNormal, null);

        // Example: with sortAscending false, tapping column 1 sets sortType "1", flips
        // sortAscending to true and shows bg_orderrise. Tapping column 2 next sets sortType "2",
        // flips it back to false and shows bg_orderdesc.
        if (index == 1) {
            sortTab1.setTextColor(Color.parseColor("#29BBB2"));

            sortType = "1";

            if (sortAscending) {

                sortAscending = false; // 置反
                sortTab1.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableUp, null);
            } else {
                sortAscending = true;
                sortTab1.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableDown, null);
            }
        } else if (index == 2) {
            sortTab2.setTextColor(Color.parseColor("#29BBB2"));

            sortType = "2";

            if (sortAscending) {

                sortAscending = false; // 置反
                sortTab2.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableUp, null);
            } else {
                sortAscending = true;
                sortTab2.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableDown, null);
            }
        } else if (index == 3) {
            sortTab3.setTextColor(Color.parseColor("#29BBB2"));

            sortType = "0";

            if (sortAscending) {

                sortAscending = false; // 置反
                sortTab3.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableUp, null);
            } else {
                sortAscending = true;
                sortTab3.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableDown, null);
            }
        }

        // Any sort change reloads from the first page, replacing what was listed.
        loadFans(1);

    }

    /**
     * 加载粉丝
     */
    class FansLoadTask extends AsyncTask<Void, Void, Map> {

        /**
         * 1 means a fresh load and any other value means the next page; it decides between
         * replacing and appending.
         */
        private int pageType;

        FansLoadTask(int type) {
            pageType = type;
        }

        @Override
        protected Map doInBackground(Void... params) {

            // The fields are read when the task runs on the background thread, not when the task
            // was created.
            return ChatNavigator.getFans(sortType, sortAscending,
                    keyword, page);
        }

        @Override
        protected void onPostExecute(Map totalMap) {
            super.onPostExecute(totalMap);
            // The pages loaded before, which a next page joins once it is shown.
            List<Fan> loadedTotal = totalFans, loadedFirst = firstFans, loadedSecond = secondFans;

            // A null result leaves the three lists and the count as they were.
            if (totalMap != null) {
                totalFans = (List<Fan>) totalMap.get("totalFans"); //全部粉丝
                firstFans = (List<Fan>) totalMap.get("firstFans"); //一类粉丝
                secondFans = (List<Fan>) totalMap.get("secondFans"); //二类粉丝
                totalNum = (String) totalMap.get("totalNum");

                // 数据
                if (!TextUtils.isEmpty(totalNum)) {
                    totalNumView.setText(totalNum);
                }

            }
            // Only a fresh load can show the empty view, and it checks the all-fans list even when
            // another tab is open.
            if (pageType == 1 && (totalFans == null || totalFans.size() <= 0)) {

                // 没有数据
                emptyView.setVisibility(View.VISIBLE);

            } else {
                emptyView.setVisibility(View.GONE);
            }


            // 处理粉丝操作 所有粉丝
            if (pageType == 1) {
                refreshLayout.finishRefreshing();

                // The adapter gets the list for the open tab; the other two are kept for later tab
                // switches.
                if (tabIndex == 1) {
                    adapter.setData(totalFans);
                } else if (tabIndex == 2) {
                    // 一类粉丝
                    adapter.setData(firstFans);
                } else if (tabIndex == 3) {
                    // 二类粉丝
                    adapter.setData(secondFans);
                }

            } else {
                refreshLayout.finishLoadmore();

                if (tabIndex == 1) {
                    // At this point each list holds only the new page, so just those rows are
                    // appended to the adapter.
                    adapter.addData(totalFans);
                } else if (tabIndex == 2) {
                    // 一类粉丝
                    adapter.addData(firstFans);
                } else if (tabIndex == 3) {
                    // 二类粉丝
                    adapter.addData(secondFans);
                }
            }

            // 页功能
            if (totalMap != null && totalFans != null && totalFans.size() >= Constants.PAGE_SIZE) {

                // 满一页
                page++;
                refreshLayout.setEnableLoadmore(true);
                refreshLayout.setAutoLoadMore(true);
            } else {
                refreshLayout.setEnableLoadmore(false);
                refreshLayout.setAutoLoadMore(false);
            }

            // A next page is kept after the pages before it, so a tab switch shows every loaded fan.
            // A null result brought no page, and the lists still hold the pages before.
            if (pageType != 1 && totalMap != null) {
                totalFans = joinPage(loadedTotal, totalFans);
                firstFans = joinPage(loadedFirst, firstFans);
                secondFans = joinPage(loadedSecond, secondFans);
            }

        }

        /**
         * Appends next into loaded in place and returns loaded. With nothing loaded before, next
         * itself becomes the kept list, and a null next leaves loaded as it was.
         */
        private List<Fan> joinPage(List<Fan> loaded, List<Fan> next) {
            if (loaded == null) return next;
            if (next != null) loaded.addAll(next);
            return loaded;
        }
    }


}
