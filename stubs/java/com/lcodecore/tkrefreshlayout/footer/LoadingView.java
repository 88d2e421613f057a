// Stand-in for TwinklingRefreshLayout's footer.LoadingView: a plain "loading" line used as the load-more footer.
package com.lcodecore.tkrefreshlayout.footer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.IBottomView;

/**
 * Shows static text only; the library's LoadingView shows an animated loading indicator.
 */
public class LoadingView extends TextView implements IBottomView {

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.parseColor("#999999"));
        setText("加载中…");
    }

    @Override
    public View getView() {
        return this;
    }
}
