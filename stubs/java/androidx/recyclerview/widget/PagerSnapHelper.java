// Stand-in for AndroidX recyclerview's PagerSnapHelper: after a drag on the RecyclerView stand-in, scrolls the row nearest the centre to the centre.
package androidx.recyclerview.widget;

import android.view.View;

public class PagerSnapHelper {

    private RecyclerView mRecyclerView;

    /**
     * Runs only after a drag ends and goes to the nearest row; AndroidX's PagerSnapHelper also
     * snaps after a fling, one page in its direction.
     */
    final Runnable mSnap = new Runnable() {
        @Override
        public void run() {
            if (mRecyclerView == null || mRecyclerView.mLayout == null) return;
            View view = findSnapView(mRecyclerView.mLayout);
            if (view != null) {
                mRecyclerView.smoothScrollToPosition(((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition());
            }
        }
    };

    public void attachToRecyclerView(RecyclerView recyclerView) {
        if (mRecyclerView != null) mRecyclerView.mSnapHelper = null;
        mRecyclerView = recyclerView;
        if (recyclerView != null) recyclerView.mSnapHelper = this;
    }

    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        RecyclerView rv = layoutManager.mRecyclerView;
        if (rv == null) return null;
        boolean horizontal = rv.mList.getOrientation() == RecyclerView.HORIZONTAL;
        int center = rv.visibleCenter();
        View closest = null;
        int best = Integer.MAX_VALUE;
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View child = layoutManager.getChildAt(i);
            int childCenter = horizontal ? child.getLeft() + child.getWidth() / 2 : child.getTop() + child.getHeight() / 2;
            int distance = Math.abs(childCenter - center);
            if (distance < best) {
                best = distance;
                closest = child;
            }
        }
        return closest;
    }
}
