/*
 * Sets up the app process and watches the clipboard for video links. On creation it takes over the
 * default uncaught-exception handler, configures the Aria downloader and the Tencent IM SDK,
 * registers activity lifecycle callbacks, and then pre-initialises Umeng. When an activity outside
 * a fixed exclusion list resumes, a check runs one second later. If the clipboard text holds one
 * of three short-link hosts, the check offers a dialog that opens VideoDownloadActivity with that
 * text. The check and its button listeners share the clipboard text and the dialog through fields.
 */
package com.telreno.dniu.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;

import com.arialyy.aria.core.Aria;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMSDKListener;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMUserStatus;
import com.umeng.commonsdk.UMConfigure;
import com.telreno.dniu.activity.cut.VideoCutActivity;
import com.telreno.dniu.activity.cut.VideoCutListActivity;
import com.telreno.dniu.activity.cut.VideoCutSetActivity;
import com.telreno.dniu.activity.cut.VideoDownloadActivity;
import com.telreno.dniu.activity.login.LoginActivity;
import com.telreno.dniu.activity.login.LoginNextActivity;
import com.telreno.dniu.activity.my.MyVipActivity;
import com.telreno.dniu.activity.txt.TxtGetActivity;
import com.telreno.dniu.activity.web.SimpleWebViewActivity;

import java.util.List;

import unnamed.AppContextInstaller;
import unnamed.EventLogger;
import unnamed.DialogUtil;

