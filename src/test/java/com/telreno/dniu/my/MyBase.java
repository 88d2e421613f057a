/*
 * Base class for the screen tests: it starts the test server once per class and signs in a fresh
 * phone number before each test. It also provides helpers that install a user JSON as the app's
 * session and drive the main looper until asynchronous work completes.
 */
package com.telreno.dniu.my;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import com.telreno.dniu.UiSteps;

import server.TestServer;
import unnamed.ApiConfig;
import unnamed.UserSession;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signs a fresh user in for each test, as the app keeps it after login (token + current user). */
public abstract class MyBase extends UiSteps {

    /**
     * seq is shared by every subclass in the JVM and seeded from the clock, so numbers differ
     * between runs.
     */
    static int seq = (int) (System.nanoTime() % 100000);
    String phone;

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    @Before
    public void signIn() throws Exception {
        phone = newPhone();
        use(TestServer.login(phone));
    }

    static String newPhone() {
        // Adding 10000000 to a value below 90000000 always gives eight digits, so seq 12345 yields
        // 13910012345.
        return String.format("139%08d", 10000000 + (seq++ % 90000000));
    }

    static void use(String userJson) throws Exception {
        // The token, the stored user info and the parsed current user all come from the same JSON,
        // so requests and screens see one user.
        ApiConfig.token = new JSONObject(userJson).getString("token");
        UserSession.saveUserInfo(RuntimeEnvironment.getApplication(), userJson);
        UserSession.currentUser = UserSession.parseUser(userJson);
    }

    /** The user as the server holds it now. */
    JSONObject serverUser() throws Exception {
        return new JSONObject(TestServer.setUser(phone));
    }

    /** Runs the main looper (and lets background threads work) until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // This runs up to 200 rounds of 25 ms of looper time plus a 25 ms real sleep, about five
        // seconds in all. The sleep gives background threads real time to answer. The last check
        // turns a timeout into a failed assertion.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            if (condition.call()) return;
            Thread.sleep(25);
        }
        assertTrue("condition not reached", condition.call());
    }

    static void idle(long millis) throws Exception {
        // Time advances in 50 ms steps, rounding up, so idle(75) runs two steps. The final idle()
        // runs anything already due.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

}
