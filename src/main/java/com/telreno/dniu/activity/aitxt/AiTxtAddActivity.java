/*
 * Builds a five-page tabbed screen in which each page is a fragment and each tab is an inflated
 * icon-and-title view, then opens on the page index passed in the "type" intent extra. onCreate
 * reads that extra, initView looks up the title bar, tab strip and pager, and initData creates the
 * fragments, attaches them through GroupPagerAdapter and rebuilds the tabs. initView has to run
 * before initData because initData uses the views it finds.
 */
package com.telreno.dniu.activity.aitxt;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.telreno.dniu.R;
import com.telreno.dniu.activity.BaseActivity;
import com.telreno.dniu.util.view.TitleLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.GroupPagerAdapter;
import unnamed.MediaFragment;
import unnamed.RecreateFragment;
import unnamed.ScriptFragment;
import unnamed.TypeFragment;

/**
 * 文案AI制作添加
 */
public class AiTxtAddActivity extends BaseActivity {

    public TabLayout tabLayout;
    public ViewPager viewPager;

    public TypeFragment typeOneFragment;
    public TypeFragment typeTwoFragment;
    public ScriptFragment scriptFragment;
    public RecreateFragment recreateFragment;
    public MediaFragment mediaFragment;
    public List<Fragment> fragments;

    /**
     * tabIconIds and tabTitles are parallel arrays indexed by tab position, and createTabView
     * reads both at the same index, so they must keep the same length and order as the fragments
     * list; position 2, for example, gets ai_tab_icon_5 with the third title and sits over
     * scriptFragment, the third fragment added.
     */
    public int[] tabIconIds = new int[]{
            R.drawable.ai_tab_icon_1,
            R.drawable.ai_tab_icon_3,
            R.drawable.ai_tab_icon_5,
            R.drawable.ai_tab_icon_4,
            R.drawable.ai_tab_icon_2
    };

    public String[] tabTitles = new String[]{
            "带货口播文案", "直播脚本", "文案二创", "视频标题文案", "自媒体内容创作"
    };

    /**
     * Tab index read from the "type" extra, 0 when absent; it is passed to getTabAt, so it must be
     * one of the positions 0 to 4.
     */
    public int startTab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_txt_add);

        startTab = getIntent().getIntExtra("type", 0);

        initView();
        initData();
    }

    public final void initView(){
        setTitleListeners((TitleLayout) findViewById(R.id.rlt_title));
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
    }

    public final void initData(){
        typeOneFragment = new TypeFragment();
        // The two TypeFragment pages are the same class and differ only in the "type" argument
        // string, "1" or "2".
        Bundle oneBundle = new Bundle();
        oneBundle.putString("type", "1");
        typeOneFragment.setArguments(oneBundle);

        typeTwoFragment = new TypeFragment();
        Bundle twoBundle = new Bundle();
        twoBundle.putString("type", "2");
        typeTwoFragment.setArguments(twoBundle);

        scriptFragment = new ScriptFragment();
        recreateFragment = new RecreateFragment();
        mediaFragment = new MediaFragment();


        fragments = new ArrayList<>();
        fragments.add(typeOneFragment);
        fragments.add(typeTwoFragment);
        fragments.add(scriptFragment);
        fragments.add(recreateFragment);
        fragments.add(mediaFragment);

        GroupPagerAdapter fragmentAdapter = new GroupPagerAdapter(getSupportFragmentManager());
        fragmentAdapter.setFragments(fragments);
        viewPager.setAdapter(fragmentAdapter);
        // With five pages, a limit of 4 keeps every other page alive beside the current one, so no
        // fragment is torn down when switching tabs.
        viewPager.setOffscreenPageLimit(4);

        tabLayout.setupWithViewPager(viewPager);
        // setupWithViewPager creates its own tabs from the adapter; these are cleared and replaced
        // with custom views added in fragment order, so tab i stays lined up with page i.
        tabLayout.removeAllTabs();
        for(int i = 0; i < tabIconIds.length; i ++){
            tabLayout.addTab(tabLayout.newTab().setCustomView(createTabView(i)));
        }
        tabLayout.getTabAt(startTab).select();
    }

    public final View createTabView(int position){
        // Inflated with no parent because the tab supplies the container the view is placed into.
        View view = LayoutInflater.from(this).inflate(R.layout.item_ai_tab, null);
        ImageView ivIcon = view.findViewById(R.id.iv_icon);
        TextView tvTitle = view.findViewById(R.id.tv_title);

        ivIcon.setImageResource(tabIconIds[position]);
        tvTitle.setText(tabTitles[position]);
        return view;
    }
}
