/*
 * Walks one chain of linked widgets along one orientation, starting at head, and gathers sizes,
 * counts and match data for it. computeChain follows each widget's end-side anchor to a candidate
 * and keeps going only while that candidate links back. As it goes, it links the walked widgets
 * through E0 and the matched ones through D0. The results are left in the public fields, and
 * resolve lets the walk run at most once per instance.
 */
package unnamed;

import java.util.ArrayList;

public class ChainState {

    /**
     * first and last are the first and last walked widgets whose T() is not 8; firstMatch and
     * lastMatch bound the widgets counted in matchCount.
     */
    public ConstraintWidget first;
    public ConstraintWidget firstMatch;
    public ConstraintWidget head;
    public ConstraintWidget last;
    public ConstraintWidget lastMatch;
    public boolean solved;
    /**
     * matchCount counts MATCH_CONSTRAINT widgets with a p value of 0, 3 or 2, while matchList only
     * takes those isMatchable accepts, so a p value of 2 is counted but never listed.
     */
    public int matchCount;
    public int totalSpace;
    public int totalSize;
    public float totalRatio;
    /**
     * Created on the first matchable widget and stays null when the chain has none.
     */
    public ArrayList<ConstraintWidget> matchList;
    public int orientation;

    public boolean hasLeftMatch;
    public boolean hasRightMatch;
    public boolean bothMatched;
    public int chainLength;
    public ConstraintWidget resolvedTail;
    public ConstraintWidget resolvedHead;

    /**
     * count includes every walked widget, even those whose T() is 8, whereas chainLength counts
     * only the others.
     */
    public int count;
    public boolean useLast = false;

    public ChainState(ConstraintWidget head, int orientation, boolean useLast) {
        this.totalRatio = 0f;
        this.head = head;
        this.orientation = orientation;
        this.useLast = useLast;
    }

    /**
     * Stricter than the match test in computeChain: p[orientation] must be 0 or 3, so 2 fails, and
     * a widget whose T() is 8 fails too.
     */
    public static boolean isMatchable(ConstraintWidget widget, int orientation) {
        return widget.T() != 8
                && (widget.S[orientation] == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT)
                && ((widget.p[orientation] == 0)
                || (widget.p[orientation] == 3));
    }

    /**
     * The walk only adds to the counters and never clears them, so a second computeChain on the
     * same instance would double totalSize, chainLength and the rest; solved prevents that.
     */
    public void resolve() {
        if (!solved) {
            computeChain();
        }
        solved = true;
    }

    public final void computeChain() {
        // 获取一个偏移量
        int offset = orientation * 2; // 0 or 2
        // 当前部件，从头节点开始
        ConstraintWidget next = head;
        // 上一个部件
        ConstraintWidget tmp = head;
        boolean end = false;
        /**
         * 沿着锚点遍历链上的所有部件
         */
        while (!end) {
            count++;
            // Clearing both links first means the last walked widget keeps a null E0 entry and the
            // last matched widget a null D0 entry, since later steps only set these on earlier
            // widgets.
            next.E0[orientation] = null;
            next.D0[orientation] = null;
            // 不包含消失的
            if (next.T() != 8) {
                chainLength++; // 可见部件数+1

                // 当该部件的指定宽度不是MATCH_CONSTRAINT，totalSize 才 += 该部件的宽度。
                if (next.v(orientation)
                        != ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT) {
                    totalSize += next.F(orientation);
                }
                // 加上开始和结束两个锚点的间距
                totalSize += next.P[offset].f();
                totalSize += next.P[offset + 1].f();
                totalSpace += next.P[offset].f();
                totalSpace += next.P[offset + 1].f();
                // 第一个可见部件
                if (first == null) {
                    first = next;
                }
                // 最后一个可见部件
                last = next;
                // 如果该部件的尺寸行为是MATCH_CONSTRAINT
                if (next.S[orientation]
                        == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT) {
                    if (next.p[orientation] == 0
                            || next.p[orientation] == 3
                            || next.p[orientation] == 2) {
                        matchCount++;

                        float weight = next.C0[orientation];
                        // 如果该部件的权重大于0，则totalRatio+
                        if (weight > 0.0F) {
                            totalRatio += next.C0[orientation];
                        }
                        // 是否可以匹配
                        if (isMatchable(next, orientation)) {
                            // A C0 weight below zero sets hasLeftMatch and any other weight, zero
                            // included, sets hasRightMatch; bothMatched at the end needs one of
                            // each.
                            if (weight < 0.0F) {
                                hasLeftMatch = true;
                            } else {
                                hasRightMatch = true;
                            }
                            if (matchList ==null) {
                                matchList =new ArrayList<>();
                            }
                            matchList.add(next);
                        }
                        if (firstMatch == null) {
                            firstMatch = next;
                        }
                        if (lastMatch != null) {
                            lastMatch.D0[orientation] = next;
                        }
                        lastMatch = next;
                    }
                    if (orientation == 0) {
                        if (next.n == 0 && next.q == 0) {
                            int horizontalValue = next.r;
                        }
                    } else if (next.o == 0 && next.t == 0) {
                        int verticalValue = next.u;
                    }
                    float ratio = next.W;
                    int ratioSign = ratio > 0.0F ? 1 : ratio == 0.0F ? 0 : -1;
                }
            }
            // 把上一个部件链接到当前部件
            if (tmp != next) {
                // tmp equals next only on the first pass, where both are head, so head is never
                // linked to itself.
                tmp.E0[orientation] = next;
            }
            ConstraintWidget foChain = null;
            // 结束锚点的目标部件反向连回当前部件时，它就是链上的下一个部件
            final ConstraintAnchor end2 = next.P[offset + 1].f;
            if (end2 != null) {
                ConstraintWidget foChain2 = end2.d;
                // The candidate is accepted only when its own start-side anchor's f has a d equal
                // to the current widget, so the link must be mutual; a one-way link ends the walk
                // at the current widget.
                if ((foChain2.P[offset].f != null) && (foChain2.P[offset].f.d == next)) {
                    foChain = foChain2;
                }
            }
            if (foChain == null) {
                foChain = next;
                end = true;
            }
            tmp = next;
            next = foChain;
        }
        // 减去首尾两端的间距
        if (first != null) {
            // Example: three visible fixed-size widgets where F returns 100 and each anchor's f()
            // returns 8 give totalSize 3 × (100 + 8 + 8) = 348 before this step and 332 after it,
            // while totalSpace stays 48 because it is never trimmed.
            totalSize -= first.P[offset].f();
        }
        if (last != null) {
            totalSize -= last.P[offset + 1].f();
        }
        // When the loop exits, next holds the final walked widget, whatever its T() value, because
        // the last pass sets foChain back to next.
        this.resolvedHead = next;

        // 如果是水平方向并且需要考虑最后一个部件
        if ((this.orientation == 0) && this.useLast) {
            // resolvedTail is that final widget only for orientation 0 with useLast set; every
            // other case falls back to head.
            this.resolvedTail = next;
        } else {
            resolvedTail = this.head;
        }

        // 如果有左匹配，有右匹配。
        this.bothMatched = hasLeftMatch && hasRightMatch;
    }

}
