// Stand-in for AndroidX recyclerview's RecyclerView: a scrolling LinearLayout (direction from its LinearLayoutManager) holding one bound ViewHolder per adapter row; holders are reused by row index on every notify.
// Like the real one, a new adapter's rows are bound at the first layout pass (or the next main-looper turn, if no layout comes first), after the caller's own setup.
package androidx.recyclerview.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends FrameLayout {

    public static final int NO_POSITION = -1;
    public static final int HORIZONTAL = LinearLayout.HORIZONTAL;
    public static final int VERTICAL = LinearLayout.VERTICAL;

    public abstract static class Adapter<VH extends ViewHolder> {
        final List<RecyclerView> mAttached = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            // Rows are rebound at once here, while AndroidX's notifyDataSetChanged only marks the
            // data changed and rebinds at the next layout.
            for (RecyclerView rv : new ArrayList<>(mAttached)) if (!rv.mBindPending) rv.bindRows();
        }

    }

    public abstract static class ViewHolder {
        public final View itemView;
        int mPosition = NO_POSITION;
        int mItemViewType;

        public ViewHolder(View itemView) {
            if (itemView == null) throw new IllegalArgumentException("itemView may not be null");
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return mPosition;
        }

        public final int getItemViewType() {
            return mItemViewType;
        }
    }

    public static class LayoutParams extends LinearLayout.LayoutParams {
        ViewHolder mViewHolder;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(LinearLayout.LayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public int getViewLayoutPosition() {
            return mViewHolder == null ? NO_POSITION : mViewHolder.mPosition;
        }

    }

    public abstract static class LayoutManager {
        RecyclerView mRecyclerView;

        int getOrientationInternal() {
            return VERTICAL;
        }

        public int getChildCount() {
            return mRecyclerView == null ? 0 : mRecyclerView.mList.getChildCount();
        }

        public View getChildAt(int index) {
            return mRecyclerView == null ? null : mRecyclerView.mList.getChildAt(index);
        }
    }

    final LinearLayout mList;
    private ViewGroup mScroller;
    private Adapter mAdapter;
    LayoutManager mLayout;
    private final List<ViewHolder> mHolders = new ArrayList<>();
    private boolean mBinding, mBindAgain;
    boolean mBindPending;
    private final Runnable mPendingBind = new Runnable() {
        @Override
        public void run() {
            if (!mBindPending) return;
            mBindPending = false;
            bindRows();
        }
    };
    PagerSnapHelper mSnapHelper;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mList = new LinearLayout(context);
        setupScroller(VERTICAL);
    }

    private void setupScroller(int orientation) {
        if (mScroller != null) {
            mScroller.removeView(mList);
            removeView(mScroller);
        }
        boolean horizontal = orientation == HORIZONTAL;
        mList.setOrientation(orientation);
        if (horizontal) {
            mScroller = new HorizontalScrollView(getContext()) {
                @Override
                public boolean onTouchEvent(MotionEvent ev) {
                    boolean handled = super.onTouchEvent(ev);
                    int action = ev.getActionMasked();
                    if (mSnapHelper != null && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
                        post(mSnapHelper.mSnap);
                    }
                    return handled;
                }
            };
        } else {
            // A vertical list gets no touch hook, so an attached PagerSnapHelper never snaps it
            // after a drag, unlike AndroidX, which snaps in either direction.
            mScroller = new ScrollView(getContext());
        }
        mScroller.setHorizontalScrollBarEnabled(false);
        mScroller.setVerticalScrollBarEnabled(false);
        int wrap = ViewGroup.LayoutParams.WRAP_CONTENT, match = ViewGroup.LayoutParams.MATCH_PARENT;
        mScroller.addView(mList, new FrameLayout.LayoutParams(horizontal ? wrap : match, horizontal ? match : wrap));
        addView(mScroller, new FrameLayout.LayoutParams(match, match));
    }

    public void setLayoutManager(LayoutManager layout) {
        if (mLayout != null) mLayout.mRecyclerView = null;
        mLayout = layout;
        if (layout != null) {
            layout.mRecyclerView = this;
            if (layout.getOrientationInternal() != mList.getOrientation()) setupScroller(layout.getOrientationInternal());
        }
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) mAdapter.mAttached.remove(this);
        for (ViewHolder h : mHolders) h.mPosition = NO_POSITION;
        mHolders.clear();
        mList.removeAllViews();
        mAdapter = adapter;
        if (adapter != null) adapter.mAttached.add(this);
        mBindPending = true;
        requestLayout();
        new Handler(Looper.getMainLooper()).post(mPendingBind);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mPendingBind.run();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    @SuppressWarnings("unchecked")
    void bindRows() {
        if (mBinding) {
            mBindAgain = true;
            return;
        }
        mBinding = true;
        try {
            do {
                mBindAgain = false;
                int count = mAdapter == null ? 0 : mAdapter.getItemCount();
                // Every row gets its own holder and bind, on screen or not, while AndroidX only
                // creates and binds the rows it lays out and recycles the rest.
                for (int i = 0; i < count; i++) {
                    int type = mAdapter.getItemViewType(i);
                    ViewHolder holder = i < mHolders.size() ? mHolders.get(i) : null;
                    if (holder == null || holder.mItemViewType != type) {
                        if (holder != null) {
                            mList.removeView(holder.itemView);
                            holder.mPosition = NO_POSITION;
                        }
                        holder = mAdapter.onCreateViewHolder(mList, type);
                        holder.mItemViewType = type;
                        LayoutParams lp = layoutParamsFor(holder.itemView.getLayoutParams());
                        lp.mViewHolder = holder;
                        if (i < mHolders.size()) mHolders.set(i, holder);
                        else mHolders.add(holder);
                        mList.addView(holder.itemView, i, lp);
                    }
                    holder.mPosition = i;
                    mAdapter.onBindViewHolder(holder, i);
                }
                while (mHolders.size() > count) {
                    ViewHolder holder = mHolders.remove(mHolders.size() - 1);
                    mList.removeView(holder.itemView);
                    holder.mPosition = NO_POSITION;
                }
            } while (mBindAgain);
        } finally {
            mBinding = false;
        }
    }

    private static LayoutParams layoutParamsFor(ViewGroup.LayoutParams p) {
        if (p == null) return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (p instanceof LinearLayout.LayoutParams) return new LayoutParams((LinearLayout.LayoutParams) p);
        if (p instanceof ViewGroup.MarginLayoutParams) return new LayoutParams((ViewGroup.MarginLayoutParams) p);
        return new LayoutParams(p);
    }

    /**
     * Brings the row to the start of the list, while AndroidX's LinearLayoutManager only scrolls
     * until the row is fully visible.
     */
    public void smoothScrollToPosition(int position) {
        scrollToItem(position, true);
    }

    /** Brings the row to the start of the list, or to its centre when a PagerSnapHelper is attached. */
    void scrollToItem(final int position, final boolean smooth) {
        if (position < 0 || position >= mHolders.size()) return;
        if (!mList.isLaidOut()) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (mList.isLaidOut()) scrollToItem(position, smooth);
                }
            });
            return;
        }
        View v = mHolders.get(position).itemView;
        boolean horizontal = mList.getOrientation() == HORIZONTAL;
        int target = horizontal ? v.getLeft() : v.getTop();
        if (mSnapHelper != null) {
            target += horizontal ? (v.getWidth() - mScroller.getWidth()) / 2 : (v.getHeight() - mScroller.getHeight()) / 2;
        }
        int x = horizontal ? target : 0, y = horizontal ? 0 : target;
        if (mScroller instanceof HorizontalScrollView) {
            if (smooth) ((HorizontalScrollView) mScroller).smoothScrollTo(x, y);
            else mScroller.scrollTo(x, y);
        } else {
            if (smooth) ((ScrollView) mScroller).smoothScrollTo(x, y);
            else mScroller.scrollTo(x, y);
        }
    }

    /** Centre of the visible area in list coordinates (x for horizontal lists, y for vertical ones). */
    int visibleCenter() {
        return mList.getOrientation() == HORIZONTAL
                ? mScroller.getScrollX() + mScroller.getWidth() / 2
                : mScroller.getScrollY() + mScroller.getHeight() / 2;
    }
}
