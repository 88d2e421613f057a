/*
 * Reads the cut settings from the intent, measures the video length and draws the overlay frame
 * once, all before any rendering starts. renderNext then runs one ffmpeg command per part. Each
 * part's onFinish bumps index and calls renderNext again, so parts render strictly one after
 * another, sharing index, outputs and the frame. A failure at any step shows a toast and closes
 * without RESULT_OK.
 */
package com.telreno.dniu.activity.cut;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telreno.dniu.R;
import com.telreno.dniu.activity.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;
import unnamed.Constants;
import unnamed.MediaScanner;

/**
 * Renders the cut set up in VideoCutSetActivity. The frame strips and the text and image layers
 * (display px) are drawn into one transparent PNG, which ffmpeg scales to the video size and lays
 * over the video. The video is split into cut_num equal parts, one output each, in
 * Constants.CUT_VIDEO_DIR. Returns RESULT_OK once every part is written.
 */
public class VideoCutActivity extends BaseActivity {

    public ProgressBar progressBar;
    public TextView progressText;

    public String videoPath;
    /**
     * Strip sizes in display pixels; a strip whose size is 0 is not drawn.
     */
    public int headHeight, footHeight, leftWidth, rightWidth;
    /**
     * Video size in video pixels; the show size is the preview size the frame PNG is drawn at.
     */
    public int videoWidth, videoHeight, showWidth, showHeight;
    public int cutNum;
    public long durationMs;

    public String framePath;
    /**
     * Zero-based part now rendering, which is also the count of parts already finished.
     */
    public int index;
    public List<String> outputs = new ArrayList<>();
    public RxFFmpegSubscriber subscriber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_cut);
        progressBar = findViewById(R.id.cut_progress);
        progressText = findViewById(R.id.cut_progress_text);

        videoPath = getIntent().getStringExtra("video_path");
        headHeight = getIntent().getIntExtra("head_height", 0);
        footHeight = getIntent().getIntExtra("foot_height", 0);
        leftWidth = getIntent().getIntExtra("left_width", 0);
        rightWidth = getIntent().getIntExtra("right_width", 0);
        videoWidth = getIntent().getIntExtra("video_width", 0);
        videoHeight = getIntent().getIntExtra("video_height", 0);
        showWidth = getIntent().getIntExtra("show_width", 0);
        showHeight = getIntent().getIntExtra("show_height", 0);
        // cut_num arrives as a string. A value of 0 or less returns RESULT_OK at once with no
        // output, because renderNext checks index first.
        cutNum = Integer.parseInt(getIntent().getStringExtra("cut_num"));

        try {
            MediaMetadataRetriever media = new MediaMetadataRetriever();
            media.setDataSource(videoPath);
            // Length in milliseconds that the parts split evenly.
            durationMs = Long.parseLong(media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            media.release();
            framePath = saveFrame();
        } catch (Exception e) {
            fail();
            return;
        }
        renderNext();
    }

    /**
     * Draws the strips this cut was given (its sizes above 0) and the overlay layers at preview size into a PNG in the cache folder.
     */
    public final String saveFrame() throws Exception {
        // showWidth and showHeight must be positive, or createBitmap throws and onCreate turns
        // that into fail().
        Bitmap frame = Bitmap.createBitmap(showWidth, showHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        if (headHeight > 0 && VideoCutSetActivity.headBitmap != null) {
            canvas.drawBitmap(VideoCutSetActivity.headBitmap, 0, 0, null);
        }
        if (footHeight > 0 && VideoCutSetActivity.footBitmap != null) {
            // The foot strip's top sits footHeight above the bottom; the right strip's left edge
            // sits rightWidth in from the right.
            canvas.drawBitmap(VideoCutSetActivity.footBitmap, 0, showHeight - footHeight, null);
        }
        if (leftWidth > 0 && VideoCutSetActivity.leftBitmap != null) {
            canvas.drawBitmap(VideoCutSetActivity.leftBitmap, 0, 0, null);
        }
        if (rightWidth > 0 && VideoCutSetActivity.rightBitmap != null) {
            canvas.drawBitmap(VideoCutSetActivity.rightBitmap, showWidth - rightWidth, 0, null);
        }
        // Layers are drawn after the strips, and the label layer last, so text ends up on top.
        if (VideoCutSetActivity.imageLayer != null) {
            VideoCutSetActivity.imageLayer.draw(canvas);
        }
        if (VideoCutSetActivity.labelLayer != null) {
            VideoCutSetActivity.labelLayer.draw(canvas);
        }
        // Every run reuses the same file name, so an earlier frame is overwritten.
        File file = new File(getCacheDir(), "cut_frame.png");
        FileOutputStream out = new FileOutputStream(file);
        frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getAbsolutePath();
    }

    /**
     * Renders part index, then the next one from onFinish, until cutNum parts are written.
     */
    public final void renderNext() {
        // With all parts done, each output is handed to MediaScanner before RESULT_OK is returned.
        if (index >= cutNum) {
            for (String output : outputs) {
                new MediaScanner(this, new File(output));
            }
            setResult(RESULT_OK);
            finish();
            return;
        }
        File dir = new File(Constants.CUT_VIDEO_DIR);
        dir.mkdirs();
        // The name carries the current time and the 1-based part number; the path joins outputs
        // before rendering starts.
        String output = new File(dir, "DNCut" + System.currentTimeMillis() + "_" + (index + 1) + ".mp4").getAbsolutePath();
        outputs.add(output);
        // Even sizes, as the H.264 encoder needs them.
        int width = videoWidth / 2 * 2;
        // E.g. 1081 × 721 becomes 1080 × 720.
        int height = videoHeight / 2 * 2;
        // Even split in whole milliseconds: 10000 ms in 3 parts gives 3333 ms each, starting at 0,
        // 3.333 and 6.666 s, and the leftover 1 ms is dropped.
        long partMs = durationMs / cutNum;
        // -ss and -t before -i seek within the input. The PNG is scaled to the same size as the
        // video, so a layout in preview pixels stretches to video pixels, and 0:a? keeps audio
        // only when the source has any.
        String[] cmd = {"ffmpeg", "-y", "-ss", String.valueOf(index * partMs / 1000f), "-t", String.valueOf(partMs / 1000f),
                "-i", videoPath, "-i", framePath,
                "-filter_complex", "[0:v]scale=" + width + ":" + height + ",setsar=1[v];[1:v]scale=" + width + ":" + height + "[f];[v][f]overlay=0:0[out]",
                "-map", "[out]", "-map", "0:a?", output};
        subscriber = new RxFFmpegSubscriber() {
            @Override
            public void onFinish() {
                index++;
                renderNext();
            }

            @Override
            public void onProgress(int progress, long progressTime) {
                // Overall percent: finished parts count 100 each, e.g. part 2 of 3 at 50% gives
                // (100 + 50) / 3 = 50.
                int total = (index * 100 + Math.max(0, Math.min(progress, 100))) / cutNum;
                progressBar.setProgress(total);
                progressText.setText("视频剪辑中 " + total + "%");
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(String message) {
                // An error ends the whole cut; parts already written stay on disk and no RESULT_OK
                // is set.
                fail();
            }
        };
        RxFFmpegInvoke.getInstance().runCommandRxJava(cmd).subscribe(subscriber);
    }

    public final void fail() {
        showToast("视频剪辑失败");
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (subscriber != null) {
            // Dropping the subscription keeps callbacks from running against a screen that has
            // gone.
            subscriber.dispose();
        }
    }
}
