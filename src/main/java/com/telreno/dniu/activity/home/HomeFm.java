/*
 * Builds a home screen with a row of tool tiles that open other screens, an ad banner, and a list
 * of saved drafts read from local JSON text files. onActivityCreated starts three background
 * threads: one fetches feature switches, one fetches ads and one loads drafts. Each thread stores
 * its result in a field and posts a numbered message to the handler, which applies the result to
 * views on the handler's thread. Draft rows offer delete, edit and upload actions through the
 * adapter's listener. initView must run before any of those messages are handled, because the
 * handler uses the views it looks up.
 */
package com.telreno.dniu.activity.home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.telreno.dniu.R;
import com.telreno.dniu.activity.ai.AICutActivity;
import com.telreno.dniu.activity.aitxt.AiTxtHomeActivity;
import com.telreno.dniu.activity.cut.VideoCutListActivity;
import com.telreno.dniu.activity.cut.VideoCutSetActivity;
import com.telreno.dniu.activity.cut.VideoDownloadActivity;
import com.telreno.dniu.activity.my.MyVipActivity;
import com.telreno.dniu.activity.tiktok.TikTokFindActivity;
import com.telreno.dniu.activity.txt.TxtAudioActivity;
import com.telreno.dniu.activity.txt.TxtGetActivity;
import com.telreno.dniu.util.view.AdLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AccountApi;
import unnamed.AdInfo;
import unnamed.AdRepository;
import unnamed.AppConstants;
import unnamed.ChatNavigator;
import unnamed.ClipUtil;
import unnamed.DialogUtil;
import unnamed.DraftAdapter;
import unnamed.HttpClient;
import unnamed.ImageItem;
import unnamed.PermissionFragment;
import unnamed.TextItem;
import unnamed.VideoDraft;
import unnamed.VideoItem;
import unnamed.ViewClickListener;

/**
 * mContext, mView, mDialog, dismissDialog, toast and the startActivity calls that take a class are
 * not declared here, so they come from PermissionFragment.
 */
public class HomeFm extends PermissionFragment {

    /**
     * Written by the ad thread and read by the handler on message 1; a null or empty list hides
     * the banner.
     */
    private List<AdInfo> adList;
    private AdLayout ad_layout;
    private View download_layout,aitxt_layout;

    /**
     * Replaced whole by each draft load and handed to the adapter on message 2.
     */
    private List<VideoDraft> draftList;

    private ListView mListView;
    private DraftAdapter mAdapter;

    private View nodata_view;
    private View cut_layout,tiktok_layout,txt_layout,audio_layout;

    /**
     * Both flags start false and getSwitch only ever sets them to true, never back, so a tile once
     * shown stays shown for this fragment's life.
     */
    private boolean showAi=false;

    private boolean showDownload=false;

    /**
     * Width in pixels for the four fixed tiles, 64dp converted with the screen density.
     */
    private int iconWidth;

    private View temp_view;

    /**
     * Static, so it is shared by every instance; another screen can set it, and the next onResume
     * reloads drafts once and clears it.
     */
    public static boolean hasNewDraft=false;

