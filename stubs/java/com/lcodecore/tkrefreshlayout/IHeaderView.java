// Stand-in for TwinklingRefreshLayout's IHeaderView: the refresh header; only getView() must be written, the animation hooks default to nothing.
package com.lcodecore.tkrefreshlayout;

import android.view.View;

public interface IHeaderView {
    View getView();

    /**
     * The library's interface has no default bodies; every header implements these itself.
     */
    default void onPullingDown(float fraction, float maxHeadHeight, float headHeight) {
    }

    default void onPullReleasing(float fraction, float maxHeadHeight, float headHeight) {
    }

    default void startAnim(float maxHeadHeight, float headHeight) {
    }

    default void onFinish(OnAnimEndListener animEndListener) {
        animEndListener.onAnimEnd();
    }

    default void reset() {
    }
}
