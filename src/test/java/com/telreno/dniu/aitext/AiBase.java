/*
 * Shared setup for the editor tests. The test server starts once per class. signIn creates a new
 * phone user on it and puts the returned token and parsed user into the app's static state, so app
 * code sends requests as that member. makeVideo writes a real clip with ffmpeg and registers its
 * size and length with the MediaMetadataRetriever shadow, which is how the app reads them.
 * waitFor, click and the dialog helpers drive the paused main looper.
 */
package com.telreno.dniu.aitext;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import com.telreno.dniu.UiSteps;

import server.TestServer;
import unnamed.ApiConfig;
import unnamed.UserSession;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A member signed in on the test server as the app keeps it, small videos made by ffmpeg, UI helpers. */
public abstract class AiBase extends UiSteps {

    /**
     * Seeding from the clock makes the phone numbers differ between runs.
     */
    static int seq = (int) (System.nanoTime() % 100000);
    String phone;

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    /** A fresh user, level 2 member for 30 days with 3 of each quota, plus the given fields. */
    void signIn(String... fields) throws Exception {
        // 10000000 plus a value below 90000000 always has eight digits, so seq 4242 gives
        // 13710004242.
        phone = String.format("137%08d", 10000000 + (seq++ % 90000000));
        TestServer.login(phone);
        // The eight default entries come first, and the caller's name/value pairs are copied after
        // them, as with signIn("level", "4").
        String[] all = Arrays.copyOf(new String[]{"level", "2", "vipDays", "30", "transformNum", "3", "parsingNum", "3"}, 8 + fields.length);
        System.arraycopy(fields, 0, all, 8, fields.length);
        String user = TestServer.setUser(phone, all);
        ApiConfig.token = new JSONObject(user).getString("token");
        // Both fields are static, so the signed-in user carries over to every screen the test
        // starts afterwards.
        UserSession.currentUser = UserSession.parseUser(user);
        // Internet is granted at install; storage as the app asks at its start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static File makeVideo() throws Exception {
        return makeVideo(2, 10);
    }

    /** A 320x240 test pattern of the given length and frame rate; MediaMetadataRetriever's shadow gets what ffprobe reads from it. */
    static File makeVideo(int seconds, int fps) throws Exception {
        File f = new File(System.getProperty("java.io.tmpdir"), "ai" + System.nanoTime() + ".mp4");
        f.deleteOnExit();
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=" + fps, "-t", "" + seconds, "-pix_fmt", "yuv420p", f.getPath());
        String[] p = probe(f).split(",");
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, p[0]);
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, p[1]);
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        // probe gives the duration in seconds with one decimal; multiplied by 1000 and rounded,
        // "2.0" is registered as 2000 ms.
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(Math.round(Double.parseDouble(p[2]) * 1000)));
        return f;
    }

    /** ffprobe's "width,height,duration" of the first stream and the file. */
    static String probe(File f) throws Exception {
        String[] v = run("ffprobe", "-v", "error", "-show_entries", "stream=width,height:format=duration", "-of",
                "default=nw=1:nk=1", f.getPath()).trim().split("\\s+");
        // Two tokens mean that no width and height were printed: the size becomes 0,0 and the
        // second token is taken as the duration. The duration is rounded to tenths, so 2.033 gives
        // 2.0.
        return v.length == 2 ? "0,0," + v[1] : v[0] + "," + v[1] + "," + Math.round(Double.parseDouble(v[2]) * 10) / 10.0;
    }

    static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /** Runs the main looper (its clock 100 ms a round, so 3 s polls come) while background threads work. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 400 rounds run, which is 40 s of looper time and at least 10 s of real time; the
        // sleep gives worker threads a chance to run.
        for (int i = 0; i < 400 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
        // The condition is checked again after the loop, so one met on the last round still
        // passes.
        assertTrue("condition not reached", condition.call());
    }

    /** Clicks past the double-click guard of ViewClickListener. */
    protected static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Unlike UiSteps.click, this fails when performClick returns false, that is, when the view
        // has no click listener.
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog alert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message(AlertDialog dialog) {
        // String.valueOf turns a missing message into "null" rather than throwing.
        return String.valueOf(shadowOf(dialog).getMessage());
    }
}
