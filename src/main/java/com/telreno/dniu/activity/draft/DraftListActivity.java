package com.telreno.dniu.activity.draft;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.telreno.dniu.R;
import com.telreno.dniu.activity.BaseActivity;
import com.telreno.dniu.activity.ai.AICutActivity;
import com.telreno.dniu.activity.cut.VideoCutSetActivity;
import com.telreno.dniu.util.view.TitleLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppConstants;
import unnamed.DialogUtil;
import unnamed.DraftAdapter;
import unnamed.DraftImage;
import unnamed.DraftInfo;
import unnamed.DraftText;
import unnamed.DraftVideo;
import unnamed.JsonUtil;

/**
 * Lists drafts, one per non-empty .txt JSON file, newest first, and opens or deletes them.
 */
public class DraftListActivity extends BaseActivity {

    public View emptyView;

    public ListView draftListView;
    public DraftAdapter draftAdapter;

    public List<DraftInfo> drafts;

    /**
     * Loading is left to onResume, which also runs after onCreate on first display.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draft_list);

        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every return, so drafts saved or changed in the editor screens show up.
        loadDrafts();
    }

    public final void loadDrafts(){
        // Disk reads and media probing run off the main thread. Views are touched only in
        // messageHandler, after message 2.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each run assigns a fresh list. Entries are only ever appended, never merged with
                // an earlier run.
                drafts = new ArrayList<>();
                String draftDir = AppConstants.k;
                try {
                    File folder = new File(draftDir);
                    File[] files = folder.listFiles();
                    // listFiles gives null for a missing or unreadable folder. Null or empty
                    // leaves the list empty, and message 2 is still sent, so the empty view shows.
                    if (files != null && files.length > 0) {
                        try {
                            //按修改时间从新到旧排序
                            Arrays.sort(files, new Comparator<File>() {
                                @Override
                                public int compare(File o1, File o2) {
                                    // Returns the sign of the difference rather than casting it to
                                    // int, because a long millisecond difference can exceed int
                                    // range. A newer o1 gives -1, so the newest file comes first.
                                    long diff = (o1.lastModified() - o2.lastModified());
                                    if (diff > 0)
                                        return -1;
                                    else if (diff == 0)
                                        return 0;
                                    else
                                        return 1;
                                }
                            });
                        } catch (Exception ex) {
                        }
                        for (File file : files) {
                            if (file != null && file.isFile() && file.exists()) {
                                // Directories, empty files and names not ending in ".txt" are
                                // skipped without notice.
                                if (file.length() > 0 && file.getAbsolutePath().endsWith(".txt")) {
                                    DraftInfo draftInfo = new DraftInfo();
                                    draftInfo.A(file.getName());

                                    // If reading fails, jsonStr stays partial or empty. Parsing
                                    // then throws, and the draft is still added with only its file
                                    // name set.
                                    String jsonStr = "";
                                    try {
                                        FileInputStream fis = new FileInputStream(file);
                                        InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
                                        BufferedReader br = new BufferedReader(isr);
                                        String mimeTypeLine = null;
                                        while ((mimeTypeLine = br.readLine()) != null) {
                                            jsonStr = jsonStr + mimeTypeLine + "\n";
                                        }
                                        fis.close();
                                    } catch (Exception e) {
                                    }
                                    try {
                                        // A non-numeric cut value throws here. That skips every
                                        // later field of this draft, including all four lists, but
                                        // the draft is still added.
                                        JSONObject jsonObj = new JSONObject(jsonStr);
                                        draftInfo.G(JsonUtil.a(jsonObj, "videoPath", ""));
                                        draftInfo.B(JsonUtil.a(jsonObj, "filePath", ""));
                                        draftInfo.q(JsonUtil.a(jsonObj, "bgPath", ""));
                                        draftInfo.F(JsonUtil.a(jsonObj, "updTime", ""));
                                        draftInfo.E(JsonUtil.a(jsonObj, "type", ""));
                                        draftInfo.s(Float.parseFloat(JsonUtil.a(jsonObj, "cutLeft", "0")));
                                        draftInfo.u(Float.parseFloat(JsonUtil.a(jsonObj, "cutTop", "0")));
                                        draftInfo.t(Float.parseFloat(JsonUtil.a(jsonObj, "cutRight", "0")));
                                        draftInfo.r(Float.parseFloat(JsonUtil.a(jsonObj, "cutBottom", "0")));

                                        try {
                                            // METADATA_KEY_DURATION is in milliseconds. A missing
                                            // file or a null duration throws, and both values fall
                                            // back to 0 instead of dropping the draft.
                                            MediaMetadataRetriever media = new MediaMetadataRetriever();
                                            media.setDataSource(draftInfo.p());
                                            String duration = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                            media.release();
                                            draftInfo.z(Integer.parseInt(duration));
                                            draftInfo.C(new File(draftInfo.p()).length());
                                        } catch (Exception exThumb) {
                                            draftInfo.z(0);
                                            draftInfo.C(0);
                                        }

                                        // 各部分单独解析，某部分出错不影响其余部分
                                        try {
                                            List<DraftText> textInfos = new ArrayList<>();
                                            // A missing "txts" array throws before the list is
                                            // attached. One bad element discards the whole
                                            // section, including items already parsed.
                                            JSONArray txts = jsonObj.getJSONArray("txts");
                                            for (int i = 0; i < txts.length(); i++) {
                                                JSONObject txt = txts.getJSONObject(i);
                                                DraftText textInfo = new DraftText();
                                                textInfo.l(JsonUtil.a(txt, "txtStr", ""));
                                                textInfo.h(Integer.parseInt(JsonUtil.a(txt, "txtColor", "0")));
                                                textInfo.i(Integer.parseInt(JsonUtil.a(txt, "txtLeft", "0")));
                                                textInfo.m(Integer.parseInt(JsonUtil.a(txt, "txtTop", "0")));
                                                textInfo.k(Float.parseFloat(JsonUtil.a(txt, "txtSize", "0")));
                                                textInfo.j(Float.parseFloat(JsonUtil.a(txt, "txtRotation", "0")));
                                                textInfo.g = Integer.parseInt(JsonUtil.a(txt, "startTime", "0"));
                                                textInfo.h = Integer.parseInt(JsonUtil.a(txt, "duration", "0"));
                                                textInfos.add(textInfo);
                                            }
                                            draftInfo.x(textInfos);
                                        } catch (Exception exTxts) {
                                        }

                                        try {
                                            List<DraftImage> imgInfos = new ArrayList<>();
                                            JSONArray imgs = jsonObj.getJSONArray("imgs");
                                            for (int i = 0; i < imgs.length(); i++) {
                                                JSONObject img = imgs.getJSONObject(i);
                                                DraftImage imgInfo = new DraftImage();
                                                imgInfo.a = JsonUtil.a(img, "imgUrl", "");
                                                imgInfo.b = Float.parseFloat(JsonUtil.a(img, "imgSize", "0"));
                                                imgInfo.e = Float.parseFloat(JsonUtil.a(img, "imgRotation", "0"));
                                                imgInfo.c = Integer.parseInt(JsonUtil.a(img, "imgLeft", "0"));
                                                imgInfo.d = Integer.parseInt(JsonUtil.a(img, "imgTop", "0"));
                                                imgInfo.f = Integer.parseInt(JsonUtil.a(img, "startTime", "0"));
                                                imgInfo.g = Integer.parseInt(JsonUtil.a(img, "duration", "0"));
                                                imgInfos.add(imgInfo);
                                            }
                                            draftInfo.v(imgInfos);
                                        } catch (Exception exImgs) {
                                        }

                                        try {
                                            List<DraftVideo> videoInfos = new ArrayList<>();
                                            JSONArray videos = jsonObj.getJSONArray("videos");
                                            for (int i = 0; i < videos.length(); i++) {
                                                JSONObject video = videos.getJSONObject(i);
                                                DraftVideo videoInfo = new DraftVideo();
                                                videoInfo.b = JsonUtil.a(video, "videoPath", "");
                                                videoInfo.a = Integer.parseInt(JsonUtil.a(video, "startTime", "0"));
                                                videoInfo.c = Integer.parseInt(JsonUtil.a(video, "width", "0"));
                                                videoInfo.d = Integer.parseInt(JsonUtil.a(video, "height", "0"));
                                                videoInfo.e = Integer.parseInt(JsonUtil.a(video, "left", "0"));
                                                videoInfo.f = Integer.parseInt(JsonUtil.a(video, "top", "0"));
                                                // Videos without a "type" key get 3.
                                                videoInfo.g = Integer.parseInt(JsonUtil.a(video, "type", "3"));
                                                videoInfos.add(videoInfo);
                                            }
                                            draftInfo.y(videoInfos);
                                        } catch (Exception exVideos) {
                                        }

                                        try {
                                            List<DraftImage> videoImgInfos = new ArrayList<>();
                                            // Same fields as "imgs", plus width and height.
                                            JSONArray vimgs = jsonObj.getJSONArray("vimgs");
                                            for (int i = 0; i < vimgs.length(); i++) {
                                                JSONObject img = vimgs.getJSONObject(i);
                                                DraftImage imgInfo = new DraftImage();
                                                imgInfo.a = JsonUtil.a(img, "imgUrl", "");
                                                imgInfo.b = Float.parseFloat(JsonUtil.a(img, "imgSize", "0"));
                                                imgInfo.e = Float.parseFloat(JsonUtil.a(img, "imgRotation", "0"));
                                                imgInfo.c = Integer.parseInt(JsonUtil.a(img, "imgLeft", "0"));
                                                imgInfo.d = Integer.parseInt(JsonUtil.a(img, "imgTop", "0"));
                                                imgInfo.f = Integer.parseInt(JsonUtil.a(img, "startTime", "0"));
                                                imgInfo.g = Integer.parseInt(JsonUtil.a(img, "duration", "0"));
                                                imgInfo.h = Integer.parseInt(JsonUtil.a(img, "width", "0"));
                                                imgInfo.i = Integer.parseInt(JsonUtil.a(img, "height", "0"));
                                                videoImgInfos.add(imgInfo);
                                            }
                                            draftInfo.w(videoImgInfos);
                                        } catch (Exception exVimgs) {
                                        }

                                    } catch (Exception exDraftData) {
                                    }
                                    drafts.add(draftInfo);
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                }
                // Sent even after errors, so the screen always refreshes.
                messageHandler.sendEmptyMessage(2);
            }
        }).start();
    }

    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 2){
                if(drafts != null && drafts.size() > 0){
                    emptyView.setVisibility(View.GONE);
                }else{
                    emptyView.setVisibility(View.VISIBLE);
                }
                // The list is passed even when empty.
                draftAdapter.b(drafts);
            }
        }
    };

    /**
     * Rereads the folder rather than removing the row, so the list always mirrors the files on
     * disk.
     */
    private void refreshDraftList(){
        loadDrafts();
    }

