/*
 * Implements card behaviour by keeping corner radius and colour in a CardBackground drawable,
 * while elevation lives on the card's own View. initialize installs that background, clips the
 * view to its outline and sets its elevation. It then calls setRadiusAndShadow, which pushes a
 * value into the background and recomputes padding; syncShadow and refreshShadow repeat that step
 * with the current shadow size. The radius and colour methods, and getShadowSize, read or write
 * the CardBackground through getImpl.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;

public class CardElevationDelegate implements CardViewDelegate {

    @Override
    public float getRadius(CardViewWrapper cardView) {
        return getImpl(cardView).getRadius();
    }

    @Override
    public ColorStateList getBackgroundColor(CardViewWrapper cardView) {
        return getImpl(cardView).getColor();
    }

    @Override
    public void initialize(CardViewWrapper cardView, Context context, ColorStateList backgroundColor, float radius, float elevation, float maxElevation) {
        cardView.setCardBackground(new CardBackground(backgroundColor, radius));
        final View content = cardView.getView();
        content.setClipToOutline(true);
        content.setElevation(elevation);
        setRadiusAndShadow(cardView, maxElevation);
    }

    @Override
    public void setRadius(CardViewWrapper cardView, float newRadius) {
        getImpl(cardView).setRadius(newRadius);
    }

    @Override
    public void setElevationValue(CardViewWrapper cardView, float elevation) {
        cardView.getView().setElevation(elevation);
    }

    @Override
    public float getElevation2(CardViewWrapper cardView) {
        return cardView.getView().getElevation();
    }

    @Override
    public void syncShadow(CardViewWrapper cardView) {
        setRadiusAndShadow(cardView, getShadowSize(cardView));
    }

    @Override
    public void setBackgroundColor(CardViewWrapper cardView, ColorStateList color) {
        getImpl(cardView).setColor(color);
    }

    @Override
    public void refreshShadow(CardViewWrapper cardView) {
        setRadiusAndShadow(cardView, getShadowSize(cardView));
    }

    @Override
    public void updatePadding(CardViewWrapper cardView) {
        // Without compat padding, the shadow padding is set to zero and nothing else is computed.
        if (!cardView.getUseCompatPadding()) {
            cardView.setShadowPadding(0, 0, 0, 0);
            return;
        }
        final float radius = getRadius(cardView);
        final float elevation = getShadowSize(cardView);
        // Both paddings are rounded up with Math.ceil, so a computed 3.2 becomes 4 pixels, and
        // each value is applied to both sides of its axis.
        final int hPadding = (int) Math.ceil(RoundRectDrawable
                .calculateHorizontalPadding(radius, elevation, cardView.getPreventCornerOverlap()));
        final int vPadding = (int) Math.ceil(RoundRectDrawable
                .calculateVerticalPadding(radius, elevation, cardView.getPreventCornerOverlap()));
        cardView.setShadowPadding(hPadding, vPadding, hPadding, vPadding);
    }

    @Override
    public void reset() {
        // no ops
    }

    @Override
    public float getShadowSize(CardViewWrapper cardView) {
        return getImpl(cardView).getShadowSize();
    }

    @Override
    public float getMinWidth(CardViewWrapper cardView) {
        // Twice the shadow size, one for each side: a shadow size of 6 gives a minimum of 12.
        return getShadowSize(cardView) * 2;
    }

    @Override
    public float getMinHeight(CardViewWrapper cardView) {
        return getShadowSize(cardView) * 2;
    }

    @Override
    public void setRadiusAndShadow(CardViewWrapper cardView, float radius) {
        ((CardBackground) cardView.getCardBackground())
                .updateRadius(radius, cardView.getUseCompatPadding(), cardView.getPreventCornerOverlap());
        // Padding is recomputed after the background changes because updatePadding reads the
        // radius and shadow size back from that background.
        updatePadding(cardView);
    }

    /**
     * The cast throws ClassCastException unless the card's background is a CardBackground, which
     * initialize sets up.
     */
    public final CardBackground getImpl(CardViewWrapper cardView) {
        return (CardBackground) cardView.getCardBackground();
    }
}
