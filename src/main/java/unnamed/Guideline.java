/*
 * Makes a guideline that is laid out as a single line, either horizontal or vertical depending on
 * orientation, and placed in one of three ways: a fixed offset from the parent's start edge, a
 * fixed offset from its end edge, or a fraction of the parent's size. The setters keep exactly one
 * of the three modes active. g turns the active mode into solver relations against the parent's
 * edges on the matching axis. d1 reads the solved position back into the widget. setOrientation
 * keeps the anchor and the Q and P slots in step, so it must be used rather than writing
 * orientation directly.
 */
package unnamed;

import java.util.HashMap;

public class Guideline extends ConstraintWidget {
    /**
     * -1 means unset for all three placement fields; g tries guideBegin first, then guideEnd, then
     * guidePercent.
     */
    public float guidePercent = -1.0f;
    public int guideBegin = -1;
    public int guideEnd = -1;
    public ConstraintAnchor anchor = I;
    // 1: vertical line positioned on x, 0: horizontal line positioned on y
    public int orientation = 0;
    /**
     * Set by setMargin and cleared by g; while set, g pins the anchor to a fixed value instead of
     * using the placement fields.
     */
    public boolean needsUpdate = false;

    public Guideline() {
        // Leaves anchor as the only entry in Q and in every P slot, so any lookup through either
        // reaches the same anchor.
        Q.clear();
        Q.add(anchor);
        int max = P.length;
        for (int i = 0; i < max; i++) {
            P[i] = anchor;
        }
    }

    @Override
    public boolean h() {
        return true;
    }

    @Override
    public boolean h0() {
        // Both h0 and i0 report the pending margin flag, so they are true from setMargin until the
        // next g.
        return this.needsUpdate;
    }

    @Override
    public boolean i0() {
        return this.needsUpdate;
    }

    @Override
    public void m(ConstraintWidget src, HashMap<ConstraintWidget, ConstraintWidget> map) {
        super.m(src, map);
        // The cast throws ClassCastException if src is not a Guideline.
        Guideline srcGuideline = (Guideline) src;
        this.guidePercent = srcGuideline.guidePercent;
        this.guideBegin = srcGuideline.guideBegin;
        this.guideEnd = srcGuideline.guideEnd;
        // Goes through setOrientation so anchor, Q and P are rebound; it does nothing if the
        // orientation already matches.
        this.setOrientation(srcGuideline.orientation);
    }

    @Override
    public void g(LinearSystem solver, boolean opimizationLevel) {
        ConstraintWidgetContainer guidelineParent = (ConstraintWidgetContainer)this.L();
        if (guidelineParent == null) {
            return;
        }
        ConstraintAnchor left = guidelineParent.p(ConstraintAnchor.Type.LEFT);
        ConstraintAnchor right = guidelineParent.p(ConstraintAnchor.Type.RIGHT);

        // For a vertical guide (orientation 1) the parent's LEFT and RIGHT edges and S[0] are
        // used; the branch below swaps in TOP, BOTTOM and S[1] for a horizontal one.
        boolean wrapContent = this.T != null && this.T.S[0] == ConstraintWidget.DimensionBehaviour.WRAP_CONTENT;
        if (this.orientation == 0) {
            left = guidelineParent.p(ConstraintAnchor.Type.TOP);
            right = guidelineParent.p(ConstraintAnchor.Type.BOTTOM);
            wrapContent = this.T != null && this.T.S[1] == ConstraintWidget.DimensionBehaviour.WRAP_CONTENT;
        }

        // Margin path: the anchor variable is fixed to anchor.e(), and only the wrap-content
        // relations for the parent's edges are still added before the flag is cleared.
        if (this.needsUpdate && this.anchor.n()) {
            SolverVariable var = solver.q(this.anchor);
            solver.f(var, this.anchor.e());
            if (this.guideBegin != -1) {
                if (wrapContent) {
                    solver.h(solver.q(right), var, 0, 5);
                }
            } else if (this.guideEnd != -1) {
                if (wrapContent) {
                    SolverVariable parentRight = solver.q(right);
                    solver.h(var, solver.q(left), 0, 5);
                    solver.h(parentRight, var, 0, 5);
                }
            }
            this.needsUpdate = false;
            return;
        }

        if (this.guideBegin != -1) {
            SolverVariable var = solver.q(this.anchor);
            solver.e(var, solver.q(left), this.guideBegin, 8);
            if (wrapContent) {
                solver.h(solver.q(right), var, 0, 5);
            }
        } else if (this.guideEnd != -1) {
            SolverVariable var = solver.q(this.anchor);
            SolverVariable parentRight = solver.q(right);
            // The offset is negated so it is measured back from the end edge: a guideEnd of 20 is
            // passed as -20 against the parent's end variable.
            solver.e(var, parentRight, -this.guideEnd, 8);
            if (wrapContent) {
                solver.h(var, solver.q(left), 0, 5);
                solver.h(parentRight, var, 0, 5);
            }
        } else if (this.guidePercent != -1) {
            // Only the parent's end-edge variable is passed along with the fraction; for example,
            // 0.5 with that variable builds a single row through LinearSystem.s.
            solver.d(LinearSystem.s(solver, solver.q(this.anchor), solver.q(right), this.guidePercent));
        }
    }

