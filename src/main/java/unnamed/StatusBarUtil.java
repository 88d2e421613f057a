/*
 * Static helpers acting on an activity's window and decor view. setStatusBarColor and setupInsets
 * both clear the translucent flag and let the window draw the bar background before setting a
 * colour. setStatusBarColor darkens its colour through calculateColor. setupInsets instead makes
 * the bar transparent, lets the layout extend under it and pushes one view down by the bar's
 * height.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar colour, icon mode and drawing content under a transparent status bar.
 */
public class StatusBarUtil {

    /**
     * Colours the status bar; alpha (0-255) darkens the colour, 0 keeps it as given.
     */
    public static void setStatusBarColor(Activity activity, int color, int alpha) {
        Window window = activity.getWindow();
        // The translucent flag would override the colour set below, and the draw-background flag
        // is what lets setStatusBarColor take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(calculateColor(color, alpha));
    }

    // 状态栏图标和文字使用深色
    public static void setLightStatusBar(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // OR-ing keeps the flags already set on the decor view.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * Content is drawn under a transparent status bar; offsetView (may be null) is moved down by the
     * status bar height.
     */
    public static void setupInsets(Activity activity, View offsetView) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        // Layout-fullscreen puts content under the status bar. Layout-stable keeps the insets from
        // changing as bars show or hide.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        if (offsetView != null && offsetView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) offsetView.getLayoutParams();
            // The margin is added to, not set, so calling this twice for the same view moves it
            // down by two bar heights.
            lp.topMargin += ClipUtil.getStatusBarHeight(activity);
            offsetView.setLayoutParams(lp);
        }
    }

    public static int calculateColor(int color, int alpha) {
        if (alpha == 0) {
            return color;
        }
        // Example: alpha 51 gives a = 1 - 0.2 = 0.8, so red 200 becomes (int)(160 + 0.5) = 160.
        // The result is always opaque, while alpha 0 returns the colour with its own alpha.
        float a = 1 - alpha / 255f;
        int red = (int) (Color.red(color) * a + 0.5);
        int green = (int) (Color.green(color) * a + 0.5);
        int blue = (int) (Color.blue(color) * a + 0.5);
        return Color.rgb(red, green, blue);
    }
}
