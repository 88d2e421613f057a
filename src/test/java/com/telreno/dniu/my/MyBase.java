package com.telreno.dniu.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import server.TestServer;
import unnamed.ApiConfig;
import unnamed.UserSession;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signs a fresh user in for each test, as the app keeps it after login (token + current user). */
public abstract class MyBase {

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
        return String.format("139%08d", 10000000 + (seq++ % 90000000));
    }

    static void use(String userJson) throws Exception {
        ApiConfig.token = new JSONObject(userJson).getString("token");
        UserSession.saveUserInfo(RuntimeEnvironment.getApplication(), userJson);
        UserSession.currentUser = UserSession.parseUser(userJson);
    }

    /** The user as the server holds it now. */
    JSONObject serverUser() throws Exception {
        return new JSONObject(TestServer.setUser(phone));
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent == null ? new Intent(RuntimeEnvironment.getApplication(), type) : intent)
                .setup().get();
    }

    /** Runs the main looper (and lets background threads work) until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            if (condition.call()) return;
            Thread.sleep(25);
        }
        assertTrue("condition not reached", condition.call());
    }

    static void idle(long millis) throws Exception {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks as a user would: past the 500 ms double-click guard of ViewClickListener. */
    static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static View inDialog(int id) {
        return dialog().getWindow().findViewById(id);
    }
}
