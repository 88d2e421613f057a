/*
 * Base for the clip tests. Before each test it signs in a fresh phone number on the test server as
 * a member with set quotas, then installs the returned token and user in the app's static session.
 * It also makes real short videos with ffmpeg and reads them back with ffprobe, so file sizes,
 * dimensions and durations can be compared. Those readings are fed into Robolectric's metadata
 * retriever shadow, which reads no media itself, and waitFor lets asynchronous work finish by
 * idling the main looper between checks.
 */
package com.telreno.dniu.cut;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.concurrent.Callable;

import com.telreno.dniu.UiSteps;

import server.TestServer;
import unnamed.ApiConfig;
import unnamed.UserSession;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A member signed in on the test server, real small videos made with ffmpeg, and UI helpers. */
public abstract class CutBase extends UiSteps {

    /**
     * Seeded from the clock so separate runs use different phone numbers on a server that may
     * still hold earlier users.
     */
    static int seq = (int) (System.nanoTime() % 100000);
    String phone;

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    @Before
    public void signIn() throws Exception {
        // The 8 digits always lie in 10000000..99999999, so seq 42 gives "13610000042". seq is
        // shared and incremented, so each test gets a new user.
        phone = String.format("136%08d", 10000000 + (seq++ % 90000000));
        TestServer.login(phone);
        // Sets level 4, 30 VIP days, and 3 clips and 3 downloads. A test that spends one download
        // then reads "2" back from the server.
        use(TestServer.setUser(phone, "level", "4", "vipDays", "30", "clipNum", "3", "downloadStrip", "3"));
        storageFor(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile());
    }

    static void use(String userJson) throws Exception {
        // The server's user JSON carries the token used by later API calls, and the parsed user
        // stands as the signed-in session.
        ApiConfig.token = new JSONObject(userJson).getString("token");
        UserSession.currentUser = UserSession.parseUser(userJson);
    }

    JSONObject serverUser() throws Exception {
        return new JSONObject(TestServer.setUser(phone));
    }

    static File makeVideo(String name) throws Exception {
        return makeVideo(name, 2);
    }

    /** A 320x240 test pattern with a tone, made by ffmpeg. */
    static File makeVideo(String name, int seconds) throws Exception {
        // nanoTime in the name keeps apart files made by tests that pass the same name.
        File f = new File(System.getProperty("java.io.tmpdir"), name + System.nanoTime() + ".mp4");
        f.deleteOnExit();
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=10", "-f", "lavfi", "-i",
                "sine=frequency=440", "-t", "" + seconds, "-pix_fmt", "yuv420p", "-shortest", f.getPath());
        return f;
    }

    /** ffprobe's "width,height,duration" of a file. */
    static String probe(File f) throws Exception {
        String[] v = run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "stream=width,height:format=duration",
                "-of", "default=nw=1:nk=1", f.getPath()).trim().split("\\s+");
        // ffprobe prints width, height, then duration, and the duration is rounded to a tenth. For
        // example, 2.0333 becomes 20 / 10.0 = 2.0, giving "320,240,2.0".
        return v[0] + "," + v[1] + "," + Math.round(Double.parseDouble(v[2]) * 10) / 10.0;
    }

    /** What a phone's MediaMetadataRetriever reads from the file, taken by ffprobe; its first frame, by ffmpeg. */
    static void fillMetadata(File f) throws Exception {
        String[] p = probe(f).split(",");
        String path = f.getPath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, p[0]);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, p[1]);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        // Duration is given in milliseconds, as the retriever reports it, so 2.0 s gives "2000".
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(Math.round(Double.parseDouble(p[2]) * 1000)));
        File png = File.createTempFile("frame", ".png");
        run("ffmpeg", "-v", "error", "-y", "-i", path, "-frames:v", "1", png.getPath());
        ShadowMediaMetadataRetriever.addFrame(path, 0, BitmapFactory.decodeFile(png.getPath()));
        png.delete();
    }

    static <T extends Activity> T start(Class<T> type, String key, java.io.Serializable value) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra(key, value));
    }

    static String text(android.widget.TextView v) {
        return v.getText().toString();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Runs up to 600 rounds of 50 ms, about 30 s, idling the main looper each round so posted
        // callbacks run. The final check fails the test if the condition never held.
        for (int i = 0; i < 600 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("condition not reached", condition.call());
    }

}
