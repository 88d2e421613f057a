/*
 * Stores and reads an IBinder in a Bundle on any API level. On API 18 (JELLY_BEAN_MR2) and later
 * it calls the Bundle binder methods directly. Below that it goes to the nested reflection helper,
 * which looks up the older getIBinder/putIBinder methods once and caches them in static fields. If
 * the reflection path is unavailable, a get returns null and a put does nothing; neither throws.
 */
package unnamed;

import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class BundleCompat {
    public static void putBinder(Bundle bundle, String key, IBinder value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Do things for jellybean mr2 and above
            bundle.putBinder(key, value);
        } else {
            // Pre-18 path. If putIBinder cannot be found or fails, the value is silently not
            // stored.
            BundleReflection.putBinder(bundle, key, value);
        }
    }

    public static IBinder getBinder(Bundle bundle, String key) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Do things for jellybean mr2 and above
            return bundle.getBinder(key);
        } else {
            // Pre-18 path. It returns null both when the key is absent and when reflection is
            // unavailable, so callers cannot tell these cases apart.
            return BundleReflection.getBinder(bundle, key);
        }
    }

    public static class BundleReflection {
        /**
         * Each resolved flag records that a lookup was attempted, even a failed one, so getMethod
         * runs at most once per process. The matching Method field then holds the result, or null.
         */
        public static boolean getIBinderResolved;
        public static boolean putIBinderResolved;
        public static Method getIBinderMethod;
        public static Method putIBinderMethod;

        public static IBinder getBinder(Bundle bundle, String key) {
            if (!getIBinderResolved) {
                try {
                    Method method = Bundle.class.getMethod("getIBinder", String.class);
                    method.setAccessible(true);
                    getIBinderMethod = method;
                } catch (NoSuchMethodException e) {
                }
                // The flag is set after a NoSuchMethodException too, so a missing method is never
                // looked up again and every later call takes the null branch.
                getIBinderResolved = true;
            }
            if (getIBinderMethod != null) {
                try {
                    return (IBinder) getIBinderMethod.invoke(bundle, key);
                } catch (InvocationTargetException e) {
                } catch (IllegalAccessException e) {
                } catch (IllegalArgumentException e) {
                }
                // Any invocation failure clears the cached method while the resolved flag stays
                // true. From then on this path always returns null without retrying.
                getIBinderMethod = null;
            }
            return null;
        }


        public static void putBinder(Bundle bundle, String key, IBinder value) {
            if (!putIBinderResolved) {
                try {
                    Method method = Bundle.class
                            .getMethod("putIBinder", String.class, IBinder.class);
                    method.setAccessible(true);
                    putIBinderMethod = method;
                } catch (NoSuchMethodException e) {
                }
                putIBinderResolved = true;
            }
            if (putIBinderMethod != null) {
                try {
                    putIBinderMethod.invoke(bundle, key, value);
                    return;
                } catch (InvocationTargetException e) {
                } catch (IllegalAccessException e) {
                } catch (IllegalArgumentException e) {
                }
                // Same rule as getBinder: after one failed invoke, later puts become silent
                // no-ops.
                putIBinderMethod = null;
            }
        }
    }
}
