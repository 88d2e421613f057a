/*
 * Scales the source so it covers the target box, centres it and draws it into a new ARGB_8888
 * bitmap of exactly the target size.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Centre-crop transformation: scales the picture to cover width x height and cuts off the rest.
 */
public class CenterCropTransform {

    /**
     * The context is not used.
     */
    public CenterCropTransform(Context context) {
    }

    public Bitmap transform(Bitmap source, int width, int height) {
        // Returns the source itself, not a copy, when the size is already right or the target has
        // a zero or negative side.
        if (width <= 0 || height <= 0 || (source.getWidth() == width && source.getHeight() == height)) {
            return source;
        }
        // The larger ratio makes both sides cover the box. For example, 200x100 into 100x100 gives
        // max(0.5, 1) = 1, then a shift of (100-200)/2 = -50 on x, which keeps the middle 100
        // columns.
        float scale = Math.max(width / (float) source.getWidth(), height / (float) source.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - source.getWidth() * scale) / 2f, (height - source.getHeight() * scale) / 2f);
        // The source bitmap is left untouched and is not recycled here.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // FILTER_BITMAP_FLAG smooths the scaled pixels.
        new Canvas(result).drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
