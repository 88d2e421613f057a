/*
 * Shows a row of ad banners that turns itself every four seconds, with one dot per ad marking
 * which one is shown. setAdData fills the pager and rebuilds the dots, and the Handler drives the
 * turning by moving to the next page and posting its own next tick. Ticks start only when the list
 * has two or more ads, and every place that posts a tick first clears the pending one, so at most
 * one is queued. Views are looked up in onFinishInflate, after the constructor has inflated
 * layout_ad into this layout.
 */
package com.telreno.dniu.util.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.telreno.dniu.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdInfo;
import unnamed.BannerAdapter;
import unnamed.ClipUtil;

public class AdLayout extends LinearLayout{
    public View bannerContainer;
    public ViewPager adPager;
    public BannerAdapter adAdapter;
    public LinearLayout indicatorLayout;
    public List<View> indicatorDots;
    @SuppressLint("HandlerLeak")
    public Handler autoScrollHandler = new Handler() {
        @Override
        public void handleMessage (Message msg) {
            // Each tick moves one page forward and posts the next; the dots are updated in
            // onPageSelected, not here.
            if (msg.what==0) {
                int current = adPager.getCurrentItem();
                adPager.setCurrentItem(current+1);
                autoScrollHandler.removeMessages(0);
                autoScrollHandler.sendEmptyMessageDelayed(0,4000);
            }
        }
    };

    public AdLayout (Context context,AttributeSet attrs) {
        super(context,attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_ad,this);
    }

    public final void initViews() {
        bannerContainer = findViewById(R.id.banner_container);
        adPager = findViewById(R.id.ad_pager);
        indicatorLayout = findViewById(R.id.indicator_layout);
        indicatorDots = new ArrayList<>();
        adPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled (int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected (int position) {
                for (int i = 0;i<indicatorDots.size();i++) {
                    //切换原点
                    indicatorDots.get(i).setBackgroundResource(R.drawable.bg_banner_indicator_unselected);
                    // position can run past the dot count, so it is folded back: with three dots,
                    // page 7 lights dot 7 % 3 = 1. With no dots the loop body never runs, so the
                    // modulo is never reached.
                    if (i==position%indicatorDots.size()) {
                        indicatorDots.get(i).setBackgroundResource(R.drawable.bg_banner_indicator_selected);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged (int state) {

            }
        });
        // The banner keeps a 330:110 shape across the screen width minus 30dp: on a 1080px screen
        // at density 3, width is 1080 - 90 = 990 and height is 990 * 110 / 330 = 330.
        int width = ClipUtil.getScreenWidth(getContext())-ClipUtil.dp2px(getContext(),30);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bannerContainer.getLayoutParams();
        params.height = width*110/330;
        bannerContainer.setLayoutParams(params);
    }

    @Override
    public void onFinishInflate () {
        super.onFinishInflate();
        initViews();
    }

    @Override
    public void onAttachedToWindow () {
        super.onAttachedToWindow();
        // Shown again, a banner of two or more goes on turning.
        if (indicatorDots.size()>1) {
            autoScrollHandler.removeMessages(0);
            autoScrollHandler.sendEmptyMessageDelayed(0,4000);
        }
    }

    @Override
    public void onDetachedFromWindow () {
        // Off the screen the ticks stop, so they no longer keep the view and its screen alive.
        autoScrollHandler.removeMessages(0);
        super.onDetachedFromWindow();
    }

    public void setAdData(final List<AdInfo> list){
        autoScrollHandler.removeMessages(0);
        // A null or empty list hides the banner; the old dots stay, but no tick runs, since the
        // pending one was just removed.
        if (list!=null
                &&list.size()>0) {
            bannerContainer.setVisibility(View.VISIBLE);
            // The adapter is made once and afterwards only fed new data, so the pager keeps the
            // same adapter.
            if (adAdapter==null) {
                adAdapter = new BannerAdapter(getContext(),list);
                adPager.setAdapter(adAdapter);
            } else {
                adAdapter.setData(list);
            }
            indicatorDots.clear();
            indicatorLayout.removeAllViews();
            // Each dot is 4 × 2dp = 8dp square with 2dp on each side, and only the first starts
            // selected.
            int px = ClipUtil.dp2px(getContext(),2);
            for (int i = 0;i<list.size();i++) {
                View dot = new View(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                params.width = px*4;
                params.height = px*4;
                params.setMargins(px,0,px,0);
                dot.setLayoutParams(params);
                if (i==0) {
                    dot.setBackgroundResource(R.drawable.bg_banner_indicator_selected);
                } else {
                    dot.setBackgroundResource(R.drawable.bg_banner_indicator_unselected);
                }
                indicatorLayout.addView(dot);
                indicatorDots.add(dot);
            }
            if (list.size()>1) {
                autoScrollHandler.sendEmptyMessageDelayed(0,4000);
            }
        } else {
            bannerContainer.setVisibility(View.GONE);
        }
    }
}
