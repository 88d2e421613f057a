// Stand-in for Material Components' TabLayout: a strip of equal-width tabs (text or custom view) that selects the tapped tab, tells its listeners and, once set up with a ViewPager, keeps tab and page in step.
package com.google.android.material.tabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends HorizontalScrollView {

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    public static class Tab {
        TabLayout mParent;
        LinearLayout mView;
        TextView mTextView;
        CharSequence mText;
        View mCustomView;
        int mPosition = -1;

        public Tab setText(CharSequence text) {
            mText = text;
            updateView();
            return this;
        }

        public CharSequence getText() {
            return mText;
        }

        public Tab setCustomView(View view) {
            mCustomView = view;
            updateView();
            return this;
        }

        public boolean isSelected() {
            return mParent != null && mParent.mSelected == this;
        }

        public void select() {
            if (mParent == null) throw new IllegalArgumentException("Tab not attached to a TabLayout");
            mParent.selectTab(this);
        }

        void updateView() {
            mView.removeAllViews();
            if (mCustomView != null) {
                if (mCustomView.getParent() instanceof ViewGroup) ((ViewGroup) mCustomView.getParent()).removeView(mCustomView);
                mView.addView(mCustomView);
            } else {
                mTextView.setText(mText);
                // Fixed colours here; Material's TabLayout takes them from tabTextColor and
                // tabSelectedTextColor.
                mTextView.setTextColor(isSelected() ? Color.parseColor("#333333") : Color.parseColor("#999999"));
                mView.addView(mTextView);
            }
            mView.setSelected(isSelected());
        }
    }

    private final LinearLayout mStrip;
    private final List<Tab> mTabs = new ArrayList<>();
    private final List<OnTabSelectedListener> mListeners = new ArrayList<>();
    private final Paint mIndicatorPaint = new Paint();
    private Tab mSelected;
    private ViewPager mViewPager;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        mStrip = new LinearLayout(context);
        addView(mStrip, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Fixed colour here; Material takes the indicator colour from tabIndicatorColor.
        mIndicatorPaint.setColor(Color.parseColor("#FF4A5E"));
    }

    public Tab newTab() {
        final Tab tab = new Tab();
        tab.mParent = this;
        tab.mView = new LinearLayout(getContext());
        tab.mView.setGravity(Gravity.CENTER);
        tab.mTextView = new TextView(getContext());
        tab.mTextView.setGravity(Gravity.CENTER);
        tab.mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tab.mView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tab.select();
            }
        });
        tab.updateView();
        return tab;
    }

    public void addTab(Tab tab) {
        addTab(tab, mTabs.isEmpty());
    }

    public void addTab(Tab tab, boolean setSelected) {
        tab.mPosition = mTabs.size();
        mTabs.add(tab);
        mStrip.addView(tab.mView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        if (setSelected) tab.select();
    }

    public void removeAllTabs() {
        mStrip.removeAllViews();
        for (Tab tab : mTabs) tab.mPosition = -1;
        mTabs.clear();
        mSelected = null;
    }

    public Tab getTabAt(int index) {
        return index < 0 || index >= mTabs.size() ? null : mTabs.get(index);
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        if (!mListeners.contains(listener)) mListeners.add(listener);
    }

    void selectTab(Tab tab) {
        if (tab == mSelected) {
            for (OnTabSelectedListener l : new ArrayList<>(mListeners)) l.onTabReselected(tab);
            return;
        }
        Tab old = mSelected;
        mSelected = tab;
        if (old != null) old.updateView();
        tab.updateView();
        invalidate();
        if (old != null) {
            for (OnTabSelectedListener l : new ArrayList<>(mListeners)) l.onTabUnselected(old);
        }
        for (OnTabSelectedListener l : new ArrayList<>(mListeners)) l.onTabSelected(tab);
    }

    /** Fills the tabs from the adapter's page titles and links tab selection and page selection both ways. */
    public void setupWithViewPager(ViewPager viewPager) {
        // Listeners are added only once, and no adapter observer is registered, so tabs are not
        // rebuilt when the adapter's data changes, unlike Material, which refreshes them by
        // default.
        if (mViewPager == null && viewPager != null) {
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    Tab tab = getTabAt(position);
                    if (mViewPager != null && tab != null && tab != mSelected) tab.select();
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            addOnTabSelectedListener(new OnTabSelectedListener() {
                @Override
                public void onTabSelected(Tab tab) {
                    if (mViewPager != null && tab.mPosition >= 0) mViewPager.setCurrentItem(tab.mPosition);
                }

                @Override
                public void onTabUnselected(Tab tab) {
                }

                @Override
                public void onTabReselected(Tab tab) {
                }
            });
        }
        mViewPager = viewPager;
        removeAllTabs();
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) addTab(newTab().setText(adapter.getPageTitle(i)), false);
            Tab current = getTabAt(viewPager.getCurrentItem());
            if (current != null) current.select();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mSelected != null && mSelected.mView.getParent() == mStrip) {
            View v = mSelected.mView;
            int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
            // The indicator covers only the middle half of the tab here, while Material draws it
            // across the full tab width by default.
            canvas.drawRect(v.getLeft() + v.getWidth() / 4f, getHeight() - h, v.getRight() - v.getWidth() / 4f, getHeight(), mIndicatorPaint);
        }
    }
}
