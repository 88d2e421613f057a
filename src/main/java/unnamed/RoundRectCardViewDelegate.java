/*
 * Backs a card with a RoundRectDrawable and keeps the card's minimum size and shadow padding in
 * step with it. initialize stores the drawable on the CardViewWrapper, and every later call casts
 * getCardBackground back to it, so initialize must run first. Setters that change geometry
 * (radius, max elevation, corner overlap) end with updatePadding, which copies the drawable's
 * padding and rounded-up minimum size to the wrapper. installPainter separately supplies the
 * drawing routine through RoundRectDrawable's static painter.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Default CardViewDelegate implementation that create the card background as a
 * rectangle with round corners.
 * <p>
 * It can also add padding to the card to leave space for the shadows.
 */
public class RoundRectCardViewDelegate implements CardViewDelegate {

    /**
     * Corner-arc bounds centred on the origin, rewritten on every draw by the painter this
     * instance installs.
     */
    public final RectF arcBounds = new RectF();

    public RoundRectCardViewDelegate() {
    }

    /**
     * Throws ClassCastException if the background is not a RoundRectDrawable, e.g. before
     * initialize has run.
     */
    public final RoundRectDrawable getDrawable(CardViewWrapper cardview) {
        return (RoundRectDrawable) cardview.getCardBackground();
    }

    @Override
    public float getMinWidth(CardViewWrapper cardview) {
        return getDrawable(cardview).getMinWidth();
    }

    @Override
    public float getMinHeight(CardViewWrapper cardview) {
        return getDrawable(cardview).getMinHeight();
    }

    @Override
    public void installPainter() {
        // Assigns a static field, so this painter replaces any earlier one for every
        // RoundRectDrawable.
        RoundRectDrawable.painter = new RoundRectDrawable.RoundRectPainter() {
            @Override
            public void draw(Canvas canvas, RectF bounds, float radius, Paint paint) {
                // The inner width and height are the distances between the centres of opposite
                // corner arcs. Example: 100x60 bounds with radius 8 give diameter 16, inner width
                // 83 and inner height 43.
                final float diameter = 2 * radius;
                final float innerBoundsWidth = bounds.width() - diameter - 1;
                final float innerBoundsHeight = bounds.height() - diameter - 1;
                // Below a radius of 1 the corners are skipped and only the centre rectangle is
                // drawn.
                if (radius >= 1) {
                    // increment the radius to account for the half pixels that are
                    // used in
                    // strokes
                    float r = radius + 0.5f;
                    arcBounds.set(-r, -r, r, r);
                    int saved = canvas.save();
                    // One quarter arc (180 to 270 degrees) is reused for all four corners: after
                    // each arc the canvas moves along its current x axis and turns 90 degrees
                    // clockwise. In the example, r is 8.5; translating by 83 reaches right - 8.5,
                    // then by 43 reaches bottom - 8.5.
                    canvas.translate(bounds.left + r, bounds.top + r);
                    canvas.drawArc(arcBounds, 180, 90, true, paint);
                    canvas.translate(innerBoundsWidth, 0);
                    canvas.rotate(90);
                    canvas.drawArc(arcBounds, 180, 90, true, paint);
                    canvas.translate(innerBoundsHeight, 0);
                    canvas.rotate(90);
                    canvas.drawArc(arcBounds, 180, 90, true, paint);
                    canvas.translate(innerBoundsWidth, 0);
                    canvas.rotate(90);
                    canvas.drawArc(arcBounds, 180, 90, true, paint);
                    canvas.restoreToCount(saved);
                    // draw top and bottom pieces
                    canvas.drawRect(bounds.left + r - 1, bounds.top, bounds.right
                            - r + 1, bounds.top + r, paint);
                    // Both strips extend 1px past each arc centre so they overlap the arcs without
                    // a seam.
                    canvas.drawRect(bounds.left + r - 1, bounds.bottom - r,
                            bounds.right - r + 1, bounds.bottom, paint);
                }
                // center
                // Draw inset so we don't go beyond its edges
                canvas.drawRect(bounds.left, bounds.top + radius, bounds.right,
                        bounds.bottom - radius, paint);
            }
        };
    }

    @Override
    public void initialize(CardViewWrapper cardview, Context context, ColorStateList color, float radius,
                           float elevation, float maxElevation) {
        RoundRectDrawable background = createDrawable(context, color, radius, elevation,
                maxElevation);
        // refreshCorner repeats this step when the wrapper's corner-overlap flag changes.
        background.setAddPaddingForCorners(cardview.getPreventCornerOverlap());
        cardview.setCardBackground(background);
        // Must follow setCardBackground, since updatePadding reads the drawable back from the
        // wrapper.
        updatePadding(cardview);
    }

    public final RoundRectDrawable createDrawable(Context context, ColorStateList color, float radius,
                                                  float elevation, float maxElevation) {

        return new RoundRectDrawable(context.getResources(), color, radius, elevation,
                maxElevation);
    }

    @Override
    public void onPreventCornerOverlapChanged(CardViewWrapper cardview) {
    }

    @Override
    public void setCardBackgroundColor(CardViewWrapper cardview, ColorStateList color) {
        RoundRectDrawable rdrawable = getDrawable(cardview);
        rdrawable.setColor(color);
    }

    @Override
    public ColorStateList getBackgroundColor(CardViewWrapper cardview) {
        return getDrawable(cardview).getColor();
    }

    @Override
    public float getRadius(CardViewWrapper cardview) {
        return getDrawable(cardview).getRadius();
    }

    @Override
    public float getMaxElevation(CardViewWrapper cardview) {
        return getDrawable(cardview).getMaxElevation();
    }

    @Override
    public void setMaxElevation(CardViewWrapper cardview, float radius) {
        getDrawable(cardview).setMaxElevation(radius);
        updatePadding(cardview);
    }

    @Override
    public void setRadius(CardViewWrapper cardview, float radius) {
        getDrawable(cardview).setRadius(radius);
        updatePadding(cardview);
    }

    @Override
    public void refreshCorner(CardViewWrapper cardview) {
        getDrawable(cardview).setAddPaddingForCorners(cardview.getPreventCornerOverlap());
        updatePadding(cardview);
    }

    @Override
    public float getElevation(CardViewWrapper cardview) {
        return getDrawable(cardview).getElevation();
    }

    @Override
    public void setElevation(CardViewWrapper cardview, float elevation) {
        // Unlike setRadius and setMaxElevation, this leaves the wrapper's padding and minimum size
        // unchanged.
        getDrawable(cardview).setElevation(elevation);
    }

    @Override
    public void updatePadding(CardViewWrapper cardview) {
        Rect shadowPadding = new Rect();
        getDrawable(cardview).getPadding(shadowPadding);
        // Minimum sizes are rounded up, e.g. 20.2 becomes 21, so the card is never smaller than
        // the drawable requires.
        cardview.setMinWidthHeightInternal((int) Math.ceil(getMinWidth(cardview)),
                (int) Math.ceil(getMinHeight(cardview)));
        cardview.setShadowPadding(shadowPadding.left, shadowPadding.top, shadowPadding.right,
                shadowPadding.bottom);
    }
}
