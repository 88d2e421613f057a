/*
 * A plain callback holder for the avatar load: success does nothing, and failure shows a short
 * toast.
 */
package unnamed;

import android.app.Activity;
import android.widget.Toast;

/**
 * Load listener of the avatar preview: tells the user when the picture cannot be shown.
 */
public class AvatarLoadListener {

    /**
     * The toast is shown on this activity, so it must still be usable when onLoadFailed runs.
     */
    public Activity activity;

    public AvatarLoadListener(Activity activity) {
        this.activity = activity;
    }

    public void onResourceReady() {
    }

    /**
     * Shows a short toast.
     */
    public void onLoadFailed() {
        Toast.makeText(activity, "头像加载失败，请重新选择", Toast.LENGTH_SHORT).show();
    }
}
