// Stand-in for RxFFmpeg's RxFFmpegSubscriber: receives a command's progress and end on the main thread; dispose() kills the ffmpeg process and silences the callbacks.
package io.microshow.rxffmpeg;

public abstract class RxFFmpegSubscriber {
    private boolean disposed;
    private Process process;

    public abstract void onFinish();

    public abstract void onProgress(int progress, long progressTime);

    public abstract void onCancel();

    public abstract void onError(String message);

    public synchronized void dispose() {
        disposed = true;
        if (process != null) process.destroy();
    }

    public synchronized boolean isDisposed() {
        return disposed;
    }

    synchronized void attach(Process p) {
        process = p;
        if (disposed) p.destroy();
    }
}
