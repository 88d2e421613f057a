// Stand-in for TwinklingRefreshLayout's IBottomView: the load-more footer; only getView() must be written, the animation hooks default to nothing.
package com.lcodecore.tkrefreshlayout;

import android.view.View;

public interface IBottomView {
    View getView();

    default void onPullingUp(float fraction, float maxBottomHeight, float bottomHeight) {
    }

    default void startAnim(float maxBottomHeight, float bottomHeight) {
    }

    default void onPullReleasing(float fraction, float maxBottomHeight, float bottomHeight) {
    }

    default void onFinish() {
    }

    default void reset() {
    }
}
