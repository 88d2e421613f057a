/*
 * Base class of the UI tests, with static helpers that start activities, click views, reach the
 * latest dialog, fake storage permissions and free space, and run host programs. JUnit runs the
 * inherited @Before ahead of each subclass test.
 */
package com.telreno.dniu;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.IntBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The steps a user takes in the tests: start a screen, click, look into the dialog shown; and running a host tool. */
public abstract class UiSteps {

    /**
     * Native graphics (in @GraphicsMode(NATIVE) classes) load on the main thread before any worker decodes: loaded first
     * on a worker, the JVM was seen to abort ("JniConstants: Class not found: java/nio/FloatBuffer").
     */
    @Before
    public void graphicsOnTheMainThread() {
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(IntBuffer.allocate(4));
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // With a null intent, an explicit one for type is made. setup() then takes the activity
        // through create, start, post-create, resume and becoming visible.
        return Robolectric.buildActivity(type, intent == null ? new Intent(RuntimeEnvironment.getApplication(), type) : intent)
                .setup().get();
    }

    /** Clicks as a user would: past the 500 ms double-click guard of ViewClickListener. */
    protected static void click(View view) {
        // Advancing the paused main looper by 600 ms also moves SystemClock.uptimeMillis, which
        // the guard reads, so even back-to-back calls each pass. The idle afterwards runs any work
        // the click posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Storage as on a phone for a download into dir: INTERNET granted at install, read with write as the user allows, and
     *  StatFs reporting the real free space of the disk there. */
    public static void storageFor(File dir) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Sizes are given in 4096-byte blocks, so 100 GiB free becomes 26,214,400 blocks.
        ShadowStatFs.registerStats(dir, (int) (dir.getTotalSpace() / 4096), (int) (dir.getFreeSpace() / 4096), (int) (dir.getUsableSpace() / 4096));
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static View inDialog(int id) {
        // Throws if no dialog has been shown yet, because dialog() then returns null.
        return dialog().getWindow().findViewById(id);
    }

    protected static String run(String... cmd) throws Exception {
        // stderr is merged into stdout so that a single read drains everything. Reading before
        // waitFor keeps a full pipe from stalling the process.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The output serves as the assertion message, so a non-zero exit fails the test and shows
        // what the tool printed.
        assertEquals(out, 0, p.waitFor());
        return out;
    }
}
