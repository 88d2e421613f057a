/*
 * Lets the user crop a video's frame and trim its time range, then returns the new file's path as
 * the activity result. initView sizes the preview from the video's metadata, starts a MediaPlayer
 * on the surface and wires two timeline handles that set seekStartMs and seekEndMs, while initData
 * extracts seven timeline thumbnails. The next button runs cropVideo, which either skips cropping
 * or runs an FFmpeg crop into tempPath; on success resultHandler calls cutVideo, which trims if
 * needed and ends in message 3. tempPath carries state between the steps: empty before cropVideo,
 * "0" when no cropped file is in play, otherwise the cropped file.
 */
package com.telreno.dniu.activity.ai;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telreno.dniu.R;
import com.telreno.dniu.activity.BaseActivity;
import com.telreno.dniu.util.view.CutView;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.ClipUtil;
import unnamed.DialogUtil;
import unnamed.FrameExtractor;
import unnamed.FloatValueListener;
import unnamed.ThumbnailAdapter;
import unnamed.TimeFormatUtil;
import unnamed.VideoClipper;
import unnamed.ViewClickListener;

public class AICutSizeActivity extends BaseActivity {
    // 时间轴左、右拖动滑块
    public View leftHandle;
    public View rightHandle;
    // 时间轴选中区域的上、下边框
    public View topBorder;
    public View bottomBorder;
    // 时间轴左、右两侧未选中区域的遮罩
    public View leftMask;
    public View rightMask;
    public ImageView playButton;
    // 视频预览区域的显示尺寸（像素）
    public int videoDisplayWidth, videoDisplayHeight;
    // 视频预览区域的最大显示高度（像素）
    public int maxDisplayHeight;
    // 输入视频文件路径
    public String videoPath = "";
    // 视频位置，随结果原样返回
    public int videoPosition = 0;
    /**
     * Layout params of the timeline views are read once in initView; the touch listeners change
     * their margins and widths in place and hand them back with setLayoutParams.
     */
    public FrameLayout.LayoutParams leftHandleParams;
    public FrameLayout.LayoutParams rightHandleParams;
    public FrameLayout.LayoutParams topBorderParams;
    public FrameLayout.LayoutParams bottomBorderParams;
    public FrameLayout.LayoutParams leftMaskParams;
    public FrameLayout.LayoutParams rightMaskParams;
    public ScrollView scrollContainer;
    public CutView cutView;
    public int videoWidth;
    public int videoHeight;
    public int videoDurationMs;
    public MediaPlayer mediaPlayer;
    public SurfaceHolder surfaceHolder;
    // 截取起始时间（毫秒），左侧裁剪滑块位置对应的时间
    public int seekStartMs;
    /**
     * Becomes true in onPrepared; until then play and seekTo do nothing, since the player cannot
     * start or seek before it is prepared.
     */
    public boolean playerReady;
    // 裁剪区域左侧、顶部偏移量（像素）
    public int cropLeftOffset;
    public int cropTopOffset;
    // 裁剪区域右侧偏移量（像素），外框右边到整个预览区域右边的间距
    public int cropRightOffset;
    // 裁剪区域底部偏移量（像素），外框底部到整个预览区域底部的间距
    public int cropBottomOffset;

    /**
     * 视频帧缩略图列表，用于时间轴预览显示
     */
    public List<Bitmap> thumbnails = new ArrayList<>();
    /**
     * 帧提取器，负责从视频中提取缩略图帧
     */
    public FrameExtractor frameExtractor;
    /**
     * 帧缩略图 RecyclerView 的适配器
     */
    public ThumbnailAdapter thumbnailAdapter;
    /**
     * 输出视频文件路径
     */
    public String outputPath = "";
    /**
     * 临时裁剪视频文件路径（裁剪后的中间产物），为 "0" 表示画面无需裁剪
     */
    public String tempPath = "";

