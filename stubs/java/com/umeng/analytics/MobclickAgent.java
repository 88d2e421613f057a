// Stand-in for Umeng's MobclickAgent (analytics): does nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    /**
     * Does nothing here; Umeng's version saves pending statistics before the process dies.
     */
    public static void onKillProcess(Context context) {
    }
}
