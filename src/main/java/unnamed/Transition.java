package unnamed;

/**
 * Second argument of BitmapTarget.onResourceReady; the loader has no animations, so it is empty.
 */
public class Transition<T> {
}
