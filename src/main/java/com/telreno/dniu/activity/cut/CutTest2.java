/*
 * A screen with three buttons working on fixed camera-folder paths. The first merges firstPath and
 * secondPath into a timestamped output. The second clips sourcePath from 2 s to 6 s at 0.8x speed
 * on a background thread, then posts the path to the main-thread handler for a toast and
 * MediaScanner. The third prints bitrate, duration and frame data of sourcePath from
 * MediaMetadataRetriever and from each MediaExtractor track. Progress and errors go only to
 * standard output.
 */
package com.telreno.dniu.activity.cut;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.telreno.dniu.R;
import com.telreno.dniu.activity.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.Mp4Merger;
import unnamed.MediaScanner;
import unnamed.VideoClipper;
import unnamed.FloatValueListener;

public class CutTest2 extends BaseActivity {
    private String outputPath = "/storage/emulated/0/DCIM/Camera/output" + System.currentTimeMillis() + ".mp4";
    public String sourcePath = "/storage/emulated/0/DCIM/Camera/dn_download1676522934439.mp4";


    public String firstPath = "/storage/emulated/0/DCIM/Camera/ooutput1676875145442.mp4";
    public String secondPath = "/storage/emulated/0/DCIM/Camera/ooutput1676874753628.mp4";
    /**
     * Created with the activity on the main thread, so messages from the clip thread are handled
     * there. A message with what 1 carries the written file path.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                showToast("完成");
                new MediaScanner(CutTest2.this, new File((String) msg.obj));
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427362);
        bindButtons();


    }

    public final void bindButtons() {
        findViewById(R.id.cut_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The merge runs on the main thread, so the click blocks until mergeMp4Files
                // returns. The file goes to MediaScanner only if no exception was thrown.
                try {
                    System.out.println("ffffffffffffffff合并开始");
                    final String outputPath = "/storage/emulated/0/DCIM/Camera/output" + System.currentTimeMillis() + ".mp4";
                    List<String> pathList = new ArrayList<String>();
                    pathList.add(firstPath);
                    pathList.add(secondPath);

                    Mp4Merger.mergeMp4Files(pathList,outputPath);
                    System.out.println("ffffffffffffffff合并完成");
                    new MediaScanner(CutTest2.this, new File(outputPath));


                } catch (Exception e) {
                    System.out.println("ffffffffffffffff合并异常" + e.getMessage());
                }
            }
        });
        findViewById(R.id.partcut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    System.out.println("ffffffffffffffff剪切开始");
                    // Built per click, so every run writes a new timestamped file.
                    final String outputPath = "/storage/emulated/0/DCIM/Camera/ooutput" + System.currentTimeMillis() + ".mp4";
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                VideoClipper.Builder builder = VideoClipper.with(CutTest2.this);
                                builder.setInput(sourcePath);
                                builder.setOutput(outputPath);
                                // 截取2秒到6秒
                                builder.setStartTimeMs(2 * 1000);
                                builder.setEndTimeMs(6 * 1000);

                                builder.setSpeed(0.8f);
                                // Progress is only printed here. The handler is told once the clip
                                // is written.
                                builder.setProgressListener(new FloatValueListener() {
                                    @Override
                                    public void onValueChanged(float value) {
                                        System.out.println("ffffffffffffffffonProgress=" + value);

                                    }
                                });
                                builder.start();
                                System.out.println("ffffffffffffffff剪切完成");
                                handler.sendMessage(handler.obtainMessage(1, outputPath));
                            } catch (Exception e) {
                                System.out.println("ffffffffffffffff剪切异常" + e.getMessage());
                            }
                        }
                    }).start();


                } catch (Exception e) {
                    // This catch only sees failures from creating or starting the thread; errors
                    // during clipping are caught inside run.
                    System.out.println("ffffffffffffffff剪切异常" + e.getMessage());
                }
            }
        });
        findViewById(R.id.bit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each metadata value comes back as a string and may be null when the file lacks
                // that key; the values are only printed.
                MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                try {

                    metaRetriever.setDataSource(sourcePath);

                    //视频比特率
                    String bitrate = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);

                    //视频时长
                    String duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                    //视频帧数
                    String frame = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT);


                    System.out.println("ffffffffffffffbitrate=" + bitrate + "--duration=" + duration + "--frame=" + frame);
                    // Released here on success. The outer catch releases it instead when
                    // setDataSource or extraction throws before this line.
                    metaRetriever.release();

                    MediaExtractor mediaExtractor = new MediaExtractor();
                    try {
                        mediaExtractor.setDataSource(sourcePath);
                        // Tracks are inspected by index. The finally block releases the extractor
                        // whether or not the loop completes.
                        int count = mediaExtractor.getTrackCount();
                        System.out.println("ffffffffffftrackcount=" + count);

                        //遍历处理音频和视频轨道数据
                        for (int i = 0; i < count; i++) {
                            MediaFormat format = mediaExtractor.getTrackFormat(i);
                            String mime = format.getString(MediaFormat.KEY_MIME);
                            //打印数据
                            System.out.println("fffffffffffi=" + i + "编号通道格式 = " + mime);

                            //判断是否为视频轨道
                            if (mime.startsWith("video")) {
                                // getInteger and getLong throw when a track format lacks the key.
                                // That ends the loop through the inner catch, so later tracks are
                                // not printed.
                                int biteratevideo = format.getInteger(MediaFormat.KEY_BIT_RATE);
                                long durationvideo = format.getLong(MediaFormat.KEY_DURATION);
                                int frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                                System.out.println("1111111ffffffffffffffbitrate=" + biteratevideo + "--duration=" + durationvideo + "--frameRate=" + frameRate);

                            } else
                                //判断是否为音频轨道
                                if (mime.startsWith("audio")) {
                                    int bitare = format.getInteger(MediaFormat.KEY_BIT_RATE);
                                    long durationaudio = format.getLong(MediaFormat.KEY_DURATION);

                                    System.out.println("22222ffffffffffffffbitrate=" + bitare + "--duration=" + durationaudio);

                                }
                        }
                    } catch (Exception e) {
                        System.out.println("ffffffffffffe="+e.getMessage());
                    } finally {
                        mediaExtractor.release();
                    }
                } catch (Exception e) {
                    try {
                        metaRetriever.release();
                    } catch (Exception ignored) {
                    }
                }
            }
        });
    }


}
