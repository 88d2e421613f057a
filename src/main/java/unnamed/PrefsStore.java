/*
 * Reads and writes string values in one private shared-preferences file named by NAME. putString
 * saves with apply, so it returns before the value reaches disk, while a getString right after it
 * already sees the new value.
 */
package unnamed;

import android.content.Context;

/**
 * String values in the app's shared preferences.
 */
public class PrefsStore {

    public static final String NAME = "dniu";

    public static String getString(Context context, String key, String def) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, def);
    }

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

}