    public final void initView(){

        initTitleLayout((TitleLayout) findViewById(R.id.rlt_title));
        emptyView = findViewById(R.id.tv_emptyView);

        draftListView = findViewById(R.id.draftList_listView);
        draftAdapter = new DraftAdapter(this);
        draftListView.setAdapter(draftAdapter);
        draftAdapter.setOnEditClickListener(new DraftAdapter.OnEditClickListener() {
            @Override
            public void onEditClick(DraftInfo draftInfo) {
                // Values other than "1" and "2" open nothing.
                if("1".equals(draftInfo.n())) {
                    Intent intent = new Intent(DraftListActivity.this, VideoCutSetActivity.class);
                    // putExtra accepts this object only because DraftInfo is Serializable or
                    // Parcelable.
                    intent.putExtra("video_draft", draftInfo);
                    startActivity(intent);
                }else if("2".equals(draftInfo.n())){
                    Intent intent = new Intent(DraftListActivity.this, AICutActivity.class);
                    intent.putExtra("video_draft", draftInfo);
                    startActivity(intent);
                }
            }

            @Override
            public void onItemClick(DraftInfo draftInfo) {

            }

            @Override
            public void onDeleteClick(DraftInfo draftInfo) {
                mDialog = DialogUtil.a(DraftListActivity.this, new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // The dialog is closed before the file work, so it goes away even if
                        // deletion throws.
                        dismissDialog();
                        try {
                            File draftFile = new File(draftInfo.k());
                            if(draftFile.exists()){
                                // The result of delete is ignored. If deletion fails, the reload
                                // simply shows the draft again.
                                draftFile.delete();
                            }
                            refreshDraftList();
                        }catch (Exception ex){}
                    }
                }, "确定要删除吗？");
            }
        });

    }
}
