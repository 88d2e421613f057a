/*
 * Takes a pasted video link, sends it to ApiService on a worker thread, and adds the parsed result
 * to a two-page pager of queued and finished downloads. parseVideo shows a loading dialog and
 * starts the thread. The thread only posts numbered messages to messageHandler, which closes that
 * dialog and then, on the main thread, queues the item through addDownloadTask, shows an error
 * toast, or opens one of three membership dialogs. The two tab labels act as counters and page
 * switches, and updateTabStyle keeps their look in step with the pager. onCreate must run
 * initViews before initFragments, because initFragments needs the viewPager that initViews finds.
 */
package com.telreno.dniu.activity.cut;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.telreno.dniu.R;
import com.telreno.dniu.activity.BaseActivity;
import com.telreno.dniu.activity.my.MyVipActivity;
import com.telreno.dniu.util.view.TitleLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiResult;
import unnamed.ChatNavigator;
import unnamed.DialogUtil;
import unnamed.DownloadItem;
import unnamed.GroupPagerAdapter;
import unnamed.SucFinishedFm;
import unnamed.TabUtils;
import unnamed.ApiService;
import unnamed.VideoParser;
import unnamed.ViewClickListener;

public class VideoDownloadActivity extends BaseActivity implements View.OnClickListener {

    public ViewPager viewPager;
    public List<Fragment> fragments;
    /**
     * Page 0 of the pager; its getCount is the number shown on the queue label.
     */
    public DownloadingFm downloadingFragment;
    /**
     * Page 1 of the pager; onDownloadDone adds to it, and its count feeds the completed label.
     */
    public SucFinishedFm completedFragment;
    /**
     * Tab labels that show counts, switch pages on click through onClick, and are restyled by
     * updateTabStyle.
     */
    public TextView queueText, completedText;

    /**
     * Set from the launching intent; once storage permission is granted, "1" opens an empty paste
     * dialog, "2" opens it prefilled with openValue, and any other value, null included, opens
     * none.
     */
    public String openType;
    public String openValue;

