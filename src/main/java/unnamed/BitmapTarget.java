/*
 * An abstract callback that receives a loaded resource and its transition.
 */
package unnamed;

/**
 * Receives a decoded bitmap from ImageRequest.into(BitmapTarget) on the main thread.
 */
public abstract class BitmapTarget<T> {
    public abstract void onResourceReady(T resource, Transition<? super T> transition);
}
