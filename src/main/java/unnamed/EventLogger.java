/*
 * Thin wrappers over Context broadcasts for events inside this app. logEvent sends an intent
 * carrying only the action, and register subscribes one receiver to one action. Each register call
 * must be matched by unregister, with the same Context and receiver.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * App-internal broadcasts: an event is sent as a broadcast limited to this package, and receivers
 * are registered for one action.
 */
public class EventLogger {

    public static void logEvent(Context context, String action) {
        Intent intent = new Intent(action);
        // setPackage restricts delivery to receivers in this app.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static void register(Context context, String action, BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter(action);
        // The flag overload exists from API 33; it stops the receiver from getting broadcasts sent
        // by other apps.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static void unregister(Context context, BroadcastReceiver receiver) {
        // Throws IllegalArgumentException if the receiver is not registered.
        context.unregisterReceiver(receiver);
    }

}
