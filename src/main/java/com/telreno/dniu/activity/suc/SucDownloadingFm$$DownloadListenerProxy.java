/*
 * Forwards the download library's task callbacks to a registered SucDownloadingFm. setListener
 * stores the target, each callback calls the matching fragment method, and the fail callback
 * passes the task on without its exception.
 */
package com.telreno.dniu.activity.suc;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

/**
 * 代理类
 */
public final class SucDownloadingFm$$DownloadListenerProxy extends
    AptNormalTaskListener<DownloadTask> {
  /**
   * Target of every callback; set through setListener.
   */
  private SucDownloadingFm obj;

  @Override public void setListener(Object obj) {
    this.obj = (SucDownloadingFm) obj;
  }

  @Override public void onTaskComplete(DownloadTask task) {
    obj.taskComplete(task);
  }

  @Override public void onTaskFail(DownloadTask task, Exception e) {
    obj.taskFail(task);
  }

  @Override public void onTaskPre(DownloadTask task) {
    obj.onTaskPre(task);
  }

  @Override public void onTaskRunning(DownloadTask task) {
    obj.running(task);
  }
}
