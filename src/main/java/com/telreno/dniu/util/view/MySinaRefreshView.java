/*
 * Builds the header in code as an arrow image next to a text label and implements IHeaderView. The
 * refresh layout's callbacks switch the label and arrow between the pulling, releasing, refreshing
 * and reset states. A fraction of 1 is the switch point: below it the label asks the user to keep
 * pulling, and at or above it the label asks them to release while the arrow turns 180°. The arrow
 * image and the text colour and size are set from outside through the public setters.
 */
package com.telreno.dniu.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.IHeaderView;
import com.lcodecore.tkrefreshlayout.OnAnimEndListener;

/**
 * Pull-to-refresh header: an arrow and a line of text that follow the pull ("下拉刷新" /
 * "释放刷新" / "正在刷新...").
 */
public class MySinaRefreshView extends LinearLayout implements IHeaderView {

    public ImageView arrowView;
    public TextView refreshText;

    public MySinaRefreshView(Context context) {
        this(context, null);
    }

    public MySinaRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        arrowView = new ImageView(context);
        addView(arrowView);
        refreshText = new TextView(context);
        refreshText.setText("下拉刷新");
        // Sets an 8 dp gap between the arrow and the text, converted to pixels; at density 3 this
        // is 24 px.
        refreshText.setPadding((int) (8 * getResources().getDisplayMetrics().density), 0, 0, 0);
        addView(refreshText);
    }

    public void setArrowResource(int resId) {
        arrowView.setImageResource(resId);
    }

    public void setTextColor(int color) {
        refreshText.setTextColor(color);
    }

    /**
     * The size is given in sp, so it follows the user's font scale.
     */
    public void setTextSize(int sp) {
        refreshText.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPullingDown(float fraction, float maxHeadHeight, float headHeight) {
        refreshText.setText(fraction < 1f ? "下拉刷新" : "释放刷新");
        // Example: a fraction of 0.6 shows 下拉刷新 with the arrow at 0°, and 1.2 shows 释放刷新 with the
        // arrow at 180°.
        arrowView.setRotation(fraction < 1f ? 0 : 180);
        // The arrow is shown again here because startAnim hides it.
        arrowView.setVisibility(VISIBLE);
    }

    @Override
    public void onPullReleasing(float fraction, float maxHeadHeight, float headHeight) {
        // At or past the threshold the release text is kept, since a refresh follows.
        if (fraction < 1f) {
            refreshText.setText("下拉刷新");
            arrowView.setRotation(0);
        }
    }

    @Override
    public void startAnim(float maxHeadHeight, float headHeight) {
        refreshText.setText("正在刷新...");
        arrowView.setVisibility(GONE);
    }

    @Override
    public void onFinish(OnAnimEndListener animEndListener) {
        // There is no closing animation; the listener is told at once that the finish is done.
        animEndListener.onAnimEnd();
    }

    @Override
    public void reset() {
        refreshText.setText("下拉刷新");
        arrowView.setRotation(0);
        arrowView.setVisibility(VISIBLE);
    }
}
