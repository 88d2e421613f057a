package com.telreno.dniu.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.commonsdk.UMConfigure;
import com.telreno.dniu.R;
import com.telreno.dniu.activity.cut.CutTest;
import com.telreno.dniu.activity.login.LoginActivity;

import unnamed.AppConfig;
import unnamed.ClipUtil;
import unnamed.ChatNavigator;
import unnamed.StatusBarUtil;
import unnamed.UserSession;
import unnamed.ViewClickListener;

public class MainActivity extends BaseActivity {

    public ImageView logoImage;
    public View loginView;
    public Toast toast;
    public boolean backPressed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        StatusBarUtil.setupInsets(this, null);
        StatusBarUtil.setLightStatusBar(this);
        //初始化基础数据及组件
        this.initViews();
        //开始初始化sdk和自动登录
        this.initSdks();
        this.autoLogin();
    }


    public final void initSdks(){
        //核心sdk初始化
        AppConfig.initCore(getApplicationContext());
        //非核心初始化
        new Thread(new Runnable() {
            public void run() {
                AppConfig.initBackground(getApplicationContext());
            }
        }).start();
    }

    /**
     * 执行自动登录
     * 登录成功后：
     *   1.初始化友盟，腾讯bugly
     *   2.跳转到Home页面
     */
    public final void autoLogin(){
        boolean canLogined = UserSession.restoreUser(this);
        if( canLogined ) {
            loginView.setClickable(false);
            //初始化token和获取用户信息
            ChatNavigator.init(this, new ChatNavigator.UserInfoCallback() {
                @Override
                public void onResult(boolean result) {
                    loginView.setClickable(true);
                    //用户已点按钮离开此页面时不再打开首页
                    if( result && !isFinishing() ) {
                        initSdkAndOpenHome();
                    }
                }
            });
        }
    }

    //初始化sdk并打开首页
    public final void initSdkAndOpenHome() {
        //初始化友盟
        UMConfigure.init(getApplicationContext(), UMConfigure.DEVICE_TYPE_PHONE , "");
        //初始化腾讯bugly
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        //跳转到主页面
        this.openActivity(HomeActivity.class);
        this.finish(); //需要关闭此页面
        overridePendingTransition( android.R.anim.fade_in, android.R.anim.fade_out );
    }

    //执行页面的初始化工作 ：初始化页面组件
    public final void initViews()
    {
        logoImage = findViewById(R.id.logoImage);
        RelativeLayout.LayoutParams objLP = (RelativeLayout.LayoutParams) logoImage.getLayoutParams();
        int height = ClipUtil.getScreenHeight(this);
        objLP.height=height*5/6; //设置图片的高度
        logoImage.setLayoutParams(objLP);
        //默认2个点击控件的监听器
        findViewById(R.id.cutView).setOnClickListener(clickListener);
        loginView = findViewById(R.id.loginView);
        loginView.setOnClickListener(clickListener);
    }

    //按钮点击事件监听器
    public ViewClickListener clickListener = new ViewClickListener(){
        @Override
        public void onViewClick(View v) {
            int vId = v.getId();
            if( vId==R.id.cutView )
            {
                MainActivity.this.openActivity(CutTest.class); //打开视频剪辑
                MainActivity.this.finish();
            }
            else if( vId==R.id.loginView )
            {
                MainActivity.this.openActivity(LoginActivity.class); //打开登录页面
                MainActivity.this.finish();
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
                MainActivity.this.finish();
            }
        }
        return super.dispatchKeyEvent(event);
    }

}
