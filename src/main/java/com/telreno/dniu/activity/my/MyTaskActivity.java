/*
 * Presents four task lists in a swipeable pager, one tab each, with a count in parentheses on
 * every label. onCreate looks up the tab layout and pager first. initData then builds four
 * TaskListFragment instances that differ only in their type argument and attaches them through
 * GroupPagerAdapter. It also replaces the pager-generated tabs with tabs kept in fields.
 * updateTabTitles can be called again later with new counts, but only after initData has created
 * those tab fields.
 */
package com.telreno.dniu.activity.my;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.telreno.dniu.R;
import com.telreno.dniu.activity.BaseActivity;
import com.telreno.dniu.util.view.TitleLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.GroupPagerAdapter;
import unnamed.TaskListFragment;

public class MyTaskActivity extends BaseActivity {

    public TabLayout tabLayout;
    public ViewPager viewPager;
    public List<Fragment> fragments;
    public TaskListFragment allFragment;
    public TaskListFragment ongoingFragment;
    public TaskListFragment completedFragment;
    public TaskListFragment cancelledFragment;

    public TabLayout.Tab allTab;
    public TabLayout.Tab ongoingTab;
    public TabLayout.Tab completedTab;
    public TabLayout.Tab cancelledTab;

    public final void initView() {
        TitleLayout titleLayout = findViewById(R.id.title_layout);
        setTitleListeners(titleLayout);

        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
    }

    /**
     * Each missing or empty count shows as 0. For example, updateTabTitles("12", null, "", "3")
     * labels the tabs with 12, 0, 0 and 3. The tab fields are null until initData runs, so calling
     * this earlier fails.
     */
    public void updateTabTitles(final String allCount, final String ongoingCount, final String completedCount, final String cancelledCount) {
        String all = allCount;
        if (TextUtils.isEmpty(allCount)) {
            all = "0";
        }
        String ongoing = ongoingCount;
        if (TextUtils.isEmpty(ongoingCount)) {
            ongoing = "0";
        }
        String completed = completedCount;
        if (TextUtils.isEmpty(completedCount)) {
            completed = "0";
        }
        String cancelled = cancelledCount;
        if (TextUtils.isEmpty(cancelledCount)) {
            cancelled = "0";
        }

        allTab.setText("全部(" + all + ")");
        ongoingTab.setText("进行中(" + ongoing + ")");
        completedTab.setText("已完成(" + completed + ")");
        cancelledTab.setText("已取消(" + cancelled + ")");
    }

    public final void initData() {
        allFragment = new TaskListFragment();
        Bundle allArgs = new Bundle();
        allArgs.putString("type", "3");
        allFragment.setArguments(allArgs);

        ongoingFragment = new TaskListFragment();
        Bundle ongoingArgs = new Bundle();
        ongoingArgs.putString("type", "0");
        ongoingFragment.setArguments(ongoingArgs);

        completedFragment = new TaskListFragment();
        Bundle completedArgs = new Bundle();
        completedArgs.putString("type", "1");
        completedFragment.setArguments(completedArgs);

        cancelledFragment = new TaskListFragment();
        Bundle cancelledArgs = new Bundle();
        cancelledArgs.putString("type", "2");
        cancelledFragment.setArguments(cancelledArgs);

        // Fragments go into the pager in the same order as the tabs added below, so tab index and
        // page index line up.
        fragments = new ArrayList<>();
        fragments.add(allFragment);
        fragments.add(ongoingFragment);
        fragments.add(completedFragment);
        fragments.add(cancelledFragment);

        GroupPagerAdapter fragmentAdapter = new GroupPagerAdapter(getSupportFragmentManager());
        fragmentAdapter.setFragments(fragments);
        viewPager.setAdapter(fragmentAdapter);
        // A limit of 3 keeps all four pages alive from any page, so switching tabs does not
        // recreate fragments.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);
        // setupWithViewPager creates its own tabs from the adapter. Those are removed and replaced
        // by tabs held in fields, so that updateTabTitles can change their text later.
        tabLayout.removeAllTabs();

        allTab = tabLayout.newTab();
        ongoingTab = tabLayout.newTab();
        completedTab = tabLayout.newTab();
        cancelledTab = tabLayout.newTab();

        tabLayout.addTab(allTab);
        tabLayout.addTab(ongoingTab);
        tabLayout.addTab(completedTab);
        tabLayout.addTab(cancelledTab);
        tabLayout.getTabAt(0).select();

        // All labels start at zero until real counts are supplied.
        updateTabTitles("0", "0", "0", "0");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_task);

        initView();
        initData();
    }

}
