/*
 * Plays one DownloadItem's url in a looping VideoView with a MediaController, and hides the
 * progress bar once the player is prepared. The caller passes the item as "video_info" and a
 * "video_from" flag: "2" hides the action button, "1" makes it go back, and any other value makes
 * it open VideoCutSetActivity with the same item. When that editor returns OK, this screen also
 * returns OK and finishes. onDestroy suspends the VideoView to release its player.
 */
package com.telreno.dniu.activity.cut;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.telreno.dniu.R;
import com.telreno.dniu.activity.BaseActivity;

import unnamed.DownloadItem;
import unnamed.StatusBarUtil;
import unnamed.ViewClickListener;

public class VideoPlayActivity extends BaseActivity {

    public ImageView actionButton;
    public VideoView videoView;
    public ProgressBar progressBar;

    public String videoFrom;
    public DownloadItem videoInfo;//视频信息

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, Color.parseColor("#000000"), 0);
        setContentView(R.layout.activity_video_play);

        // Either extra may be null; initPlayer then returns before any playback setup.
        videoInfo = (DownloadItem) getIntent().getSerializableExtra("video_info");
        videoFrom = getIntent().getStringExtra("video_from");

        // initViews must come first, because initPlayer uses actionButton, videoView and
        // progressBar.
        initViews();
        initPlayer();
    }

    // 初始化上层控件
    public final void initViews() {
        findViewById(R.id.left_back).setOnClickListener(clickListener);
        actionButton = findViewById(R.id.left_action);
        actionButton.setOnClickListener(clickListener);
        videoView = findViewById(R.id.video);
        progressBar = findViewById(R.id.progress_bar);
    }

    // 初始化播放器
    public final void initPlayer() {
        if ("2".equals(videoFrom)) {
            actionButton.setVisibility(View.GONE);
        }

        // With no item or an empty url nothing is played and the progress bar is never hidden.
        if (videoInfo == null || TextUtils.isEmpty(videoInfo.url)) {
            return;
        }
        videoView.setVideoPath(videoInfo.url);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                progressBar.setVisibility(View.GONE);
                videoView.start();
                // Looping is set on the prepared player, so the clip repeats until the screen is
                // left.
                mediaPlayer.setLooping(true);
            }
        });

        MediaController mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);
    }

    public ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.left_back:
                    onBackPressed();
                    break;
                case R.id.left_action:
                    if ("1".equals(videoFrom)) {
                        onBackPressed();
                    } else {
                        // Without an item the button does nothing.
                        if (videoInfo != null) {
                            Intent cutIntent = new Intent(VideoPlayActivity.this, VideoCutSetActivity.class);
                            cutIntent.putExtra("video_info", videoInfo);
                            // Request 100 is the code onActivityResult checks for the editor's
                            // result.
                            startActivityForResult(cutIntent, 100);
                        }
                    }
                    break;
                default:break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The editor's success closes the player too, as the editor does for VideoCutActivity.
        if (resultCode == RESULT_OK && requestCode == 100) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            // Frees the media player held by the VideoView when the screen is destroyed.
            videoView.suspend();
        }
    }
}
