/*
 * Relays Aria download task callbacks to VideoCutListActivity: setListener stores the activity,
 * and the running and complete events call its matching handlers.
 */
package com.telreno.dniu.activity.cut;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

/**
 * {@link com.arialyy.aria.core.task.DownloadTask} 的listener 适配器，协助listener中的方法回调到对应的target中
 */
public final class VideoCutListActivity$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {

  private VideoCutListActivity target;

  @Override
  public void setListener(Object obj) {
    // Must run before any callback, since both callbacks dereference target.
    target = (VideoCutListActivity) obj;
  }

  @Override
  public void onTaskComplete(DownloadTask task) {
    target.onDownloadComplete(task);
  }

  @Override
  public void onTaskRunning(DownloadTask task) {
    target.onDownloadRunning(task);
  }
}
