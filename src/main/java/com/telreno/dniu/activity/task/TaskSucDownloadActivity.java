/*
 * Shows a task's downloaded content as three swipeable pages (files, videos and images), each a
 * fragment that receives the task_id taken from the launching Intent. onCreate reads that id, then
 * runs initView to bind the tab labels and the ViewPager, and then initData to build the fragments
 * and the adapter. That order matters, because initData sets the adapter on the pager that
 * initView looks up. Tab clicks and swipes share one path: a click calls setCurrentItem, and the
 * pager's page-change listener then calls highlightTab, so the tab styling always follows the
 * pager.
 */
package com.telreno.dniu.activity.task;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.telreno.dniu.R;
import com.telreno.dniu.activity.BaseActivity;
import com.telreno.dniu.util.view.TitleLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.GroupPagerAdapter;
import unnamed.TaskFileFragment;
import unnamed.TaskImageFragment;
import unnamed.TaskVideoFragment;

public class TaskSucDownloadActivity extends BaseActivity implements View.OnClickListener {

    public String taskId;
    public ViewPager viewPager;
    public TextView fileTabView;
    public TextView videoTabView;
    public TextView imageTabView;
    public List<Fragment> fragments;
    public TaskFileFragment fileFragment;
    public TaskVideoFragment videoFragment;
    public TaskImageFragment imageFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tsd);
        taskId = getIntent().getStringExtra("task_id");
        initView();
        initData();
    }

    /**
     * Any message first closes the current dialog; a message with what 0 also shows its obj, cast
     * to String, as a toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissDialog();
            if (msg.what == 0) {
                showToast((String) msg.obj);
            }
        }
    };

    /**
     * Every tab is first reset to no background and white text at 0x99 alpha, and only then is the
     * selected tab given radio6 and opaque white, so earlier highlights never linger; a position
     * outside 0 to 2 leaves all three tabs dimmed.
     */
    public final void highlightTab(int position) {
        fileTabView.setBackground(null);
        videoTabView.setBackground(null);
        imageTabView.setBackground(null);
        fileTabView.setTextColor(Color.parseColor("#99FFFFFF"));
        videoTabView.setTextColor(Color.parseColor("#99FFFFFF"));
        imageTabView.setTextColor(Color.parseColor("#99FFFFFF"));
        if (position == 0) {
            fileTabView.setBackgroundResource(R.drawable.radio6);
            fileTabView.setTextColor(Color.parseColor("#FFFFFF"));
        } else if (position == 1) {
            videoTabView.setBackgroundResource(R.drawable.radio6);
            videoTabView.setTextColor(Color.parseColor("#FFFFFF"));
        } else if (position == 2) {
            imageTabView.setBackgroundResource(R.drawable.radio6);
            imageTabView.setTextColor(Color.parseColor("#FFFFFF"));
        }
    }

    @Override
    public void onPermissionResult(int requestCode, int[] grantResults) {
        super.onPermissionResult(requestCode, grantResults);
        int grant = grantResults[0];
    }

    public final void initData() {
        // The same Bundle serves as arguments for all three fragments, so each of them reads the
        // same task_id.
        Bundle bundle = new Bundle();
        bundle.putString("task_id", taskId);
        fileFragment = new TaskFileFragment();
        fileFragment.setArguments(bundle);
        videoFragment = new TaskVideoFragment();
        videoFragment.setArguments(bundle);
        imageFragment = new TaskImageFragment();
        imageFragment.setArguments(bundle);
        fragments = new ArrayList<>();
        // The order of the adds fixes the page positions (0 file, 1 video, 2 image), which onClick
        // and highlightTab both rely on.
        fragments.add(fileFragment);
        fragments.add(videoFragment);
        fragments.add(imageFragment);
        GroupPagerAdapter adapter = new GroupPagerAdapter(getSupportFragmentManager());
        adapter.setFragments(fragments);
        viewPager.setAdapter(adapter);
        // With three pages, a limit of 2 keeps every fragment alive, so switching tabs never
        // recreates one.
        viewPager.setOffscreenPageLimit(2);
    }

    public final void initView() {
        setTitleListeners((TitleLayout) findViewById(R.id.titleLayout));

        fileTabView = findViewById(R.id.file_tab);
        videoTabView = findViewById(R.id.video_tab);
        imageTabView = findViewById(R.id.image_tab);
        fileTabView.setOnClickListener(this);
        videoTabView.setOnClickListener(this);
        imageTabView.setOnClickListener(this);
        viewPager = findViewById(R.id.viewpager);
        // onPageSelected fires for swipes and for setCurrentItem calls alike, which makes it the
        // only place where tab styling is updated.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                highlightTab(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * Each tab id maps to the page index used in initData; the highlight then follows through
     * onPageSelected.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.file_tab) {
            viewPager.setCurrentItem(0);
        } else if (id == R.id.video_tab) {
            viewPager.setCurrentItem(1);
        } else if (id == R.id.image_tab) {
            viewPager.setCurrentItem(2);
        }
    }
}
