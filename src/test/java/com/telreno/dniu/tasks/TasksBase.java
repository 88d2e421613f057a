/*
 * Shared base for the task tests. The TestServer starts once per class, and before each test a new
 * phone number logs in. Its user is installed both in the app's globals and in this object, so the
 * screens and call act as the same user. waitFor is how tests keep pace with the app's background
 * work: it moves the main looper's clock forward and gives other threads real time to run.
 */
package com.telreno.dniu.tasks;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import com.telreno.dniu.UiSteps;

import server.TestServer;
import unnamed.ApiConfig;
import unnamed.UserSession;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signs a fresh user in for each test, as the app keeps a login (token + current user). */
public abstract class TasksBase extends UiSteps {

    /**
     * Starts from the clock so that separate runs differ, and grows by one per test so that each
     * test gets its own phone.
     */
    static int seq = (int) (System.nanoTime() % 100000);
    String phone;
    String token;

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    @Before
    public void signIn() throws Exception {
        // Example: seq 12345 gives 10000000 + 12345 = 10012345 and the phone 13610012345. The
        // modulo keeps the sum below 100000000, so the number always has eight digits.
        phone = String.format("136%08d", 10000000 + (seq++ % 90000000));
        use(TestServer.login(phone));
    }

    /**
     * Also called after TestServer.setUser to reload a changed user. The token goes to this object
     * for call and to ApiConfig for the app, and the JSON is both saved and parsed into
     * UserSession.currentUser.
     */
    void use(String userJson) throws Exception {
        token = new JSONObject(userJson).getString("token");
        ApiConfig.token = token;
        UserSession.saveUserInfo(RuntimeEnvironment.getApplication(), userJson);
        UserSession.currentUser = UserSession.parseUser(userJson);
    }

    /** Calls the server as the app would, with this user's token; returns the envelope. */
    JSONObject call(String path, String form) {
        // With an empty form only the token is sent, for example token=T.
        return TestServer.call(path, "token=" + token + (form.isEmpty() ? "" : "&" + form));
    }

    static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /** Runs the main looper (time moves on) and lets background threads work until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Runs up to 300 rounds, each advancing looper time by 100 ms and sleeping 20 ms of real
        // time, so it waits about 30 s of virtual time. The final assert fails the test if the
        // condition still does not hold.
        for (int i = 0; i < 300 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue("condition not reached", condition.call());
    }

    static String dialogTitle() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    static View positive() {
        return ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE);
    }

    static boolean visible(View v) {
        return v.getVisibility() == View.VISIBLE;
    }
}
