/*
 * Lists the device's local videos in a grid, grouped into selectable folders, and offers a dialog
 * that parses a pasted share link, downloads the video through Aria and hands it to
 * VideoCutSetActivity. On create, the views are built and storage permission is requested; a grant
 * triggers the MediaStore scan that fills both adapters. The link is sent to ApiService on a
 * worker thread, and the results come back through handler on the main thread, which fills the
 * dialog and arms the download. Aria callbacks arrive through the generated proxy and drive the
 * progress bar and the cut button's final state.
 */
package com.telreno.dniu.activity.cut;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.task.DownloadTask;
import com.telreno.dniu.R;
import com.telreno.dniu.activity.BaseActivity;
import com.telreno.dniu.activity.my.MyVipActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.ApiResult;
import unnamed.ApiService;
import unnamed.ChatNavigator;
import unnamed.DialogUtil;
import unnamed.DownloadItem;
import unnamed.FolderAdapter;
import unnamed.ImageLoader;
import unnamed.ImageRequest;
import unnamed.CenterCropTransform;
import unnamed.ImageTransform;
import unnamed.TabUtils;
import unnamed.LocalVideoAdapter;
import unnamed.VideoFolder;
import unnamed.VideoParser;
import unnamed.ViewClickListener;

public class VideoCutListActivity extends BaseActivity {

    /**
     * Videos kept by the last MediaStore scan, newest first. Each loadLocalVideos call replaces
     * this list, and it is shared as the item list of the all-videos folder.
     */
    public List<DownloadItem> videos;
    public LocalVideoAdapter gridAdapter;
    public GridView gridView;
    public TextView folderNameView;
    public ImageView arrowView;
    public View dropdownPanel;
    public ListView folderListView;
    public FolderAdapter folderAdapter;
    /**
     * Columns read for each video; these must stay in step with the getColumnIndex lookups in
     * loadLocalVideos.
     */
    public final static String[] PROJECTION = new String[]{
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.DURATION
    };
    /* ------------------------- 解析内容的控件 ------------------------- */
    public TextView parseButton;

    /**
     * This field and the ones below point into the parse dialog's views and are null until
     * showParseDialog has run. Each new dialog overwrites them, so handler messages and download
     * callbacks update the latest dialog.
     */
    public View loadingView;
    public ImageView thumbnailView;
    public TextView titleView;
    public TextView hintView;
    public TextView percentView;
    public ProgressBar progressBar;
    public TextView cutButton;

