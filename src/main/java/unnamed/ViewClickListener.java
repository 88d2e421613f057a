/*
 * Subclasses put their click work in onViewClick. onClick passes a click on only when at least
 * MIN_CLICK_INTERVAL of uptime has gone by.
 */
package unnamed;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that drops a second click arriving within 500 ms of the last one it passed on.
 */
public abstract class ViewClickListener implements View.OnClickListener {

    public static final long MIN_CLICK_INTERVAL = 500;
    /**
     * Starting at minus the interval lets the first click through even at uptime 0: 0 - (-500) =
     * 500, which meets the >= test.
     */
    public long lastClickTime = -MIN_CLICK_INTERVAL;

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (now - lastClickTime >= MIN_CLICK_INTERVAL) {
            lastClickTime = now;
            onViewClick(v);
        }
    }

    public abstract void onViewClick(View v);
}