    @Override
    public void d1(LinearSystem solver, boolean opimizationLevel) {
        if (this.L() == null) {
            return;
        }
        // For orientation 1 the solved value goes through Z0 and the parent's y() through z0. For
        // orientation 0 it goes through a1 and the parent's U() through Y0. The other two calls
        // receive 0 in each case.
        int value = solver.x(this.anchor);
        if (this.orientation == 1) {
            this.Z0(value);
            this.a1(0);
            this.z0(this.L().y());
            this.Y0(0);
        } else {
            this.Z0(0);
            this.a1(value);
            this.Y0(this.L().U());
            this.z0(0);
        }
    }

    public ConstraintAnchor getAnchor() {
        return this.anchor;
    }

    public int getOrientation() {
        return this.orientation;
    }

    public void setOrientation(int orientation) {
        if (this.orientation == orientation) {
            return;
        }
        this.orientation = orientation;
        Q.clear();
        if (this.orientation == 1) {
            this.anchor = H;
        } else {
            this.anchor = I;
        }
        Q.add(this.anchor);
        int max = P.length;
        for (int i = 0; i < max; i++) {
            P[i] = this.anchor;
        }
    }

    @Override
    public ConstraintAnchor p(ConstraintAnchor.Type anchorType) {
        // Returns anchor only for the sides on the guide's own axis. A side on the other axis
        // breaks out of the switch and reaches the AssertionError; for example, LEFT on a
        // horizontal guide throws with "LEFT".
        switch (anchorType) {
            case LEFT:
            case RIGHT: {
                if (this.orientation == 1) {
                    return this.anchor;
                }
                break;
            }
            case TOP:
            case BOTTOM: {
                if (this.orientation == 0) {
                    return this.anchor;
                }
                break;
            }
            case BASELINE:
            case CENTER:
            case CENTER_X:
            case CENTER_Y:
            case NONE: {
                return null;
            }
            default:
                break;
        }
        throw new AssertionError(anchorType.name());
    }

    public int getGuideBegin() {
        return this.guideBegin;
    }

    public int getGuideEnd() {
        return this.guideEnd;
    }

    public float getGuidePercent() {
        return this.guidePercent;
    }

    public void setMargin(int margin) {
        // Sets needsUpdate so the next g takes the fixed-value branch instead of recomputing from
        // the placement fields.
        this.anchor.t(margin);
        this.needsUpdate = true;
    }

    public void setGuideBegin(int margin) {
        // Negative margins are ignored and 0 is accepted; the other two modes are reset so that
        // only this one applies.
        if (margin > -1) {
            this.guidePercent = -1.0f;
            this.guideBegin = margin;
            this.guideEnd = -1;
        }
    }

    public void setGuideEnd(int margin) {
        if (margin > -1) {
            this.guidePercent = -1.0f;
            this.guideBegin = -1;
            this.guideEnd = margin;
        }
    }

    public void setGuidePercent(float value) {
        // Any value above -1 is accepted, including negatives such as -0.5; -1 or lower leaves all
        // fields unchanged.
        if (value > -1) {
            this.guidePercent = value;
            this.guideBegin = -1;
            this.guideEnd = -1;
        }
    }
}
