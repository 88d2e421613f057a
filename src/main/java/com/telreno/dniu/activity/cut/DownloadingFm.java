/*
 * Shows the list of in-progress video downloads and keeps it in step with Aria. onActivityCreated
 * registers the fragment with Aria, then builds the list and refills it from the static
 * DownloadCache. addDownload starts tasks tagged "video", and the adapter buttons stop, resume or
 * cancel them by their stored taskId. Aria callbacks arriving through the listener proxy update
 * each row's size, progress, failure or completion. onDestroy writes the adapter's items back to
 * DownloadCache so the next instance can show them again.
 */
package com.telreno.dniu.activity.cut;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.task.DownloadTask;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.telreno.dniu.R;

import java.util.List;

import unnamed.DownloadAdapter;
import unnamed.DownloadCache;
import unnamed.DownloadItem;
import unnamed.PermissionFragment;

public class DownloadingFm extends PermissionFragment {
    private TwinklingRefreshLayout mTwinklingRefreshLayout;
    private View                    nodata_view;
    private ListView                mListView;
    private DownloadAdapter         mAdapter;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fm_downloading, viewGroup, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Subscribes this fragment to Aria task events, which reach running, onTaskPre, taskFail
        // and taskComplete through the listener proxy.
        Aria.download(this).register();
        initView();
    }

    private void initView() {
        mTwinklingRefreshLayout = mView.findViewById(R.id.refresh);
        initRefreshView(mTwinklingRefreshLayout);
        // Refresh and load-more are both switched off, so no pull gesture triggers anything.
        mTwinklingRefreshLayout.setEnableRefresh(false);
        mTwinklingRefreshLayout.setEnableLoadmore(false);
        nodata_view = mView.findViewById(R.id.nodata_view);
        mListView = mView.findViewById(R.id.downloadList);
        mAdapter = new DownloadAdapter(mContext);
        mListView.setAdapter(mAdapter);

        // 0: 取消, 1: 暂停, 2: 继续
        mAdapter.setOnClickStateListener(new DownloadAdapter.ItemActionListener() {
            @Override
            public void onAction(int action, View view, DownloadItem item) {
                // Cancel (0) only opens the confirmation dialog, and any action code other than 0,
                // 1 or 2 is ignored.
                if (action == 0) {
                    cancelDownload(item);
                } else if (action == 1) {
                    stop(item);
                } else if (action == 2) {
                    resume(item);
                }
            }
        });
        // This restores the items that onDestroy saved. A null or empty list leaves the no-data
        // view as the layout defines it, and the cast below requires the host to be
        // VideoDownloadActivity.
        List<DownloadItem> items = DownloadCache.items;
        if (items != null && items.size() > 0) {
            mAdapter.replaceItems(DownloadCache.items);
            nodata_view.setVisibility(View.GONE);
            ((VideoDownloadActivity) mContext).updateQueueText();
        }
    }

    public void addDownload(DownloadItem item) {
        try {
            // The item is listed before create(); if create() throws, it is taken off the list
            // again.
            mAdapter.addItem(item);
            //必须调用 setExtendField("video")，taskComplete 中据此识别视频任务
            item.taskId = Aria.download(this)
                    .load(item.url)
                    .setFilePath(item.filePath)
                    .setExtendField("video")
                    .create();
            // The no-data view is hidden only after create() succeeds.
            nodata_view.setVisibility(View.GONE);
        } catch (Exception e) {
            // The exception is swallowed, so the caller gets no sign that the download never
            // started and item.taskId stays unset.
            mAdapter.removeItem(item);
        }
    }

    /**
     * stop and resume act on the Aria task found by the taskId from addDownload and leave the list
     * itself unchanged.
     */
    public void stop(DownloadItem item) {
        Aria.download(this)
                .load(item.taskId)
                .stop();
    }

    public void resume(DownloadItem item) {
        Aria.download(this)
                .load(item.taskId)
                .resume();
    }

    /**
     * Unlike stop, cancelling also takes the row out of the list, shows the no-data view once the
     * list is empty, and refreshes the host's queue text.
     */
    public void cancel(DownloadItem item) {
        Aria.download(this)
                .load(item.taskId)
                .cancel(true);
        mAdapter.removeItem(item);
        if (mAdapter.getCount() < 1) {
            nodata_view.setVisibility(View.VISIBLE);
        }
        ((VideoDownloadActivity) mContext).updateQueueText();
    }

    /**
     * The dialog's window is configured only after show(), because AlertDialog installs its own
     * layout while showing and an earlier setContentView would be replaced. Both buttons close the
     * dialog, but only delete goes on to cancel the download.
     */
    public AlertDialog cancelDownload(DownloadItem item) {
        AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;// 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;// 高度
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
        window.setContentView(R.layout.delete_downloading_item);
        window.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        window.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                cancel(item);
            }
        });
        return dialog;
    }

    @Override
    public void onDestroy() {
        // The items are kept in the static cache so that initView of the next fragment instance
        // can show them again.
        DownloadCache.items = mAdapter.getItems();
        super.onDestroy();
    }

    /**
     * The adapter locates the row from the task's entity.
     */
    public void running(DownloadTask task) {
        mAdapter.updateItemProgress(task.getEntity());
    }

    public void onTaskPre(DownloadTask task) {
        mAdapter.updateItemFileSize(task.getEntity());
    }

    public void taskFail(DownloadTask task) {
        mAdapter.markItemFailed(task.getEntity());
    }

    public void taskComplete(DownloadTask task) {
        DownloadEntity entity = task.getEntity();
        // Only tasks created with the "video" extend field are handled, and completions of other
        // tasks are ignored. The row receives its final progress, is removed, and the host gets
        // the finished file path.
        if (entity != null && "video".equals(entity.getStr())) {
            mAdapter.updateItemProgress(entity);
            mAdapter.removeItemByEntity(entity);
            if (mAdapter.getCount() < 1) {
                nodata_view.setVisibility(View.VISIBLE);
            }
            toast("视频" + task.getTaskName() + "已下载完成");
            ((VideoDownloadActivity) mContext).onDownloadDone(task.getFilePath());
        }
    }

    public int getCount() {
        return mAdapter.getCount();
    }
}
