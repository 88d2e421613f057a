package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Small helpers: sizes, app info, clipboard, saving pictures, file paths and QR codes.
 */
public class ClipUtil {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    // AndroidManifest 中 <meta-data> 的值
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? "" : String.valueOf(value);
        } catch (Exception e) {
            return "";
        }
    }

    public static void copyText(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    public static void copy(Context context, String text) {
        copyText(context, text);
    }

    // 剪贴板第一条文字，没有时为 ""
    public static String readClipboard(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = cm.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return "";
        }
        return clip.getItemAt(0).getText().toString();
    }

    public static String readText(Context context) {
        return readClipboard(context);
    }

    // 保存图片到相册
    public static boolean saveImage(Context context, Bitmap bitmap, String fileName) {
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return false;
            }
            OutputStream out = context.getContentResolver().openOutputStream(uri);
            boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            return ok;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean saveBitmap(Context context, Bitmap bitmap, String fileName) {
        return saveImage(context, bitmap, fileName);
    }

    // 保存到目录 dir，返回文件路径
    public static String saveBitmap(String dir, Bitmap bitmap) throws Exception {
        new File(dir).mkdirs();
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file.getPath();
    }

    public static Bitmap decodeBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    // 相册返回的 Uri 转为文件路径
    public static String getPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA},
                null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    // 导出文件路径（DCIM/dniu/文件名）
    public static String getExportFilePath(String fileName) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "dniu");
        dir.mkdirs();
        return new File(dir, fileName).getPath();
    }

    public static String buildVideoPath(String fileName) {
        return getExportFilePath(fileName);
    }

    public static long getFolderSize(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    // 清空应用缓存目录
    public static void clearCache() {
        if (AppContextInstaller.context != null) {
            deleteChildren(AppContextInstaller.context.getCacheDir());
            deleteChildren(AppContextInstaller.context.getExternalCacheDir());
        }
    }

    // 创建目录并清空其中的旧文件
    public static void prepareDirectory(String path) {
        File dir = new File(path);
        dir.mkdirs();
        deleteChildren(dir);
    }

    public static void deleteChildren(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteChildren(child);
                child.delete();
            }
        }
    }

    /**
     * QR code of text (byte mode, error correction M, versions 1-10), size x size pixels; null when
     * the text is too long.
     */
    public static Bitmap createQrCode(String text, int size) {
        boolean[][] modules = QrEncoder.encode(text.getBytes(StandardCharsets.UTF_8));
        if (modules == null) {
            return null;
        }
        int n = modules.length + 8;
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int mx = x * n / size - 4;
                int my = y * n / size - 4;
                boolean dark = mx >= 0 && my >= 0 && mx < modules.length && my < modules.length && modules[my][mx];
                pixels[y * size + x] = dark ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
    }

    /** QR Code Model 2 encoder, mask 0. */
    public static class QrEncoder {
        // 纠错 M：每块纠错码数，组1块数，组1数据码数，组2块数，组2数据码数（版本 1-10）
        static final int[][] BLOCKS = {
                {10, 1, 16, 0, 0}, {16, 1, 28, 0, 0}, {26, 1, 44, 0, 0}, {18, 2, 32, 0, 0}, {24, 2, 43, 0, 0},
                {16, 4, 27, 0, 0}, {18, 4, 31, 0, 0}, {22, 2, 38, 2, 39}, {22, 3, 36, 2, 37}, {26, 4, 43, 1, 44}};
        static final int[][] ALIGN = {{}, {6, 18}, {6, 22}, {6, 26}, {6, 30}, {6, 34}, {6, 22, 38}, {6, 24, 42},
                {6, 26, 46}, {6, 28, 50}};

        boolean[][] modules;
        boolean[][] function;
        int size;

        public static boolean[][] encode(byte[] data) {
            for (int v = 1; v <= 10; v++) {
                int[] b = BLOCKS[v - 1];
                int capacity = b[1] * b[2] + b[3] * b[4];
                int countBits = v < 10 ? 8 : 16;
                if (4 + countBits + data.length * 8 <= capacity * 8) {
                    return new QrEncoder().build(v, data, capacity, countBits);
                }
            }
            return null;
        }

        boolean[][] build(int version, byte[] data, int capacity, int countBits) {
            // 数据码字
            byte[] cw = new byte[capacity];
            int[] bit = {0};
            putBits(cw, bit, 4, 4);
            putBits(cw, bit, data.length, countBits);
            for (byte d : data) {
                putBits(cw, bit, d & 0xFF, 8);
            }
            putBits(cw, bit, 0, Math.min(4, capacity * 8 - bit[0]));
            int pos = (bit[0] + 7) / 8;
            for (int pad = 0xEC; pos < capacity; pad ^= 0xEC ^ 0x11) {
                cw[pos++] = (byte) pad;
            }
            // 分块、纠错、交织
            int[] b = BLOCKS[version - 1];
            int ecLen = b[0];
            int blocks = b[1] + b[3];
            byte[][] dataBlocks = new byte[blocks][];
            byte[][] ecBlocks = new byte[blocks][];
            byte[] divisor = rsDivisor(ecLen);
            int off = 0;
            for (int i = 0; i < blocks; i++) {
                int len = i < b[1] ? b[2] : b[4];
                dataBlocks[i] = new byte[len];
                System.arraycopy(cw, off, dataBlocks[i], 0, len);
                off += len;
                ecBlocks[i] = rsRemainder(dataBlocks[i], divisor);
            }
            byte[] all = new byte[capacity + ecLen * blocks];
            int k = 0;
            for (int i = 0; i < Math.max(b[2], b[4]); i++) {
                for (int j = 0; j < blocks; j++) {
                    if (i < dataBlocks[j].length) {
                        all[k++] = dataBlocks[j][i];
                    }
                }
            }
            for (int i = 0; i < ecLen; i++) {
                for (int j = 0; j < blocks; j++) {
                    all[k++] = ecBlocks[j][i];
                }
            }
            // 功能图形
            size = version * 4 + 17;
            modules = new boolean[size][size];
            function = new boolean[size][size];
            for (int i = 0; i < size; i++) {
                set(6, i, i % 2 == 0);
                set(i, 6, i % 2 == 0);
            }
            finder(3, 3);
            finder(size - 4, 3);
            finder(3, size - 4);
            int[] align = ALIGN[version - 1];
            for (int i = 0; i < align.length; i++) {
                for (int j = 0; j < align.length; j++) {
                    boolean corner = (i == 0 && j == 0) || (i == 0 && j == align.length - 1)
                            || (i == align.length - 1 && j == 0);
                    if (!corner) {
                        for (int dy = -2; dy <= 2; dy++) {
                            for (int dx = -2; dx <= 2; dx++) {
                                set(align[i] + dx, align[j] + dy, Math.max(Math.abs(dx), Math.abs(dy)) != 1);
                            }
                        }
                    }
                }
            }
            formatBits();
            if (version >= 7) {
                int rem = version;
                for (int i = 0; i < 12; i++) {
                    rem = (rem << 1) ^ ((rem >>> 11) * 0x1F25);
                }
                int bits = version << 12 | rem;
                for (int i = 0; i < 18; i++) {
                    boolean dark = ((bits >>> i) & 1) != 0;
                    set(size - 11 + i % 3, i / 3, dark);
                    set(i / 3, size - 11 + i % 3, dark);
                }
            }
            // 数据放置（掩码 0）
            int i = 0;
            for (int right = size - 1; right >= 1; right -= 2) {
                if (right == 6) {
                    right = 5;
                }
                for (int vert = 0; vert < size; vert++) {
                    for (int j = 0; j < 2; j++) {
                        int x = right - j;
                        boolean upward = ((right + 1) & 2) == 0;
                        int y = upward ? size - 1 - vert : vert;
                        if (!function[y][x]) {
                            boolean dark = i < all.length * 8 && ((all[i >>> 3] >>> (7 - (i & 7))) & 1) != 0;
                            i++;
                            modules[y][x] = dark ^ ((x + y) % 2 == 0);
                        }
                    }
                }
            }
            return modules;
        }

        void formatBits() {
            int data = 0 << 3 | 0; // 纠错 M, 掩码 0
            int rem = data;
            for (int i = 0; i < 10; i++) {
                rem = (rem << 1) ^ ((rem >>> 9) * 0x537);
            }
            int bits = (data << 10 | rem) ^ 0x5412;
            for (int i = 0; i <= 5; i++) {
                set(8, i, bit(bits, i));
            }
            set(8, 7, bit(bits, 6));
            set(8, 8, bit(bits, 7));
            set(7, 8, bit(bits, 8));
            for (int i = 9; i < 15; i++) {
                set(14 - i, 8, bit(bits, i));
            }
            for (int i = 0; i < 8; i++) {
                set(size - 1 - i, 8, bit(bits, i));
            }
            for (int i = 8; i < 15; i++) {
                set(8, size - 15 + i, bit(bits, i));
            }
            set(8, size - 8, true);
        }

        void finder(int cx, int cy) {
            for (int dy = -4; dy <= 4; dy++) {
                for (int dx = -4; dx <= 4; dx++) {
                    int x = cx + dx;
                    int y = cy + dy;
                    int dist = Math.max(Math.abs(dx), Math.abs(dy));
                    if (x >= 0 && y >= 0 && x < size && y < size) {
                        set(x, y, dist != 2 && dist != 4);
                    }
                }
            }
        }

        void set(int x, int y, boolean dark) {
            modules[y][x] = dark;
            function[y][x] = true;
        }

        static boolean bit(int value, int i) {
            return ((value >>> i) & 1) != 0;
        }

        static void putBits(byte[] out, int[] pos, int value, int count) {
            for (int i = count - 1; i >= 0; i--, pos[0]++) {
                if (((value >>> i) & 1) != 0) {
                    out[pos[0] >>> 3] |= (byte) (0x80 >>> (pos[0] & 7));
                }
            }
        }

        static byte[] rsDivisor(int degree) {
            byte[] result = new byte[degree];
            result[degree - 1] = 1;
            int root = 1;
            for (int i = 0; i < degree; i++) {
                for (int j = 0; j < degree; j++) {
                    result[j] = (byte) multiply(result[j] & 0xFF, root);
                    if (j + 1 < degree) {
                        result[j] ^= result[j + 1];
                    }
                }
                root = multiply(root, 0x02);
            }
            return result;
        }

        static byte[] rsRemainder(byte[] data, byte[] divisor) {
            byte[] result = new byte[divisor.length];
            for (byte b : data) {
                int factor = (b ^ result[0]) & 0xFF;
                System.arraycopy(result, 1, result, 0, result.length - 1);
                result[result.length - 1] = 0;
                for (int i = 0; i < result.length; i++) {
                    result[i] ^= (byte) multiply(divisor[i] & 0xFF, factor);
                }
            }
            return result;
        }

        static int multiply(int x, int y) {
            int z = 0;
            for (int i = 7; i >= 0; i--) {
                z = (z << 1) ^ ((z >>> 7) * 0x11D);
                z ^= ((y >>> i) & 1) * x;
            }
            return z;
        }
    }
}
