/*
 * Searches accounts by keyword, shows the matches in a pull-to-refresh list, and opens
 * TikTokResultActivity for a chosen account when the user is a VIP or still has trial uses. search
 * reads the keyword, allows only one SearchTask to run at a time on the thread pool, and sets
 * page. SearchTask.onPostExecute then replaces (mode 1) or appends (mode 2) the adapter data, and
 * decides from the page size whether load-more stays enabled. Empty results and error codes become
 * numbered messages for handler, which shows the matching confirm dialog. The page and keyword
 * fields are shared between search and the background task.
 */
package com.telreno.dniu.activity.tiktok;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.telreno.dniu.activity.my.MyVipActivity;
import com.telreno.dniu.util.view.TitleLayout;

import java.util.List;

import unnamed.ChatNavigator;
import unnamed.ApiResult;
import unnamed.AppPrefs;
import unnamed.DialogUtil;
import unnamed.TikTokSearchApi;
import unnamed.TikTokUser;
import unnamed.TikTokUserAdapter;
import unnamed.TikTokUserParser;
import unnamed.VipUtil;
import unnamed.ViewClickListener;

public class TikTokFindActivity extends BaseActivity {

    /**
     * Holds the next page to request. A new search resets it to 1, and onPostExecute advances it
     * only after a full page of 10 results.
     */
    public int page = 1;
    public String keyword = "";
    public TikTokUserAdapter adapter;

    public View bottomHint;
    public EditText searchInput;
    public InputMethodManager inputMethodManager;
    public ListView listView;

    public TwinklingRefreshLayout refreshLayout;
    public SearchTask searchTask;

