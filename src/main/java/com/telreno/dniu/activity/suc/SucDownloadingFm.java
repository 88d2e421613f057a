package com.telreno.dniu.activity.suc;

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
import com.arialyy.aria.core.common.AbsEntity;
import com.arialyy.aria.core.task.DownloadTask;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.telreno.dniu.R;

import unnamed.DownloadAdapter;
import unnamed.DownloadCache;
import unnamed.DownloadItem;
import unnamed.PermissionFragment;

/**
 * Lists Aria downloads tagged "suc". It must be hosted by SucDownloadActivity, because it casts
 * mContext to that class.
 */
public class SucDownloadingFm extends PermissionFragment {

    private TwinklingRefreshLayout mTwinklingRefreshLayout;

    private View nodata_view;
    private ListView mListView;
    private DownloadAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fm_download_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registering binds this fragment to the generated listener proxy; Aria progress and
        // completion callbacks reach it only after this.
        Aria.download(this).register();
        initView();
    }

    @Override
    public void onDestroy() {
        // Hands the current items to DownloadCache so a later instance can restore them in
        // initView.
        DownloadCache.cachedItems = mAdapter.getItems();
        super.onDestroy();
    }


    private void initView() {
        mTwinklingRefreshLayout = mView.findViewById(R.id.refresh_layout);
        initRefreshView(mTwinklingRefreshLayout);
        mTwinklingRefreshLayout.setEnableRefresh(false);
        mTwinklingRefreshLayout.setEnableLoadmore(false);

        nodata_view = mView.findViewById(R.id.view_nodata);
        mListView = mView.findViewById(R.id.list_view);
        mAdapter = new DownloadAdapter(mContext);
        mListView.setAdapter(mAdapter);

        // 0 asks for confirmation before cancelling, 1 stops, 2 resumes.
        mAdapter.setOnClickStateListener(new DownloadAdapter.ItemActionListener() {
            @Override
            public void onAction(int action, View view, DownloadItem item) {
                if (action == 0) {
                    cancelDownload(item);
                } else if (action == 1) {
                    stop(item);
                } else if (action == 2) {
                    resume(item);
                }
            }
        });

        // Restores the list saved by a previous instance's onDestroy.
        if (DownloadCache.cachedItems != null && DownloadCache.cachedItems.size() > 0) {
            mAdapter.replaceItems(DownloadCache.cachedItems);
            nodata_view.setVisibility(View.GONE);
            ((SucDownloadActivity) mContext).updateDownloadingTitle();
        }
    }

    public void addDownload(DownloadItem downloadItem) {
        try {
            // The item is listed first. It gets its taskId only after Aria creates the task, and
            // stop, resume and cancel all rely on that id.
            mAdapter.addItem(downloadItem);
            downloadItem.taskId = Aria.download(this)
                    .load(downloadItem.url)
                    .setFilePath(downloadItem.filePath)
                    .setExtendField("suc")
                    .create();
            downloadItem.downloading = true;
            nodata_view.setVisibility(View.GONE);
        } catch (Exception e) {
            mAdapter.removeItem(downloadItem);
        }
    }

    /**
     * 删除下载
     */
    public AlertDialog cancelDownload(final DownloadItem downloadItem) {
        final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // The window size, gravity and layout are set after show(), so the AlertDialog's own setup
        // does not replace them.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
        window.setContentView(R.layout.dialog_delete_child);
        window.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        window.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                cancel(downloadItem);
            }
        });
        return dialog;
    }

    public void running(DownloadTask task) {
        mAdapter.updateItemProgress(task.getEntity());
    }

    public void onTaskPre(DownloadTask task) {
        mAdapter.updateItemFileSize(task.getEntity());
    }

    public void taskComplete(DownloadTask task) {
        AbsEntity entity = task.getEntity();
        // Ignores completions of tasks not created by addDownload. Progress is updated before the
        // item is removed, and the path is then passed to the activity's finished list.
        if (entity != null && "suc".equals(entity.getStr())) {
            mAdapter.updateItemProgress(task.getEntity());
            mAdapter.removeItemByEntity(task.getEntity());
            if (mAdapter.getCount() < 1) {
                nodata_view.setVisibility(View.VISIBLE);
            }
            toast("素材" + task.getTaskName() + "已下载完成");
            ((SucDownloadActivity) mContext).onTaskFinished(task.getFilePath());
        }
    }

    public void taskFail(DownloadTask task) {
        // A failed item stays in the list, marked as failed.
        mAdapter.markItemFailed(task.getEntity());
    }

    public void resume(DownloadItem downloadItem) {
        Aria.download(this)
                .load(downloadItem.taskId)
                .resume();
    }

    public void stop(DownloadItem item) {
        Aria.download(this)
                .load(item.taskId)
                .stop();
    }

    public void cancel(DownloadItem item) {
        Aria.download(this)
                .load(item.taskId)
                .cancel(true);

        mAdapter.removeItem(item);
        if (mAdapter.getCount() < 1) {
            nodata_view.setVisibility(View.VISIBLE);
        }
        ((SucDownloadActivity) mContext).updateDownloadingTitle();
    }

    public int getCount() {
        return mAdapter.getCount();
    }
}
