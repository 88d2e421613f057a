/*
 * Returns scroll factors, hover slop and the menu-shortcut setting from ViewConfiguration, with
 * fallbacks for API levels that lack the platform getters. The scroll-factor methods use the
 * platform values from API 26. Below that they share getScrollFactor, which tries a reflected
 * hidden method on API 25 and otherwise uses the theme's list item height. The hover and shortcut
 * methods switch at API 28.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;

public final class ViewConfigurationCompat {
    /**
     * Resolved only in the static block and only on API 25; on other levels it stays null and the
     * reflection path is skipped.
     */
    public static Method scrollFactorMethod;

    static {
        if (Build.VERSION.SDK_INT == 25) {
            try {
                scrollFactorMethod = ViewConfiguration.class.getDeclaredMethod("getScaledScrollFactor");
            } catch (Exception e) {
                // Ignore
            }
        }
    }

    public static float getScrollFactor(ViewConfiguration config, Context context) {
        // Because the method is only looked up on API 25, reflection is used there alone; a failed
        // call or a null result falls through to the theme lookup.
        if (Build.VERSION.SDK_INT >= 25 && scrollFactorMethod != null) {
            try {
                Integer result = (Integer) scrollFactorMethod.invoke(config);
                if (result != null) {
                    return result;
                }
            } catch (Exception e) {
                // Ignore
            }
        }
        TypedValue outValue = new TypedValue();
        // The fallback factor is listPreferredItemHeight converted to pixels with the display
        // metrics; if the theme does not define it, the result is 0.
        if (context.getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, outValue, true)) {
            return outValue.getDimension(context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    /**
     * Returns the multiplier applied to vertical scroll deltas, in pixels.
     *
     * @param config   The view configuration to use.
     * @param context The {@link Context} to use to access xml resources, if necessary.
     * @return The multiplier to be applied to vertical scroll values, in pixels.
     */
    public static float getVerticalScrollFactor(ViewConfiguration config, Context context) {
        if (Build.VERSION.SDK_INT >= 26) {
            return config.getScaledVerticalScrollFactor();
        } else {
            return getScrollFactor(config, context);
        }
    }

    /**
     * Returns the multiplier applied to horizontal scroll deltas, in pixels.
     *
     * @param config   The view configuration to use.
     * @param context The {@link Context} to use to access xml resources, if necessary.
     * @return The multiplier to be applied to horizontal scroll values, in pixels.
     */
    public static float getHorizontalScrollFactor(ViewConfiguration config, Context context) {
        if (Build.VERSION.SDK_INT >= 26) {
            return config.getScaledHorizontalScrollFactor();
        } else {
            return getScrollFactor(config, context);
        }
    }

    /**
     * Returns the hover slop; before API 28 half the touch slop is used.
     *
     * @param config The view configuration to use.
     * @return The hover slop, in pixels.
     */
    public static int getHoverSlop(ViewConfiguration config) {
        if (Build.VERSION.SDK_INT >= 28) {
            return config.getScaledHoverSlop();
        } else {
            // Integer division rounds down, so a touch slop of 25 gives 12.
            return config.getScaledTouchSlop() / 2;
        }
    }

    /**
     * Reports whether menu shortcuts should be shown when a keyboard is present.
     *
     * @param config The view configuration to use.
     * @param context The {@link Context} to use to access xml resources, if necessary.
     * @return Returns true if the device should show the menu shortcuts.
     */
    public static boolean shouldShowMenuShortcuts(ViewConfiguration config, Context context) {
        if (Build.VERSION.SDK_INT >= 28) {
            return config.shouldShowMenuShortcutsWhenKeyboardPresent();
        } else {
            Resources res = context.getResources();
            // getIdentifier returns 0 when the framework resource is absent, and then the result
            // is false without reading any boolean.
            int resId = res.getIdentifier(
                    "config_showMenuShortcutsWhenKeyboardPresent",
                    "bool",
                    "android");
            return resId != 0 && res.getBoolean(resId);
        }
    }
}
