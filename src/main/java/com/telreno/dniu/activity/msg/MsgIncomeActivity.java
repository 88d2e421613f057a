/*
 * Shows a message list screen: onCreate inflates the layout, then initViews wires the title bar, a
 * pull-to-refresh container and a ListView backed by a new MessageAdapter. Nothing in this class
 * loads messages into the adapter, and both refresh callbacks only close their own spinner.
 */
package com.telreno.dniu.activity.msg;

import android.os.Bundle;
import android.widget.ListView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.telreno.dniu.R;
import com.telreno.dniu.activity.BaseActivity;
import com.telreno.dniu.util.view.TitleLayout;

import unnamed.MessageAdapter;

public class MsgIncomeActivity extends BaseActivity {

    /** 刷新控件 */
    public TwinklingRefreshLayout refreshLayout;
    /** 列表 */
    public ListView listView;
    /** 消息 */
    public MessageAdapter adapter;

    /** 刷新监听 */
    public RefreshListenerAdapter refreshListener = new RefreshListenerAdapter() {
        @Override
        public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
            // Qualified with the outer class because the parameter of the same name shadows the
            // field.
            MsgIncomeActivity.this.refreshLayout.finishLoadmore();
        }

        @Override
        public void onRefresh(TwinklingRefreshLayout view) {
            // Ends the pull gesture at once; no data is fetched here.
            refreshLayout.finishRefreshing();
        }
    };

    public final void initViews() {
        TitleLayout titleLayout = findViewById(R.id.titleLayout);
        setTitleListeners(titleLayout);

        // 刷新控件
        refreshLayout = findViewById(R.id.refreshLayout);
        setupRefreshLayout(refreshLayout);
        refreshLayout.setOnRefreshListener(refreshListener);
        // Applied after setupRefreshLayout, so it overrides whatever that shared setup chose for
        // load more.
        refreshLayout.setEnableLoadmore(false);

        listView = findViewById(R.id.listView);
        adapter = new MessageAdapter(this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_msg_income);

        initViews();
    }
}
