package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Shrinks a picture so its longer side is at most maxSize pixels and writes it as JPEG into the
 * cache directory, on a worker thread; the listener is called on that thread.
 */
public class ImageCompressor {

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        public Context context;
        public String path;
        public int maxSize = 1024;
        public String cacheDir;
        public CompressCallback listener;

        public Builder(Context context) {
            this.context = context;
            this.cacheDir = context.getCacheDir().getPath();
        }

        public Builder load(String path) {
            this.path = path;
            return this;
        }

        public Builder setMaxSize(int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public Builder setCacheDir(String cacheDir) {
            this.cacheDir = cacheDir;
            return this;
        }

        public Builder setListener(CompressCallback listener) {
            this.listener = listener;
            return this;
        }

        public void start() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    listener.onStart();
                    try {
                        listener.onSuccess(compress());
                    } catch (Exception e) {
                        listener.onError(e);
                    }
                }
            }).start();
        }

        public File compress() throws Exception {
            Bitmap bitmap = ImageLoader.decodeFile(path, maxSize);
            if (bitmap == null) {
                throw new IllegalArgumentException("not an image: " + path);
            }
            float scale = Math.min(1f, maxSize / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
            if (scale < 1f) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                        Math.round(bitmap.getHeight() * scale), true);
            }
            new File(cacheDir).mkdirs();
            File out = new File(cacheDir, "compress_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream fos = new FileOutputStream(out);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
            fos.close();
            return out;
        }
    }
}