    /**
     * Shared by the add button and the folder-name row. The folder branch toggles the dropdown and
     * flips the arrow to match its new state.
     */
    public ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View view) {
            // 点击添加视频
            int id = view.getId();
            if (id == R.id.llAdd) {
                showParseDialog();
            }

            // 选择文件夹
            else if (id == R.id.tvFolderName) {
                if (dropdownPanel.getVisibility() == View.VISIBLE) {
                    dropdownPanel.setVisibility(View.GONE);
                    arrowView.setImageResource(R.drawable.ic_arrow_down);
                } else {
                    dropdownPanel.setVisibility(View.VISIBLE);
                    arrowView.setImageResource(R.drawable.ic_arrow_up);
                }
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_cut_list);
        initViews();
        requestStoragePermission();
        // Registers this activity with Aria so the generated listener proxy routes task callbacks
        // to onDownloadRunning and onDownloadComplete.
        Aria.download(this).register();
        // An open extra of 1 jumps straight to the link dialog; an extra of 2 instead changes what
        // a grid tap does in initViews.
        if ("1".equals(getIntent().getStringExtra("open"))) {
            showParseDialog();
        }
    }

    /**
     * Builds the dropdown's list: an all-videos entry first, then one entry per distinct
     * folderName in the order names first appear in videos. Example: videos A(Camera),
     * B(Download), C(Camera) give [all videos, 3, cover A], [Camera, 2, cover A], [Download, 1,
     * cover B]. It returns an empty list when there are no videos and null if anything throws.
     */
    public final List<VideoFolder> buildVideoFolders() {
        try {
            List<VideoFolder> folderList = new ArrayList<>();
            if (videos == null || videos.size() < 1) {
                return folderList;
            }

            // 所有视频
            VideoFolder videoFolder = new VideoFolder();
            videoFolder.name = "所有视频";
            videoFolder.items = videos;
            videoFolder.count = videos.size();
            videoFolder.cover = videos.get(0).filePath;
            folderList.add(videoFolder);

            // 文件夹
            List<String> folderNames = new ArrayList<>();
            List<VideoFolder> folders = new ArrayList<>();
            for (DownloadItem file : videos) {
                // 文件夹名
                String folderName = file.folderName;
                // 判断是否已经存在
                if (!folderNames.contains(folderName)) {
                    folderNames.add(folderName);
                }
            }

            for (String folderName : folderNames) {
                VideoFolder folder = new VideoFolder();
                folder.name = folderName;

                // Rescans all videos for each name, so the cost grows with videos times folders.
                // Items keep the scan's newest-first order, so the cover is the most recently
                // added video in that folder.
                List<DownloadItem> items = new ArrayList<>();
                for (DownloadItem file : videos) {
                    if (TextUtils.equals(file.folderName, folderName)) {
                        items.add(file);
                    }
                }

                folder.items = items;
                folder.count = items.size();
                // This holds for every name, since each one came from at least one video; the
                // guard only keeps an empty list from throwing.
                if (items.size() > 0) {
                    folder.cover = items.get(0).filePath;
                }
                folders.add(folder);
            }
            folderList.addAll(folders);
            return folderList;
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public void onPermissionResult(int requestCode, int[] grantResults) {
        super.onPermissionResult(requestCode, grantResults);
        // Only the first result is checked; a denial returns early and leaves the grid empty.
        if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // 98 matches the code passed in requestStoragePermission; any other request code only
        // reaches the base class.
        if (requestCode == 98) {
            // 读取本地视频
            loadLocalVideos();
        }
    }

    public final void requestStoragePermission() {
        requestPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                98
        );
    }

    /**
     * Rebuilds videos from MediaStore, newest first by date added, keeps only the rows that pass
     * the checks below, then pushes the result to both adapters. A failure inside one row skips
     * just that row. A failure outside the rows skips the adapter updates that follow it, and the
     * cursor is closed in every case.
     */
    public final void loadLocalVideos() {
        Cursor cursor = null;
        try {
            videos = new ArrayList<>();
            cursor = getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    PROJECTION,
                    null,
                    null,
                    MediaStore.Audio.Media.DATE_ADDED + " desc"
            );
            if (cursor != null && cursor.moveToFirst()) {
                // Each continue in this do-while jumps to the moveToNext test, so a rejected row
                // still advances the cursor instead of being read again.
                do {
                    String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    String title = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                    String folderName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
                    long fileSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
                    long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                    try {
                        // 文件不存在
                        File file = new File(filePath);
                        if (!file.exists()) {
                            continue;
                        }
                        // 文件太小
                        if (fileSize <= 0) {
                            continue;
                        }
                        // 时长不够
                        if (duration <= 0) {
                            continue;
                        }
                        // 跳过没有文件名或以 DNBAudio 开头的文件
                        if (title == null || title.startsWith("DNBAudio")) {
                            continue;
                        }
                        DownloadItem videoFile = new DownloadItem();
                        videoFile.filePath = filePath;
                        videoFile.size = fileSize;
                        videoFile.title = title;
                        videoFile.duration = duration;
                        videoFile.folderName = folderName;
                        videos.add(videoFile);
                    } catch (Exception ignored) {

                    }
                } while (cursor.moveToNext());
            }
            // Both adapters are fed after the loop so the grid and dropdown reflect the same
            // completed scan. Picking a folder later replaces the grid's items with that folder's
            // list.
            folderAdapter.setFolders(buildVideoFolders());
            gridAdapter.setItems(videos);
        } catch (Exception ignored) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public final void initViews() {
        // 标题
        setTitleListeners(findViewById(R.id.title_layout));

        // 中间内容
        gridView = findViewById(R.id.gvContent);
        gridAdapter = new LocalVideoAdapter(this);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null item is ignored in both branches.
                DownloadItem item = gridAdapter.getItem(position);
                // "open" = "2": the AI editor picks a video (requests 20/21) and reads video_path.
                if (item != null && "2".equals(getIntent().getStringExtra("open"))) {
                    // The chosen path goes back to the caller and this screen closes without
                    // opening the cut settings.
                    setResult(RESULT_OK, new Intent().putExtra("video_path", item.filePath));
                    finish();
                } else if (item != null) {
                    // Otherwise the tapped item opens the cut settings screen. Request code 100
                    // leads to onActivityResult, which starts a rescan on success.
                    Intent intent = new Intent(VideoCutListActivity.this, VideoCutSetActivity.class);
                    intent.putExtra("video_info", item);
                    startActivityForResult(intent, 100);
                }
            }
        });

        folderNameView = findViewById(R.id.tvCurrentFolder);
        arrowView = findViewById(R.id.ivFolderArrow);
        dropdownPanel = findViewById(R.id.dropdown_panel);
        folderListView = findViewById(R.id.rvFolders);
        folderAdapter = new FolderAdapter(this);
        folderListView.setAdapter(folderAdapter);
        folderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a folder closes the panel and resets the arrow, mirroring the close
                // branch of clickListener.
                dropdownPanel.setVisibility(View.GONE);
                arrowView.setImageResource(R.drawable.ic_arrow_down);

                VideoFolder folder = folderAdapter.getItem(position);
                if (folder != null) {
                    folderNameView.setText(folder.name);
                    // The grid shows that folder's own list; for the all-videos entry this is the
                    // videos list itself.
                    gridAdapter.setItems(folder.items);
                }
            }
        });
        // On Android, setting even a null click listener marks the view clickable. Taps inside the
        // panel content are therefore consumed there instead of reaching views behind it.
        findViewById(R.id.dropdown_content).setOnClickListener(null);

        // 添加视频
        findViewById(R.id.llAdd).setOnClickListener(clickListener);
        findViewById(R.id.tvFolderName).setOnClickListener(clickListener);
    }

    /**
     * 右上角点击
     */
    @Override
    public void onRightClick() {
        super.onRightClick();
        TabUtils.openAgreement(VideoCutListActivity.this, 4);
    }

    /**
     * Starts a parse of url. It first resets the download state left by any earlier link so that
     * state cannot be reused, then blocks the parse button and calls ApiService off the main
     * thread. Each outcome is posted to handler as a what code: 1 with the data on success; 10, 11
     * or 12 for result codes 1001, 1002 and 1006; and 0 with the server message otherwise.
     */
    public final void parseVideoUrl(final String url) {
        dialog = DialogUtil.showLoading(VideoCutListActivity.this, "视频解析中……");
        downloadFinished = false;
        downloadUrl = "";
        localPath = "";
        downloadTaskId = 0L;
        // The button is re-enabled only by handler case 0 or by a failed parse in loadVideoInfo.
        parseButton.setClickable(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiResult apiResult = ApiService.request(url);
                if (apiResult.isSuccess()) {
                    handler.sendMessage(handler.obtainMessage(1, apiResult.getData()));
                } else if ("1001".equals(apiResult.getCode())) {
                    handler.sendEmptyMessage(10);
                } else if ("1002".equals(apiResult.getCode())) {
                    handler.sendEmptyMessage(11);
                } else if ("1006".equals(apiResult.getCode())) {
                    handler.sendEmptyMessage(12);
                } else {
                    handler.sendMessage(handler.obtainMessage(0, apiResult.getMsg()));
                }
            }
        }).start();
    }

    /* ------------------------- 视频下载进度相关 ------------------------- */


    public String downloadUrl = "";
    /**
     * loadVideoInfo sets downloadUrl and localPath from the parsed item. onDownloadComplete sets
     * downloadFinished, which decides the cut button's second action. downloadTaskId is Aria's id
     * from startDownload, with 0 meaning there is no task to cancel.
     */
    public String localPath = "";
    public boolean downloadFinished = false;
    public long downloadTaskId = 0L;

    /**
     * Shows the link dialog and rebinds the dialog view fields to it. Back presses and outside
     * taps cannot cancel it, so its close and cut buttons are the only ways out. It returns the
     * dialog, but the callers here ignore it.
     */
    public AlertDialog showParseDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
        window.setContentView(R.layout.dialog_parse);
        // AlertDialog sets this flag when its content has no input field at creation. Clearing it
        // lets the soft keyboard open for the URL field added as content afterwards.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        EditText urlInput = window.findViewById(R.id.url_input);
        parseButton = window.findViewById(R.id.btn_parse);
        cutButton = window.findViewById(R.id.cut_button);
        // Looked up in the dialog window, so this llAdd is the dialog's block that loadVideoInfo
        // reveals after a parse, not the activity's add button.
        loadingView = window.findViewById(R.id.llAdd);
        thumbnailView = window.findViewById(R.id.thumbnail_view);
        titleView = window.findViewById(R.id.title_view);
        hintView = window.findViewById(R.id.hint_view);
        percentView = window.findViewById(R.id.percent_view);
        progressBar = window.findViewById(R.id.progressBar);
        parseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = urlInput.getText().toString();
                //去除链接中的#
                url = url.replace("#", "");
                if (TextUtils.isEmpty(url)) {
                    showToast("请输入视频链接");
                    return;
                }
                parseVideoUrl(url);
            }
        });

        window.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 取消任务
                if (!downloadFinished && downloadTaskId != 0L) {
                    Aria.download(this)
                            .load(downloadTaskId)     //按任务id加载
                            .cancel(true);   //取消任务
                }

                // 关闭弹窗
                dialog.cancel();
            }
        });

        cutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cut button's label doubles as its state. The prompt text means there has
                // been no parse yet, and the downloading text makes taps do nothing. For any other
                // label, downloadFinished chooses between starting the download and opening the
                // cut settings with localPath.
                if ("请先解析视频链接".equals(cutButton.getText().toString())) {
                    showToast("请先解析视频链接");
                    return;
                }
                if ("下载中...".equals(cutButton.getText().toString())) {
                    return;
                }
                if (!downloadFinished) {
                    // 下载
                    cutButton.setBackgroundResource(R.drawable.shape_button_bg_gray);
                    cutButton.setTextColor(Color.parseColor("#999999"));
                    cutButton.setText("下载中...");
                    startDownload(downloadUrl, localPath);
                } else {
                    // 关闭弹窗
                    dialog.cancel();

                    // Only the file path is filled in; the cut screen receives no title, size or
                    // duration for a downloaded video.
                    DownloadItem item = new DownloadItem();
                    item.filePath = localPath;
                    Intent intent = new Intent(VideoCutListActivity.this, VideoCutSetActivity.class);
                    intent.putExtra("video_info", item);
                    startActivityForResult(intent, 100);
                }
            }
        });

        return dialog;
    }

    /**
     * Parses the raw API data into an item on the main thread, then fills the dialog with the
     * cover, the title, a platform icon and an enabled download button. On a null parse the user
     * is told and the parse button unlocks; on success it stays locked.
     */
    public final void loadVideoInfo(String data) {
        dialog = DialogUtil.showLoading(this, "");
        DownloadItem item = VideoParser.parse(data);
        dismissDialog();
        if (item == null) {
            showToast("视频解析失败，请稍后再试");
            parseButton.setClickable(true);
            return;
        }
        ChatNavigator.refreshUserInfo(this, null);
        loadingView.setVisibility(View.VISIBLE);
        hintView.setVisibility(View.GONE);

        ImageRequest builder = ImageLoader.with(this).load(item.coverUrl);
        builder.transform(new CenterCropTransform(this), new ImageTransform(this, 9));
        builder.into(thumbnailView);
        titleView.setText(item.title);
        // Only douyin and kuaishou get a leading icon; any other platform clears the drawable left
        // by an earlier parse.
        if ("douyin".equals(item.platform)) {
            Drawable drawable = getResources().getDrawable(R.drawable.dy_icon);
            titleView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        } else if ("kuaishou".equals(item.platform)) {
            Drawable drawable = getResources().getDrawable(R.drawable.ks_icon);
            titleView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        } else {
            titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }


        cutButton.setBackgroundResource(R.drawable.shape_button_bg);
        cutButton.setTextColor(Color.parseColor("#FFFFFF"));
        cutButton.setText("下载视频");
        // Both values are stored for the cut button, which passes them to startDownload; the
        // parsed item's filePath becomes the download target.
        downloadUrl = item.downloadUrl;
        localPath = item.filePath;
    }

    /**
     * A Handler() binds to the looper of the thread that creates it, which is the main thread
     * here, so worker results are handled on the UI thread. Every message first closes the parse
     * loading dialog.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissDialog();
            switch (msg.what) {
                case 0:
                    showToast((String) msg.obj);
                    parseButton.setClickable(true);
                    break;
                case 1:
                    loadVideoInfo((String) msg.obj);
                    break;
                case 10:
                    // Codes 10, 11 and 12 differ only in their texts. Each dialog button opens
                    // MyVipActivity with request 99, and onActivityResult refreshes user info when
                    // that returns OK.
                    dialog = DialogUtil.showDialog(VideoCutListActivity.this, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissDialog();
                            // 会员中心
                            openActivityForResult(MyVipActivity.class, 99);
                        }
                    }, "升级会员解锁权限", "此功能限会员用户使用，请开通会员后再试", "前往开通");
                    break;
                case 11:
                    dialog = DialogUtil.showDialog(VideoCutListActivity.this, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissDialog();
                            // 会员中心
                            openActivityForResult(MyVipActivity.class, 99);
                        }
                    }, "次数已用完", "您的视频下载次数已用完，请升级或续费会员后继续使用此功能", "前往升级");
                    break;
                case 12:
                    dialog = DialogUtil.showDialog(VideoCutListActivity.this, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissDialog();
                            // 会员中心
                            openActivityForResult(MyVipActivity.class, 99);
                        }
                    }, "会员已过期", "您的会员已过期，请续费会员后继续使用此功能", "前往续费");
                    break;
            }
        }
    };

    /**
     * 下载进行中的回调
     *
     * @param task 下载任务
     */
    public void onDownloadRunning(DownloadTask task) {
        // Filters by the extend field set in startDownload, so downloads without the cut tag leave
        // this dialog untouched.
        DownloadEntity entity = task.getEntity();
        if (entity != null && "cut".equals(entity.getStr())) {
            updateProgress(entity);
        }
    }

    /**
     * Copies the task's percent into the bar and the label; for example, 42 sets the bar to 42 and
     * the text to 42%. It returns quietly if the dialog views were never created or there is no
     * entity.
     */
    public final void updateProgress(DownloadEntity entity) {
        if (progressBar == null || percentView == null) {
            return;
        }
        if (entity == null) {
            return;
        }
        progressBar.setProgress(entity.getPercent());
        percentView.setText(entity.getPercent() + "%");
    }

    /**
     * Creates an Aria task that saves url to filePath and tags it cut for the callback filters;
     * the returned id is kept so the close button can cancel it. An empty url returns without a
     * task and leaves downloadTaskId at 0.
     */
    public final void startDownload(String url, String filePath) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        downloadTaskId = Aria.download(this)
                .load(url)     //读取下载地址
                .setFilePath(filePath) //设置文件保存的完整路径
                .setExtendField("cut")
                .create();
    }

    /**
     * 下载完成的回调
     *
     * @param task 下载任务
     */
    public void onDownloadComplete(DownloadTask task) {
        DownloadEntity entity = task.getEntity();
        // Uses the same cut filter as onDownloadRunning. A final progress update shows the end
        // percent before the button becomes the start-editing action, and the null check covers a
        // dialog that was never built.
        if (entity != null && "cut".equals(entity.getStr())) {
            updateProgress(entity);
            downloadFinished = true;
            if (cutButton != null) {
                cutButton.setBackgroundResource(R.drawable.shape_button_bg);
                cutButton.setTextColor(Color.parseColor("#FFFFFF"));
                cutButton.setText("开始剪辑");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than OK are ignored for both request codes.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                // Requesting the permission again sends a grant through onPermissionResult to
                // loadLocalVideos, so the grid is rescanned after the cut screen finishes.
                requestStoragePermission();
            } else if (requestCode == 99) {
                // 从会员中心返回
                ChatNavigator.refreshUserInfo(VideoCutListActivity.this, null);
            }
        }
    }
}
