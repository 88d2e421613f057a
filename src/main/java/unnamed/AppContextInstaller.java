/*
 * Stores the Application in a static field for code that lacks its own Context.
 */
package unnamed;

import android.app.Application;
import android.content.Context;

/**
 * Called from Application.attachBaseContext; keeps the application context for helpers that
 * have no Context parameter.
 */
public class AppContextInstaller {

    /**
     * Null until install runs; AppPrefs and ClipUtil.clearCache read it.
     */
    public static Context context;

    public static void install(Application application) {
        context = application;
    }
}
