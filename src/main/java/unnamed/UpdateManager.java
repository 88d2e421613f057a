/*
 * Checks a remote endpoint for a newer app version and shows an update dialog, then hands the
 * chosen download link to the storage-permission flow. checkUpdate queries the server on a worker
 * thread and posts the result to messageHandler, which runs on the thread that created this
 * object. There, whatNewest notifies the external handler, whatUpdate opens showUpdateDialog, and
 * whatDownload stores downloadUrl and requests storage permission. startDownload reads
 * downloadUrl, so it only queues a download after a whatDownload message has stored a non-empty
 * link.
 */
package unnamed;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.telreno.dniu.R;
import com.telreno.dniu.activity.BaseActivity;

import org.json.JSONObject;

public class UpdateManager {
    /**
     * External handler that receives message 10 when the installed version is already the newest;
     * it may be null, in which case nothing is sent.
     */
    public Handler handler;
    public BaseActivity activity;
    public int whatNewest = 1;
    public int whatUpdate = 2;
    public int whatDownload = 3;
    public int whatDismiss = 4;
    /**
     * Written only by the whatDownload branch and read by startDownload.
     */
    public String downloadUrl;

    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == whatNewest) {
                if (handler != null) {
                    handler.sendEmptyMessage(10);
                }
            } else if (msg.what == whatUpdate) {
                JSONObject object = (JSONObject) msg.obj;
                showUpdateDialog(object);
            } else if (msg.what == whatDownload) {
                downloadUrl = (String) msg.obj;
                activity.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 97); // 98 is the fragments' storage request
            }
        }
    };

    public void startDownload() {
        try {
            // A null or empty link, such as the dialog's "" default, queues nothing.
            if (!TextUtils.isEmpty(downloadUrl)) {
                ClipUtil.prepareDirectory(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
                Uri downloadUri = Uri.parse(downloadUrl);
                DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Activity.DOWNLOAD_SERVICE);
                DownloadManager.Request request = new DownloadManager.Request(downloadUri);
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                request.setAllowedOverRoaming(true);
                // The MIME type is derived from the URL's file extension; an unrecognised
                // extension gives null.
                String mimeString = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(downloadUrl));
                request.setMimeType(mimeString);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setTitle("抖牛榜正在下载");
                request.setVisibleInDownloadsUi(true);
                // Saves under a fixed file name in the app-specific external downloads directory,
                // which is also the directory prepared above.
                request.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, "dniu.apk");
                downloadManager.enqueue(request);
            }
        } catch (Exception e) {
        }
    }

    public UpdateManager(BaseActivity activity) {
        this.activity = activity;
    }

    public void showUpdateDialog(JSONObject object) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final AlertDialog dialog = builder.create();
        // The dialog can only be left through its two buttons, because back presses and outside
        // touches are disabled.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Size, gravity and content are set on the dialog's window after show(), so the full-width
        // layout applies to the visible dialog.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
        window.setContentView(R.layout.layout_update);
        final TextView version = (TextView) window.findViewById(R.id.version);
        final TextView prompt = (TextView) window.findViewById(R.id.prompt);
        // Missing keys fall back to "1.0.0", "" and ""; an empty link still posts whatDownload,
        // but startDownload then skips it.
        version.setText("v" + HttpClient.getString(object, "version", "1.0.0") + "版本更新");
        prompt.setText(HttpClient.getString(object, "prompt", ""));
        final String link = HttpClient.getString(object, "link", "");
        window.findViewById(R.id.updateBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                messageHandler.sendMessage(messageHandler.obtainMessage(whatDownload, link));
            }
        });
        window.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                messageHandler.sendEmptyMessage(whatDismiss);
            }
        });
    }

    public void checkUpdate() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Sends type=0 and the installed version name. A failed result, a missing
                    // isNewest key, or a network or parse exception posts nothing, so the user
                    // sees no dialog.
                    ApiResult apiResult = ApiResult.parse(HttpClient.get(Constants.UPDATE_URL, "type=0&version=" + ClipUtil.getVersionName(activity)));
                    if (apiResult.isSuccess()) {
                        JSONObject object = new JSONObject(apiResult.getData());
                        if (object.getBoolean("isNewest")) {
                            messageHandler.sendEmptyMessage(whatNewest);
                        } else {
                            // The whole response object is passed on so the dialog can read
                            // version, prompt and link from it.
                            messageHandler.sendMessage(messageHandler.obtainMessage(whatUpdate, object));
                        }
                    }
                } catch (Exception e) {
                }
            }
        }).start();
    }
}
