package com.telreno.dniu.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.telreno.dniu.R;
import com.telreno.dniu.util.view.MySinaRefreshView;
import com.telreno.dniu.util.view.TitleLayout;

import unnamed.PermissionHelper;
import unnamed.PermissionRequester;
import unnamed.StatusBarUtil;

public class BaseActivity extends AppCompatActivity {

    public AlertDialog dialog;

    //上拉刷新和下拉加载  头部
    public void setupRefreshLayout(TwinklingRefreshLayout refreshLayout) {
        //刷新头部
        MySinaRefreshView headerView = new MySinaRefreshView(this);
        headerView.setArrowResource(R.drawable.arr_d);
        headerView.setTextColor(Color.parseColor("#CCCCCC"));
        headerView.setTextSize(14);
        refreshLayout.setHeaderView(headerView);

        //刷新底部
        LoadingView loadingView = new LoadingView(this);
        refreshLayout.setBottomView(loadingView);
    }

    //请求权限（permission 为权限名称 requestCode 为请求码  用于权限回调后判断  一般用常量）
    public void requestPermission(String permission, int requestCode) {
        int permissionCheck = PermissionHelper.check(this, permission);
        if (permissionCheck != 0) {
            PermissionRequester.request(this, new String[]{permission}, requestCode);
        } else {
            int[] grantResult = new int[]{0};
            this.onPermissionResult(requestCode, grantResult);
        }
    }

    //权限请求后的处理  请用switch来对应权限类型
    public void onPermissionResult(int requestCode, int[] grantResults){}

    //关闭对话框
    public void dismissDialog()
    {
        if( dialog!=null && dialog.isShowing() )
        {
            dialog.cancel();
            dialog=null;
        }
    }

    //返回点击事件
    public void goBack() {
        onBackPressed();
    }

    //右边点击事件
    public void onRightClick() {

    }

    //不带参数启动activity
    public void openActivity(Class openClass) {
        startActivity(new Intent(this, openClass));
    }

    //带参数跳转
    public void openActivityForResult(Class openClass, int requestCode) {
        startActivityForResult(new Intent(this, openClass), requestCode);
    }

    //快速显示toast
    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    //设置标题栏监听器
    public void setTitleListeners(TitleLayout titleLayout) {
        if (titleLayout != null) {
            titleLayout.setOnLeftClickListener(new TitleLayout.OnLeftClickListener() {
                @Override
                public void onLeftClick() {
                    goBack();
                }
            });
            titleLayout.setOnRightClickListener(new TitleLayout.OnRightClickListener() {
                @Override
                public void onRightClick() {
                    BaseActivity.this.onRightClick();
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, Color.parseColor("#182140"), 0);
        StatusBarUtil.setLightStatusBar(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        this.onPermissionResult(requestCode, grantResults);
        // 片段通过本页面申请的权限，结果也交给片段
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
