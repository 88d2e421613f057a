/*
 * Declares two abstract handlers, move and swipe, each taking two ints.
 */
package unnamed;

public abstract class PairCallback {
    public abstract void onMove(int first, int second);

    public abstract void onSwipe(int first, int second);
}
