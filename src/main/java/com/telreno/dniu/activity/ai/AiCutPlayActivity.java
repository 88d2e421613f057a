/*
 * Loops a video bundled in the app's raw resources under a black status bar, hides a progress bar
 * once the player is ready, and offers a back button and a button that opens the video cut list.
 * onCreate must inflate the layout before initView, and run initView before setupVideo, because
 * setupVideo uses the views that initView looks up.
 */
package com.telreno.dniu.activity.ai;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.telreno.dniu.R;
import com.telreno.dniu.activity.BaseActivity;
import com.telreno.dniu.activity.cut.VideoCutListActivity;

import unnamed.StatusBarUtil;
import unnamed.ViewClickListener;

public class AiCutPlayActivity extends BaseActivity {
    public VideoView videoView;
    public ProgressBar progressBar;
    /**
     * Dispatches on view id; clicks from any other id are ignored.
     */
    public ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_back) {
                onBackPressed();
            } else if (id == R.id.tv_huibianji) {
                Intent intent = new Intent(AiCutPlayActivity.this, VideoCutListActivity.class);
                // The "1" value tells this launch apart from the "2" that the item menu in this
                // package sends to the same screen.
                intent.putExtra("open", "1");
                startActivity(intent);
                // Finishing here removes the player from the back stack, so backing out of the cut
                // list doesn't return to it.
                finish();
            }
        }
    };

    public final void setupVideo() {
        // An android.resource URI built from the package name and the raw id makes VideoView read
        // the app's own bundled file.
        String videoPath = "android.resource://" + getPackageName() + "/" + R.raw.ai_pre;
        videoView.setVideoPath(videoPath);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The spinner stays visible until preparation finishes, and playback starts only
                // at that point.
                progressBar.setVisibility(View.GONE);
                videoView.start();
                mp.setLooping(true);
            }
        });

        MediaController mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);

    }

    public final void initView() {
        findViewById(R.id.iv_back).setOnClickListener(clickListener);
        findViewById(R.id.tv_huibianji).setOnClickListener(clickListener);

        videoView = findViewById(R.id.vv_cut);
        progressBar = findViewById(R.id.pg_cut);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, Color.parseColor("#000000"), 0);
        setContentView(R.layout.activity_ai_cut_play);
        initView();
        setupVideo();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers the case where videoView was never assigned; suspend releases the
        // underlying player.
        if (videoView != null) {
            videoView.suspend();
        }

    }
}
