/*
 * Builds an income screen with two swipeable pages, recommendation income and works income, under
 * a tab bar, plus buttons that open the partner upgrade, cash withdrawal, invite code and fans
 * screens. onCreate finds the views first, then setupTabs pairs the pager with its fragments and
 * the tab bar.
 */
package com.telreno.dniu.activity.my;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.telreno.dniu.R;
import com.telreno.dniu.activity.BaseActivity;
import com.telreno.dniu.util.view.TitleLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.GroupPagerAdapter;
import unnamed.RecommendFragment;
import unnamed.ViewClickListener;
import unnamed.WorksFragment;

public class MyInvite2Activity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager; //主视图
    private RecommendFragment recommendFragment;//推荐收益
    private WorksFragment worksFragment;//作品收益

    private List<Fragment> fragments;

    private void setupTabs() {
        recommendFragment = new RecommendFragment();//推荐收益
        worksFragment = new WorksFragment();//作品收益

        // The list order sets the page order: index 0 is the recommendation page and index 1 the
        // works page.
        fragments = new ArrayList<>();
        fragments.add(recommendFragment);
        fragments.add(worksFragment);

        GroupPagerAdapter pagerAdapter = new GroupPagerAdapter(getSupportFragmentManager());
        pagerAdapter.setFragments(fragments);// 加载
        viewPager.setAdapter(pagerAdapter);

        // The tab bar is linked first, then the tabs the link created are removed, so the two tabs
        // added below carry fixed titles. They are added in fragment order, so each tab position
        // matches its page.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.removeAllTabs();

        TabLayout.Tab promotionTab = tabLayout.newTab();
        promotionTab.setText("推广收益");
        tabLayout.addTab(promotionTab);

        TabLayout.Tab worksTab = tabLayout.newTab();
        worksTab.setText("作品收益");
        tabLayout.addTab(worksTab);

        // Starts on the first tab, the recommendation page.
        tabLayout.getTabAt(0).select();

    }

    /**
     * Each of the four ids opens one screen; taps on other views do nothing.
     */
    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View v) {

            int id = v.getId();

            if (id == R.id.upgrade_partner) { // 升级合伙人
                openActivity(MyPartnerActivity.class);
            } else if (id == R.id.cash_get) { // 提现中心
                openActivity(CashGetActivity.class);
            } else if (id == R.id.invite_code) { // 邀请码
                openActivity(MyInviteCodeActivity.class);
            } else if (id == R.id.my_fans) { // 我的粉丝, 点击可查看
                openActivity(MyFansActivity.class);
            }
        }
    };

    private void initViews() {
        TitleLayout titleLayout = findViewById(R.id.title_layout);
        setTitleListeners(titleLayout);


        findViewById(R.id.upgrade_partner).setOnClickListener(clickListener);
        findViewById(R.id.cash_get).setOnClickListener(clickListener);

        findViewById(R.id.invite_code).setOnClickListener(clickListener);

        findViewById(R.id.my_fans).setOnClickListener(clickListener);


        tabLayout = findViewById(R.id.tab_layout);//标签
        viewPager = findViewById(R.id.view_pager);//主视图
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_invite2);

        // initViews finds tabLayout and viewPager, so it must run before setupTabs, which uses
        // both.
        initViews();

        setupTabs();


    }

}
