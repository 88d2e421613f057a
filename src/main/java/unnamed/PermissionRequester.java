/*
 * Forwards a permission request to the activity. requestCode comes back unchanged in the result
 * callback, so callers can tell requests apart.
 */
package unnamed;

import android.app.Activity;

/**
 * Asks the system for permissions; the answer arrives in the activity's
 * onRequestPermissionsResult.
 */
public class PermissionRequester {

    public static void request(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
