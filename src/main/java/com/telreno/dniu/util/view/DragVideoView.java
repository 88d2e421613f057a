/*
 * A draggable, pinch-resizable box that plays a muted video on a SurfaceView and is kept inside a
 * maxWidth by maxHeight area. setVideoPath resets the MediaPlayer and prepares it asynchronously;
 * onPrepared marks it ready and seeks to the start. Once the surface exists and the video size is
 * reported, the box is fitted to the video's proportions unless setFixedSize has already locked
 * the size. Surface callbacks attach the display, save the position when the surface goes away and
 * seek back to it when it returns. One finger moves the box by its margins; two fingers scale it
 * from the size it had at ACTION_DOWN, keeping aspectRatio.
 */
package com.telreno.dniu.util.view;

import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.telreno.dniu.R;

import unnamed.ClipUtil;

public class DragVideoView extends RelativeLayout {

    public SurfaceView surfaceView;
    public MediaPlayer mediaPlayer;
    public SurfaceHolder surfaceHolder;

    /**
     * Pixel bounds for fitting, dragging and pinching, filled in the constructor from 200 and 355
     * through ClipUtil.dp2px.
     */
    public int maxWidth, maxHeight;
    /**
     * Current box size in pixels; it stays 0 until fitToVideoSize or setFixedSize runs, and the
     * size-changed listener only fits while displayWidth is still 0 or less.
     */
    public int displayWidth, displayHeight;
    public float aspectRatio = 1.0F;      // 宽/高，缩放时用于维持比例

    /**
     * Snapshot taken on ACTION_DOWN: the local point seeds the pinch distance, the size is the
     * pinch base, and the raw point and margins drive the drag.
     */
    public float downX, downY;
    public int   downWidth, downHeight;
    public float downRawX, downRawY;
    public int   startLeftMargin, startTopMargin;
    public boolean pinching = false;

    public float secondPointerX, secondPointerY;
    public double initialPinchDistance;

    public ScrollView scrollView;
    public boolean prepared, surfaceReady;
    public int duration;
    public String videoPath;

    /**
     * Playback position in milliseconds, stored in surfaceDestroyed and sought back to in
     * surfaceCreated.
     */
    public int savedPosition = 0;

    // surface 创建时是否定位到保存的播放位置（默认 true）
    public boolean seekOnSurface = true;

    // 为 true 时 fit 的高度边界取 maxHeight，否则取 maxWidth
    public boolean fitByHeight = false;

    // 是否已用精确尺寸锁定（用于过滤 onVideoSizeChanged 的覆盖）
    public boolean sizeLocked = false;

    public DragVideoView(Context context) {
        this(context, null);
    }

