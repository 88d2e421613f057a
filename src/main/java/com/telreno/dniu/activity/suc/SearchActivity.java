/*
 * Provides a search screen with three result pages, one per tab, all fed the same keyword.
 * onCreate gets the input method service, reads the starting tab index from the intent, wires the
 * views and builds the pages. It then focuses the input after a short delay. Pressing the
 * keyboard's search action hides the keyboard and passes any non-empty keyword to every page.
 * getKeyword returns the input's current text.
 */
package com.telreno.dniu.activity.suc;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.telreno.dniu.R;
import com.telreno.dniu.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.GroupPagerAdapter;
import unnamed.MaterialFragment;
import unnamed.ShopFragment;
import unnamed.TaskListFragment;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

    public TabLayout tabLayout;
    public ViewPager viewPager;
    public List<Fragment> fragments;
    public MaterialFragment materialFragment;
    public ShopFragment shopFragment;
    public TaskListFragment taskFragment;

    public InputMethodManager inputMethodManager;
    public EditText searchInput;
    public int initialIndex = 0;

    public final void initData() {
        materialFragment = new MaterialFragment();
        shopFragment = new ShopFragment();
        taskFragment = new TaskListFragment();

        fragments = new ArrayList<>();
        fragments.add(materialFragment);
        fragments.add(shopFragment);
        fragments.add(taskFragment);

        GroupPagerAdapter fragmentAdapter = new GroupPagerAdapter(getSupportFragmentManager());
        fragmentAdapter.setFragments(fragments);
        viewPager.setAdapter(fragmentAdapter);
        // A limit of 2 keeps all three pages alive from any page, so none is recreated when
        // switching tabs.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);

        // The tabs created by setupWithViewPager are replaced by tabs with fixed labels. They are
        // added in the same order as the fragments, so tab i shows page i.
        tabLayout.removeAllTabs();
        TabLayout.Tab materialTab = tabLayout.newTab();
        materialTab.setText("素材");
        tabLayout.addTab(materialTab);
        TabLayout.Tab shopTab = tabLayout.newTab();
        shopTab.setText("商家");
        tabLayout.addTab(shopTab);
        TabLayout.Tab taskTab = tabLayout.newTab();
        taskTab.setText("任务");
        tabLayout.addTab(taskTab);

        // Only three tabs exist, so an index above 2, such as 5, falls back to tab 0.
        if (initialIndex > 2) {
            initialIndex = 0;
        }
        tabLayout.getTabAt(initialIndex).select();
    }

    public final void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);

        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
        searchInput = findViewById(R.id.search_input);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed. An empty keyword still hides the keyboard
                // but returns false, so the event counts as unhandled and no page is searched.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                    String keyword = searchInput.getText().toString();
                    if (TextUtils.isEmpty(keyword)) {
                        return false;
                    }

                    // The null checks are needed because initView sets this listener before
                    // initData creates the fragments.
                    if (materialFragment != null) {
                        materialFragment.search(keyword);
                    }
                    if (shopFragment != null) {
                        shopFragment.search(keyword);
                    }
                    if (taskFragment != null) {
                        taskFragment.search(keyword);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    public String getKeyword() {
        return searchInput.getText().toString();
    }

    /**
     * Focus and the keyboard are requested 300 ms after onCreate, when the input is attached to a
     * shown window. showSoftInput has no effect on a view that is not yet in a visible window.
     */
    public final void focusSearchInput() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                searchInput.requestFocus();
                inputMethodManager.showSoftInput(searchInput, 0);
            }
        }, 300);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_search);

        // Fetched before initView and focusSearchInput, because both the editor listener and the
        // delayed runnable use it.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        initialIndex = getIntent().getIntExtra("index", 0);

        initView();
        initData();

        focusSearchInput();
    }

}
