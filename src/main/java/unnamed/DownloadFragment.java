/*
 * Hosts a ViewPager of two child pages under a header sized to the status bar, plus a badge
 * counting unfinished Aria downloads tagged "suc" that are in certain states. onActivityCreated
 * binds the views first, since setupViewPager and updateBadge use viewPager and badgeText, then
 * builds the pages, registers the task-state receiver and fills the badge. Tab clicks move the
 * pager, and page selection recolors the tabs, so both paths meet in the pager. The badge is
 * refreshed when a broadcast reports state 6 and whenever the fragment is shown again; the
 * receiver is unregistered in onDestroy.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.telreno.dniu.R;
import com.telreno.dniu.activity.suc.SucDownloadActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Two-tab page: the user's goods at index 0, the shop at index 1, with a badge counting downloads
 * still in progress.
 */
public class DownloadFragment extends PermissionFragment implements View.OnClickListener {

    /**
     * Filled by setupViewPager in adapter order; it is null until onActivityCreated runs.
     */
    public List<Fragment> pages;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_download, container, false);
    }

    /**
     * 两个标签的文字和指示条
     */
    public TextView goodsTabText, shopTabText;
    public View goodsIndicator, shopIndicator;

    public View headerView;
    public ViewPager viewPager;
    /**
     * ViewPager中的两个Fragment
     */
    public GoodsListFragment goodsTab;
    public ShopFragment shopTab;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        setupViewPager();
        registerTaskReceiver();
        updateBadge();
    }

    /**
     * 跳转到下载页面
     */
    public ViewClickListener openDownloadListener = new ViewClickListener() {
        @Override
        public void onViewClick(View v) {
            // Only the tv_down id is handled, and initView attaches this listener to that view
            // alone.
            switch (v.getId()) {
                case R.id.tv_down:
                    startActivity(SucDownloadActivity.class);
                    break;
            }
        }
    };

    /**
     * 小红点
     */
    public View tabsView;
    public TextView badgeText;

    /**
     * 更新小红点的状态
     */
    public void updateBadge(){
        // If any call in this block throws, the catch leaves the badge in whatever state it
        // already had.
        try {
            // Example: three unfinished tasks, two tagged "suc" with states 4 and 7 and one with
            // another tag in state 4, give badgeCount 1, so the badge shows "1"; a null or empty
            // list hides it at once.
            List<DownloadEntity> taskList=Aria.download(this).getAllNotCompleteTask();
            if (taskList==null||taskList.size()<=0){
                badgeText.setVisibility(View.GONE);
                return;
            }
            int badgeCount= 0;
            for (DownloadEntity entity : taskList) {
                // 只有taskList的str为suc的时候，才会计入小红点
                if (!"suc".equals(entity.getStr())){
                    continue;
                }

                int state=entity.getState();
                // 状态为2到6的任务计入小红点
                if (state==2||state==3
                        ||state==4||state==5
                        ||state==6){
                    badgeCount++;
                }
            }
            if (badgeCount>0){
                badgeText.setVisibility(View.VISIBLE);
                badgeText.setText(String.valueOf(badgeCount));
            }else {
                badgeText.setVisibility(View.GONE);
            }
        }catch (Exception e){

        }
    }

    public BroadcastReceiver taskStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ARIA_TASK_INFO_ACTION")) {
                try {
                    // A missing extra yields -1, which, like every state other than 6, leaves the
                    // badge untouched.
                    int state = intent.getIntExtra("ARIA_TASK_STATE", -1);
                    // 任务状态为6时刷新小红点
                    if (state == 6) {
                        updateBadge();
                    }
                } catch (Exception e) {

                }
            }
        }
    };

    /**
     * Each call makes fresh page instances and a new adapter, replacing whatever the pager held
     * before.
     */
    public final void setupViewPager() {
        goodsTab = new GoodsListFragment();
        shopTab = new ShopFragment();

        pages = new ArrayList<Fragment>();
        pages.add(goodsTab);
        pages.add(shopTab);

        // The page order sets the indices that onClick and updateTabColors rely on: 0 is goodsTab
        // and 1 is shopTab. The pages are nested, so this fragment's child manager holds them.
        GroupPagerAdapter adapter = new GroupPagerAdapter(getChildFragmentManager());
        adapter.setFragments(pages);
        viewPager.setAdapter(adapter);
        // The pager opens on the shop tab.
        viewPager.setCurrentItem(1);
    }

    /**
     * 注册任务状态广播
     */
    public final void registerTaskReceiver() {
        // Paired with the unregister call in onDestroy, which passes the same receiver object and
        // context.
        EventLogger.register(mContext, "ARIA_TASK_INFO_ACTION", taskStateReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // initView binds task_tab_text to goodsTabText and completed_tab_text to shopTabText,
            // so each tab jumps to its own page index.
            case R.id.task_tab_text:
                viewPager.setCurrentItem(0);
                break;
            case R.id.completed_tab_text:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    /**
     * 根据选中的页面切换标签颜色和指示条
     * @param position Position index of the new selected page.
     */
    public final void updateTabColors(int position) {
        // Default state (unselected)
        goodsTabText.setTextColor(Color.parseColor("#99FFFFFF"));
        shopTabText.setTextColor(Color.parseColor("#99FFFFFF"));
        // Both tabs are reset before one is highlighted, so after each call exactly one tab is
        // colored and one indicator visible, whatever the previous state.
        goodsIndicator.setVisibility(View.GONE);
        shopIndicator.setVisibility(View.GONE);

        // Selected state color
        if (position == 0) {
            // Only position 0 highlights the goods tab. Every other value, including out-of-range
            // ones, highlights the shop tab.
            goodsTabText.setTextColor(Color.parseColor("#44CBAD"));
            goodsIndicator.setVisibility(View.VISIBLE);
        } else {
            shopTabText.setTextColor(Color.parseColor("#44CBAD"));
            shopIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This toggles tabsView, not badgeText, which updateBadge controls separately.
     */
    public void setTabsVisible(boolean visible) {
        if (visible) {
            tabsView.setVisibility(View.VISIBLE);
        } else {
            tabsView.setVisibility(View.GONE);
        }
    }

    public final void initView() {
        mView.findViewById(R.id.tv_down).setOnClickListener(openDownloadListener);
        headerView = mView.findViewById(R.id.download_header);
        // The header's height becomes the status bar height; the cast requires the header to carry
        // LinearLayout params, or it throws ClassCastException.
        int mStatusBarHeight = ClipUtil.getStatusBarHeight(mContext);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerView.getLayoutParams();
        params.height = mStatusBarHeight;
        headerView.setLayoutParams(params);

        // These lookups must happen before updateBadge and setTabsVisible run, since both use the
        // fields without null checks.
        badgeText =mView.findViewById(R.id.badge_text);
        tabsView =mView.findViewById(R.id.ly_left);

        goodsTabText = (TextView) mView.findViewById(R.id.task_tab_text);
        shopTabText = (TextView) mView.findViewById(R.id.completed_tab_text);
        goodsIndicator = mView.findViewById(R.id.task_tab_indicator);
        shopIndicator = mView.findViewById(R.id.completed_tab_indicator);

        goodsTabText.setOnClickListener(this);
        shopTabText.setOnClickListener(this);

        viewPager = (ViewPager) mView.findViewById(R.id.download_view_pager);
        // Only onPageSelected forwards the position to updateTabColors; the others are left empty.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                DownloadFragment.onPageSelected(DownloadFragment.this, i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }


    /**
     * Static bridge used by the page listener; it only forwards the position to updateTabColors.
     */
    public static void onPageSelected(DownloadFragment fragment,int position){
        fragment.updateTabColors(position);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventLogger.unregister(mContext, taskStateReceiver);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The receiver refreshes only on state 6, so task changes of other kinds made while the
        // fragment was hidden are picked up here when it is shown again.
        if (!hidden){
            updateBadge();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The pages ask through the activity, which hands results to this fragment; they go on to
        // the pages in its child manager.
        for (Fragment page : getChildFragmentManager().getFragments()) {
            // Each child page gets every result whatever the requestCode, so each page has to
            // check the code itself.
            page.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
