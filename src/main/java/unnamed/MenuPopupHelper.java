/*
 * Builds and shows a popup for a menu builder next to an anchor view, creating the popup lazily
 * and dropping it once it is dismissed. getPopup caches the popup that createPopup builds, and
 * createPopup picks a cascading or a standard popup by screen size. showAt configures the popup
 * and shows it; tryShow and tryShowAt call it only when there is an anchor, and return false
 * otherwise. The internal dismiss listener clears the cached popup, so the next show builds a new
 * one from the current settings.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.appcompat.R;

public class MenuPopupHelper {
    public final Context context;
    public final MenuBuilder menu;
    public final boolean overlapAnchor;
    public MenuPopup popup;
    public PopupWindow.OnDismissListener dismissListener;
    public View anchorView;
    public int gravity = Gravity.START;

    /**
     * Set on every popup this helper creates. It runs onInternalDismiss, so the cached popup is
     * dropped before the caller's listener hears of the dismissal.
     */
    public final PopupWindow.OnDismissListener internalDismissListener = new PopupWindow.OnDismissListener() {
        public void onDismiss() {
            MenuPopupHelper.this.onInternalDismiss();
        }
    };
    public final int defStyleAttr;

    public final int defStyleRes;
    public MenuPresenter.Callback callback;
    public boolean forceShowIcon;

    public MenuPopupHelper(Context context, MenuBuilder menu, View anchorView, boolean overlapAnchor, int defStyleAttr) {
        this(context, menu, anchorView, overlapAnchor, defStyleAttr, 0);
    }

    public MenuPopupHelper(Context context, MenuBuilder menu, View anchorView, boolean overlapAnchor, int defStyleAttr, int defStyleRes) {
        this.context = context;
        this.menu = menu;
        this.anchorView = anchorView;
        this.overlapAnchor = overlapAnchor;
        this.defStyleAttr = defStyleAttr;
        this.defStyleRes = defStyleRes;
    }

    public final MenuPopup createPopup() {
        WindowManager windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point displaySize = new Point();
        // From API 17 on, the real display size is read; earlier versions use getSize.
        if (Build.VERSION.SDK_INT >= 17) {
            display.getRealSize(displaySize);
        } else {
            display.getSize(displaySize);
        }

        boolean enableCascadingSubmenus;
        // Cascading submenus are enabled only when the smaller screen side reaches the dimension
        // resource, so a 720x1280 screen is judged by its 720.
        if (Math.min(displaySize.x, displaySize.y) >= this.context.getResources().getDimensionPixelSize(R.dimen.abc_cascading_menus_min_smallest_width)) {
            enableCascadingSubmenus = true;
        } else {
            enableCascadingSubmenus = false;
        }

        MenuPopup menuPopup;
        if (enableCascadingSubmenus) {
            menuPopup = new CascadingMenuPopup(this.context, this.anchorView, this.defStyleAttr, this.defStyleRes, this.overlapAnchor);
        } else {
            menuPopup = new StandardMenuPopup(this.context, this.menu, this.anchorView, this.defStyleAttr, this.defStyleRes, this.overlapAnchor);
        }

        // Settings held by the helper are copied onto each new popup here, including the menu,
        // which the cascading constructor does not receive. Gravity and anchor changes made
        // earlier take effect on the next popup created.
        menuPopup.setMenu(this.menu);
        menuPopup.setOnDismissListener(this.internalDismissListener);
        menuPopup.setAnchorView(this.anchorView);
        menuPopup.setCallback(this.callback);
        menuPopup.setForceShowIcon(this.forceShowIcon);
        menuPopup.setGravity(this.gravity);
        return menuPopup;
    }

    public void dismiss() {
        if (this.isShowing()) {
            this.popup.dismiss();
        }
    }

    public MenuPopup getPopup() {
        if (this.popup == null) {
            this.popup = this.createPopup();
        }

        return this.popup;
    }

    public boolean isShowing() {
        MenuPopup popup = this.popup;
        return popup != null && popup.isShowing();
    }

    public void onInternalDismiss() {
        // Clearing the reference first makes getPopup build a fresh popup next time, and makes
        // isShowing report false inside the caller's listener.
        this.popup = null;
        PopupWindow.OnDismissListener listener = this.dismissListener;
        if (listener != null) {
            listener.onDismiss();
        }

    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    public void setForceShowIcon(boolean forceShowIcon) {
        // Passed to a live popup at once, as setCallback also does; gravity and anchor changes
        // reach a popup only when it is created.
        this.forceShowIcon = forceShowIcon;
        MenuPopup popup = this.popup;
        if (popup != null) {
            popup.setForceShowIcon(forceShowIcon);
        }

    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setCallback(MenuPresenter.Callback callback) {
        this.callback = callback;
        MenuPopup popup = this.popup;
        if (popup != null) {
            popup.setCallback(callback);
        }

    }

    public void checkAnchor() {
        // Throws only when no popup is showing and no anchor is set, the one case in which tryShow
        // returns false.
        if (!this.tryShow()) {
            throw new IllegalStateException("MenuPopupHelper cannot be used without an anchor");
        }
    }

    public final void showAt(int xOffset, int yOffset, boolean useOffsets, boolean overlap) {
        MenuPopup menuPopup = this.getPopup();
        menuPopup.setOverlapAnchor(overlap);
        if (useOffsets) {
            // When the gravity, resolved for the anchor's layout direction, has its low three bits
            // equal to 5, the anchor width is subtracted from xOffset.
            if ((GravityCompat.getAbsoluteGravity(this.gravity, ViewCompat.getLayoutDirection(this.anchorView)) & 7) == 5) {
                xOffset -= this.anchorView.getWidth();
            }

            menuPopup.setHorizontalOffset(xOffset);
            menuPopup.setVerticalOffset(yOffset);
            float density = this.context.getResources().getDisplayMetrics().density;
            // The epicenter is a 48dp square centred on the offsets: at density 2, halfSize is 48,
            // so offsets (100, 200) give the rect (52, 152, 148, 248).
            int halfSize = (int) (density * 48.0F / 2.0F);
            menuPopup.setEpicenterBounds(new Rect(xOffset - halfSize, yOffset - halfSize, xOffset + halfSize, yOffset + halfSize));
        }

        menuPopup.show();
    }

    public boolean tryShow() {
        if (this.isShowing()) {
            return true;
        } else if (this.anchorView == null) {
            return false;
        } else {
            this.showAt(0, 0, false, false);
            return true;
        }
    }

    public boolean tryShowAt(int x, int y) {
        if (this.isShowing()) {
            return true;
        } else if (this.anchorView == null) {
            return false;
        } else {
            // Unlike tryShow, this applies the offsets and lets the popup overlap the anchor.
            this.showAt(x, y, true, true);
            return true;
        }
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        this.dismissListener = listener;
    }
}
