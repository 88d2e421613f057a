/*
 * A horizontal scroll view whose fling always starts at a velocity of 10, whatever the gesture's
 * speed.
 */
package com.telreno.dniu.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class SlowScrollView extends HorizontalScrollView {
    public SlowScrollView(Context context) {
        super(context);
    }

    public SlowScrollView(Context context, AttributeSet attrs) {
        super( context, attrs);
    }

    public SlowScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super( context, attrs, defStyleAttr);
    }

    @Override
    public void fling(int velocityX){
        // The passed velocityX, including its sign, is discarded.
        super.fling(10); // 调低这个值可以降低滑动速度，比如10
    }
}
