// Stand-in for TwinklingRefreshLayout: wraps one list; a pull down at its top refreshes, a pull up at its bottom (or, with auto load-more, reaching the bottom) loads more; shows the header/footer meanwhile and calls its RefreshListenerAdapter.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

public class TwinklingRefreshLayout extends RelativeLayout {

    private IHeaderView mHeader;
    private IBottomView mBottom;
    private RefreshListenerAdapter mListener;
    private boolean mEnableRefresh = true, mEnableLoadmore = true, mAutoLoadMore;
    private boolean mRefreshing, mLoading;
    private float mDownY;
    private boolean mPulled;

    private final ViewTreeObserver.OnScrollChangedListener mScrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            View target = getTarget();
            if (mAutoLoadMore && mEnableLoadmore && !mLoading && !mRefreshing && target != null
                    && target.canScrollVertically(-1) && !target.canScrollVertically(1)) {
                startLoadMore();
            }
        }
    };

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setHeaderView(IHeaderView header) {
        if (mHeader != null) removeView(mHeader.getView());
        mHeader = header;
        if (header != null) {
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(60));
            lp.addRule(ALIGN_PARENT_TOP);
            header.getView().setVisibility(mRefreshing ? VISIBLE : GONE);
            addView(header.getView(), lp);
        }
    }

    public void setBottomView(IBottomView bottom) {
        if (mBottom != null) removeView(mBottom.getView());
        mBottom = bottom;
        if (bottom != null) {
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(50));
            lp.addRule(ALIGN_PARENT_BOTTOM);
            bottom.getView().setVisibility(mLoading ? VISIBLE : GONE);
            addView(bottom.getView(), lp);
        }
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        mListener = listener;
    }

    public void setEnableRefresh(boolean enable) {
        mEnableRefresh = enable;
    }

    public void setEnableLoadmore(boolean enable) {
        mEnableLoadmore = enable;
    }

    public void setAutoLoadMore(boolean auto) {
        mAutoLoadMore = auto;
    }

    /**
     * The header appears at full size at once; the library first slides it down with an animation.
     */
    public void startRefresh() {
        if (mRefreshing) return;
        mRefreshing = true;
        if (mHeader != null) {
            mHeader.getView().setVisibility(VISIBLE);
            mHeader.startAnim(dp(120), dp(60));
        }
        if (mListener != null) mListener.onRefresh(this);
    }

    public void startLoadMore() {
        if (mLoading) return;
        mLoading = true;
        if (mBottom != null) {
            mBottom.getView().setVisibility(VISIBLE);
            mBottom.startAnim(dp(100), dp(50));
        }
        if (mListener != null) mListener.onLoadMore(this);
    }

    /**
     * Hides the header at once and passes an empty OnAnimEndListener. The library waits for
     * onAnimEnd before pulling the header back, so a header's finish animation is never seen in
     * this stub.
     */
    public void finishRefreshing() {
        mRefreshing = false;
        if (mHeader != null) {
            mHeader.onFinish(new OnAnimEndListener() {
                @Override
                public void onAnimEnd() {
                }
            });
            mHeader.getView().setVisibility(GONE);
            mHeader.reset();
        }
    }

    public void finishLoadmore() {
        mLoading = false;
        if (mBottom != null) {
            mBottom.onFinish();
            mBottom.getView().setVisibility(GONE);
            mBottom.reset();
        }
    }

    private View getTarget() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if ((mHeader == null || child != mHeader.getView()) && (mBottom == null || child != mBottom.getView())) return child;
        }
        return null;
    }

    /** Starts a refresh or load-more once a vertical drag passes 60dp with the list already at that end. */
    private boolean checkPull(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mPulled = false;
        } else if (action == MotionEvent.ACTION_MOVE && !mPulled && !mRefreshing && !mLoading) {
            View target = getTarget();
            float dy = ev.getY() - mDownY;
            // Nothing moves during the drag, and onPullingDown, onPullingUp and the releasing
            // hooks are never called here. The library moves the header and footer with the finger
            // and reports each step through those hooks.
            if (dy > dp(60) && mEnableRefresh && (target == null || !target.canScrollVertically(-1))) {
                mPulled = true;
                startRefresh();
            } else if (dy < -dp(60) && mEnableLoadmore && (target == null || !target.canScrollVertically(1))) {
                mPulled = true;
                startLoadMore();
            }
        }
        return mPulled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return checkPull(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        checkPull(ev);
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(mScrollListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(mScrollListener);
        super.onDetachedFromWindow();
    }
}
