/*
 * Robolectric tests of the splash screen and the application's crash handler, run without MyBase.
 * Each test clears the static token, stored user info and current user, then builds MainActivity.
 * It polls the main looper to see whether auto-login started HomeActivity. A default uncaught
 * exception handler, installed once per class, records what the app hands on.
 */
package com.telreno.dniu.start;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.telreno.dniu.R;
import com.telreno.dniu.activity.HomeActivity;
import com.telreno.dniu.activity.MainActivity;
import com.telreno.dniu.activity.MyApplication;
import com.telreno.dniu.activity.login.LoginActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import server.TestServer;
import unnamed.ApiConfig;
import unnamed.ClipUtil;
import unnamed.Constants;
import unnamed.UserSession;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The splash screen (MainActivity): its buttons and the auto-login with a stored user. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Set by the default handler installed in server(); the crash test expects the exact exception
     * object here.
     */
    static Throwable handedOn;

    @BeforeClass
    public static void server() {
        TestServer.start();
        // in place before the app starts, as a phone's crash reporting is
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn = e);
    }

    @Before
    public void freshStart() {
        // These statics outlive a test, so each test starts with no token, no cached user info and
        // no current user.
        ApiConfig.token = "";
        Constants.userInfo = "";
        UserSession.currentUser = null;
    }

    /**
     * Polls up to 200 times, idling the looper and sleeping 25 ms so background login calls can
     * answer. peek leaves the intent in place for later reads, and null after about five seconds
     * means nothing was started.
     */
    static Intent started(Activity activity) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).peekNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(25);
        }
        return null;
    }

    @Test
    public void splashShowsLogoAndButtonsAndLoginOpensLogin() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.cutView).getVisibility());
        assertEquals(View.VISIBLE, main.loginView.getVisibility());
        // The logo takes five sixths of the screen height, so a 1920 px screen gives 1600 px.
        assertEquals(ClipUtil.getScreenHeight(main) * 5 / 6, main.logoImage.getLayoutParams().height);
        assertNull("no stored user, so no auto-login", started(main));

        // 600 ms of looper time runs before the tap, so delayed tasks due in that span have run
        // first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        main.loginView.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void storedUserLogsInAutomaticallyAndOpensHome() throws Exception {
        // 13700 is followed by six digits from the clock, so a value of 42 gives 13700000042.
        String phone = "13700" + String.format("%06d", (int) (System.nanoTime() % 1000000));
        String user = TestServer.login(phone);
        // Only the stored user info is set; the token and the current user must come from the
        // auto-login.
        UserSession.saveUserInfo(RuntimeEnvironment.getApplication(), user);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = started(main);
        assertNotNull(next);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals(new JSONObject(user).getString("token"), ApiConfig.token);
        assertEquals(phone, UserSession.currentUser.getPhone());
    }

    @Test
    public void crashIsHandedOnAndTheStartReopened() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        RuntimeException crash = new IllegalStateException("crash");
        // The application's handler must pass the same crash on to the default handler installed
        // above and start MainActivity again.
        app.uncaughtException(Thread.currentThread(), crash);
        assertSame(crash, handedOn);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storedUserWithDeadTokenStaysOnSplash() throws Exception {
        UserSession.saveUserInfo(RuntimeEnvironment.getApplication(),
                new JSONObject().put("token", "no-such-token").put("userId", "1").toString());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls until the login button is clickable again, up to 200 rounds of 25 ms, because the
        // refused auto-login answers asynchronously.
        for (int i = 0; i < 200 && !main.loginView.isClickable(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("the login button works again after the refused auto-login", main.loginView.isClickable());
        assertNull(shadowOf(main).peekNextStartedActivity());
        assertNull(UserSession.currentUser);
        HomeActivity.sessionExpired = false; // set by the refused call (code 500002)
    }
}