public class MyApplication extends Application implements Thread.UncaughtExceptionHandler {
    /**
     * Holds the handler that was installed before onCreate replaced it; uncaughtException passes
     * each crash on to it when it is not null.
     */
    public Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Holds the last clipboard text that checkClipboard read. The open button reads it later, so
     * it must still hold the link when the dialog is clicked.
     */
    public String clipText = "";
    /**
     * Holds the confirm dialog now or last shown. checkClipboard reads it to avoid stacking a
     * second dialog, and both button listeners cancel the dialog through this field.
     */
    public AlertDialog dialog;
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super.attachBaseContext, so the base context is already attached when the
        // installer receives the application.
        AppContextInstaller.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Installed before SDK setup, so exceptions thrown during initSdks or the callbacks also
        // reach uncaughtException. The handler it replaces still gets each crash from there.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        initSdks();
        registerActivityCallbacks();
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", "");
    }

    /**
     * Configures Aria: no network check, broadcast use on, speed conversion on, progress updates
     * every 300 ms, at most 3 tasks at once and 5 retries each. Then it builds the IM config.
     */
    public final void initSdks() {
        Aria.get(this).getAppConfig().setNetCheck(false);
        Aria.get(this).getAppConfig().setUseBroadcast(true);
        Aria.get(this).getDownloadConfig().setConvertSpeed(true);
        Aria.get(this).getDownloadConfig().setUpdateInterval(300L);
        Aria.get(this).getDownloadConfig().setMaxTaskNum(3);
        Aria.get(this).getDownloadConfig().setReTryNum(5);
        Aria.get(this).getDownloadConfig().setMaxSpeed(0);
        V2TIMSDKConfig config = new V2TIMSDKConfig();
        config.setLogLevel(4);
        // 注册 SDK 回调
        V2TIMManager.getInstance().addIMSDKListener(new V2TIMSDKListener() {
            @Override
            public void onConnecting() {
                super.onConnecting();
            }

            @Override
            public void onConnectSuccess() {
                super.onConnectSuccess();
            }

            @Override
            public void onConnectFailed(int code, String error) {
                super.onConnectFailed(code, error);
            }

            @Override
            public void onKickedOffline() {
                super.onKickedOffline();
                EventLogger.logEvent(getApplicationContext(), "dniu_txim_kickedoff");
            }

            @Override
            public void onUserSigExpired() {
                super.onUserSigExpired();
            }

            @Override
            public void onSelfInfoUpdated(V2TIMUserFullInfo info) {
                super.onSelfInfoUpdated(info);
                // 当前用户的资料发生了更新
            }

            @Override
            public void onUserStatusChanged(List<V2TIMUserStatus> userStatusList) {
                super.onUserStatusChanged(userStatusList);
            }

        });
        // The listener above is added before initSDK, so events raised during initialisation reach
        // it. Of its callbacks, only onKickedOffline does more than call the base method: it also
        // logs an analytics event.
        V2TIMManager.getInstance().initSDK(this, 1400792840, config);
    }

    /**
     * Reads the first clipboard item and shows at most one confirm dialog when its text contains
     * one of the three link hosts. For example, text holding "v.kuaishou.com" goes on, while
     * "hello" returns at once. clipText is replaced only when that item has text; otherwise the
     * earlier value is checked again. Any exception is swallowed, so this check never reaches the
     * crash handler.
     */
    public void checkClipboard(Activity activity) {
        try {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = clipboard.getPrimaryClip();
            if (!(clip == null || clip.getItemCount() <= 0 || clip.getItemAt(0).getText() == null)) {
                clipText = clip.getItemAt(0).getText().toString();

            }
            if (TextUtils.isEmpty(clipText) || (!clipText.contains("v.douyin.com") && !clipText.contains("v.kuaishou.com") && !clipText.contains("xhslink.com"))) {
                return;
            }
            // Skips when a dialog is already up, or when the activity is finishing or destroyed,
            // which can happen during the one-second wait before this runs.
            if (!(dialog != null && dialog.isShowing()) && !activity.isFinishing() && !activity.isDestroyed()) {
                dialog = DialogUtil.showConfirmDialog(activity, false, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.cancel();
                        // Clearing the clipboard with an empty plain-text clip makes the next
                        // resume set clipText to an empty string and return, so the same link is
                        // not offered again.
                        ClipData clipData = ClipData.newPlainText("", "");
                        clipboard.setPrimaryClip(clipData);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        ClipData clipData = ClipData.newPlainText("", "");
                        clipboard.setPrimaryClip(clipData);
                        // The extras open "2" and openStr pass the link to VideoDownloadActivity.
                        // When the check ran over a VideoDownloadActivity, that one is finished so
                        // the newly started instance replaces it.
                        Intent intent = new Intent(activity, VideoDownloadActivity.class);
                        intent.putExtra("open", "2");
                        intent.putExtra("openStr", clipText);
                        activity.startActivity(intent);
                        if (activity instanceof VideoDownloadActivity) {
                            activity.finish();
                        }
                    }
                }, "添加视频解析", "要打开剪贴板中的链接吗？", "忽略", "打开");

            }
        } catch (Exception e) {
        }
    }

    // 注册activity的生命周期回调
    // 在activity的onResume回调中判断剪贴板中是否有目标链接
    public void registerActivityCallbacks() {
        this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // The nine listed screens never trigger a clipboard check. Every other activity
                // schedules one on each resume, including a return from another app.
                if (activity instanceof TxtGetActivity ||
                        activity instanceof MainActivity ||
                        activity instanceof SimpleWebViewActivity ||
                        activity instanceof VideoCutListActivity ||
                        activity instanceof VideoCutActivity ||
                        activity instanceof VideoCutSetActivity ||
                        activity instanceof MyVipActivity ||
                        activity instanceof LoginActivity ||
                        activity instanceof LoginNextActivity) {
                    return;
                }
                // 延迟1秒检查剪贴板
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread, because the Handler was created in the resume
                        // callback and the platform calls that callback on the main thread. The
                        // captured activity may have finished during the wait, which
                        // checkClipboard checks.
                        checkClipboard(activity);
                    }
                }, 1000L);

            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    // 崩溃时关闭首页并重启到主界面
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // On a crash, the home screen is closed if a static instance exists. MainActivity is then
        // relaunched, the crash goes on to the handler that was there before (which reports it and
        // ends the process), and only then is the process killed, so the start request is already
        // sent.
        if(HomeActivity.instance!=null){
            HomeActivity.instance.finish();
        }
        Intent intent = new Intent(this,MainActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application context,
        // not an activity. CLEAR_TOP removes activities above an existing MainActivity in its
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        if (defaultHandler != null) defaultHandler.uncaughtException(thread, ex);
        Process.killProcess(Process.myPid());
    }
}
