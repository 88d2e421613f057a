/*
 * Shows the saved video drafts stored as .txt JSON files in AppConstants.DRAFT_DIR, newest first.
 * Each onResume starts a background thread that scans the folder, parses every file into a
 * VideoDraft and then posts message 2, and messageHandler, on the main thread, toggles the empty
 * view and passes the list to DraftAdapter. The drafts field is the only state the two threads
 * share. Editing opens one of two editors chosen by the draft's type, and deleting removes the
 * file after confirmation and runs the same load again.
 */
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
import unnamed.HttpClient;
import unnamed.ImageItem;
import unnamed.TextItem;
import unnamed.VideoDraft;
import unnamed.VideoItem;

public class DraftListActivity extends BaseActivity {

    /**
     * Shown when the load yields no drafts and hidden otherwise, in messageHandler.
     */
    public View emptyView;

    public ListView draftListView;
    public DraftAdapter draftAdapter;

    /**
     * Written by the loader thread and read by messageHandler; because it is replaced whole before
     * the message is sent, the handler never sees a list that is still filling.
     */
    public List<VideoDraft> drafts;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draft_list);

        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so drafts saved or changed in other screens appear when the
        // user comes back.
        loadDrafts();
    }

    public final void loadDrafts(){
        // File reads and media metadata extraction can block, so the scan runs off the main thread
        // and reports back only through messageHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each run fills a list of its own and hands it over whole just before message 2,
                // so a run started while another goes on never shares its list.
                List<VideoDraft> loaded = new ArrayList<>();
                String draftDir = AppConstants.DRAFT_DIR;
                try {
                    File folder = new File(draftDir);
                    // listFiles returns null when the folder is missing or is not a directory;
                    // that case and an empty folder both skip to the end with an empty list, which
                    // still posts message 2 and shows the empty view.
                    File[] files = folder.listFiles();
                    if (files != null && files.length > 0) {
                        // If sorting throws, the files keep the order listFiles returned, which is
                        // not guaranteed to be by time.
                        try {
                            //按修改时间从新到旧排序
                            Arrays.sort(files, new Comparator<File>() {
                                @Override
                                public int compare(File o1, File o2) {
                                    // Newest first: with o1 modified at 2000 and o2 at 1000, diff
                                    // is 1000 > 0 and -1 puts o1 first. Returning only the sign
                                    // keeps the long difference from being cut down to an int.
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
                            // Only non-empty regular files ending in .txt become drafts, and the
                            // name set below is what onDeleteClick later uses to rebuild the file
                            // path.
                            if (file != null && file.isFile() && file.exists()) {
                                if (file.length() > 0 && file.getAbsolutePath().endsWith(".txt")) {
                                    VideoDraft draftInfo = new VideoDraft();
                                    draftInfo.setName(file.getName());

                                    // The whole file is joined into one string with a newline
                                    // after each line; if reading fails partway, whatever was read
                                    // so far is still handed to the JSON parser.
                                    String jsonStr = "";
                                    try {
                                        FileInputStream fis = new FileInputStream(file);
                                        InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
                                        BufferedReader br = new BufferedReader(isr);
                                        String line = null;
                                        while ((line = br.readLine()) != null) {
                                            jsonStr = jsonStr + line + "\n";
                                        }
                                        fis.close();
                                    } catch (Exception e) {
                                    }
                                    try {
                                        // If the text is not a valid JSON object, this whole block
                                        // is skipped, and the draft still reaches the list below
                                        // with only its name set.
                                        JSONObject jsonObj = new JSONObject(jsonStr);
                                        // Missing keys fall back to the given defaults; a cut
                                        // value that is present but not a number makes parseFloat
                                        // throw, which skips every later field and all four item
                                        // lists for that draft.
                                        draftInfo.setVideoPath(HttpClient.getString(jsonObj, "videoPath", ""));
                                        draftInfo.setFilePath(HttpClient.getString(jsonObj, "filePath", ""));
                                        draftInfo.setBgPath(HttpClient.getString(jsonObj, "bgPath", ""));
                                        draftInfo.setUpdTime(HttpClient.getString(jsonObj, "updTime", ""));
                                        draftInfo.setType(HttpClient.getString(jsonObj, "type", ""));
                                        draftInfo.setCutLeft(Float.parseFloat(HttpClient.getString(jsonObj, "cutLeft", "0")));
                                        draftInfo.setCutTop(Float.parseFloat(HttpClient.getString(jsonObj, "cutTop", "0")));
                                        draftInfo.setCutRight(Float.parseFloat(HttpClient.getString(jsonObj, "cutRight", "0")));
                                        draftInfo.setCutBottom(Float.parseFloat(HttpClient.getString(jsonObj, "cutBottom", "0")));

                                        // Duration comes from the video's metadata in milliseconds
                                        // and the size from the video file's length; any failure,
                                        // including an empty or missing videoPath, sets both to 0,
                                        // and the retriever is released in every case.
                                        MediaMetadataRetriever media = new MediaMetadataRetriever();
                                        try {
                                            media.setDataSource(draftInfo.getVideoPath());
                                            String duration = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                            draftInfo.setDuration(Integer.parseInt(duration));
                                            draftInfo.setFileSize(new File(draftInfo.getVideoPath()).length());
                                        } catch (Exception exThumb) {
                                            draftInfo.setDuration(0);
                                            draftInfo.setFileSize(0);
                                        } finally {
                                            try { media.release(); } catch (Exception exRelease) {}
                                        }

                                        // 各部分单独解析，某部分出错不影响其余部分
                                        try {
                                            // A missing "txts" array leaves the draft's text list
                                            // unset, and one bad number in any entry drops the
                                            // whole list, not just that entry; for example, a
                                            // txtColor of "red" in the third entry leaves no texts
                                            // at all.
                                            List<TextItem> textInfos = new ArrayList<>();
                                            JSONArray txts = jsonObj.getJSONArray("txts");
                                            for (int i = 0; i < txts.length(); i++) {
                                                JSONObject txt = txts.getJSONObject(i);
                                                TextItem textInfo = new TextItem();
                                                textInfo.setText(HttpClient.getString(txt, "txtStr", ""));
                                                textInfo.setColor(Integer.parseInt(HttpClient.getString(txt, "txtColor", "0")));
                                                textInfo.setLeft(Integer.parseInt(HttpClient.getString(txt, "txtLeft", "0")));
                                                textInfo.setTop(Integer.parseInt(HttpClient.getString(txt, "txtTop", "0")));
                                                textInfo.setSize(Float.parseFloat(HttpClient.getString(txt, "txtSize", "0")));
                                                textInfo.setRotation(Float.parseFloat(HttpClient.getString(txt, "txtRotation", "0")));
                                                // startTime and duration are set directly on the
                                                // fields, and the rest go through setters.
                                                textInfo.startTime = Integer.parseInt(HttpClient.getString(txt, "startTime", "0"));
                                                textInfo.duration = Integer.parseInt(HttpClient.getString(txt, "duration", "0"));
                                                textInfos.add(textInfo);
                                            }
                                            draftInfo.setTxts(textInfos);
                                        } catch (Exception exTxts) {
                                        }

                                        try {
                                            // "imgs" entries become ImageItem objects with
                                            // position, scale, rotation and timing but no width or
                                            // height.
                                            List<ImageItem> imgInfos = new ArrayList<>();
                                            JSONArray imgs = jsonObj.getJSONArray("imgs");
                                            for (int i = 0; i < imgs.length(); i++) {
                                                JSONObject img = imgs.getJSONObject(i);
                                                ImageItem imgInfo = new ImageItem();
                                                imgInfo.imgUrl = HttpClient.getString(img, "imgUrl", "");
                                                imgInfo.imgSize = Float.parseFloat(HttpClient.getString(img, "imgSize", "0"));
                                                imgInfo.imgRotation = Float.parseFloat(HttpClient.getString(img, "imgRotation", "0"));
                                                imgInfo.imgLeft = Integer.parseInt(HttpClient.getString(img, "imgLeft", "0"));
                                                imgInfo.imgTop = Integer.parseInt(HttpClient.getString(img, "imgTop", "0"));
                                                imgInfo.startTime = Integer.parseInt(HttpClient.getString(img, "startTime", "0"));
                                                imgInfo.duration = Integer.parseInt(HttpClient.getString(img, "duration", "0"));
                                                imgInfos.add(imgInfo);
                                            }
                                            draftInfo.setImgs(imgInfos);
                                        } catch (Exception exImgs) {
                                        }

                                        try {
                                            List<VideoItem> videoInfos = new ArrayList<>();
                                            JSONArray videos = jsonObj.getJSONArray("videos");
                                            for (int i = 0; i < videos.length(); i++) {
                                                JSONObject video = videos.getJSONObject(i);
                                                VideoItem videoInfo = new VideoItem();
                                                videoInfo.videoPath = HttpClient.getString(video, "videoPath", "");
                                                videoInfo.startTime = Integer.parseInt(HttpClient.getString(video, "startTime", "0"));
                                                videoInfo.width = Integer.parseInt(HttpClient.getString(video, "width", "0"));
                                                videoInfo.height = Integer.parseInt(HttpClient.getString(video, "height", "0"));
                                                videoInfo.left = Integer.parseInt(HttpClient.getString(video, "left", "0"));
                                                videoInfo.top = Integer.parseInt(HttpClient.getString(video, "top", "0"));
                                                // Unlike the other numeric fields, a missing video
                                                // type defaults to 3 rather than 0.
                                                videoInfo.type = Integer.parseInt(HttpClient.getString(video, "type", "3"));
                                                videoInfos.add(videoInfo);
                                            }
                                            draftInfo.setVideos(videoInfos);
                                        } catch (Exception exVideos) {
                                        }

                                        try {
                                            // "vimgs" entries use the same ImageItem type as
                                            // "imgs" but also read width and height, and are
                                            // stored separately through setVideoImgs.
                                            List<ImageItem> videoImgInfos = new ArrayList<>();
                                            JSONArray vimgs = jsonObj.getJSONArray("vimgs");
                                            for (int i = 0; i < vimgs.length(); i++) {
                                                JSONObject img = vimgs.getJSONObject(i);
                                                ImageItem imgInfo = new ImageItem();
                                                imgInfo.imgUrl = HttpClient.getString(img, "imgUrl", "");
                                                imgInfo.imgSize = Float.parseFloat(HttpClient.getString(img, "imgSize", "0"));
                                                imgInfo.imgRotation = Float.parseFloat(HttpClient.getString(img, "imgRotation", "0"));
                                                imgInfo.imgLeft = Integer.parseInt(HttpClient.getString(img, "imgLeft", "0"));
                                                imgInfo.imgTop = Integer.parseInt(HttpClient.getString(img, "imgTop", "0"));
                                                imgInfo.startTime = Integer.parseInt(HttpClient.getString(img, "startTime", "0"));
                                                imgInfo.duration = Integer.parseInt(HttpClient.getString(img, "duration", "0"));
                                                imgInfo.width = Integer.parseInt(HttpClient.getString(img, "width", "0"));
                                                imgInfo.height = Integer.parseInt(HttpClient.getString(img, "height", "0"));
                                                videoImgInfos.add(imgInfo);
                                            }
                                            draftInfo.setVideoImgs(videoImgInfos);
                                        } catch (Exception exVimgs) {
                                        }

                                    } catch (Exception exDraftData) {
                                    }
                                    // Every file that passed the name and size check is added even
                                    // when parsing failed, so a broken draft is still listed and
                                    // can be deleted.
                                    loaded.add(draftInfo);
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                }
                drafts = loaded;
                // Message 2 is the only code messageHandler acts on.
                messageHandler.sendEmptyMessage(2);
            }
        }).start();
    }

    /**
     * A Handler built with the no-argument constructor is bound to the looper of the thread that
     * creates it; as a field initializer it is created with the activity on the main thread, so
     * handleMessage can touch views.
     */
    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 2){
                // A null or empty list shows the empty view, yet the list is still passed to the
                // adapter so rows from an earlier load are replaced.
                if(drafts != null && drafts.size() > 0){
                    emptyView.setVisibility(View.GONE);
                }else{
                    emptyView.setVisibility(View.VISIBLE);
                }
                draftAdapter.setData(drafts);
            }
        }
    };

    /**
     * Calls loadDrafts, the same full rescan that onResume triggers.
     */
    private void refreshDraftList(){
        loadDrafts();
    }

    public final void initView(){

        setTitleListeners((TitleLayout) findViewById(R.id.rlt_title));
        emptyView = findViewById(R.id.tv_emptyView);

        draftListView = findViewById(R.id.draftList_listView);
        // The adapter has to exist before the first message 2 arrives; onCreate runs initView
        // before onResume starts loading, which guarantees that order.
        draftAdapter = new DraftAdapter(this);
        draftListView.setAdapter(draftAdapter);
        draftAdapter.setOnEditClickListener(new DraftAdapter.OnEditClickListener() {
            @Override
            public void onEditClick(VideoDraft draftInfo) {
                // The type string picks the editor: "1" opens VideoCutSetActivity and "2" opens
                // AICutActivity, both receiving the draft under the "video_draft" key; any other
                // type, including the empty default, does nothing.
                if("1".equals(draftInfo.getType())) {
                    Intent intent = new Intent(DraftListActivity.this, VideoCutSetActivity.class);
                    // putExtra accepts this object only because VideoDraft is Serializable or
                    // Parcelable.
                    intent.putExtra("video_draft", draftInfo);
                    startActivity(intent);
                }else if("2".equals(draftInfo.getType())){
                    Intent intent = new Intent(DraftListActivity.this, AICutActivity.class);
                    intent.putExtra("video_draft", draftInfo);
                    startActivity(intent);
                }
            }

            // Tapping a row has no action here; only the edit and delete callbacks act.
            @Override
            public void onItemClick(VideoDraft draftInfo) {

            }

            @Override
            public void onDeleteClick(VideoDraft draftInfo) {
                // The listener passed in runs when the confirm button is pressed; it calls
                // dismissDialog and then deletes the draft.
                dialog = DialogUtil.showConfirmDialog(DraftListActivity.this, new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        dismissDialog();
                        try {
                            // The path is rebuilt from the draft folder and the file name stored
                            // at load time, the same file the draft was read from.
                            File draftFile = new File(AppConstants.DRAFT_DIR, draftInfo.getName());
                            if(draftFile.exists()){
                                draftFile.delete();
                            }
                            // The list is reloaded whether or not the file existed or delete
                            // succeeded, since the return value of delete is not checked.
                            refreshDraftList();
                        }catch (Exception ex){}
                    }
                }, "确定要删除吗？");
            }
        });

    }
}
