/*
 * Shows the clipped videos found in the cut-video directory as a grid and opens one in
 * VideoPlayActivity on tap. A management mode lets the user tick items and delete them. The
 * title's right button toggles editMode through updateEditMode, which switches the adapter, bottom
 * bar, title text and empty view together. Selection lives on each DownloadItem, and the adapter
 * counts it.
 */
package com.telreno.dniu.activity.cut;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.telreno.dniu.R;
import com.telreno.dniu.activity.BaseActivity;
import com.telreno.dniu.util.view.TitleLayout;

import java.util.List;

import unnamed.Constants;
import unnamed.CutHistoryAdapter;
import unnamed.ViewClickListener;
import unnamed.VideoFileUtil;
import unnamed.DownloadItem;

public class CutHisListActivity extends BaseActivity {
    public TitleLayout titleLayout;
    public GridView gridView;
    public View emptyView, bottomBar;
    public boolean editMode;
    public TextView countText;
    public CutHistoryAdapter adapter;
    public TwinklingRefreshLayout refreshLayout;
    /**
     * Refresh and load-more are both switched off in initViews. If either fires, the listener only
     * ends the animation, since nothing is reloaded.
     */
    public RefreshListenerAdapter refreshListener = new RefreshListenerAdapter() {
        @Override
        public void onRefresh(TwinklingRefreshLayout ref) {
            refreshLayout.finishRefreshing();
        }

        @Override
        public void onLoadMore(TwinklingRefreshLayout ref) {
            refreshLayout.finishLoadmore();
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427360);
        initViews();
        loadHistory();

    }


    public final void initViews() {
        titleLayout = findViewById(R.id.title_layout_his);
        setTitleListeners(titleLayout);
        setupRefreshLayout(refreshLayout = findViewById(R.id.two_roller_his));
        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadmore(false);
        emptyView = findViewById(R.id.rl_empty_his);
        countText = findViewById(R.id.bottom_text_his);
        bottomBar = findViewById(R.id.his_delete_layout);
        // clickListener is a field initialised with the instance, so it is already set when
        // onCreate reaches this line.
        findViewById(R.id.del_his).setOnClickListener(clickListener);
        gridView = findViewById(R.id.video_grid_his);
        adapter = new CutHistoryAdapter(this);
        gridView.setAdapter(adapter);
        // Flips the item's selected flag, swaps the tick icon on the tapped view and refreshes the
        // selected count. For example, ticking two items and then unticking one shows 1.
        adapter.setOnClickEditListener(new CutHistoryAdapter.OnClickEditListener() {
            @Override
            public void onClickEdit(View iv, DownloadItem item) {
                if (!item.selected) {
                    item.selected = true;
                    ((ImageView) iv).setImageResource(2131165462);
                } else {
                    item.selected = false;
                    ((ImageView) iv).setImageResource(2131165459);
                }
                countText.setText(String.valueOf(adapter.getSelectedCount()));
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DownloadItem item = adapter.getItem(position);
                // When getItem returns null, the tap does nothing.
                if (item != null) {
                    Intent intent = new Intent(CutHisListActivity.this, VideoPlayActivity.class);
                    intent.putExtra("video_info", item);
                    startActivity(intent);
                }
            }
        });

    }

    public final void loadHistory() {
        // Runs once from onCreate. addData gets the whole list, and an empty list shows the empty
        // view instead.
        List<DownloadItem> list = VideoFileUtil.listVideos(Constants.CUT_VIDEO_DIR);
        if (list.size() < 1) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            adapter.addData(list);
            emptyView.setVisibility(View.GONE);
        }
    }

    public ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View v) {
            if (v.getId() == R.id.del_his) {
                // Deleting also leaves management mode, which recomputes the empty view from the
                // remaining count, so removing every item shows it.
                adapter.deleteSelected();
                updateEditMode(false);
            }
        }
    };


    @Override
    public void onRightClick() {
        super.onRightClick();
        // Each title click switches between entering and leaving management mode.
        if (!editMode) {
            editMode = true;
        } else {
            editMode = false;
        }
        updateEditMode(editMode);
    }

    /**
     * Entering shows the bottom bar with the current selected count and a highlighted exit label.
     * Leaving hides the bar, restores the label and picks the empty view from the adapter count.
     */
    public void updateEditMode(boolean isEdit) {
        // Kept in step so the next title click toggles from the mode shown.
        editMode = isEdit;
        adapter.setEditMode(isEdit);
        if (isEdit) {
            bottomBar.setVisibility(View.VISIBLE);
            countText.setText(String.valueOf(adapter.getSelectedCount()));
            titleLayout.setRightText("退出管理");
            titleLayout.setRightColor(Color.parseColor("#29BBB2"));
        } else {
            bottomBar.setVisibility(View.GONE);
            titleLayout.setRightText("管理");
            titleLayout.setRightColor(Color.parseColor("#FFFFFF"));
            if (adapter.getCount() < 1) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }
}