    /**
     * The paste button always opens the link dialog with an empty field.
     */
    public ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View v) {
            if (v.getId() == R.id.btn_paste) {
                showPasteLinkDialog("");
            }
        }
    };

    /**
     * Created on the main thread, so UI work requested by parseVideo's worker thread is routed
     * here. Every message first dismisses the current dialog, which is the loading dialog
     * parseVideo stored. Message 0 carries an error text, 1 carries the response data, and 10, 11
     * and 12 carry nothing and only choose which membership dialog to show.
     */
    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissDialog();
            if (msg.what == 0) {
                showToast((String) msg.obj);
            } else if (msg.what == 1) {
                addDownloadTask((String) msg.obj);
            } else if (msg.what == 10) {
                // Each of the three dialogs opens MyVipActivity with request 99, and an OK result
                // from it refreshes user info in onActivityResult.
                dialog = DialogUtil.showDialog(VideoDownloadActivity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog();
                        openActivityForResult(MyVipActivity.class, 99);//跳转充会员
                    }
                }, "升级会员解锁权限", "此功能限会员用户使用，请开通会员后再试", "前往开通");
            } else if (msg.what == 11) {
                dialog = DialogUtil.showDialog(VideoDownloadActivity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog();
                        openActivityForResult(MyVipActivity.class, 99);//跳转充会员
                    }
                }, "次数已用完", "您的视频下载次数已用完，请升级或续费会员后继续使用此功能", "前往升级");
            } else if (msg.what == 12) {
                dialog = DialogUtil.showDialog(VideoDownloadActivity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog();
                        openActivityForResult(MyVipActivity.class, 99);//跳转充会员
                    }
                }, "会员已过期", "您的会员已过期，请续费会员后继续使用此功能", "前往续费");
            }
        }
    };

    @Override
    public void onPermissionResult(int requestCode, int[] grantResults) {
        super.onPermissionResult(requestCode, grantResults);
        // Only request 98, the storage permission asked in onCreate, can open the paste dialog; if
        // it is denied, no dialog is opened.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 98) {
                if ("1".equals(openType)) {
                    showPasteLinkDialog("");
                } else if ("2".equals(openType)) {
                    showPasteLinkDialog(openValue);
                }
            }
        }
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        TabUtils.openAgreement(this, 5);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Only request 99, the membership screen opened from the handler's dialogs, triggers
            // the refresh.
            if (requestCode == 99) {
                ChatNavigator.refreshUserInfo(this, null);
            }
        }
    }

    /**
     * Reads the count from the downloading page each time, so call it after that list changes.
     */
    public void updateQueueText() {
        queueText.setText("下载队列 " + downloadingFragment.getCount());
    }

    /**
     * Adds filePath to the completed page, then rewrites both labels from the fragments' current
     * counts.
     */
    public void onDownloadDone(String filePath) {
        completedFragment.addFinished(filePath);
        queueText.setText("下载队列 " + downloadingFragment.getCount());
        completedText.setText("下载完成 " + completedFragment.getCount());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);

        readIntentExtras();
        initViews();
        initFragments();

        // Asked only after the views and pages exist, because a granted result may open the paste
        // dialog from onPermissionResult with code 98.
        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 98);
    }

    /**
     * The dialog is already showing when returned; size, gravity and content are set on its window
     * after show().
     */
    public AlertDialog showPasteLinkDialog(String link) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
        window.setContentView(R.layout.dialog_download_layout);
        // Lets the EditText in the custom content bring up the soft keyboard inside the
        // AlertDialog.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        final View clearLink = window.findViewById(R.id.clear_link);
        final EditText edtLink = window.findViewById(R.id.edt_link);
        edtLink.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s)) {
                    clearLink.setVisibility(View.GONE);
                } else {
                    clearLink.setVisibility(View.VISIBLE);
                }
            }
        });

        // A null or empty link leaves the field blank, so the paste button and openType "1" both
        // give an empty field.
        if (!TextUtils.isEmpty(link)) {
            edtLink.setText(link);
        }
        window.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        window.findViewById(R.id.tv_support).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.showDialog(VideoDownloadActivity.this, null, "已支持视频平台", "抖音、快手、哔哩哔哩、小红书、西瓜、AcFun、Amazon亚马逊、天猫、闲鱼、得物、UC视频、头条、趣头条、皮皮虾、皮皮搞笑、微博、秒拍、绿洲、小咖秀、美图秀秀、美拍、网易云音乐、央视网(CCTV)、新华网、虎嗅、虎牙、斗鱼、糖豆、喜马拉雅、陌陌、映客、迅雷、WIDE短视频、最右、开眼、酷燃、剪映、糗事百科、梨视频", "确定");
            }
        });
        window.findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every '#' is removed before the empty check: "#abc#" becomes "abc", and a field
                // holding only '#' characters counts as empty.
                String url = edtLink.getText().toString().replace("#", "");
                if (TextUtils.isEmpty(url)) {
                    showToast("请粘贴视频链接");
                    return;
                }
                // The link dialog closes before parsing; parseVideo then shows its own loading
                // dialog.
                dialog.cancel();
                parseVideo(url);
            }
        });

        return dialog;
    }

    /**
     * Either extra may be missing and then stays null; the "1".equals and "2".equals checks accept
     * null.
     */
    public final void readIntentExtras() {
        openType = getIntent().getStringExtra("open");
        openValue = getIntent().getStringExtra("openStr");
    }

    /**
     * The add order sets the page indices: 0 is downloading, 1 is completed, which onClick and
     * updateTabStyle depend on.
     */
    public final void initFragments() {
        downloadingFragment = new DownloadingFm();
        completedFragment = new SucFinishedFm();

        fragments = new ArrayList<>();
        fragments.add(downloadingFragment);
        fragments.add(completedFragment);

        GroupPagerAdapter adapter = new GroupPagerAdapter(getSupportFragmentManager());
        adapter.setFragments(fragments);
        viewPager.setAdapter(adapter);
    }

    public final void initViews() {
        TitleLayout titleLayout = findViewById(R.id.title_layout);
        setTitleListeners(titleLayout);

        findViewById(R.id.btn_paste).setOnClickListener(clickListener);
        queueText = findViewById(R.id.tv_queue);
        completedText = findViewById(R.id.tv_completed);
        queueText.setOnClickListener(this);
        completedText.setOnClickListener(this);

        viewPager = findViewById(R.id.viewpage);
        // Only page selection is handled, so the tab style follows both swipes and label clicks.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateTabStyle(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Runs on the main thread with the response data from ApiService; user info is refreshed only
     * when an item is built and queued.
     */
    public final void addDownloadTask(String data) {
        // If the factory returns null, the list and the count stay the same and the user is told.
        DownloadItem item = VideoParser.parse(data);
        if (item != null) {
            ChatNavigator.refreshUserInfo(this, null);
            downloadingFragment.addDownload(item);
            queueText.setText("下载队列 " + downloadingFragment.getCount());
        } else {
            showToast("视频解析失败，请稍后再试");
        }
    }

    /**
     * Stores the loading dialog in dialog; whichever message the worker thread sends,
     * handleMessage dismisses it first.
     */
    public final void parseVideo(String link) {
        dialog = DialogUtil.showLoading(this, "视频解析中……");
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiResult result = ApiService.request(link);
                // Codes are checked only after isSuccess fails: 1001, 1002 and 1006 become
                // messages 10, 11 and 12, and any other failure sends the result's msg as a toast.
                if (result.isSuccess()) {
                    messageHandler.sendMessage(messageHandler.obtainMessage(1, result.getData()));
                } else if ("1001".equals(result.getCode())) {
                    messageHandler.sendEmptyMessage(10);
                } else if ("1002".equals(result.getCode())) {
                    messageHandler.sendEmptyMessage(11);
                } else if ("1006".equals(result.getCode())) {
                    messageHandler.sendEmptyMessage(12);
                } else {
                    messageHandler.sendMessage(messageHandler.obtainMessage(0, result.getMsg()));
                }
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_queue) {
            viewPager.setCurrentItem(0);
        } else if (v.getId() == R.id.tv_completed) {
            viewPager.setCurrentItem(1);
        }
    }

    /**
     * Resets both labels to 60%-alpha white with no background, then highlights one; any index
     * other than 0 highlights the completed label.
     */
    public final void updateTabStyle(int tabIndex) {
        queueText.setBackground(null);
        completedText.setBackground(null);

        queueText.setTextColor(Color.parseColor("#99FFFFFF"));
        completedText.setTextColor(Color.parseColor("#99FFFFFF"));

        if (tabIndex == 0) {
            queueText.setBackgroundResource(R.mipmap.mirror_bg);
            queueText.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            completedText.setBackgroundResource(R.mipmap.mirror_bg);
            completedText.setTextColor(Color.parseColor("#FFFFFF"));
        }
    }

    /**
     * Uses a count passed in by the caller instead of reading completedFragment.
     */
    public void updateCompletedText(int count) {
        completedText.setText("下载完成 " + count);
    }
}
