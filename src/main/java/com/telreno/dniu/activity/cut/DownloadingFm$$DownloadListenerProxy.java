/*
 * Forwards Aria download-task callbacks to a DownloadingFm, which setListener stores. Each of the
 * four callbacks passes the task to the matching fragment method, so setListener has to run before
 * any callback arrives.
 */
package com.telreno.dniu.activity.cut;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

public final class DownloadingFm$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {
    private DownloadingFm obj;

    @Override public void setListener(Object obj) {
        this.obj = (DownloadingFm) obj;
    }

    @Override
    public void onTaskComplete(DownloadTask task) {
        obj.taskComplete(task);
    }

    @Override
    public void onTaskFail(DownloadTask task, Exception e) {
        // The exception is dropped here, so the fragment only learns which task failed, not why.
        obj.taskFail(task);
    }

    @Override
    public void onTaskPre(DownloadTask task) {
        obj.onTaskPre(task);
    }

    @Override
    public void onTaskRunning(DownloadTask task) {
        obj.running(task);
    }
}
