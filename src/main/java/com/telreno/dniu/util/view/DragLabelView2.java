/*
 * A RelativeLayout label that the user moves by dragging its body and rotates by dragging its
 * handle image. Both gestures work from raw screen coordinates captured on ACTION_DOWN. The body
 * drag adds the finger's offset to the margins saved at that moment. The handle listener saves the
 * start rotation and a pivot point, then on each move sets the rotation to that start plus the
 * angle swept around the pivot. Gesture state lives in public fields shared by both paths, which
 * the handle listener reaches through the static accessors.
 */
package com.telreno.dniu.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telreno.dniu.R;

public class DragLabelView2 extends RelativeLayout {
    /**
     * Margins saved at ACTION_DOWN; each move adds the whole offset since touch-down to these
     * rather than to the current margins, so int truncation does not build up across moves.
     */
    public int startLeftMargin;
    public int startTopMargin;
    /**
     * Raw screen position of the last ACTION_DOWN, written by both the body drag and the handle
     * listener.
     */
    public float downRawX;
    public float downRawY;
    public float startRotation;
    public ImageView anchorImage;
    public ImageView handleImage;
    /**
     * Screen-coordinate point the handle rotates the view around, computed on the handle's
     * ACTION_DOWN.
     */
    public float pivotX;
    public float pivotY;
    public RelativeLayout.LayoutParams layoutParams;

    public DragLabelView2(Context context) {
        this(context, null);
    }

    public DragLabelView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.drag_label_item2, this);

        // The view keeps and mutates its own params object; onTouchEvent rewrites its margins and
        // reapplies it.
        layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        bindViews();
        setupRotateTouch();
    }

    public final void bindViews() {
         anchorImage = findViewById(R.id.anchorImg);
         handleImage = findViewById(R.id.controlImg);
        ImageView imageView = findViewById(R.id.contentImg);
        TextView tv = findViewById(R.id.titleTv);
    }

    public ScrollView scrollView;

    public void setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Claiming the gesture keeps an enclosing scroll view from taking the moves as scrolling.
        if (scrollView != null) {
            scrollView.requestDisallowInterceptTouchEvent(true);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are used because the view itself moves, so view-local
                // coordinates would shift under the finger.
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                startLeftMargin = layoutParams.leftMargin;
                startTopMargin = layoutParams.topMargin;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = event.getRawX() - downRawX;
                float deltaY = event.getRawY() - downRawY;
                if (deltaX != 0 || deltaY != 0) {
                    layoutParams.topMargin = startTopMargin + (int) (deltaY);
                    layoutParams.leftMargin = startLeftMargin + (int) (deltaX);
                    setLayoutParams(layoutParams);
                }
                break;
        }
        // Returning true for every action, DOWN included, keeps the rest of the gesture coming to
        // this view.
        return true;
    }

    /**
     * Static accessors take the instance explicitly; the rotate listener reads and writes the
     * shared gesture fields through them, and each setter returns the value it stored.
     */
    public static ScrollView getScrollView(DragLabelView2 instance) {
        return instance.scrollView;
    }

    public static float getDownRawX(DragLabelView2 instance) {
        return instance.downRawX;
    }

    public static float setDownRawX(DragLabelView2 instance, float downRawX) {
        return instance.downRawX = downRawX;
    }

    public static float getDownRawY(DragLabelView2 instance) {
        return instance.downRawY;
    }

    public static float setDownRawY(DragLabelView2 instance, float downRawY) {
        return instance.downRawY = downRawY;
    }

    public static float getStartRotation(DragLabelView2 instance) {
        return instance.startRotation;
    }

    public static float setStartRotation(DragLabelView2 instance, float startRotation) {
        return instance.startRotation = startRotation;
    }

    public static ImageView getAnchorImage(DragLabelView2 instance) {
        return instance.anchorImage;
    }

    public static ImageView getHandleImage(DragLabelView2 instance) {
        return instance.handleImage;
    }

    public static float getPivotX(DragLabelView2 instance) {
        return instance.pivotX;
    }

    public static float setPivotX(DragLabelView2 instance, float pivotX) {
        return instance.pivotX = pivotX;
    }

    public static float getPivotY(DragLabelView2 instance) {
        return instance.pivotY;
    }

    public static float setPivotY(DragLabelView2 instance, float pivotY) {
        return instance.pivotY = pivotY;
    }

    public static float computeAngle(DragLabelView2 instance, float centerX, float centerY, float x, float y, float pivotX, float pivotY) {
        return instance.angleBetween(centerX, centerY, x, y, pivotX, pivotY);
    }

    /**
     * Angle swept around (x, y) from the first point to the second, in degrees. Each atan2 gives a
     * direction from the pivot, and % keeps the sign, so results lie strictly between -360 and
     * 360. Example: pivot (0,0), first (10,0), second (0,10) gives 0 and 90 degrees, so 90.
     */
    public final float angleBetween(float cx1, float cy1, float cx2, float cy2, float x, float y) {
        float angle1 = (float) Math.atan2(cy1 - y, cx1 - x);
        float angle2 = (float) Math.atan2(cy2 - y, cx2 - x);
        return (float) Math.toDegrees(angle2 - angle1) % 360;
    }

    public final void setupRotateTouch() {
        findViewById(R.id.controlImg).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getScrollView(DragLabelView2.this) != null) {
                    getScrollView(DragLabelView2.this).requestDisallowInterceptTouchEvent(true);
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setDownRawX(DragLabelView2.this, event.getRawX());
                        setDownRawY(DragLabelView2.this, event.getRawY());
                        // Rotation is applied relative to the rotation at touch-down, so the view
                        // does not jump to the finger's absolute angle.
                        setStartRotation(DragLabelView2.this, getRotation());
                        
                        int[] location = new int[2];
                        getLocationOnScreen(location);
                        int[] location1 = new int[2];
                        getAnchorImage(DragLabelView2.this).getLocationOnScreen(location1);
                        int[] location2 = new int[2];
                        getHandleImage(DragLabelView2.this).getLocationOnScreen(location2);

                        // The pivot sits half the anchor-to-handle screen distance from the view's
                        // top-left corner, on the side toward the handle. Example: view x 100,
                        // anchor x 120, handle x 300 gives a width of 180 and a pivot x of 190; y
                        // is worked out the same way.
                        float anchorWidth = Math.abs(location1[0] - location2[0]);
                        float anchorHeight = Math.abs(location1[1] - location2[1]);

                        if(location[0] < location2[0]) {
                            setPivotX(DragLabelView2.this, (float) location[0] + anchorWidth * 0.5f);
                        } else {
                            setPivotX(DragLabelView2.this, (float) location[0] - anchorWidth * 0.5f);
                        }
                        
                        if(location[1] < location2[1]) {
                            setPivotY(DragLabelView2.this, (float) location[1] + anchorHeight * 0.5f);
                        } else {
                            setPivotY(DragLabelView2.this, (float) location[1] - anchorHeight * 0.5f);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The down point is not updated during the move, so each move gives the
                        // total sweep since touch-down.
                        float degree = computeAngle(DragLabelView2.this, getDownRawX(DragLabelView2.this), getDownRawY(DragLabelView2.this), event.getRawX(), event.getRawY(), getPivotX(DragLabelView2.this), getPivotY(DragLabelView2.this));
                        setRotation(degree + getStartRotation(DragLabelView2.this));
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }
}
