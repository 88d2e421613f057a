/*
 * Turns swipe gestures into progress changes on a MotionLayout transition. The constructor reads
 * OnSwipe attributes from the parser's current element; the anchor side and drag direction indexes
 * pick rows of the static tables to set the anchor point and the direction vector. During a touch,
 * onTouchEvent measures finger movement along that vector, converts pixels into progress by
 * dividing by how far the anchor moves over the whole transition (from getAnchorDpDt, or the
 * layout's smaller side when there is no anchor), clamps the result to 0..1 and stores a velocity
 * on the layout. On release it looks a third of the velocity ahead and asks the layout to animate
 * to the nearer end. dragBy and settleProgress apply the same conversion to deltas handed in from
 * outside.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.R;
import androidx.core.widget.NestedScrollView;

import org.xmlpull.v1.XmlPullParser;

public class SwipeTouchHandler {

    /**
     * Stands in for a per-progress distance that is near zero, so the divisions below do not
     * divide by zero.
     */
    private static final float EPSILON = 0.01f;

    //按下区域锚点的边
    public int touchAnchorSide = 0;
    //拖动方向列表索引
    public int dragDirectionIndex = 0;
    /**
     * Passed to touchAnimateTo; when it is 3, release starts no animation.
     */
    public int onTouchUpAction = 0;
    /**
     * -1 means there is no anchor view; drags are then scaled by the layout's smaller side.
     */
    public int touchAnchorId = -1;
    /**
     * -1 means no touch region; getTouchRegionBounds then returns null.
     */
    public int touchRegionId = -1;
    /**
     * -1 means no limit view; getLimitBounds then returns null.
     */
    public int limitBoundsToId = -1;
    /**
     * Anchor point as fractions of the anchor view's size; 0.5, 0.5 is its centre.
     */
    public float anchorX = 0.5f;
    public float anchorY = 0.5f;
    /**
     * Raw screen point of the last applied event; it moves forward after each applied drag step,
     * so each MOVE measures only new motion.
     */
    public float touchDownX;
    public float touchDownY;
    /**
     * Unit drag direction; the default (0, 1) is row 1 of DRAG_DIRECTIONS.
     */
    public float dragDirectionX = 0f;
    public float dragDirectionY = 1f;
    //拖拽开始
    public boolean dragging = false;
    /**
     * Indexed by touchAnchorSide; the arrays are static, so every handler reads the same rows, and
     * flipAnchors points rows 5 and 6 at rows 1 or 2.
     */
    public static final float[][] TOUCH_ANCHOR_POSITIONS = {
            {0.5f, 0.0f}, //top side
            {0.0f, 0.5f}, // left side
            {1.0f, 0.5f}, // right side
            {0.5f, 1.0f}, // bottom side
            {0.5f, 0.5f}, // middle
            {0.0f, 0.5f}, // 由 flipAnchors 切换
            {1.0f, 0.5f}  // 由 flipAnchors 切换
    };

    // 拖动方向向量
    public static final float[][] DRAG_DIRECTIONS = {
            {0,-1}, // 从底部向顶部移动 0
            {0,1},  // 从顶部向底部移动 1
            {-1,0}, // 从右侧向左移动 2
            {1,0},  // 从左侧向右移动 3
            {-1,0}, // 由 flipAnchors 切换
            {1,0},  // 由 flipAnchors 切换
    };

    /**
     * Output buffer for getAnchorDpDt: [0] and [1] are the x and y pixels the anchor moves per
     * unit of progress, signed.
     */
    public float[] dragDistances = new float[2];
    public float maxVelocity = 4.0f;
    public float maxAcceleration = 1.2f;
    public boolean moveWhenScrollAtTop = true;
    /**
     * Only scales the near-zero test in onTouchEvent; the conversion to progress does not use it.
     */
    public float dragScale = 1;

    public int nestedScrollFlags = 0;

    /**
     * Pixels a finger must move along the drag direction before a drag begins.
     */
    public float dragThreshold = 10;
    public final MotionLayout motionLayout;

    /**
     * Dot product with the direction vector, e.g. dx 3, dy -8 and direction (0, -1) give 8.
     */
    public float projectDistance(float dx, float dy) {
        return dx * dragDirectionX + dy * dragDirectionY;
    }

    /**
     * Xml.asAttributeSet reads the parser's current element, so the parser must already sit on the
     * OnSwipe tag.
     */
    public SwipeTouchHandler(Context context, MotionLayout layout, XmlPullParser parser) {
        this.motionLayout = layout;
        AttributeSet attrs = Xml.asAttributeSet(parser);
        initAttributes(context, attrs);
    }

    /**
     * Only attributes present in the XML are visited; all others keep their field defaults.
     */
    public final void parseAttributes(TypedArray a) {
        final int N = a.getIndexCount();
        for (int i = 0; i < N; i++) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.OnSwipe_touchAnchorId) {
                touchAnchorId = a.getResourceId(attr, touchAnchorId);
            } else if (attr == R.styleable.OnSwipe_touchAnchorSide) {
                touchAnchorSide = a.getInt(attr, touchAnchorSide);
                // The side value is used directly as a table row, so anything outside 0..6 throws
                // ArrayIndexOutOfBoundsException.
                anchorX = TOUCH_ANCHOR_POSITIONS[touchAnchorSide][0];
                anchorY = TOUCH_ANCHOR_POSITIONS[touchAnchorSide][1];
            } else if (attr == R.styleable.OnSwipe_dragDirection) {
                dragDirectionIndex = a.getInt(attr, dragDirectionIndex);
                // Same for the direction index, whose table has rows 0..5.
                dragDirectionX = DRAG_DIRECTIONS[dragDirectionIndex][0];
                dragDirectionY = DRAG_DIRECTIONS[dragDirectionIndex][1];
            } else if (attr == R.styleable.OnSwipe_maxVelocity) {
                maxVelocity = a.getFloat(attr, maxVelocity);
            } else if (attr == R.styleable.OnSwipe_maxAcceleration) {
                maxAcceleration = a.getFloat(attr, maxAcceleration);
            } else if (attr == R.styleable.OnSwipe_moveWhenScrollAtTop) {
                moveWhenScrollAtTop = a.getBoolean(attr, moveWhenScrollAtTop);
            } else if (attr == R.styleable.OnSwipe_dragScale) {
                dragScale = a.getFloat(attr, dragScale);
            } else if (attr == R.styleable.OnSwipe_dragThreshold) {
                dragThreshold = a.getFloat(attr, dragThreshold);
            } else if (attr == R.styleable.OnSwipe_touchRegionId) {
                touchRegionId = a.getResourceId(attr, touchRegionId);
            } else if (attr == R.styleable.OnSwipe_onTouchUp) {
                onTouchUpAction = a.getInt(attr, onTouchUpAction);
            } else if (attr == R.styleable.OnSwipe_nestedScrollFlags) {
                nestedScrollFlags = a.getInteger(attr, 0);
            } else if (attr == R.styleable.OnSwipe_limitBoundsTo) {
                limitBoundsToId = a.getResourceId(attr, 0);
            }
        }
    }

    public final void initAttributes(Context context, AttributeSet attrs) {
        // The TypedArray is recycled right after parsing and must not be read afterwards.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OnSwipe);
        parseAttributes(a);
        a.recycle();
    }

    public int getNestedScrollFlags() {
        return nestedScrollFlags;
    }

    /**
     * Fills the caller's RectF with the view's edges in its parent and returns that same object,
     * or null when no id is set or the view is missing.
     */
    public RectF getLimitBounds(ViewGroup motionLayout, RectF bounds) {
        if (limitBoundsToId == -1) {
            return null;
        }
        View view = motionLayout.findViewById(limitBoundsToId);
        if (view == null) {
            return null;
        }
        bounds.set(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        return bounds;
    }

    public float getMaxAcceleration() {
        return maxAcceleration;
    }

    public float getMaxVelocity() {
        return maxVelocity;
    }

    public boolean isMoveWhenScrollAtTop() {
        return moveWhenScrollAtTop;
    }

    /**
     * Pixels become progress by dividing by the anchor's pixels per unit progress, e.g. direction
     * (1, 0), dragDistances[0] 500 and dx 100 give 0.2; a zero distance becomes 1e-7 so the result
     * is very large rather than infinite.
     */
    public float getProgressDelta(float dx, float dy) {
        float progress = motionLayout.getProgress();
        motionLayout.getAnchorDpDt(touchAnchorId, progress, anchorX, anchorY, dragDistances);
        float xchange, deltaProgress;
        if (dragDirectionX != 0) {
            if (dragDistances[0] == 0) dragDistances[0] = 1e-7f;
            xchange = dx * dragDirectionX / dragDistances[0];
            deltaProgress = xchange;
        } else {
            if (dragDistances[1] == 0) dragDistances[1] = 1e-7f;
            deltaProgress = dy * dragDirectionY / dragDistances[1];
        }
        return deltaProgress;
    }

    public RectF getTouchRegionBounds(ViewGroup motionLayout, RectF bounds) {
        if (touchRegionId == -1) {
            return null;
        }
        View view = motionLayout.findViewById(touchRegionId);
        if (view == null) {
            return null;
        }
        bounds.set(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        return bounds;
    }

    public int getTouchRegionId() {
        return touchRegionId;
    }

    public void onTouchEvent(MotionEvent ev, MotionLayout.MotionTracker velocityTracker, int currentState, MotionLayoutState viewState) {
        // Every event goes to the tracker first, so the velocity read on ACTION_UP covers the
        // whole gesture.
        velocityTracker.addMovement(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                touchDownX = ev.getRawX();
                touchDownY = ev.getRawY();
                dragging = false;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                float distanceY = ev.getRawY() - touchDownY;
                float distanceX = ev.getRawX() - touchDownX;
                // The threshold is checked only until a drag has begun; after that every move is
                // applied, however small.
                if (Math.abs(distanceX * dragDirectionX + distanceY * dragDirectionY)
                        > dragThreshold
                        || dragging) {
                    float oldProgress = motionLayout.getProgress();
                    if (!dragging) {
                        dragging = true;
                        motionLayout.setProgress(oldProgress);
                    }
                    if (touchAnchorId != -1) {
                        motionLayout.getAnchorDpDt(touchAnchorId, oldProgress, anchorX, anchorY, dragDistances);
                    } else {
                        // Without an anchor, the smaller layout side counts as a full 0-to-1
                        // swipe, signed by direction: a 1080×1920 layout with direction (0, -1)
                        // gives dragDistances [0, -1080].
                        float limitDistanceY = Math.min(motionLayout.getWidth(), motionLayout.getHeight());
                        dragDistances[1] = dragDirectionY * limitDistanceY;
                        dragDistances[0] = dragDirectionX * limitDistanceY;
                    }
                    float limitedDragDistance = (dragDirectionX * dragDistances[0] + dragDirectionY * dragDistances[1]) * dragScale;
                    // If the anchor barely moves, the EPSILON distance turns even a few pixels
                    // into a jump that the clamp below caps at 0 or 1.
                    if (Math.abs(limitedDragDistance) < 0.01) {
                        dragDistances[0] = EPSILON;
                        dragDistances[1] = EPSILON;
                    }
                    // The raw distance is divided by the signed distance: with [0, -1080] above, a
                    // finger moving up 108 px gives distanceY -108 and adjDx +0.1.
                    float adjDx = dragDirectionX != 0
                            ? (distanceX / dragDistances[0])
                            : (distanceY / dragDistances[1]);
                    float newProgress = Math.max(Math.min(oldProgress + adjDx, 1.0f), 0.0f);
                    // Velocity is updated only when progress really changed; at a clamped end it
                    // is set to 0.
                    if (newProgress != motionLayout.getProgress()) {
                        motionLayout.setProgress(newProgress);
                        // Pixels per second divided by pixels per progress gives progress per
                        // second for mLastVelocity.
                        velocityTracker.computeCurrentVelocity(1000);
                        float currentXVelocity = velocityTracker.getXVelocity();
                        float currentYVelocity = velocityTracker.getYVelocity();
                        float velocity;
                        if (dragDirectionX != 0) {
                            velocity = currentXVelocity / dragDistances[0];
                        } else {
                            velocity = currentYVelocity / dragDistances[1];
                        }
                        motionLayout.mLastVelocity = (velocity);
                    } else {
                        motionLayout.mLastVelocity = 0f;
                    }
                    // Moving the reference point makes the next MOVE measure only the motion since
                    // this one.
                    touchDownX = ev.getRawX();
                    touchDownY = ev.getRawY();
                }

                break;
            }
            case MotionEvent.ACTION_UP: {
                dragging = false;
                velocityTracker.computeCurrentVelocity(1000);
                float xVelocity = velocityTracker.getXVelocity();

                float yVelocity = velocityTracker.getYVelocity();
                float progress = motionLayout.getProgress();
                if (touchAnchorId != -1) {
                    motionLayout.getAnchorDpDt(touchAnchorId, progress, anchorX, anchorY, dragDistances);
                } else {
                    float limitDy = Math.min(motionLayout.getWidth(), motionLayout.getHeight());
                    dragDistances[1] = dragDirectionY * limitDy;
                    dragDistances[0] = dragDirectionX * limitDy;
                }

                float velocity;
                if (dragDirectionX != 0) {
                    velocity = xVelocity / dragDistances[0];
                } else {
                    velocity = yVelocity / dragDistances[1];
                }

                // Looks a third of a second ahead: progress 0.4 with velocity 0.6 per second gives
                // 0.6, which is at least 0.5, so the target is 1; a NaN velocity, as from 0/0,
                // counts as 0.
                float position = progress + ((Float.isNaN(velocity)) ? 0.0f : velocity / 3);

                // Exactly at an end, or with action 3, nothing animates; the state becomes
                // FINISHED only when the predicted position is at or past 0 or 1.
                if (position == 0 || position == 1 || onTouchUpAction == 3) {
                    if (0.0f >= position || 1.0f <= position) {
                        motionLayout.setState(MotionLayout.TransitionState.FINISHED);
                    }
                } else {
                    // The target is the end on the predicted position's side of 0.5, and the
                    // velocity is passed along for the animation.
                    motionLayout.touchAnimateTo(onTouchUpAction, position < 0.5f ? 0 : 1, velocity);

                    if (0 >= progress || 1.0f <= progress) {
                        motionLayout.setState(MotionLayout.TransitionState.FINISHED);
                    }
                }

                break;
            }

        }
    }

    /**
     * Works like an ACTION_MOVE step, but the caller supplies the delta, which is multiplied by
     * the direction before being divided by the anchor's per-progress distance, with no threshold.
     */
    public void dragBy(float dxP, float dyP) {
        float dx = dxP;
        float dy = dyP;
        float progress = motionLayout.getProgress();
        if (!dragging) {
            dragging = true;
            motionLayout.setProgress(progress);
        }
        motionLayout.getAnchorDpDt(touchAnchorId, progress, anchorX, anchorY, dragDistances);

        float progressDx;
        // This near-zero test uses the unscaled distance, unlike onTouchEvent's.
        if (Math.abs((dragDirectionX * dragDistances[0]) + (dragDirectionY * dragDistances[1])) < 0.01) {
            dragDistances[0] = EPSILON;
            dragDistances[1] = EPSILON;
        }
        if (dragDirectionX != 0) {
            progressDx = (dx * dragDirectionX) / dragDistances[0];
        } else {
            progressDx = (dy * dragDirectionY) / dragDistances[1];
        }
        progress = Math.max(Math.min(progress + progressDx, 1.0f), 0.0f);
        if (progress != motionLayout.getProgress()) {
            motionLayout.setProgress(progress);
        }
    }
    /**
     * Ends a drag: the converted delta works as a velocity, and a third of it is added to pick the
     * end to animate to; unlike ACTION_UP, it never sets FINISHED.
     */
    public void settleProgress(float dx, float dy) {
        dragging = false;
        float progress = motionLayout.getProgress();
        motionLayout.getAnchorDpDt(touchAnchorId, progress, anchorX, anchorY, dragDistances);
        float adj;
        if (dragDirectionX != 0) {
            adj = (dx * dragDirectionX) / dragDistances[0];
        } else {
            adj = (dy * dragDirectionY) / dragDistances[1];
        }
        progress += (Float.isNaN(adj)) ? 0.0f : adj / 3;
        if (progress == 0.0f || progress == 1 || onTouchUpAction == 3) {
            //dont do anything;
        } else {
            motionLayout.touchAnimateTo(onTouchUpAction, progress < 0.5f ? 0 : 1, adj);
        }
    }

    /**
     * Sets the reference point that the next measured distance starts from.
     */
    public void setStartPosition(float x, float y) {
        this.touchDownX = x;
        this.touchDownY = y;
    }

    /**
     * Rewrites rows of the static tables shared by every handler, then reloads only this handler's
     * anchor and direction; other handlers keep their fields until they read the tables again.
     * With flip true, direction row 4 becomes (1, 0), row 5 becomes (-1, 0), anchor row 5 becomes
     * the right side and row 6 the left.
     */
    public void flipAnchors(boolean flip) {
        if (flip) {
            DRAG_DIRECTIONS[4] = DRAG_DIRECTIONS[3];
            DRAG_DIRECTIONS[5] = DRAG_DIRECTIONS[2];
            TOUCH_ANCHOR_POSITIONS[5] = TOUCH_ANCHOR_POSITIONS[2];
            TOUCH_ANCHOR_POSITIONS[6] = TOUCH_ANCHOR_POSITIONS[1];
        } else {
            DRAG_DIRECTIONS[4] = DRAG_DIRECTIONS[2];
            DRAG_DIRECTIONS[5] = DRAG_DIRECTIONS[3];
            TOUCH_ANCHOR_POSITIONS[5] = TOUCH_ANCHOR_POSITIONS[1];
            TOUCH_ANCHOR_POSITIONS[6] = TOUCH_ANCHOR_POSITIONS[2];
        }
        anchorX = TOUCH_ANCHOR_POSITIONS[touchAnchorSide][0];
        anchorY = TOUCH_ANCHOR_POSITIONS[touchAnchorSide][1];
        dragDirectionX = DRAG_DIRECTIONS[dragDirectionIndex][0];
        dragDirectionY = DRAG_DIRECTIONS[dragDirectionIndex][1];
    }

    /**
     * Starts a new measurement from (x, y) with the threshold check active again.
     */
    public void reset(float x, float y) {
        touchDownX = x;
        touchDownY = y;
        dragging = false;
    }

    /**
     * Only an anchor view that is a NestedScrollView gets listeners; its touch listener returns
     * false, so the scroll view still handles its own touches.
     */
    public void attachScrollListeners() {
        View view = null;
        if (touchAnchorId != -1) {
            view = motionLayout.findViewById(touchAnchorId);
            if (view == null) {
                String tag = "cannot find TouchAnchorId @id/" + ResourceNames.getName(motionLayout.getContext(), touchAnchorId);
            }
        }

        if (view instanceof NestedScrollView) {
            NestedScrollView scrollView = (NestedScrollView) view;
            scrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return false;
                }
            });

            scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                }
            });


        }

    }

    @Override
    public String toString() {
        // Prints the direction vector, e.g. "0.0 , 1.0" for the default.
        return dragDirectionX + " , " + dragDirectionY;
    }
}
