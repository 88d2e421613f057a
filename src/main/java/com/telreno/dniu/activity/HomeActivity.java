package com.telreno.dniu.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentTransaction;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationListener;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.umeng.analytics.MobclickAgent;
import com.telreno.dniu.R;
import com.telreno.dniu.activity.home.HomeFm;
import com.telreno.dniu.activity.login.LoginActivity;

import java.io.File;
import java.util.List;

import unnamed.ChatNavigator;
import unnamed.DialogUtil;
import unnamed.DownloadFragment;
import unnamed.DownloadTracker;
import unnamed.EventLogger;
import unnamed.MediaScanner;
import unnamed.MineFragment;
import unnamed.MsgOverviewFragment;
import unnamed.PrefsStore;
import unnamed.StatusBarUtil;
import unnamed.UpdateManager;
import unnamed.UserInfo;
import unnamed.UserSession;
import unnamed.VipHelper;

/**
 * 主页面
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {
    public static HomeActivity instance;
    public static boolean sessionExpired;

    public int currentTab = 0;
    public int tabContainerId;
    public RadioButton tabRadio1;
    public RadioButton tabRadio2;
    public RadioButton tabRadio3;
    public RadioButton tabRadio4;
    public TextView unreadBadge;
    public HomeFm homeFragment;
    public DownloadFragment downloadFragment;
    public MsgOverviewFragment msgFragment;
    public MineFragment mineFragment;
    public UpdateManager downloader;
    public Toast toast;
    public boolean backPressed = false;
    public String pageIndex; //页面需要展示的标签索引
    public boolean kickedOff; //是否第二台设备登录了

    //用来隐藏对话框
    @SuppressLint("HandlerLeak")
    public Handler handler=new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if( msg.what==0 )
            {
                dismissDialog();
            }
        }
    };

    //切换tab
    public void switchTab(int index)
    {
        if( index==currentTab ) return;

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        //隐藏已添加的fragment
        this.hideFragments(fragmentTransaction);

        //依次处理每个tab
        this.uncheckTabs();
        if( index==1 )
        {
            tabRadio1.setChecked(true);
            if( homeFragment==null ) {
                homeFragment = new HomeFm();
                fragmentTransaction.add(tabContainerId, homeFragment);
            } else {
                fragmentTransaction.show( homeFragment );
            }
        }
        else if( index==2 )
        {
            tabRadio2.setChecked(true);
            if( downloadFragment==null ) {
                downloadFragment = new DownloadFragment();
                fragmentTransaction.add(tabContainerId, downloadFragment);
            }else {
                fragmentTransaction.show( downloadFragment );
            }
        }
        else if( index==3 )
        {
            tabRadio3.setChecked(true);
            if( msgFragment==null ) {
                msgFragment = new MsgOverviewFragment();
                fragmentTransaction.add(tabContainerId, msgFragment);
            }else {
                fragmentTransaction.show( msgFragment );
            }
        }
        else if( index==4 )
        {
            tabRadio4.setChecked(true);
            if( mineFragment==null ) {
                mineFragment = new MineFragment();
                fragmentTransaction.add(tabContainerId, mineFragment);
            }else {
                fragmentTransaction.show( mineFragment );
            }
        }

        this.currentTab=index;

        //提交事务
        fragmentTransaction.commit();
    }

    public final void hideFragments(FragmentTransaction fragmentTransaction) {
        if( homeFragment !=null ) fragmentTransaction.hide( homeFragment);
        if( msgFragment !=null ) fragmentTransaction.hide( msgFragment);
        if( mineFragment !=null ) fragmentTransaction.hide( mineFragment);
        if( downloadFragment !=null ) fragmentTransaction.hide( downloadFragment);
    }

    public final void uncheckTabs() {
        tabRadio1.setChecked(false);
        tabRadio2.setChecked(false);
        tabRadio3.setChecked(false);
        tabRadio4.setChecked(false);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id==R.id.tabRadio1) {
            switchTab(1);
        } else if (id==R.id.tabRadio2) {
            switchTab(2);
        } else if (id==R.id.tabRadio3) {
            switchTab(3);
        } else if (id==R.id.tabRadio4) {
            switchTab(4);
        }
    }

    public final void initTabs() {
        tabContainerId = R.id.fragmentContainer;
        //标签提醒
        unreadBadge = findViewById(R.id.unreadBadge);
        //消除标签按钮的默认点图
        tabRadio1 = findViewById(R.id.tabRadio1);
        tabRadio2 = findViewById(R.id.tabRadio2);
        tabRadio3 = findViewById(R.id.tabRadio3);
        tabRadio4 = findViewById(R.id.tabRadio4);
        tabRadio1.setOnClickListener(this);tabRadio2.setOnClickListener(this);tabRadio3.setOnClickListener(this);tabRadio4.setOnClickListener(this);
        tabRadio1.setButtonDrawable(android.R.color.transparent);
        tabRadio2.setButtonDrawable(android.R.color.transparent);
        tabRadio3.setButtonDrawable(android.R.color.transparent);
        tabRadio4.setButtonDrawable(android.R.color.transparent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        HomeActivity.instance = this;

        // 处理首页
        sessionExpired = false;
        kickedOff = false;
        StatusBarUtil.setupInsets(this, null);
        StatusBarUtil.setLightStatusBar(this);
        this.initTabs();
        this.switchTab(1); //打开第一个标签：首页

        // 注册广播
        this.registerDownloadReceiver();

        //登录IM，计算未读消息
        this.loginIm();
        this.addConversationListener();

        //软件更新管理器
        downloader = new UpdateManager(this);
        downloader.handler = handler;
        downloader.checkUpdate();

        //检测vip
        this.checkVip();
    }

    //检测是否是会员
    public final void checkVip() {
        if( !"1".equals( PrefsStore.getString(this,"vip_get","") ) )
        {
            UserInfo userInfo = UserSession.currentUser;
            if( userInfo==null ) return;
            if( "0".equals( userInfo.getVipState() ) ) {
                this.dialog = vipHelper.show();
                PrefsStore.putString(this,"vip_get","1");
            }
        }
    }

    public VipHelper vipHelper=new VipHelper(this, new VipHelper.Callback() {
        @Override
        public void onResult(boolean isSuccess) {
            dismissDialog();
            ChatNavigator.init(HomeActivity.this, null);
        }
    });

    //登录IM获取未读数
    public final void loginIm() {
        UserInfo userInfo = UserSession.currentUser;
        if( userInfo==null ) return;
        String userID = userInfo.getUserId();
        String userSig = UserSession.currentUser.getUserSig();
        V2TIMManager.getInstance().login(userID, userSig, new V2TIMCallback() {
            @Override
            public void onError(int i, String s) {}
            @Override
            public void onSuccess() { refreshUnreadCount(); }
        });
    }

    public V2TIMConversationListener conversationListener = new V2TIMConversationListener() {
        @Override
        public void onNewConversation(List<V2TIMConversation> conversationList) {
            super.onNewConversation(conversationList);
            refreshUnreadCount();
        }
        @Override
        public void onConversationChanged(List<V2TIMConversation> conversationList) {
            super.onConversationChanged(conversationList);
            refreshUnreadCount();
        }
    };

    public final void addConversationListener() {
        V2TIMManager.getConversationManager().addConversationListener(conversationListener);
    }

    //刷新未读数
    public void refreshUnreadCount()
    {
        V2TIMManager.getConversationManager().getConversationList(0,  Integer.MAX_VALUE, new V2TIMValueCallback<V2TIMConversationResult>() {
            @Override
            public void onSuccess(V2TIMConversationResult v2TIMConversationResult) {
                List<V2TIMConversation> conversationList = v2TIMConversationResult.getConversationList();

                int unreadCount = 0;
                for( V2TIMConversation conv : conversationList ) unreadCount+=conv.getUnreadCount();

                updateUnreadBadge(unreadCount);

                try{
                    MsgOverviewFragment fragment = HomeActivity.this.msgFragment;
                    if( fragment!=null )
                    {
                        fragment.setConversations( conversationList );
                    }
                } catch(Exception e){}
            }

            @Override
            public void onError(int i, String e) {}
        });
    }

    //更新未读尾标
    public void updateUnreadBadge( long count ) {
        if (count <= 0) {
            unreadBadge.setVisibility(View.GONE);
        } else {
            unreadBadge.setVisibility(View.VISIBLE);
            if( count>99 )
                unreadBadge.setText("99+");
            else
                unreadBadge.setText( String.valueOf(count) );
        }
    }

    public final void registerDownloadReceiver() {
        IntentFilter filter=new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // From Android 13 (SDK 33) a receiver says whether it is exported, which apps targeting 14
        // must do for non-system broadcasts; the DownloadManager completion comes from another process.
        if (Build.VERSION.SDK_INT >= 33) this.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        else this.registerReceiver(receiver, filter);
        // The download and kick-off notices come from this app alone, so other apps cannot send them.
        EventLogger.register(this, "ARIA_TASK_INFO_ACTION", receiver);
        EventLogger.register(this, "dniu_txim_kickedoff", receiver);
    }

    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
            {
                dismissDialog();
                installApk();
            }
            else if(intent.getAction().equals("ARIA_TASK_INFO_ACTION")) //第三方任务下载推送
            {
                try
                {
                    int taskState = intent.getIntExtra("ARIA_TASK_STATE", -1);
                    if( taskState==6 )
                    {
                        DownloadEntity dnEntity = intent.getParcelableExtra("ARIA_TASK_ENTITY");
                        String type = dnEntity.getStr();
                        if( "suc".equals(type) ) {
                            DownloadTracker.onComplete(dnEntity);
                            if( HomeActivity.this.homeFragment!=null ) HomeActivity.this.homeFragment.refresh();
                        }else if( "video".equals(type) ) {
                            DownloadTracker.onVideoTask(dnEntity);
                        } else if( "cut".endsWith(type) ) {
                        }
                        if( !"gif".equals(type) ) {
                            File file = new File( dnEntity.getFilePath() );
                            new MediaScanner(HomeActivity.this,file);
                        }
                    }
                }catch(Exception e){}
            }
            else if( intent.getAction().equals( "dniu_txim_kickedoff" ) )
            {
                kickedOff = true;
            }
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 当是按下返回键退出
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (!backPressed) {
                backPressed = true;
                if (toast != null) {
                    toast.show();
                }else {
                    toast = Toast.makeText(this, "再按一次退出抖牛榜", Toast.LENGTH_SHORT);
                    toast.show();
                }
                // 设置一个handler 在两秒后将backPressed还原成false
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressed = false;
                    }
                }, 2000);
                return false;
            } else {
                // 退出
                if (toast != null) {
                    toast.cancel();
                }
                MobclickAgent.onKillProcess(HomeActivity.this);
                finish();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        sessionExpired = false;
        kickedOff = false;

        try {
            this.pageIndex = intent.getStringExtra("index");
            if (!TextUtils.isEmpty(pageIndex)) {
                this.switchTab(Integer.parseInt(pageIndex));
            }
        }catch(Exception e){}
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if( resultCode==RESULT_OK && requestCode == 100) {
            installApkFile();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if( HomeActivity.sessionExpired ) {
            HomeActivity.sessionExpired = false;
            dialog = DialogUtil.showAlert(this, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                    openActivity(LoginActivity.class);
                    finish();
                }
            }, "提示", "登录已失效，请重新登录", "确定", false);
        }else if( kickedOff )
        {
            kickedOff = false;
            dialog = DialogUtil.showAlert(this, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                    openActivity(LoginActivity.class);
                    finish();
                }
            }, "提示", "账号已在其他地方登录，请注意保护账号安全", "确定", false);
        }
    }

    //请求安装权限
    @Override
    public void onPermissionResult(int requestCode, int[] grantResults) {
        super.onPermissionResult(requestCode, grantResults );
        if( grantResults.length > 0 && grantResults[0]==0 && requestCode == 97)
        {
            if( downloader!=null ) {
                downloader.startDownload();
                dialog =  DialogUtil.showLoading(this,"正在后台下载中…");
                handler.sendEmptyMessageDelayed( 0, 3000 );
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventLogger.unregister(this,receiver);
        V2TIMManager.getConversationManager().removeConversationListener(conversationListener);
        DownloadTracker.entries.clear();
        Aria.download(this).removeAllTask(false);
    }

    public void installApk() {
        if (Build.VERSION.SDK_INT >= 26) {
            //先判断是否有安装未知来源应用的权限
            boolean canInstall = getPackageManager().canRequestPackageInstalls();
            if (!canInstall) {
                //弹窗，并去设置页面授权
                showInstallPermissionDialog();
            } else {
                //有权限，开始安装应用程序
                installApkFile();
            }
        }else {
            installApkFile();
        }
    }

    public void showInstallPermissionDialog(){
        //自定义无感弹框
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
        window.setContentView(R.layout.dialog_install);

        //去授权
        window.findViewById(R.id.tvAuthorize).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //去授权
                dialog.cancel();
                openInstallSettings();
            }
        });

        //取消
        window.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    //跳转到安装未知来源应用的设置界面
    public final void openInstallSettings(){
        Uri packageURI = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        startActivityForResult(intent, 100);
    }

    //适配Android7.0，获取content://类型路径
    public void installApkFile() {
        File resultFile = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS + "/dniu.apk");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (Build.VERSION.SDK_INT >= 24) {
            //Android 7.0 及以上版本
            Context context = getApplicationContext();
            //将File转换成content://样式的Uri
            Uri apkUri = FileProvider.getUriForFile(context, "com.telreno.dniu.fileprovider", resultFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        }
        else {
            //此处处理Android 7.0以下版本
            intent.setDataAndType(Uri.fromFile(resultFile), "application/vnd.android.package-archive");
        }
        startActivity(intent);
    }
}
