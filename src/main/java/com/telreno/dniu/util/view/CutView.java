/*
 * Keeps one box that getBox builds lazily from the view size and aspect. The box is dropped
 * whenever either of those changes, so the next draw or touch rebuilds it centred. onDraw dims
 * everything outside the box. onTouchEvent decides on ACTION_DOWN whether the touch grabbed a
 * corner or the inside, then moves or resizes the same box on each ACTION_MOVE.
 */
package com.telreno.dniu.util.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * Crop box over a video preview. Dragging inside moves the box, dragging near a corner resizes
 * it, keeping the aspect ratio when one is set (width / height; -1 = free).
 */
public class CutView extends View {
    public RectF box;
    public float aspect = -1f;
    /**
     * Optional scroll parent that is told not to intercept drags on the box.
     */
    public ScrollView scrollView;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 for a move; otherwise 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right, matching
     * the corners array.
     */
    public int corner = -1;
    public float lastX, lastY;
    /**
     * Grab distance around a corner and half the smallest allowed side: 24 dp in pixels.
     */
    public float touchSize;

    public CutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSize = 24 * getResources().getDisplayMetrics().density;
    }

    public void setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public void setAspect(float aspect) {
        this.aspect = aspect;
        // Dropping the box makes the next getBox rebuild it at the new ratio.
        box = null;
        invalidate();
    }

    /**
     * {left, top, right, bottom} of the box in view pixels.
     */
    public float[] getCutArr() {
        RectF r = getBox();
        return new float[]{r.left, r.top, r.right, r.bottom};
    }

    public RectF getBox() {
        if (box == null) {
            // Before layout, falls back to the layout params size.
            float w = getWidth() > 0 ? getWidth() : getLayoutParams().width;
            float h = getHeight() > 0 ? getHeight() : getLayoutParams().height;
            float bw = w, bh = h;
            if (aspect > 0) {
                // Largest box of the ratio that fits, centred: 1080 × 600 with aspect 1 gives w /
                // h = 1.8 > 1, so bw = 600 and the box is (240, 0, 840, 600).
                if (w / h > aspect) {
                    bw = h * aspect;
                } else {
                    bh = w / aspect;
                }
            }
            box = new RectF((w - bw) / 2, (h - bh) / 2, (w + bw) / 2, (h + bh) / 2);
        }
        return box;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        box = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF r = getBox();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        // Four dark bands around the box leave it undimmed; a white outline 2 dp wide follows.
        canvas.drawRect(0, 0, getWidth(), r.top, paint);
        canvas.drawRect(0, r.bottom, getWidth(), getHeight(), paint);
        canvas.drawRect(0, r.top, r.left, r.bottom, paint);
        canvas.drawRect(r.right, r.top, getWidth(), r.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
        canvas.drawRect(r, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        RectF r = getBox();
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (scrollView != null) {
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }
                corner = -1;
                float[][] corners = {{r.left, r.top}, {r.right, r.top}, {r.left, r.bottom}, {r.right, r.bottom}};
                // The last corner within touchSize wins, so on a small box a later corner
                // overrides an earlier one.
                for (int i = 0; i < 4; i++) {
                    if (Math.abs(x - corners[i][0]) < touchSize && Math.abs(y - corners[i][1]) < touchSize) {
                        corner = i;
                    }
                }
                // Touches outside both the box and its corners return false and receive no moves.
                if (corner < 0 && !r.contains(x, y)) {
                    return false;
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = x - lastX, dy = y - lastY;
                if (corner < 0) {
                    // Clamps the shift so the box stays inside the view: with left at 10, a drag
                    // of -30 moves only -10.
                    dx = Math.max(-r.left, Math.min(getWidth() - r.right, dx));
                    dy = Math.max(-r.top, Math.min(getHeight() - r.bottom, dy));
                    r.offset(dx, dy);
                } else {
                    // Resizing works on a copy: the dragged corner's edges move and the opposite
                    // edges stay put.
                    RectF n = new RectF(r);
                    if (corner == 0 || corner == 2) n.left += dx; else n.right += dx;
                    if (corner == 0 || corner == 1) n.top += dy; else n.bottom += dy;
                    if (aspect > 0) {
                        // With a ratio, height follows the new width and is measured from the edge
                        // that stays fixed.
                        float h = n.width() / aspect;
                        if (corner == 0 || corner == 1) n.top = n.bottom - h; else n.bottom = n.top + h;
                    }
                    // The copy is kept only if both sides stay at least 2 × touchSize and it stays
                    // inside the view; otherwise this drag step is ignored.
                    if (n.width() >= touchSize * 2 && n.height() >= touchSize * 2 && n.left >= 0 && n.top >= 0
                            && n.right <= getWidth() && n.bottom <= getHeight()) {
                        r.set(n);
                    }
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
        }
        return true;
    }
}
