package unnamed;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

/**
 * Takes count evenly spaced frames of a video on a worker thread (MediaMetadataRetriever) and hands
 * each, scaled to THUMB_WIDTH, to the listener on the main thread.
 */
public class FrameExtractor {

    public static final int THUMB_WIDTH = 160;

    public interface FrameListener {
        void onFrame(Bitmap bitmap);

        void onComplete();

        void onProgress(int current, int total);

        void onError(String message);
    }

    public final String videoPath;
    public final FrameListener listener;
    public final int count;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public volatile boolean released;

    public FrameExtractor(String videoPath, FrameListener listener, int count) {
        this.videoPath = videoPath;
        this.listener = listener;
        this.count = count;
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(videoPath);
                    long durationUs = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000;
                    for (int i = 0; i < count && !released; i++) {
                        // The middle of each of the count equal parts.
                        Bitmap frame = retriever.getFrameAtTime(durationUs * (2 * i + 1) / (2 * count), MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        if (frame != null && frame.getWidth() > THUMB_WIDTH) {
                            frame = Bitmap.createScaledBitmap(frame, THUMB_WIDTH, THUMB_WIDTH * frame.getHeight() / frame.getWidth(), true);
                        }
                        post(frame, i + 1, null);
                    }
                    post(null, -1, null);
                } catch (Exception e) {
                    post(null, 0, String.valueOf(e.getMessage()));
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception ignored) {
                    }
                }
            }
        }).start();
    }

    /**
     * current &gt; 0: one frame done; -1: all done; 0: the error message.
     */
    public final void post(final Bitmap frame, final int current, final String error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (released) return;
                if (current > 0) {
                    listener.onFrame(frame);
                    listener.onProgress(current, count);
                } else if (current < 0) {
                    listener.onComplete();
                } else {
                    listener.onError(error);
                }
            }
        });
    }

    public void release() {
        released = true;
    }
}
