package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Plain image loader: a URL (cached on disk), a file path (an image, or a video's first frame) or a
 * drawable id becomes a Bitmap on a worker thread; decoded pictures are kept in a small memory cache.
 */
public class ImageLoader {

    public static final int MAX_SIDE = 1280;
    public static final ExecutorService pool = Executors.newFixedThreadPool(3);
    public static final Map<ImageView, ImageRequest> pending = new WeakHashMap<>();
    public static final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    public static Handler mainHandler;

    public Context context;

    public ImageLoader(Context context) {
        this.context = context;
    }

    public static ImageRequest<Object> with(Context context) {
        return new ImageRequest<>(context);
    }

    public static ImageLoader get(Context context) {
        return new ImageLoader(context);
    }

    public static File getCacheDir(Context context) {
        return new File(context.getCacheDir(), "image_cache");
    }

    // 清除磁盘缓存
    public void clearDiskCache() {
        ClipUtil.deleteChildren(getCacheDir(context));
        memory.evictAll();
    }

    public static void load(Context context, String url, ImageView view) {
        with(context).load(url).into(view);
    }

    public static void load(Context context, String url, int radius, ImageView view) {
        with(context).load(url).transform(new CenterCropTransform(context), new ImageTransform(context, radius)).into(view);
    }

    static void run(Runnable task) {
        pool.execute(task);
    }

    static synchronized void post(Runnable task) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(task);
    }

    // 解码图片：网络地址、本地路径（图片或视频首帧）或资源 id；失败时为 null
    public static Bitmap decode(Context context, Object model) {
        if (model == null || TextUtils.isEmpty(String.valueOf(model))) {
            return null;
        }
        String key = String.valueOf(model);
        Bitmap bitmap = memory.get(key);
        if (bitmap != null) {
            return bitmap;
        }
        try {
            if (model instanceof Integer) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), (Integer) model);
            } else if (key.startsWith("http://") || key.startsWith("https://")) {
                bitmap = decodeFile(download(context, key).getPath(), MAX_SIDE);
            } else {
                String path = key.startsWith("file://") ? key.substring(7) : key;
                bitmap = decodeFile(path, MAX_SIDE);
                if (bitmap == null) {
                    // no image: a video file gives its first frame
                    MediaMetadataRetriever media = new MediaMetadataRetriever();
                    media.setDataSource(path);
                    bitmap = media.getFrameAtTime(0);
                    media.release();
                }
            }
        } catch (Exception e) {
            bitmap = null;
        }
        if (bitmap != null) {
            memory.put(key, bitmap);
        }
        return bitmap;
    }

    /** Decodes the file halved as often as its longer side stays at least maxSide; null if it is no image. */
    public static Bitmap decodeFile(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= maxSide) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(path, options);
    }

    // 下载到磁盘缓存，已缓存时直接返回文件
    public static File download(Context context, String url) throws Exception {
        File dir = getCacheDir(context);
        dir.mkdirs();
        File file = new File(dir, Integer.toHexString(url.hashCode()) + "_" + url.length());
        if (file.exists() && file.length() > 0) {
            return file;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(HttpClient.TIMEOUT);
        conn.setReadTimeout(HttpClient.TIMEOUT);
        File tmp = new File(dir, file.getName() + ".tmp");
        InputStream in = conn.getInputStream();
        FileOutputStream out = new FileOutputStream(tmp);
        HttpClient.copy(in, out);
        out.close();
        in.close();
        conn.disconnect();
        tmp.renameTo(file);
        return file;
    }
}
