// Stand-in for TwinklingRefreshLayout's RefreshListenerAdapter: the listener the layout calls to refresh and to load more.
package com.lcodecore.tkrefreshlayout;

/**
 * The library's adapter also has pull, release, finish and cancel hooks.
 */
public abstract class RefreshListenerAdapter {

    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }
}