    /**
     * The search button starts a fresh search with a loading dialog. start_vip opens the
     * membership screen with request 99, whose RESULT_OK is handled in onActivityResult.
     */
    public ViewClickListener buttonClickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View v) {
            if (v.getId() == R.id.search_but) {
                search(1,true);
            } else if (v.getId() == R.id.start_vip) {
                Intent intent = new Intent(TikTokFindActivity.this, MyVipActivity.class);
                startActivityForResult(intent, 99);
            }
        }
    };
    /**
     * Pulling down reloads the first page and pulling up asks for the next one. Neither shows a
     * dialog, because the refresh layout draws its own indicator.
     */
    public RefreshListenerAdapter refreshListener = new RefreshListenerAdapter() {
        @Override
        public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
            search(2,false);
        }

        @Override
        public void onRefresh(TwinklingRefreshLayout refreshLayout) {
            search(1,false);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tt_find);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    public final void initData() {
    }

    public final void initView() {
        setTitleListeners((TitleLayout) findViewById(R.id.titleLayout));
        refreshLayout = findViewById(R.id.refresh);
        setupRefreshLayout(refreshLayout);
        refreshLayout.setOnRefreshListener(refreshListener);
        // Load-more stays off until a search returns a full page.
        refreshLayout.setEnableLoadmore(false);
        listView = findViewById(R.id.list_view);
        adapter = new TikTokUserAdapter(this);
        listView.setAdapter(adapter);
        // Every opened result calls decrementTrialCount, whether or not the user is a VIP; when
        // access is refused, message 11 shows the trial-used-up dialog instead.
        adapter.setOnClickListener(new TikTokUserAdapter.OnUserItemClickListener() {
            @Override
            public void onUserClick(TikTokUser user) {
                if (hasAccess()) {
                    decrementTrialCount();
                    Intent intent = new Intent(TikTokFindActivity.this, TikTokResultActivity.class);
                    intent.putExtra("tiktok_user", user);
                    startActivity(intent);
                } else {
                    handler.sendEmptyMessage(11);
                }
            }
        });
        bottomHint = findViewById(R.id.bottom);
        findViewById(R.id.search_but).setOnClickListener(buttonClickListener);
        searchInput = findViewById(R.id.search_input);
        // The keyboard's search action behaves like the search button, and returning true consumes
        // the action.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(1,true);
                    return true;
                }
                return false;
            }
        });
    }

    public void search(int mode,boolean withDialog) {
        // A load-more goes on with the keyword of the search whose pages it adds to.
        if (mode == 1) {
            keyword = searchInput.getText().toString();
        }
        // Both indicators are finished here so that a pull gesture which led to this call does not
        // keep spinning.
        if (TextUtils.isEmpty(keyword)) {
            refreshLayout.finishRefreshing();
            refreshLayout.finishLoadmore();
            showToast("请输入抖音号或昵称");
            return;
        }
        // Only one request runs at a time; a trigger that arrives while a task is running is
        // dropped.
        if (searchTask != null && searchTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        // Mode 1 restarts at the first page, while mode 2 keeps the page that the last full result
        // advanced to.
        if (mode == 1) {
            page = 1;
        }
        inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        if (withDialog) {
            dialog = DialogUtil.showLoading(this, "查询中…");
        }
        searchTask = new SearchTask(mode);
        searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK, such as the one from the request 99 membership screen, refreshes user
        // info and then reruns initData.
        if (resultCode == Activity.RESULT_OK) {
            ChatNavigator.refreshUserInfo(this, new ChatNavigator.UserInfoCallback() {
                @Override
                public void onResult(boolean isSuccess) {
                    initData();
                }
            });
        }
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The current dialog, for example the loading dialog, is dismissed first so that the
            // confirm dialog can take over the shared dialog field. Codes map as follows: 9 means
            // no account found, 10 means members only, 11 means trials used up and 12 means
            // membership expired; the last three offer to open the membership screen with request
            // 99.
            dismissDialog();
            if (msg.what == 9) {
                dialog = DialogUtil.showConfirmDialog(TikTokFindActivity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog();
                    }
                }, "未找到抖音账号", "请检查输入的抖音号是否正确，抖音号可在“抖音APP—我”中查看", "确定");
            } else if (msg.what == 10) {
                dialog = DialogUtil.showConfirmDialog(TikTokFindActivity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog();
                        openActivityForResult(MyVipActivity.class, 99);
                    }
                }, "升级会员解锁权限", "此功能限会员用户使用，请开通会员后再试", "前往开通");
            } else if (msg.what == 11) {
                dialog = DialogUtil.showConfirmDialog(TikTokFindActivity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog();
                        openActivityForResult(MyVipActivity.class, 99);
                    }
                }, "次数已用完", "您的试用次数已用完，请升级或续费会员后继续使用此功能", "前往升级");
            } else if (msg.what == 12) {
                dialog = DialogUtil.showConfirmDialog(TikTokFindActivity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog();
                        openActivityForResult(MyVipActivity.class, 99);
                    }
                }, "会员已过期", "您的会员已过期，请续费会员后继续使用此功能", "前往续费");
            }
        }
    };

    /**
     * A VIP always passes. Otherwise the stored trial count, held as a string, must parse to more
     * than 0, so "3" gives true and "0" gives false. A value that cannot be parsed throws, the
     * exception is caught, and the method returns false.
     */
    public final boolean hasAccess() {
        if (VipUtil.isVip()) {
            return true;
        }
        try {
            String train_count = AppPrefs.instance.getTrialCount();
            if (Integer.parseInt(train_count) > 0) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Lowers the stored count by one and clamps it at 0, so "1" becomes "0" and "0" stays "0". A
     * value that cannot be parsed is left as it was, because the exception skips the write.
     */
    public final void decrementTrialCount() {
        try {
            String train_count = AppPrefs.instance.getTrialCount();
            int count = Integer.parseInt(train_count);
            count -= 1;
            if (count < 0) {
                count = 0;
            }
            AppPrefs.instance.setTrialCount(String.valueOf(count));
        } catch (Exception ex) {

        }
    }

    /**
     * Runs a single request, and mode decides whether the results replace the list or are appended
     * to it.
     */
    public class SearchTask extends AsyncTask<Void, Void, ApiResult> {

        public int mode;

        public SearchTask(int mode) {
            this.mode = mode;
        }

        @Override
        public ApiResult doInBackground(Void... voids) {
            // Reads the shared page and keyword fields at the time it runs, not values captured
            // when the task was created.
            return TikTokSearchApi.search(page, keyword);
        }

        @Override
        public void onPostExecute(ApiResult apiResult) {
            super.onPostExecute(apiResult);
            try {
                dismissDialog();
                // Both indicators stop whatever the outcome, because either a refresh or a
                // load-more may have started this task.
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
                List<TikTokUser> users = null;
                if (apiResult.isSuccess()) {
                    users = TikTokUserParser.parse(apiResult.getData());
                    // A new search replaces the list. An empty or null result shows the not-found
                    // dialog and hides the bottom hint.
                    if (mode == 1) {
                        adapter.setData(users);
                        if (users == null || users.size() == 0) {
                            handler.sendEmptyMessage(9);
                            bottomHint.setVisibility(View.GONE);
                        } else {
                            bottomHint.setVisibility(View.VISIBLE);
                            // With exactly one match the list is skipped and the result opens at
                            // once, using the same access check and trial decrement as a tap.
                            if (users != null && users.size() == 1) {//直接跳转到影响结果
                                if (hasAccess()) {
                                    decrementTrialCount();
                                    Intent intent = new Intent(TikTokFindActivity.this, TikTokResultActivity.class);
                                    intent.putExtra("tiktok_user", users.get(0));
                                    startActivity(intent);
                                } else {
                                    handler.sendEmptyMessage(11);
                                }
                            }
                        }
                    } else {
                        adapter.addData(users);
                    }
                } else if ("1001".equals(apiResult.getCode())) {
                    handler.sendEmptyMessage(10);
                } else if ("1007".equals(apiResult.getCode())) {
                    handler.sendEmptyMessage(11);
                } else if ("1006".equals(apiResult.getCode())) {
                    handler.sendEmptyMessage(12);
                }
                // Ten results count as a full page. For example, a first search returning 10 sets
                // page to 2 and enables load-more; if the next load then returns 4, load-more is
                // switched off and page stays 2. A failed call leaves users null, which also
                // switches load-more off.
                if (users == null || users.size() < 10) {
                    refreshLayout.setEnableLoadmore(false);
                    refreshLayout.setAutoLoadMore(false);
                } else {
                    page += 1;
                    refreshLayout.setEnableLoadmore(true);
                    refreshLayout.setAutoLoadMore(true);
                }
            } catch (Exception e) {
            }
        }
    }
}
