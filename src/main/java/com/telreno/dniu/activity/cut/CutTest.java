/*
 * A screen whose one button clips a fixed input video at 1.5x speed on a background thread and
 * writes it to the camera folder under a timestamped name. The handler is created with the
 * activity on the main thread; it receives the output path, shows a toast and passes the file to
 * MediaScanner.
 */
package com.telreno.dniu.activity.cut;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.telreno.dniu.R;
import com.telreno.dniu.activity.BaseActivity;

import java.io.File;

import unnamed.VideoClipper;
import unnamed.MediaScanner;
import unnamed.FloatValueListener;

public class CutTest extends BaseActivity {
    private String outputPath = "/storage/emulated/0/DCIM/Camera/output" + System.currentTimeMillis() + ".mp4";

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                showToast("完成");
                new MediaScanner(CutTest.this, new File((String) msg.obj));
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427361);
        setupCutButton();
    }

    public final void setupCutButton() {
        findViewById(R.id.cut_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path is built per click, so each run writes a new file. The listener sends
                // this local, not the field above.
                final String outputPath = "/storage/emulated/0/DCIM/Camera/output" + System.currentTimeMillis() + ".mp4";
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            VideoClipper.Builder builder = VideoClipper.with(CutTest.this);
                            builder.setInput("/storage/emulated/0/DNiuB/DNVideo/dl1678347848696.mp4");
                            builder.setOutput(outputPath);
                            builder.setSpeed(1.5f);
                            builder.setProgressListener(new FloatValueListener() {
                                @Override
                                public void onValueChanged(float value) {
                                    // Only values of 2 or more post the path. The message goes
                                    // through the handler because the toast must run on the main
                                    // thread.
                                    if (value >= 2) {
                                        handler.sendMessage(handler.obtainMessage(1, outputPath));
                                    }
                                }
                            });
                            // Exceptions from building or running the clip are swallowed, so a
                            // failure shows nothing on screen.
                            builder.start();
                        } catch (Exception e) {
                        }
                    }
                }).start();
            }
        });
    }

}
