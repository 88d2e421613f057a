// Stand-in for AndroidX core's FileProvider: shares files under <external files>/Download as content://<authority>/download/<path> (the manifest names no paths meta-data, so this one root is built in).
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * This stub has no attachInfo checks, unlike AndroidX, which throws if the provider is exported or
 * lacks grantUriPermissions.
 */
public class FileProvider extends ContentProvider {
    /**
     * This stub uses one fixed root, download, under the external files Download folder, whereas
     * AndroidX reads its roots from the paths meta-data.
     */
    private static final String ROOT = "download";

    private static String rootPath(Context context) {
        try {
            return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve the Download root", e);
        }
    }

    private static String inside(String root, File file) {
        String path;
        try {
            path = file.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file, e);
        }
        if (!path.equals(root) && !path.startsWith(root + "/")) {
            throw new IllegalArgumentException("Failed to find configured root that contains " + path);
        }
        return path;
    }

    public static Uri getUriForFile(Context context, String authority, File file) {
        String root = rootPath(context);
        String relative = inside(root, file).substring(root.length());
        if (relative.startsWith("/")) relative = relative.substring(1);
        return new Uri.Builder().scheme("content").authority(authority)
                .encodedPath("/" + ROOT + "/" + Uri.encode(relative, "/")).build();
    }

    private File fileFor(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.isEmpty() || !ROOT.equals(segments.get(0))) {
            throw new IllegalArgumentException("Unable to find configured root for " + uri);
        }
        String root = rootPath(getContext());
        File file = new File(root, TextUtils.join("/", segments.subList(1, segments.size())));
        return new File(inside(root, file));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = fileFor(uri);
        if (projection == null) projection = new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
        MatrixCursor cursor = new MatrixCursor(projection, 1);
        Object[] row = new Object[projection.length];
        // Columns other than the two known ones stay in this cursor with null values, whereas
        // AndroidX drops them from the result.
        for (int i = 0; i < projection.length; i++) {
            if (OpenableColumns.DISPLAY_NAME.equals(projection[i])) row[i] = file.getName();
            else if (OpenableColumns.SIZE.equals(projection[i])) row[i] = file.length();
        }
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String name = fileFor(uri).getName();
        int dot = name.lastIndexOf('.');
        String type = dot < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        return type != null ? type : "application/octet-stream";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return fileFor(uri).delete() ? 1 : 0;
    }
}