    /**
     * One listener serves every tile and button and dispatches on the clicked view's id; an id not
     * listed does nothing.
     */
    private ViewClickListener noDoubleClickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View v) {
            int i = v.getId();
            if(i == R.id.tv_vip){
                // Request code 99 is the one onActivityResult checks, so user info is refreshed
                // after this screen returns.
                startActivityForResult(MyVipActivity.class,99);
            }else if(i == R.id.btn_cut_home){
                Intent intent=new Intent(mContext,VideoCutListActivity.class);
                // Opens the same screen as the video-cut tile below, but with the extra "open" set
                // to "1"; the tile opens it without that extra.
                intent.putExtra("open","1");
                startActivity(intent);
            }else if(i == R.id.ll_videocut){
                startActivity(VideoCutListActivity.class);
            }else if(i == R.id.ll_download){
                Intent intent=new Intent(mContext,VideoDownloadActivity.class);
                startActivity(intent);
            }else if(i== R.id.ll_aitxt){
                startActivity(AiTxtHomeActivity.class);
            }else if(i == R.id.ll_tiktok){
                startActivity(TikTokFindActivity.class);
            }else if(i == R.id.ll_txttool){
                startActivity(TxtGetActivity.class);
            }else if(i == R.id.ll_videoaudio){
                startActivity(TxtAudioActivity.class);
            }
        }
    };


    @SuppressLint("HandlerLeak")
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==1) {
                if (adList != null && adList.size() > 0) {
                    ad_layout.setVisibility(View.VISIBLE);
                    ad_layout.setAdData(adList);
                } else {
                    ad_layout.setVisibility(View.GONE);
                }
            }else if(msg.what==2){
                if (draftList != null && draftList.size() > 0) {
                    nodata_view.setVisibility(View.GONE);
                } else {
                    nodata_view.setVisibility(View.VISIBLE);

                }
                mAdapter.setData(draftList);
            }else if(msg.what==3){
                dismissDialog();
            }else if(msg.what==4){
                if(showAi){
                    aitxt_layout.setVisibility(View.VISIBLE);
                }else{
                    aitxt_layout.setVisibility(View.GONE);
                }

                if(showDownload){
                    download_layout.setVisibility(View.VISIBLE);
                }else{
                    download_layout.setVisibility(View.GONE);
                }

                // When at least one optional tile is visible, the four fixed tiles get the
                // iconWidth width; when neither is shown, their widths stay as the layout set
                // them.
                if(showDownload || showAi){
                    cut_layout.getLayoutParams().width=iconWidth;
                    tiktok_layout.getLayoutParams().width=iconWidth;
                    audio_layout.getLayoutParams().width=iconWidth;
                    txt_layout.getLayoutParams().width=iconWidth;
                }
            }
        }
    };

    /**
     * Fetches on a new thread; message 1 is sent even if the fetch returns null, and the banner is
     * then hidden.
     */
    private void getAdList(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                adList = AdRepository.fetchAdList();
                handler.sendEmptyMessage(1);
            }
        }).start();
    }

    /**
     * Reads every draft file in the draft folder on a new thread and posts message 2 when done; a
     * missing or unreadable folder still yields an empty list, which shows the no-data view.
     */
    private void getDraftList(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each load fills a list of its own and hands it over whole just before code 2, so
                // a load started while another runs never shares its list.
                List<VideoDraft> drafts=new ArrayList<>();
                try {
                    File[] files = new File(AppConstants.DRAFT_DIR).listFiles();
                    if(files!=null && files.length>0) {

                        try {
                            // newest drafts first
                            Arrays.sort(files, new Comparator<File>() {
                                public int compare(File o1, File o2) {
                                    // Returns the sign of the long difference rather than casting
                                    // it to int. For o1 modified at 2000 and o2 at 1000, diff is
                                    // 1000, so -1 puts o1 first.
                                    long diff = o1.lastModified() - o2.lastModified();
                                    if (diff > 0)
                                        return -1;
                                    else if (diff == 0)
                                        return 0;
                                    else
                                        return 1;
                                }
                            });
                        } catch (Exception e) {
                        }

                        for (File file : files) {
                            // Only non-empty regular files whose path ends in .txt become drafts;
                            // folders and other files are skipped.
                            if (file != null && file.isFile() && file.exists() && file.length() > 0) {
                                if (file.getAbsolutePath().endsWith(".txt")) {
                                    VideoDraft draft = new VideoDraft();
                                    draft.setName(file.getName());
                                    // The whole file is joined with a newline after each line. If
                                    // reading fails, the text read so far is kept, and an empty
                                    // string makes the JSON parse below throw.
                                    String Result = "";
                                    try {
                                        InputStream instream = new FileInputStream(file);
                                        InputStreamReader inputreader
                                                = new InputStreamReader(instream, "UTF-8");
                                        BufferedReader buffreader = new BufferedReader(inputreader);
                                        String line = "";
                                        while ((line = buffreader.readLine()) != null) {
                                            Result += line + "\n";
                                        }
                                        instream.close();
                                    } catch (Exception e) {
                                    }
                                    try {
                                        // Any failure here, including a non-numeric cut value,
                                        // jumps to the outer catch and skips the rest. The draft
                                        // is still added below with whatever fields were already
                                        // set, at least its file name.
                                        JSONObject json=new JSONObject(Result);

                                        draft.setVideoPath(HttpClient.getString(json,"videoPath",""));
                                        draft.setFilePath(HttpClient.getString(json,"filePath",""));
                                        draft.setBgPath(HttpClient.getString(json,"bgPath",""));
                                        draft.setUpdTime(HttpClient.getString(json,"updTime",""));
                                        draft.setType(HttpClient.getString(json,"type",""));

                                        // A missing cut value defaults to "0" and becomes 0.0; a
                                        // present but non-numeric one throws.
                                        draft.setCutLeft(Float.parseFloat(HttpClient.getString(json,"cutLeft","0")));
                                        draft.setCutTop(Float.parseFloat(HttpClient.getString(json,"cutTop","0")));
                                        draft.setCutRight(Float.parseFloat(HttpClient.getString(json,"cutRight","0")));
                                        draft.setCutBottom(Float.parseFloat(HttpClient.getString(json,"cutBottom","0")));

                                        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                                        try {
                                            // The duration is read from the file at videoPath, in
                                            // milliseconds. If the path is empty or unreadable, or
                                            // the file has no duration, parseInt fails and both
                                            // duration and size are set to 0. The size is only
                                            // taken after the duration succeeds.
                                            mmr.setDataSource(draft.getVideoPath());
                                            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION); // 播放时长单位为毫秒

                                            draft.setDuration(Integer.parseInt(duration));

                                            draft.setFileSize(new File(draft.getVideoPath()).length());
                                        }catch (Exception e){
                                            draft.setDuration(0);
                                            draft.setFileSize(0);
                                        }finally {
                                            // The release runs in finally so the retriever is
                                            // freed on both paths, and a failure of the release
                                            // itself is ignored.
                                            try { mmr.release(); } catch (Exception e) {}
                                        }

                                        // Each of the four lists is parsed in its own try. A
                                        // missing array or one bad item drops that whole list,
                                        // because its setter is never reached, but the other lists
                                        // still load.
                                        try {
                                            List<TextItem> lst=new ArrayList<>();
                                            JSONArray jarray=json.getJSONArray("txts");
                                            for(int m=0;m<jarray.length();m++){
                                                JSONObject item=jarray.getJSONObject(m);
                                                TextItem ti=new TextItem();
                                                ti.setText(HttpClient.getString(item,"txtStr",""));
                                                ti.setColor(Integer.parseInt(HttpClient.getString(item,"txtColor","0")));
                                                ti.setLeft(Integer.parseInt(HttpClient.getString(item,"txtLeft","0")));
                                                ti.setTop(Integer.parseInt(HttpClient.getString(item,"txtTop","0")));
                                                ti.setSize(Float.parseFloat(HttpClient.getString(item,"txtSize","0")));
                                                ti.setRotation(Float.parseFloat(HttpClient.getString(item,"txtRotation","0")));
                                                // The timing fields are plain ints, and a missing
                                                // key gives 0.
                                                ti.startTime=Integer.parseInt(HttpClient.getString(item,"startTime","0"));
                                                ti.duration=Integer.parseInt(HttpClient.getString(item,"duration","0"));

                                                lst.add(ti);
                                            }
                                            draft.setTxts(lst);
                                        }catch (Exception e){

                                        }

                                        try {
                                            List<ImageItem> lst=new ArrayList<>();
                                            JSONArray jarray=json.getJSONArray("imgs");
                                            for(int m=0;m<jarray.length();m++){
                                                JSONObject item=jarray.getJSONObject(m);
                                                ImageItem ti=new ImageItem();
                                                ti.imgUrl=HttpClient.getString(item,"imgUrl","");
                                                ti.imgSize=Float.parseFloat(HttpClient.getString(item,"imgSize","0"));
                                                ti.imgRotation=Float.parseFloat(HttpClient.getString(item,"imgRotation","0"));
                                                ti.imgLeft=Integer.parseInt(HttpClient.getString(item,"imgLeft","0"));
                                                ti.imgTop=Integer.parseInt(HttpClient.getString(item,"imgTop","0"));
                                                ti.startTime=Integer.parseInt(HttpClient.getString(item,"startTime","0"));
                                                ti.duration=Integer.parseInt(HttpClient.getString(item,"duration","0"));

                                                lst.add(ti);
                                            }
                                            draft.setImgs(lst);
                                        }catch (Exception e){

                                        }

                                        try {
                                            List<VideoItem> lst=new ArrayList<>();
                                            JSONArray jarray=json.getJSONArray("videos");
                                            for(int m=0;m<jarray.length();m++){
                                                JSONObject item=jarray.getJSONObject(m);
                                                VideoItem ti=new VideoItem();
                                                ti.videoPath=HttpClient.getString(item,"videoPath","");
                                                ti.startTime=Integer.parseInt(HttpClient.getString(item,"startTime","0"));
                                                ti.width=Integer.parseInt(HttpClient.getString(item,"width","0"));
                                                ti.height=Integer.parseInt(HttpClient.getString(item,"height","0"));
                                                ti.left=Integer.parseInt(HttpClient.getString(item,"left","0"));
                                                ti.top=Integer.parseInt(HttpClient.getString(item,"top","0"));
                                                // A missing type defaults to 3, not to 0 as the
                                                // other fields do.
                                                ti.type=Integer.parseInt(HttpClient.getString(item,"type","3"));

                                                lst.add(ti);
                                            }
                                            draft.setVideos(lst);
                                        }catch (Exception e){

                                        }

                                        try {
                                            List<ImageItem> lst=new ArrayList<>();
                                            JSONArray jarray=json.getJSONArray("vimgs");
                                            for(int m=0;m<jarray.length();m++){
                                                JSONObject item=jarray.getJSONObject(m);
                                                ImageItem ti=new ImageItem();
                                                ti.imgUrl=HttpClient.getString(item,"imgUrl","");
                                                ti.imgSize=Float.parseFloat(HttpClient.getString(item,"imgSize","0"));
                                                ti.imgRotation=Float.parseFloat(HttpClient.getString(item,"imgRotation","0"));
                                                ti.imgLeft=Integer.parseInt(HttpClient.getString(item,"imgLeft","0"));
                                                ti.imgTop=Integer.parseInt(HttpClient.getString(item,"imgTop","0"));
                                                ti.startTime=Integer.parseInt(HttpClient.getString(item,"startTime","0"));
                                                ti.duration=Integer.parseInt(HttpClient.getString(item,"duration","0"));

                                                // Unlike the imgs items, each vimgs item also
                                                // carries a width and a height.
                                                ti.width=Integer.parseInt(HttpClient.getString(item,"width","0"));
                                                ti.height=Integer.parseInt(HttpClient.getString(item,"height","0"));

                                                lst.add(ti);
                                            }
                                            draft.setVideoImgs(lst);
                                        }catch (Exception e){

                                        }
                                    }catch (Exception e){

                                    }

                                    // Added whether or not the JSON parsed fully, so a broken file
                                    // still shows up as a row.
                                    drafts.add(draft);
                                }
                            }
                        }
                    }
                }catch (Exception e){}

                draftList=drafts;
                handler.sendEmptyMessage(2);
            }
        }).start();
    }

    //重新加载草稿
    public void refresh(){
        // Public entry point for reloading drafts. Each call starts a new load, and the list shown
        // is whichever load wrote the field last when message 2 is handled.
        getDraftList();
    }

    private void getSwitch(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sends the app's version name and a channel string; a null map leaves both flags
                // false.
                Map switches= AccountApi.getSwitchConfig(ClipUtil.getVersionName(mContext),ClipUtil.getMetaData(mContext,"UMENG_CHANNEL"));
                if(switches!=null){
                    // Only the exact string "1" turns a feature on; any other value, a missing key
                    // or a non-string value leaves it off.
                    if("1".equals(switches.get("openai"))){
                        showAi=true;
                    }
                    if("1".equals(switches.get("download"))){
                        showDownload=true;
                    }
                }
                // Sent even when the request fails, so both optional tiles are then hidden.
                handler.sendEmptyMessage(4);
            }
        }).start();
    }


    /**
     * 初始化界面控件
     */
    private void initView() {
        // The spacer sits in a LinearLayout, since its params are cast to
        // LinearLayout.LayoutParams, and is given the status bar's height in pixels.
        temp_view=mView.findViewById(R.id.temp_view);
        int status_height=ClipUtil.getStatusBarHeight(mContext);
        LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)temp_view.getLayoutParams();
        params.height=status_height;
        temp_view.setLayoutParams(params);


        // mView must already hold the inflated fragment layout when this runs.
        ad_layout=(AdLayout)mView.findViewById(R.id.ad_layout);

        View vip_tv=mView.findViewById(R.id.tv_vip);
        vip_tv.setOnClickListener(noDoubleClickListener);

        View begin_cut_btn=mView.findViewById(R.id.btn_cut_home);
        begin_cut_btn.setOnClickListener(noDoubleClickListener);

        download_layout=mView.findViewById(R.id.ll_download);
        aitxt_layout=mView.findViewById(R.id.ll_aitxt);
        download_layout.setOnClickListener(noDoubleClickListener);
        aitxt_layout.setOnClickListener(noDoubleClickListener);

        cut_layout=mView.findViewById(R.id.ll_videocut);
        cut_layout.setOnClickListener(noDoubleClickListener);

        tiktok_layout=mView.findViewById(R.id.ll_tiktok);
        tiktok_layout.setOnClickListener(noDoubleClickListener);

        txt_layout=mView.findViewById(R.id.ll_txttool);
        txt_layout.setOnClickListener(noDoubleClickListener);

        audio_layout=mView.findViewById(R.id.ll_videoaudio);
        audio_layout.setOnClickListener(noDoubleClickListener);

        nodata_view=mView.findViewById(R.id.nodata_view);
        mListView=(ListView)mView.findViewById(R.id.listView);
        mAdapter = new DraftAdapter(mContext);
        mListView.setAdapter(mAdapter);
        mAdapter.setOnEditClickListener(new DraftAdapter.OnEditClickListener() {
            @Override
            public void onDeleteClick(final VideoDraft draft) {
                // Deleting asks for confirmation first. Confirming closes the dialog, deletes the
                // file at the draft's filePath value and reloads the list, and any exception is
                // swallowed.
                mDialog= DialogUtil.showConfirmDialog(mContext, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog();
                        try{
                            String txtPath=draft.getFilePath();
                            File file=new File(txtPath);
                            // A missing file is skipped, and the list is reloaded either way.
                            if(file.exists()){
                                file.delete();
                            }

                            getDraftList();
                        }catch (Exception e){}
                    }
                },"确定要删除吗？");
            }

            @Override
            public void onEditClick(VideoDraft draft) {
                // Type "1" opens VideoCutSetActivity and type "2" opens AICutActivity, each with
                // the draft passed whole as the "video_draft" extra; any other type does nothing.
                if("1".equals(draft.getType())){
                    Intent intent=new Intent(mContext,VideoCutSetActivity.class);
                    intent.putExtra("video_draft",draft);
                    startActivity(intent);
                }else if("2".equals(draft.getType())){
                    Intent intent=new Intent(mContext,AICutActivity.class);
                    intent.putExtra("video_draft",draft);
                    startActivity(intent);
                }
            }

            @Override
            public void onUploadClick(VideoDraft draft) {
                // Opens the naming dialog for this draft.
                updDialog(draft);
            }
        });
    }

    private AlertDialog updDialog(final VideoDraft draft){
        // Back presses and outside touches cannot dismiss the dialog, so only its two buttons
        // close it.
        final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Shown before it is customised, because AlertDialog installs its own content when it is
        // first shown, and a content view set earlier would be replaced.
        dialog.show();

        Window window = dialog.getWindow();
        final WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
        window.setContentView(R.layout.dialog_mediaupd_next);
        // AlertDialog keeps this flag when its own content has no text field, which blocks the
        // soft keyboard; clearing it lets the EditText in the custom layout take input.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        final EditText name_et=(EditText)window.findViewById(R.id.ed1);

        window.findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        window.findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty name keeps the dialog open and shows a prompt; any non-empty name
                // closes it.
                if(TextUtils.isEmpty(name_et.getText().toString())){
                    toast("请输入素材名称");
                }else{
                    dialog.cancel();
                }
            }
        });

        return dialog;
    }

    public void addUpload(VideoDraft vd) {
        // The loading dialog is shown first, so both branches below close it through
        // dismissDialog.
        mDialog = DialogUtil.showLoading(mContext, "上传中……");
        String exportPath=vd.getExportPath();
        // With no export path, nothing is uploaded and the user is told to export the finished
        // video first.
        if (TextUtils.isEmpty(exportPath)) {
            dismissDialog();
            toast("请先进入剪辑，导出成片视频");
            return;
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Both uploads run on the worker thread one after the other, and their return
                    // values replace the local paths held in the draft.
                    String exportUrl = HttpClient.uploadFile(new File(exportPath));
                    String videoUrl = HttpClient.uploadFile(new File(vd.getVideoPath()));

                    vd.setExportPath(exportUrl);
                    vd.setVideoPath(videoUrl);
                    vd.getVideos();
                    vd.getVideoImgs();
                    vd.getDuration();
                    vd.getTxts();

                    // Message 3 closes the loading dialog on the handler's thread.
                    handler.sendEmptyMessage(3);
                }
            }).start();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Computed before getSwitch starts, so message 4 never finds it at 0.
        iconWidth=ClipUtil.dp2px(mContext,64f);

        // initView runs before the three loaders, so their messages find the views already looked
        // up.
        initView();
        getSwitch();
        getAdList();
        getDraftList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared before reloading, so each time the flag is set causes exactly one reload.
        if(hasNewDraft){
            hasNewDraft=false;
            getDraftList();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return is handled, and only request code 99 does anything.
        if(resultCode==FragmentActivity.RESULT_OK){
            switch (requestCode){
                case 99:
                    ChatNavigator.refreshUserInfo(mContext,null);
                    break;
            }
        }
    }
}