    public RecyclerView thumbnailList;
    public int screenWidth;
    /**
     * Smallest margin a handle may have; a margin minus this value is both the width of the mask
     * beside that handle and the handle's pixel offset into the timeline.
     */
    public int handleWidth;
    /**
     * Counted twice in the handle fit test: a move is taken only while both handle margins plus
     * twice this value fit within screenWidth.
     */
    public int cropMargin;
    /**
     * Horizontal padding on each side of the timeline; the selection borders are offset by it.
     */
    public int edgePadding;
    /**
     * Pixel length of the timeline, screenWidth less edgePadding on each side; handle offsets are
     * divided by it to turn pixels into milliseconds.
     */
    public int timelineWidth;
    /**
     * Raw x of the finger and the left handle's margin at ACTION_DOWN; each move adds the finger's
     * travel since then to that margin, so the handle follows the finger from where it was
     * grabbed.
     */
    public float leftDownX;
    public float leftDownMargin;
    /**
     * Same for the right handle, but travel to the right shrinks its right margin, so the travel
     * is subtracted.
     */
    public float rightDownX;
    public float rightDownMargin;
    // 截取结束时间（毫秒），右侧裁剪滑块位置对应的时间
    public int seekEndMs;
    public TextView durationText;
    /**
     * Created while the activity is built, so playbackTicker runs on the same thread as the player
     * calls in play().
     */
    public Handler progressHandler = new Handler();
    /**
     * Polls every 25 ms and stops playback once the position reaches the right-handle end time.
     * With seekEndMs at 0 there is no end, so playback runs on.
     */
    public Runnable playbackTicker = new Runnable() {
        @Override
        public void run() {
            try {
                int currentPosition = mediaPlayer.getCurrentPosition();
                if (seekEndMs > 0 && currentPosition >= seekEndMs) {
                    // 已到达截取结束位置，暂停播放
                    play();
                    return;
                }
                // Rescheduling stops by itself once playback has paused or completed, so a
                // finished video leaves no ticker posted.
                if (mediaPlayer.isPlaying()) {
                    progressHandler.postDelayed(this, 25L);
                }
            } catch (Exception e) {
                // MediaPlayer 已释放，忽略
            }
        }
    };
    public SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Both callbacks mark the surface usable, because onVideoSizeChanged reads the
            // surface's size only while this flag is set.
            surfaceReady = true;
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surfaceReady = true;
            // The surface and onPrepared both call seekTo(0) because they can come in either
            // order; seekTo is ignored until the player is prepared, so whichever comes second
            // does the seek.
            mediaPlayer.setDisplay(holder);
            seekTo(0);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Cleared so a size change arriving while the surface is gone does not try to resize
            // it.
            surfaceReady = false;
        }
    };

    public ImageView ratio169Button;
    public ImageView ratio43Button;
    public ImageView ratio11Button;
    public ImageView ratioFreeButton;
    public boolean surfaceReady;

    public ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View v) {
            // Each ratio button gives the crop view width divided by height, such as 16/9 ≈
            // 1.7777778 and 4/3 ≈ 1.3333334, and the free button gives -1; applyAspect then
            // highlights the matching button by code 1 to 4.
            int id = v.getId();
            if (id == R.id.CutSize) {
                onBackPressed();
            } else if (id == R.id.next) {
                // Starts the export chain whose steps are carried by resultHandler's messages.
                cropVideo();
            } else if (id == R.id.button_ratio_16_9) {
                cutView.setAspect(1.7777778F);
                applyAspect(1);
            } else if (id == R.id.button_ratio_4_3) {
                cutView.setAspect(1.3333334F);
                applyAspect(2);
            } else if (id == R.id.button_ratio_1_1) {
                cutView.setAspect(1.0F);
                applyAspect(3);
            } else if (id == R.id.button_ratio_free) {
                cutView.setAspect(-1.0F);
                applyAspect(4);
            } else if (id == R.id.playButton) {
                play();
            }
        }
    };

    /**
     * 按时间轴选定的时间段截取视频，无需截取时直接返回结果
     */
    public final void cutVideo() {
        // tempPath is empty only before cropVideo has run, and that ends the export with message
        // 1.
        if (TextUtils.isEmpty(tempPath)) {
            resultHandler.sendEmptyMessage(1);
            return;
        }

        // When the right handle was never moved, seekEndMs stays 0, and that counts as "to the
        // end". So a trim runs only if the start moved or the end sits before the full length.
        boolean isFullDuration = seekStartMs == 0 && (seekEndMs == 0 || seekEndMs >= videoDurationMs);

        if (isFullDuration) {
            // Nothing to trim and nothing cropped, so the original file is returned as is.
            if ("0".equals(tempPath)) {
                outputPath = videoPath;
            } else {
                // The cropped file becomes the output, and tempPath is set to "0" so that message
                // 3 does not delete it.
                outputPath = tempPath;
                tempPath = "0";
            }
            resultHandler.sendEmptyMessageDelayed(3, 500L);
        } else {
            // Trimming writes a new file from ClipUtil.getExportFilePath, named with the current
            // time so that runs do not overwrite each other.
            outputPath = ClipUtil.getExportFilePath("DNBAiTemp" + System.currentTimeMillis() + ".mp4");

            // The clip runs on a new thread and reports back only through resultHandler messages,
            // which are handled on the handler's own thread rather than this one.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Trim the cropped file when one was made, otherwise the original video.
                        String source = tempPath;
                        if ("0".equals(tempPath)) source = videoPath;
                        VideoClipper.Builder builder = VideoClipper.with(AICutSizeActivity.this);
                        builder.setInput(source);
                        builder.setOutput(outputPath);
                        builder.setStartTimeMs(seekStartMs);
                        if (seekEndMs > 0) builder.setEndTimeMs(seekEndMs);
                        builder.setProgressListener(new FloatValueListener() {
                            @Override
                            public void onValueChanged(float progress) {
                                if (progress >= 2) {
                                    resultHandler.sendEmptyMessageDelayed(3, 500L);
                                }
                            }
                        });
                        builder.start();
                    } catch (Exception e) {
                        // Any exception while setting up or running the clip ends with the trim
                        // failure toast.
                        resultHandler.sendEmptyMessage(1);
                    }
                }
            }).start();
        }
    }

    /**
     * 视频预览区域容器
     */
    public View cropContainer;

    /**
     * 从原视频中提取 7 帧缩略图，用于时间轴预览显示
     */
    public final void analysis() {
        try {
            thumbnails.clear();
            // The list is cleared first so a repeated call does not append to an old set;
            // frameListener fills it as frames arrive.
            frameExtractor = new FrameExtractor(videoPath, frameListener, 7);
            frameExtractor.start();
        } catch (Exception e) {
        }
    }

    /**
     * Fits the player's reported video size inside the surface's current size, keeping the aspect
     * ratio: the larger of the two size ratios is the divisor. For example a 1920x1080 video on an
     * 800x600 surface in portrait gives max(2.4, 1.8) = 2.4 and a new size of 800x450. In
     * landscape the surface's width and height swap places in the ratios.
     */
    public void changeVideoSize() {
        // These locals hide the fields; the fields take the player's size only if metadata reading
        // left videoWidth at 0 or below.
        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();
        if (this.videoWidth <= 0) {
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
        }

        int surfaceWidth = videoSurface.getWidth();
        int surfaceHeight = videoSurface.getHeight();

        float scale;
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            scale = Math.max((float) videoWidth / (float) surfaceWidth, (float) videoHeight / (float) surfaceHeight);
        } else {
            scale = Math.max((float) videoWidth / (float) surfaceHeight, (float) videoHeight / (float) surfaceWidth);
        }

        int newWidth = (int) Math.ceil((float) videoWidth / scale);
        int newHeight = (int) Math.ceil((float) videoHeight / scale);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) videoSurface.getLayoutParams();
        layoutParams.width = newWidth;
        layoutParams.height = newHeight;
        videoSurface.setLayoutParams(layoutParams);
    }


    /**
     * 组装 FFmpeg 裁剪命令行参数列表。 FFmpeg 裁剪语法：
     * {@code ffmpen -i input.mp4 -vf "crop=W:H:X:Y" output.mp4} 传入裁剪矩形参数（crop= 后面的部分）。
     */
    public final String[] buildFfmpegArgs(String cropArgs) {
        // The input is always the original videoPath and the output is tempPath, so cropVideo must
        // set tempPath first. With cropArgs "1440:840:240:120" the filter argument is
        // "crop=1440:840:240:120": width, height, then x and y of the top-left corner.
        List<String> commandList = new ArrayList<>();
        commandList.add("ffmpen");
        commandList.add("-i");
        commandList.add(videoPath);
        commandList.add("-vf");
        commandList.add("crop=" + cropArgs);
        commandList.add(tempPath);
        // Copied element by element into the array that runCommandRxJava takes.
        String[] commandArray = new String[commandList.size()];
        for (int i = 0; i < commandList.size(); i++) {
            commandArray[i] = commandList.get(i);
        }
        return commandArray;
    }

    /**
     * 更新裁剪比例按钮高亮
     */
    public final void applyAspect(int type) {
        // All four buttons are reset first so only the one named by type stays selected; a type
        // outside 1 to 4 leaves all of them in the normal state.
        ratio169Button.setImageResource(R.drawable.ic_ai_crop_16_9_normal);
        ratio43Button.setImageResource(R.drawable.ic_ai_crop_4_3_normal);
        ratio11Button.setImageResource(R.drawable.ic_ai_crop_1_1_normal);
        ratioFreeButton.setImageResource(R.drawable.ic_ai_crop_free_normal);
        if (type == 1) {
            ratio169Button.setImageResource(R.drawable.ic_ai_crop_16_9_selected);
        } else if (type == 2) {
            ratio43Button.setImageResource(R.drawable.ic_ai_crop_4_3_selected);
        } else if (type == 3) {
            ratio11Button.setImageResource(R.drawable.ic_ai_crop_1_1_selected);
        } else if (type == 4) {
            ratioFreeButton.setImageResource(R.drawable.ic_ai_crop_free_selected);
        }
    }

    public void cropVideo() {
        // A video whose size could not be read has no preview height to scale the crop box by.
        if (videoDisplayHeight <= 0) {
            showToast("视频编辑失败");
            return;
        }
        // A new intermediate path per run, named with the current time; the loading dialog stays
        // up until resultHandler handles message 0, 1 or 3.
        tempPath = ClipUtil.getExportFilePath("DNBAiTemp" + System.currentTimeMillis() + ".mp4");
        dialog = DialogUtil.showLoading(this, "视频编辑中…");

        // getCutArr gives left, top, right and bottom of the crop box in preview pixels; right and
        // bottom become distances from the preview's right and bottom edges, floored at 0 for a
        // box that reaches past the edge.
        float[] cutValues = cutView.getCutArr();
        int leftOffset = (int) cutValues[0];
        cropLeftOffset = leftOffset;
        int topOffset = (int) cutValues[1];
        cropTopOffset = topOffset;
        cropRightOffset = videoDisplayWidth - (int) cutValues[2];
        cropBottomOffset = videoDisplayHeight - (int) cutValues[3];
        if (cropRightOffset < 0) cropRightOffset = 0;
        if (cropBottomOffset < 0) cropBottomOffset = 0;

        // 将预览区域上的裁剪框换算为视频像素
        int cropW = (videoDisplayWidth - leftOffset - cropRightOffset) * videoWidth / videoDisplayWidth;
        // Example: preview 800x450, video 1920x1080 and a box at 100, 50, 700, 400 give right and
        // bottom offsets of 100 and 50, so width (800-100-100)*1920/800 = 1440 and height
        // (450-50-50)*1080/450 = 840.
        int cropH = (videoDisplayHeight - topOffset - cropBottomOffset) * videoHeight / videoDisplayHeight;
        // With the same numbers x = 100*1920/800 = 240 and y = 50*1080/450 = 120, giving
        // "1440:840:240:120"; integer division rounds each value down.
        int cropX = leftOffset * videoWidth / videoDisplayWidth;
        int cropY = topOffset * videoHeight / videoDisplayHeight;
        // If rounding leaves the box running past the frame, the corner is moved back so the box
        // ends at the frame edge.
        if (cropW + cropX > videoWidth) cropX = videoWidth - cropW;
        if (cropH + cropY > videoHeight) cropY = videoHeight - cropH;
        String cropArgs = cropW + ":" + cropH + ":" + cropX + ":" + cropY;
        // 裁剪框覆盖整个画面时无需裁剪
        if (cropX == 0 && cropY == 0 && cropW == videoWidth && cropH == videoHeight) {
            // "0" tells cutVideo there is no cropped file, so it reads the original video.
            tempPath = "0";
            resultHandler.sendEmptyMessageDelayed(2, 500L);
        } else {
            // Kept in activeTask so onDestroy can dispose a running command; its onFinish posts
            // message 2, and an error or cancel posts message 0.
            activeTask = new CropSubscriber(this);
            RxFFmpegInvoke.getInstance().runCommandRxJava(buildFfmpegArgs(cropArgs)).subscribe(activeTask);
        }
    }

    public final void initData() {
        analysis();
    }

    public final void initView() {
        // The back view and the next button share clickListener, which tells them apart by view
        // id.
        findViewById(R.id.CutSize).setOnClickListener(clickListener);
        findViewById(R.id.next).setOnClickListener(clickListener);
        playButton = findViewById(R.id.playButton);
        ratio169Button = findViewById(R.id.button_ratio_16_9);
        ratio43Button = findViewById(R.id.button_ratio_4_3);
        ratio11Button = findViewById(R.id.button_ratio_1_1);
        ratioFreeButton = findViewById(R.id.button_ratio_free);
        playButton.setOnClickListener(clickListener);
        ratio169Button.setOnClickListener(clickListener);
        ratio43Button.setOnClickListener(clickListener);
        ratio11Button.setOnClickListener(clickListener);
        ratioFreeButton.setOnClickListener(clickListener);

        thumbnailList = findViewById(R.id.thumbnailList);
        thumbnailList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        thumbnailAdapter = new ThumbnailAdapter(this);
        thumbnailList.setAdapter(thumbnailAdapter);
        cropContainer = findViewById(R.id.crop_container);

        scrollContainer = findViewById(R.id.scroll_container);
        cutView = findViewById(R.id.cutView);
        cutView.setScrollView(scrollContainer);

        videoSurface = findViewById(R.id.videoSurface);
        // Metadata gives the size, duration and rotation that the preview size, the crop maths and
        // the timeline all depend on.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // Each value is parsed as an int; a missing key or a failed read jumps to the catch,
            // and if that happens before the display height is set it stays 0, which makes
            // cropVideo refuse to run.
            videoWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            videoDurationMs = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            int rotation = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            retriever.release();
            // 竖屏旋转时交换宽高
            if (rotation == 90 || rotation == 270) {
                // For example, a 1920x1080 file tagged with 90 degrees becomes 1080 wide and 1920
                // high.
                int temp = videoWidth;
                videoWidth = videoHeight;
                videoHeight = temp;
            }
            // The preview width is fixed and the height follows the video's aspect, capped at
            // maxDisplayHeight; for example a width of 870 px and a 1080x1920 video give
            // 870*1920/1080 = 1546 px.
            videoDisplayHeight = videoDisplayWidth * videoHeight / videoWidth;
            if (videoDisplayHeight > maxDisplayHeight) {
                videoDisplayHeight = maxDisplayHeight;
            }

            // The preview container and the crop view get that exact size, so crop box coordinates
            // map onto the video by the same ratios cropVideo uses.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cropContainer.getLayoutParams();
            params.width = videoDisplayWidth;
            params.height = videoDisplayHeight;
            cropContainer.setLayoutParams(params);

            FrameLayout.LayoutParams frameLp = (FrameLayout.LayoutParams) cutView.getLayoutParams();
            frameLp.width = videoDisplayWidth;
            frameLp.height = videoDisplayHeight;
            cutView.setLayoutParams(frameLp);
        } catch (Exception ignored) {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }

        try {
            // prepareAsync returns at once; the player becomes usable only when onPrepared sets
            // playerReady.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(videoPath);
            mediaPlayer.prepareAsync();
            surfaceHolder = videoSurface.getHolder();
            surfaceHolder.addCallback(surfaceCallback);

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    playerReady = true;
                    seekTo(0);
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Only the icon is reset; playbackTicker stops by itself because isPlaying
                    // turns false.
                    playButton.setImageResource(R.drawable.ic_play);
                }
            });

            mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                }
            });

            mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    // Resizing reads the surface's size, so it waits until the surface exists.
                    if (surfaceReady) {
                        changeVideoSize();
                    }
                }
            });
        } catch (Exception ignored) {
        }

        durationText = findViewById(R.id.tv_song_duration);
        // The label starts with the whole length, in seconds, before any handle has moved.
        durationText.setText(TimeFormatUtil.format(videoDurationMs / 1000.0) + "s");

        rightMask = findViewById(R.id.right_mask);
        leftMask = findViewById(R.id.left_mask);
        topBorder = findViewById(R.id.top_border);
        bottomBorder = findViewById(R.id.bottom_border);
        leftHandle = findViewById(R.id.left_handle);
        rightHandle = findViewById(R.id.right_handle);

        leftHandleParams = (FrameLayout.LayoutParams) leftHandle.getLayoutParams();
        rightHandleParams = (FrameLayout.LayoutParams) rightHandle.getLayoutParams();
        topBorderParams = (FrameLayout.LayoutParams) topBorder.getLayoutParams();
        bottomBorderParams = (FrameLayout.LayoutParams) bottomBorder.getLayoutParams();
        leftMaskParams = (FrameLayout.LayoutParams) leftMask.getLayoutParams();
        rightMaskParams = (FrameLayout.LayoutParams) rightMask.getLayoutParams();

        leftHandle.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        leftDownX = event.getRawX();
                        leftDownMargin = leftHandleParams.leftMargin;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - leftDownX;
                        int newMargin = (int) (leftDownMargin + dx);
                        // The margin never goes below handleWidth, which puts the handle at the
                        // start of the timeline with an empty mask and seekStartMs 0.
                        if (newMargin < handleWidth) {
                            newMargin = handleWidth;
                        }
                        int rightMargin = rightHandleParams.rightMargin;
                        // A move is applied only while both handle margins plus two cropMargins
                        // fit within screenWidth; otherwise nothing changes and the handle keeps
                        // its last position.
                        if (cropMargin + newMargin + cropMargin + rightMargin <= screenWidth) {
                            leftHandleParams.leftMargin = newMargin;
                            leftHandle.setLayoutParams(leftHandleParams);

                            // Borders start at edgePadding plus the handle's offset, so they frame
                            // only the selected part.
                            topBorderParams.leftMargin = edgePadding + newMargin - handleWidth;
                            topBorder.setLayoutParams(topBorderParams);

                            bottomBorderParams.leftMargin = edgePadding + newMargin - handleWidth;
                            bottomBorder.setLayoutParams(bottomBorderParams);

                            // The mask covers the unselected part to the left of the handle.
                            leftMaskParams.width = newMargin - handleWidth;
                            leftMask.setLayoutParams(leftMaskParams);

                            // This local only feeds the label. The selected length is the
                            // timeline minus both handle offsets.
                            int durationMs = (int) ((long) (timelineWidth - newMargin + handleWidth + handleWidth - rightMargin) * videoDurationMs / timelineWidth);
                            durationText.setText(TimeFormatUtil.format(durationMs / 1000.0) + "s");

                            // Example: timelineWidth 1000, handleWidth 45, margin 145 and a 60000
                            // ms video give 100*60000/1000 = 6000 ms. The product is a long, as
                            // pixels times milliseconds passes Integer.MAX_VALUE on long videos.
                            seekStartMs = (int) ((long) (newMargin - handleWidth) * videoDurationMs / timelineWidth);
                            // The preview jumps to the new start, so the user sees the frame where
                            // the selection begins.
                            seekTo(seekStartMs);
                        }

                        break;
                }
                return true;
            }
        });

        rightHandle.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        rightDownX = event.getRawX();
                        rightDownMargin = rightHandleParams.rightMargin;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - rightDownX;
                        int newMargin = (int) (rightDownMargin - dx);
                        // Same floor as the left handle; at handleWidth the selection runs to the
                        // end of the timeline.
                        if (newMargin < handleWidth) {
                            newMargin = handleWidth;
                        }
                        int leftMargin = leftHandleParams.leftMargin;
                        // Same fit test as the left handle, with the roles of the two margins
                        // swapped.
                        if (cropMargin + newMargin + cropMargin + leftMargin <= screenWidth) {
                            rightHandleParams.rightMargin = newMargin;
                            rightHandle.setLayoutParams(rightHandleParams);

                            topBorderParams.rightMargin = edgePadding + newMargin - handleWidth;
                            topBorder.setLayoutParams(topBorderParams);

                            bottomBorderParams.rightMargin = edgePadding + newMargin - handleWidth;
                            bottomBorder.setLayoutParams(bottomBorderParams);

                            rightMaskParams.width = newMargin - handleWidth;
                            rightMask.setLayoutParams(rightMaskParams);

                            int durationMs = (int) ((long) (timelineWidth - newMargin + handleWidth + handleWidth - leftMargin) * videoDurationMs / timelineWidth);
                            durationText.setText(TimeFormatUtil.format(durationMs / 1000.0) + "s");

                            // The end time counts from the timeline's start, and the handle's
                            // offset from the right edge is newMargin minus handleWidth. Example:
                            // timelineWidth 1000, handleWidth 45, margin 245 and a 60000 ms video
                            // give (1000+45-245)*60000/1000 = 48000 ms. Unlike the left handle,
                            // this does not seek the preview.
                            seekEndMs = (int) ((long) (timelineWidth + handleWidth - newMargin) * videoDurationMs / timelineWidth);
                        }

                        break;
                }
                return true;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aicut);
        videoPath = getIntent().getStringExtra("video_path");
        videoPosition = getIntent().getIntExtra("video_position", 0);
        // Sizes are set before initView, which uses videoDisplayWidth, maxDisplayHeight and the
        // timeline widths.
        this.videoDisplayWidth = ClipUtil.dp2px(this, 290f);
        this.maxDisplayHeight = ClipUtil.dp2px(this, 516f);
        this.screenWidth = ClipUtil.getScreenWidth(this);
        this.handleWidth = ClipUtil.dp2px(this, 15f);
        this.cropMargin = ClipUtil.dp2px(this, 20f);
        this.edgePadding = ClipUtil.dp2px(this, 35f);
        this.timelineWidth = this.screenWidth - this.edgePadding - this.edgePadding;
        initView();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Disposes a running FFmpeg crop, frees the thumbnail extractor and the player, and
            // removes any pending ticker; an exception ends the remaining steps and is not
            // rethrown.
            CropSubscriber activeTask = AICutSizeActivity.this.activeTask;
            if (activeTask != null) {
                activeTask.dispose();
            }
            FrameExtractor frameExtractor = AICutSizeActivity.this.frameExtractor;
            if (frameExtractor != null) {
                frameExtractor.release();
            }
            if (AICutSizeActivity.this.mediaPlayer != null) {
                AICutSizeActivity.this.mediaPlayer.release();
                // Set to null so later seekTo calls find no player and do nothing.
                AICutSizeActivity.this.mediaPlayer = null;
            }
            Handler handler = AICutSizeActivity.this.progressHandler;
            if (handler != null) {
                handler.removeCallbacks(playbackTicker);
            }
        } catch (Exception e) {
        }
    }

    public final void play() {
        // Does nothing until prepared. Starting always seeks to seekStartMs first, so playback
        // begins at the left handle rather than where it was paused, and the ticker is posted to
        // stop it at seekEndMs.
        if (playerReady) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                playButton.setImageResource(R.drawable.ic_play);
                progressHandler.removeCallbacks(playbackTicker);
            } else {
                seekTo(seekStartMs);
                mediaPlayer.start();
                playButton.setImageResource(R.drawable.ic_pause);
                progressHandler.post(playbackTicker);
            }
        }
    }

    public final void seekTo(final int position) {
        if (mediaPlayer != null && playerReady) {
            // API 26 and later seek to the exact frame at position with SEEK_CLOSEST; older
            // releases only have the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mediaPlayer.seekTo(position, MediaPlayer.SEEK_CLOSEST);
            } else {
                mediaPlayer.seekTo(position);
            }
        }
    }

    /**
     * 封装裁剪结果导出相关的回调逻辑
     */
    @SuppressLint("HandlerLeak")
    public Handler resultHandler = new Handler() {
        // Message codes: 0 is a failed or cancelled crop, 1 a failed trim or a missing tempPath, 2
        // moves from cropping on to cutVideo, and 3 finishes with outputPath. Only 0, 1 and 3
        // close the loading dialog. Worker threads and FFmpeg callbacks post messages, so these
        // steps run on this handler's thread.
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what == 0) {
                dismissDialog();
                showToast("视频编辑失败");
            } else if (what == 1) {
                dismissDialog();
                showToast("视频编辑失败!");
            } else if (what == 2) {
                cutVideo();
            } else if (what == 3) {
                dismissDialog();
                try {
                    // The intermediate crop is removed once the output lives elsewhere; a tempPath
                    // of "0" means either that no crop was made or that the cropped file is itself
                    // the output.
                    if (!TextUtils.isEmpty(tempPath) && !"0".equals(tempPath)) {
                        File tempFile = new File(tempPath);
                        if (tempFile.exists()) {
                            tempFile.delete();
                        }
                    }
                } catch (Exception ignored) {
                }

                // The caller gets the new path under the same key it used for input, together with
                // the unchanged position.
                Intent resultIntent = new Intent();
                resultIntent.putExtra("video_path", outputPath);
                resultIntent.putExtra("video_position", videoPosition);
                AICutSizeActivity.this.setResult(RESULT_OK, resultIntent);
                AICutSizeActivity.this.finish();
            }
        }
    };
    public SurfaceView videoSurface;
    /**
     * 帧提取回调，将提取到的缩略图加入时间轴列表
     */
    public FrameExtractor.FrameListener frameListener = new FrameExtractor.FrameListener() {
        @Override
        public void onFrame(Bitmap bitmap) {
            // Each frame is appended and the whole list is handed to the adapter again, so the
            // timeline fills in as frames arrive; null frames are skipped.
            if (bitmap != null) {
                thumbnails.add(bitmap);
                thumbnailAdapter.setData(thumbnails);
            }
        }

        @Override
        public void onComplete() {
        }

        @Override
        public void onProgress(int current, int total) {
        }

        @Override
        public void onError(String message) {
        }
    };

    /**
     * 当前的 RxFFmpeg 裁剪订阅，Activity 销毁时取消
     */
    public CropSubscriber activeTask;

    /**
     * 单次视频裁剪订阅，封装RxFFmpeg裁剪任务的完成回调
     */
    public class CropSubscriber extends RxFFmpegSubscriber {

        /**
         * 构造 RxFFmpeg 命令执行订阅器
         */
        public CropSubscriber(AICutSizeActivity activity) {
            new WeakReference<>(activity);
        }

        @Override
        public void onProgress(int progress, long progressTime) {
        }

        @Override
        public void onFinish() {
            // A finished crop hands over to the trim step through message 2.
            resultHandler.sendEmptyMessageDelayed(2, 500);
        }

        @Override
        public void onCancel() {
            // Cancel and error both end with the crop failure toast.
            resultHandler.sendEmptyMessage(0);
        }

        @Override
        public void onError(String massage) {
            resultHandler.sendEmptyMessage(0);
        }
    }
}
