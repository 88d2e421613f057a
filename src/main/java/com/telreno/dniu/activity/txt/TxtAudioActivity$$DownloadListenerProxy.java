/*
 * Forwards Aria download-task callbacks to a TxtAudioActivity: setListener must run first to store
 * the target, then completion and failure reach its export handlers, dropping the failure's
 * exception.
 */
package com.telreno.dniu.activity.txt;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

public final class TxtAudioActivity$$DownloadListenerProxy
    extends AptNormalTaskListener<DownloadTask> {
  private TxtAudioActivity obj;

  @Override public void setListener(Object obj) {
    this.obj = (TxtAudioActivity) obj;
  }

  @Override public void onTaskComplete(DownloadTask task) {
    this.obj.onExportComplete(task);
  }

  @Override public void onTaskFail(DownloadTask task, Exception e) {
    this.obj.onExportFail(task);
  }
}
