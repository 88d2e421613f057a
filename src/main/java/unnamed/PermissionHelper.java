/*
 * Asks the context whether this process, identified by its own pid and uid, holds one permission,
 * and returns the raw result code.
 */
package unnamed;

import android.content.Context;
import android.os.Process;

/**
 * Permission check: 0 (PERMISSION_GRANTED) when the app holds the permission.
 */
public class PermissionHelper {

    public static int check(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
