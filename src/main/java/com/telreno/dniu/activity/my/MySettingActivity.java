/*
 * Settings screen that shows the app version and cache size, links to agreement pages and the
 * about screen, clears caches and logs out. Cache size is measured and caches are cleared on
 * worker threads. Each worker hands its result to the main-thread handler: message 2 for a new
 * size and message 1 for a finished clear. Logging out clears the session, returns RESULT_OK and
 * closes the screen.
 */
package com.telreno.dniu.activity.my;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.telreno.dniu.R;
import com.telreno.dniu.activity.BaseActivity;

import java.io.File;
import java.text.DecimalFormat;

import unnamed.ClipUtil;
import unnamed.DialogUtil;
import unnamed.ImageLoader;
import unnamed.TabUtils;
import unnamed.UserSession;
import unnamed.ViewClickListener;

/**************************************
 * 功能说明:设置
 *
 **************************************/
public class MySettingActivity extends BaseActivity {

    public TextView cacheSizeText;
    public TextView versionText;
    /**
     * Size in MB as text. The worker in calculateCacheSize writes it, and message 2 shows it.
     */
    public String cacheSize = "0.0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_setting);

        initViews();

        calculateCacheSize();
    }

    public final void initViews() {
        setTitleListeners(findViewById(R.id.title));
        cacheSizeText = findViewById(R.id.cache_size);
        versionText = findViewById(R.id.version);
        versionText.setText(ClipUtil.getVersionName(this));
        findViewById(R.id.protocol).setOnClickListener(clickListener);
        findViewById(R.id.privacy).setOnClickListener(clickListener);
        findViewById(R.id.about_us).setOnClickListener(clickListener);
        findViewById(R.id.clear_cache).setOnClickListener(clickListener);
        findViewById(R.id.logout_button).setOnClickListener(clickListener);
    }

    public ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.protocol:
                    TabUtils.openAgreement(MySettingActivity.this, 2);
                    break;
                case R.id.privacy:
                    TabUtils.openAgreement(MySettingActivity.this, 3);
                    break;
                case R.id.about_us:
                    openActivity(MyAboutusActivity.class);
                    break;
                case R.id.clear_cache:
                    clearCache();
                    break;
                case R.id.logout_button:
                    // After the user is cleared, RESULT_OK lets the caller react to the logout.
                    UserSession.clearUser(MySettingActivity.this);
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    };

    public final void calculateCacheSize() {
        new Thread(new Runnable() {
            public void run() {
                // Measures the parent of the image loader's cache directory, so everything under
                // that parent is counted.
                File cacheFile = ImageLoader.getCacheDir(MySettingActivity.this)
                        .getParentFile();
                // If the folder is missing, no message is sent and the size text keeps its layout
                // value.
                if (cacheFile.exists()) {
                    try {
                        long sizeBytes = ClipUtil.getFolderSize(cacheFile);
                        DecimalFormat fileSizeFormat = new DecimalFormat("0.#");
                        // Converts bytes to MB with at most one decimal: 5767168 bytes gives 5.5,
                        // and 1048576 gives 1.
                        cacheSize = fileSizeFormat.format(sizeBytes
                                / (1024.0 * 1024.0));
                    } catch (Exception e) {
                        cacheSize = "0";
                    }
                    handler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    public final void clearCache() {
        // Any earlier dialog is closed before the loading dialog takes over the dialog field.
        dismissDialog();
        dialog = DialogUtil.showLoading(this, "清理缓存…");

        new Thread(new Runnable() {

            @Override
            public void run() {
                ImageLoader.get(MySettingActivity.this).clearDiskCache();
                ClipUtil.clearCache();
                // The 900 ms delay keeps the loading dialog up for a moment after clearing ends.
                handler.sendEmptyMessageDelayed(1, 900);
            }
        }).start();
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                dismissDialog();
                // The text is set to 0MB without measuring again.
                cacheSizeText.setText("0MB");
                showToast("缓存已清理");
            } else if (msg.what == 2) {
                cacheSizeText.setText(cacheSize + "MB");
            }
        }
    };
}
