/*
 * Hosts a two-page pager, the download queue and the finished list, under two tab labels that show
 * counts. The items to download arrive in the "suc_list" extra. onCreate asks for external storage
 * write permission. Once it is granted and the list is not empty, a loading dialog appears and
 * message 100 is posted a second later; the handler then passes each DownloadItem to the
 * downloading fragment. The fragment calls back updateDownloadingTitle and onTaskFinished so the
 * tab counts follow the queue.
 */
package com.telreno.dniu.activity.suc;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.telreno.dniu.R;
import com.telreno.dniu.activity.BaseActivity;
import com.telreno.dniu.util.view.TitleLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.DialogUtil;
import unnamed.DownloadItem;
import unnamed.GroupPagerAdapter;
import unnamed.ChatNavigator;
import unnamed.SucFinishedFm;

/**
 * 下载任务列表页面
 */
public class SucDownloadActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tab labels: their text carries the counts, and their styling marks the selected page.
     */
    public TextView downloadingTab, finishedTab;
    public ViewPager viewPager;
    /**
     * Index 0 is the queue and index 1 is the finished list, matching onClick and updateTabs.
     */
    public List<Fragment> fragments;
    public SucDownloadingFm downloadingFragment;
    public SucFinishedFm finishedFragment;

    /**
     * Each element is cast to DownloadItem in enqueueDownloads.
     */
    public ArrayList<? extends Serializable> sucList;

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Every message dismisses the loading dialog first; message 0 carries a String in obj
            // that is shown as a toast.
            dismissDialog();
            switch (msg.what) {
                case 0:
                    showToast((String) msg.obj);
                    break;
                case 100:
                    // Message 100 is the delayed start posted once permission is granted.
                    enqueueDownloads(sucList);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suc_download);
        readExtras();
        initTabs();
        initPager();
        // Request code 98 is the one onPermissionResult acts on.
        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 98);
    }

    @Override
    public void onPermissionResult(int requestCode, int[] grantResults) {
        super.onPermissionResult(requestCode, grantResults);
        // Reads grantResults[0], so at least one entry is expected; any other request code is
        // ignored here.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 98) {
            if (sucList != null && sucList.size() > 0) {
                dialog = DialogUtil.showLoading(this, "开始下载…");
                // Enqueueing happens one second later on the main thread through message 100,
                // whose handling also closes this dialog.
                handler.sendEmptyMessageDelayed(100, 1000);
            }
        }
    }

    /**
     * Called by the fragment after it restores cached items or cancels a download.
     */
    public void updateDownloadingTitle() {
        downloadingTab.setText("下载队列 " + downloadingFragment.getCount());
    }

    /**
     * The fragment removes the finished item from its queue before calling here, so the queue
     * count has already dropped when it is read.
     */
    public void onTaskFinished(String filePath) {
        finishedFragment.addFinished(filePath);
        downloadingTab.setText("下载队列 " + downloadingFragment.getCount());
        finishedTab.setText("下载完成 " + finishedFragment.getCount());
    }

    /**
     * A null or empty list returns without side effects.
     */
    public final void enqueueDownloads(List<? extends Serializable> items) {
        if (items == null || items.size() <= 0) {
            return;
        }
        ChatNavigator.refreshUserInfo(this, null);
        for (int i = 0; i < items.size(); i++) {
            // Every element must be a DownloadItem, or the cast throws; null elements are skipped.
            DownloadItem downloadItem = (DownloadItem) items.get(i);
            if (downloadItem != null) {
                downloadingFragment.addDownload(downloadItem);
                // The label is refreshed after each add, so three items show counts 1, 2 and 3 in
                // turn.
                downloadingTab.setText("下载队列 " + downloadingFragment.getCount());
            }
        }
    }


    public final void readExtras() {

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Raw cast of whatever is stored under "suc_list"; sucList stays null when the key is
            // missing.
            sucList = (ArrayList) bundle.get("suc_list");
        }
    }

    /**
     * Must run after initTabs, which looks up viewPager.
     */
    public final void initPager() {
        downloadingFragment = new SucDownloadingFm();
        finishedFragment = new SucFinishedFm();

        fragments = new ArrayList<>();
        fragments.add(downloadingFragment);
        fragments.add(finishedFragment);

        GroupPagerAdapter pagerAdapter = new GroupPagerAdapter(getSupportFragmentManager());
        pagerAdapter.setFragments(fragments);
        viewPager.setAdapter(pagerAdapter);
    }

    public final void initTabs() {
        TitleLayout titleLayout = findViewById(R.id.title_layout);
        setTitleListeners(titleLayout);

        downloadingTab = findViewById(R.id.tv_downloading);
        finishedTab = findViewById(R.id.tv_finished);

        downloadingTab.setOnClickListener(this);
        finishedTab.setOnClickListener(this);

        viewPager = findViewById(R.id.pager_download);
        // Only page selection is handled, so swiping restyles the tabs the same way tapping does.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateTabs(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Clears both tabs, then highlights one: index 0 highlights the queue tab, and any other index
     * highlights the finished tab.
     */
    public final void updateTabs(int index) {

        downloadingTab.setBackground(null);
        finishedTab.setBackground(null);
        downloadingTab.setTextColor(Color.parseColor("#99FFFFFF"));
        finishedTab.setTextColor(Color.parseColor("#99FFFFFF"));

        if (index == 0) {
            downloadingTab.setBackgroundResource(R.drawable.drawable_f2464e_4r);
            downloadingTab.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            finishedTab.setBackgroundResource(R.drawable.drawable_f2464e_4r);
            finishedTab.setTextColor(Color.parseColor("#FFFFFF"));
        }
    }

    /**
     * Lets the finished list set its own count on the tab.
     */
    public void setFinishedCount(int count) {
        finishedTab.setText("下载完成 " + count);
    }

    @Override
    public void onClick(View view) {
        // Switching the page fires onPageSelected, which restyles the tabs.
        switch (view.getId()) {
            case R.id.tv_downloading:
                viewPager.setCurrentItem(0);
                break;
            case R.id.tv_finished:
                viewPager.setCurrentItem(1);
                break;
        }
    }
}