    public DragVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.video_item, this);

        maxWidth  = ClipUtil.dp2px(context, 200.0F);
        maxHeight = ClipUtil.dp2px(context, 355.0F);

        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        initPlayer();
    }

    public String getVideoPath() { return videoPath; }

    public RelativeLayout.LayoutParams layoutParams;

    public void setScrollView(ScrollView scrollView){
        this.scrollView=scrollView;
    }

    /* ===== 核心：按视频尺寸等比适配到边界内 ===== */
    public void fitToVideoSize() {
        int videoW = mediaPlayer.getVideoWidth();
        int videoH = mediaPlayer.getVideoHeight();

        // fit 的目标边界：fitByHeight 时高度边界用 maxHeight，否则用 maxWidth
        int boundW = maxWidth;
        // With fitByHeight false both bounds equal maxWidth, so the video is fitted into a square.
        int boundH = fitByHeight ? maxHeight : maxWidth;

        float scale;
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        if (isPortrait) {
            // 竖屏：取宽高缩放比中较大者，保证完整显示
            float sW = (float) videoW / boundW;
            float sH = (float) videoH / boundH;
            // Dividing by the larger ratio makes the limiting side match its bound and keeps the
            // other inside. Example: a 1080x1920 video with maxWidth 600 and fitByHeight false
            // gives ratios 1.8 and 3.2, so the box becomes 338x600 after ceil.
            scale = Math.max(sW, sH);
        } else {
            // 横屏：边界不变（拖动与缩放按同一边界限制），取较大缩放比
            float sW = (float) videoW / boundW;
            float sH = (float) videoH / boundH;
            scale = Math.max(sW, sH);
        }

        int w = (int) Math.ceil(videoW / scale);
        int h = (int) Math.ceil(videoH / scale);

        displayWidth = w;
        displayHeight = h;
        // Stored so scaleByPinch can keep these proportions.
        aspectRatio = 1f * w / h;

        layoutParams.width = w;
        layoutParams.height = h;
        setLayoutParams(layoutParams);
    }

    /* ===== 初始化 / 播放器逻辑 ===== */

    public final void prepareVideo() {
        if (TextUtils.isEmpty(videoPath)) return;
        try {
            // Reset first so a new path can be loaded into a player that already holds one.
            // prepareAsync returns at once and onPrepared follows; any exception from these calls
            // is caught and ignored.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(videoPath);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {

        }
    }

    public final void initPlayer() {
        surfaceView = findViewById(R.id.surface);
        mediaPlayer = new MediaPlayer();
        surfaceHolder = surfaceView.getHolder();

        // Registered before any surface exists, so surfaceCreated is what attaches the display to
        // the player.
        surfaceHolder.addCallback(surfaceCallback);

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                duration = mediaPlayer.getDuration();
                // Volume 0 on both channels mutes playback. prepared is set before seekTo because
                // seekTo does nothing until it is true.
                mediaPlayer.setVolume(0, 0);
                prepared = true;
                seekTo(0);
            }
        });

        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                // Fits only once, the first time a size arrives while the surface is ready; later
                // size reports and locked sizes leave the box alone.
                if (surfaceReady && !sizeLocked && displayWidth <= 0) {
                    fitToVideoSize();
                }
            }
        });
    }

    public SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        public void surfaceCreated(SurfaceHolder holder) {
            surfaceReady = true;
            // After releasePlayer there is no player to show or seek.
            if (mediaPlayer == null) return;
            mediaPlayer.setDisplay(holder);
            if (seekOnSurface) {
                // On first creation savedPosition is 0; after a destroy it is where playback was
                // left.
                seekTo(savedPosition);
            }
        }

        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            surfaceReady = true;
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            surfaceReady = false;
            if (mediaPlayer == null) return;
            // Pauses and records the position so a recreated surface can resume from the same
            // point.
            if (mediaPlayer.isPlaying()) mediaPlayer.pause();
            savedPosition = getCurrentPosition();
            savedPosition = mediaPlayer.getCurrentPosition();
        }
    };

    private int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public void pausePlayback() {
        if (mediaPlayer.isPlaying()) mediaPlayer.pause();
    }

    public void startPlayback() {
        if (!mediaPlayer.isPlaying()) mediaPlayer.start();
    }

    /* ===== 触摸逻辑：拖动 & 缩放 ===== */

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scrollView != null) {
            scrollView.requestDisallowInterceptTouchEvent(true);
        }

        // Masked actions are needed because ACTION_POINTER_DOWN carries the pointer index in the
        // raw action value.
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                downWidth = displayWidth;
                downHeight = displayHeight;
                downX = event.getX();
                downY = event.getY();
                pinching = false;
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                startLeftMargin = layoutParams.leftMargin;
                startTopMargin  = layoutParams.topMargin;
                break;
            }
            // Once set, pinching stays true until the next ACTION_DOWN, so a finger left on the
            // view after a pinch does not drag it.
            case MotionEvent.ACTION_POINTER_DOWN: {
                // 进入双指：记录第二指初始位置与“初始距离”
                pinching = true;
                if (event.getPointerCount() == 2) {
                    secondPointerX = event.getX(event.getActionIndex());
                    secondPointerY = event.getY(event.getActionIndex());
                    float dx = Math.abs(downX - secondPointerX);
                    float dy = Math.abs(downY - secondPointerY);
                    // Distance between the first finger's down point and the second finger.
                    // Example: (0,0) and (30,40) give 50.
                    initialPinchDistance = Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (!pinching) {
                    // 单指拖动：只改边距，不改宽高
                    float deltaX = event.getRawX() - downRawX;
                    float deltaY = event.getRawY() - downRawY;
                    if (deltaX != 0 || deltaY != 0) {
                        int topMargin = startTopMargin + (int) deltaY;
                        int leftMargin = startLeftMargin + (int) deltaX;

                        // 限制拖动
                        if (topMargin + displayHeight > maxHeight) topMargin = maxHeight - displayHeight;
                        if (topMargin < 0) topMargin = 0;
                        if (leftMargin + displayWidth > maxWidth) leftMargin = maxWidth - displayWidth;
                        if (leftMargin < 0) leftMargin = 0;

                        layoutParams.topMargin = topMargin;
                        layoutParams.leftMargin = leftMargin;
                        this.setLayoutParams(layoutParams);
                    }
                } else {
                    // 双指缩放：更新宽高与边距
                    if (event.getPointerCount() >= 2) {
                        // Only pointers 0 and 1 are measured; any further fingers are ignored.
                        float x0 = event.getX(0);
                        float y0 = event.getY(0);
                        float x1 = event.getX(1);
                        float y1 = event.getY(1);
                        float dx = Math.abs(x0 - x1);
                        float dy = Math.abs(y0 - y1);
                        double currentDiag = Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
                        scaleByPinch(currentDiag);
                    }
                }
                break;
            }
            default: break;
        }
        return true;
    }

    /** 保留原来的边距（避免出屏）+ 限制上限 + 维持比例 */
    public final void scaleByPinch(double currentDiagonal) {
        // Scales from the size at ACTION_DOWN, not from the last move. Example: start distance 50,
        // now 100, base width 200 gives width 400.
        double ratio = currentDiagonal / initialPinchDistance;
        int width = (int) (downWidth * ratio);
        int height = (int) (downHeight * ratio);

        // 先按当前情况计算 margin
        int topMargin  = layoutParams.topMargin;
        int leftMargin = layoutParams.leftMargin;

        // 不出屏：必要时夹紧 margin
        if (topMargin + height > maxHeight) {
            topMargin = maxHeight - height;
            if (topMargin < 0) topMargin = 0;
        }
        if (leftMargin + width > maxWidth) {
            leftMargin = maxWidth - width;
            if (leftMargin < 0) leftMargin = 0;
        }

        // 限上限
        if (width > maxWidth) width = maxWidth;
        if (height > maxHeight) height = maxHeight;

        // 维持比例（锁边以不越界）
        if (width / aspectRatio < height) {
            height = (int) (width / aspectRatio);
        }
        if (height * aspectRatio < width) {
            width = (int) (height * aspectRatio);
        }

        // 应用：宽高 + margin
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.topMargin = topMargin;
        layoutParams.leftMargin = leftMargin;
        setLayoutParams(layoutParams);

        // Stored as the base for the next pinch and the limits for dragging.
        displayWidth = width;
        displayHeight = height;
    }

    /* ===== 对外 API ===== */

    public void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Cleared so that seekTo and the surface callbacks, which check for null, skip the
            // released player.
            mediaPlayer = null;
        }
    }

    public void seekTo(int position) {
        if (mediaPlayer == null || !prepared) return;
        // From API 26 the seek goes to the closest frame; older versions use the single-argument
        // seek.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mediaPlayer.seekTo(position, MediaPlayer.SEEK_CLOSEST);
        } else {
            mediaPlayer.seekTo(position);
        }
    }

    public void setVideoPath(String path) {
        videoPath = path;
        // Setting a path starts preparation right away.
        prepareVideo();
    }

    /**
     * 精确设置到指定像素：
     * 锁尺寸，禁止 onVideoSizeChanged 覆盖
     */
    public void setFixedSize(int widthPx, int heightPx, int leftPx, int topPx) {
        // Together with displayWidth now being set, this keeps onVideoSizeChanged from refitting
        // the box.
        sizeLocked = true;                 // 锁定尺寸
        displayWidth  = widthPx;
        displayHeight = heightPx;
        aspectRatio   = 1f * widthPx / heightPx;

        layoutParams.width  = widthPx;
        layoutParams.height = heightPx;
        layoutParams.leftMargin = leftPx;
        layoutParams.topMargin  = topPx;
        this.setLayoutParams(layoutParams);
    }

}
