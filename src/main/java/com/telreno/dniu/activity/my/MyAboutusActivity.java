/*
 * Shows a static about page: onCreate inflates the layout and initViews only connects the title
 * bar through the base class's setTitleListeners.
 */
package com.telreno.dniu.activity.my;

import android.os.Bundle;

import com.telreno.dniu.R;
import com.telreno.dniu.activity.BaseActivity;
import com.telreno.dniu.util.view.TitleLayout;

/**
 * 关于我们页面
 */
public class MyAboutusActivity extends BaseActivity {

    /**
     * 初始化views
     */
    public final void initViews() {
        TitleLayout titleLayout = findViewById(R.id.titleLayout);
        setTitleListeners(titleLayout);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_aboutus);

        initViews();
    }
}
