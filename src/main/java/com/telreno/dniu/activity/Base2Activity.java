package com.telreno.dniu.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;

import com.telreno.dniu.util.view.TitleLayout;

import unnamed.StatusBarUtil;

public class Base2Activity extends Activity {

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
                    Base2Activity.this.onRightClick();
                }
            });
        }
    }

    public void onPermissionResult(int requestCode, int[] grantResults) {}

    public void onRightClick() {

    }

    public void goBack() {
        onBackPressed();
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
        onPermissionResult(requestCode, grantResults);
    }
}
