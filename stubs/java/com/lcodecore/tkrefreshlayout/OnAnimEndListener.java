// Stand-in for TwinklingRefreshLayout's OnAnimEndListener: a header tells the layout its finish animation is over.
package com.lcodecore.tkrefreshlayout;

public interface OnAnimEndListener {
    void onAnimEnd();
}
