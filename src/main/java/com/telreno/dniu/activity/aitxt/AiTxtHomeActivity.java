/*
 * Home screen that shows a banner sized to the screen width, a back button pushed below the status
 * bar, a VIP entry and two text tabs over a pager of template and creation-record fragments.
 * onCreate styles the status bar, then initView sizes and wires the views and initData builds the
 * pages and tabs, which depends on the views initView found. A RESULT_OK return from MyVipActivity
 * under request code 99 triggers a user-info refresh.
 */
package com.telreno.dniu.activity.aitxt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.telreno.dniu.R;
import com.telreno.dniu.activity.BaseActivity;
import com.telreno.dniu.activity.my.MyVipActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChatNavigator;
import unnamed.ClipUtil;
import unnamed.CreateRecordFragment;
import unnamed.GroupPagerAdapter;
import unnamed.StatusBarUtil;
import unnamed.TemplateFragment;
import unnamed.ViewClickListener;

public class AiTxtHomeActivity extends BaseActivity {

    public ImageView bannerView;
    public ImageView backButton;
    public TabLayout tabLayout;
    public ViewPager viewPager;

    public TemplateFragment templateFragment;
    public CreateRecordFragment createRecordFragment;

    public List<Fragment> fragments;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_txt_home);

        StatusBarUtil.setupInsets(this, null);
        StatusBarUtil.setLightStatusBar(this);

        initView();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public final void initView(){

        bannerView = findViewById(R.id.iv_banner);
        RelativeLayout.LayoutParams bannerParams = (RelativeLayout.LayoutParams)bannerView.getLayoutParams();
        bannerParams.width = ClipUtil.getScreenWidth(this);
        // The banner keeps a 12:5 aspect ratio; on a 1080 px wide screen it is 1080 * 5 / 12 = 450
        // px tall, and multiplying before dividing avoids losing precision in integer division.
        bannerParams.height = ClipUtil.getScreenWidth(this) * 5 / 12;
        bannerView.setLayoutParams(bannerParams);

        backButton = findViewById(R.id.iv_back);
        RelativeLayout.LayoutParams backParams = (RelativeLayout.LayoutParams)backButton.getLayoutParams();
        // The top margin equals the status bar height so the back button sits below the status bar
        // rather than under it.
        backParams.topMargin = ClipUtil.getStatusBarHeight(this);
        backButton.setLayoutParams(backParams);
        backButton.setOnClickListener(clickListener);
        findViewById(R.id.tv_vip).setOnClickListener(clickListener);

        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);

    }

    /**
     * One listener serves both the back button and the VIP text and dispatches on the view id; the
     * request code 99 used here must match the check in onActivityResult.
     */
    public ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View v) {
            int id = v.getId();
            if(id == R.id.iv_back){
                onBackPressed();
            }else if(id == R.id.tv_vip){
                openActivityForResult(MyVipActivity.class, 99);
            }
        }
    };

    public final void initData(){

        templateFragment = new TemplateFragment();
        createRecordFragment = new CreateRecordFragment();

        fragments = new ArrayList<>();
        fragments.add(templateFragment);
        fragments.add(createRecordFragment);

        GroupPagerAdapter fragmentAdapter = new GroupPagerAdapter(getSupportFragmentManager());
        fragmentAdapter.setFragments(fragments);
        viewPager.setAdapter(fragmentAdapter);

        tabLayout.setupWithViewPager(viewPager);
        // The tabs created by setupWithViewPager are replaced with two text tabs whose order must
        // match the fragments list: templates first, records second.
        tabLayout.removeAllTabs();

        tabLayout.addTab(tabLayout.newTab().setText("创作模板"));
        tabLayout.addTab(tabLayout.newTab().setText("创作记录"));
        tabLayout.getTabAt(0).select();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from request 99 is handled; when the first refresh reports
        // success, getUserInfo runs refreshUserInfo a second time.
        if (resultCode == RESULT_OK) {
            if(requestCode == 99){
                ChatNavigator.refreshUserInfo(this, new ChatNavigator.UserInfoCallback() {
                    @Override
                    public void onResult(boolean result) {
                        if(result){
                            getUserInfo();
                        }
                    }
                });
            }
        }
    }

    /**
     * Calls refreshUserInfo with a callback that ignores the result, so success and failure are
     * handled the same way here.
     */
    public void getUserInfo(){
        ChatNavigator.refreshUserInfo(this, new ChatNavigator.UserInfoCallback() {
            @Override
            public void onResult(boolean result) {

            }
        });
    }
}
