package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * One image load built by ImageLoader.with(context): load(source), optional transformations and
 * listener, then into(view or target). The picture is decoded on a worker thread and delivered on
 * the main thread.
 */
public class ImageRequest<T> {

    public Context context;
    public Object model;
    public CenterCropTransform crop;
    public ImageTransform round;
    public AvatarLoadListener listener;

    public ImageRequest(Context context) {
        this.context = context;
    }

    @SuppressWarnings("unchecked")
    public ImageRequest<String> load(String url) {
        model = url;
        return (ImageRequest<String>) this;
    }

    @SuppressWarnings("unchecked")
    public ImageRequest<Integer> load(Integer resId) {
        model = resId;
        return (ImageRequest<Integer>) this;
    }

    public ImageRequest<T> asBitmap() {
        return this;
    }

    public ImageRequest<T> dontAnimate() {
        return this;
    }

    public ImageRequest<T> transform(CenterCropTransform crop, ImageTransform round) {
        this.crop = crop;
        this.round = round;
        return this;
    }

    public ImageRequest<T> listener(AvatarLoadListener listener) {
        this.listener = listener;
        return this;
    }

    public void into(final ImageView view) {
        ImageLoader.pending.put(view, this);
        final int width = view.getWidth();
        final int height = view.getHeight();
        ImageLoader.run(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = apply(ImageLoader.decode(context, model), width, height);
                ImageLoader.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ImageLoader.pending.get(view) != ImageRequest.this) {
                            return;
                        }
                        ImageLoader.pending.remove(view);
                        if (bitmap != null) {
                            view.setImageBitmap(bitmap);
                            if (listener != null) {
                                listener.onResourceReady();
                            }
                        } else if (listener != null) {
                            listener.onLoadFailed();
                        }
                    }
                });
            }
        });
    }

    public void into(final BitmapTarget<Bitmap> target) {
        ImageLoader.run(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = apply(ImageLoader.decode(context, model), 0, 0);
                if (bitmap != null) {
                    ImageLoader.post(new Runnable() {
                        @Override
                        public void run() {
                            target.onResourceReady(bitmap, new Transition<Bitmap>());
                        }
                    });
                }
            }
        });
    }

    public Bitmap apply(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        if (crop != null) {
            bitmap = crop.transform(bitmap, width, height);
        }
        if (round != null) {
            bitmap = round.transform(bitmap);
        }
        return bitmap;
    }
}
