/*
 * Drives the sign-in screens under Robolectric against an in-process TestServer, covering the
 * agreement dialog, SMS code sending, code login and the profile step that new users get after it.
 * The server starts once per class, and before each test the static token, user info and current
 * user are cleared so no sign-in carries over from an earlier test. Each test takes a fresh phone
 * number from the shared counter seq, so users on the server never collide. Server replies come
 * back asynchronously, so every step that depends on one goes through waitFor, which polls while
 * draining the main looper.
 */
package com.telreno.dniu.login;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.telreno.dniu.R;
import com.telreno.dniu.UiSteps;
import com.telreno.dniu.activity.HomeActivity;
import com.telreno.dniu.activity.login.LoginActivity;
import com.telreno.dniu.activity.login.LoginNextActivity;
import com.telreno.dniu.activity.web.SimpleWebViewActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import server.TestServer;
import unnamed.ApiConfig;
import unnamed.Constants;
import unnamed.PrefsStore;
import unnamed.UserSession;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in through LoginActivity (agreement, SMS code, login) and LoginNextActivity (profile). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginTest extends UiSteps {

    /**
     * Seeds phone numbers from the clock so that repeated runs against a long-lived server are
     * unlikely to reuse a number; it stays below 1000000, so 10000000 + seq keeps to eight digits.
     */
    static int seq = (int) (System.nanoTime() % 1000000);

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    /**
     * Clears the static session state that logins write, so every test starts signed out.
     */
    @Before
    public void fresh() {
        ApiConfig.token = "";
        Constants.userInfo = "";
        UserSession.currentUser = null;
    }

    /**
     * Builds an 11-digit number as "138" plus eight digits. For example, seq 123456 gives 10123456
     * and so "13810123456", and the post-increment hands the next caller a different number.
     */
    static String newPhone() {
        return String.format("138%08d", 10000000 + seq++);
    }

    /**
     * Stores the pref that accepting the agreement dialog writes, so the screen opens without that
     * dialog; agreementDialogMustBeAccepted shows the same value being saved on accept.
     */
    static LoginActivity openLogin() {
        PrefsStore.putString(RuntimeEnvironment.getApplication(), "alert_xieyi", "1");
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Polls up to 200 times, sleeping 25 ms and then draining the main looper so that posted
     * callbacks run, which is roughly five seconds of real time. The final check runs even after
     * the loop, so a condition that never turns true fails the test with a message instead of
     * passing silently.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("condition not reached", condition.call());
    }

    /** Types the phone, asks for a code, types the code the server sent, ticks the box and logs in. */
    static void logIn(LoginActivity login, String phone) throws Exception {
        login.phoneInput.setText(phone);
        click(login.sendCodeButton);
        // The code only exists on the server once the send request has been handled, so the test
        // waits for it before reading it.
        waitFor(() -> !TestServer.smsCode(phone).isEmpty());
        login.passwordInput.setText(TestServer.smsCode(phone));
        click(login.agreeIcon);
        // The login button becomes clickable only with a phone, a code and the box ticked, as
        // loginStaysOffWithoutCodeOrTick checks.
        assertTrue(login.loginButton.isClickable());
        click(login.loginButton);
    }

    @Test
    public void agreementDialogMustBeAccepted() {
        // No pref is written first, so this screen shows the agreement dialog on creation.
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getWindow().findViewById(R.id.ten_cancel).performClick();
        // Cancelling the dialog finishes the whole activity, not only the dialog.
        assertTrue("cancel closes the login screen", first.isFinishing());

        LoginActivity second = Robolectric.buildActivity(LoginActivity.class).setup().get();
        dialog = ShadowDialog.getLatestDialog();
        dialog.getWindow().findViewById(R.id.ten_sure).performClick();
        assertFalse(dialog.isShowing());
        // Accepting saves "1" under alert_xieyi, which is the value openLogin writes to skip the
        // dialog.
        assertEquals("1", PrefsStore.getString(RuntimeEnvironment.getApplication(), "alert_xieyi", ""));

        Robolectric.buildActivity(LoginActivity.class).setup();
        // A third screen creates no new dialog, so the latest one is still the dialog accepted
        // above.
        assertSame("accepted once, not asked again", dialog, ShadowDialog.getLatestDialog());

        // The agreement link starts SimpleWebViewActivity, and that intent is used to build the
        // page so its title and URL can be checked.
        click(second.findViewById(R.id.tv_agreement));
        SimpleWebViewActivity page = Robolectric.buildActivity(SimpleWebViewActivity.class,
                shadowOf(second).getNextStartedActivity()).setup().get();
        assertEquals("用户协议", page.titleLayout.titleText.getText().toString());
        assertEquals(Constants.BASE_URL + "static/page2.html", shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void sendCodeRefusesShortPhoneAndSendsFor11Digits() throws Exception {
        LoginActivity login = openLogin();
        String phone = newPhone();
        // Ten of the eleven digits are refused locally with a toast before any request is sent.
        login.phoneInput.setText(phone.substring(0, 10));
        click(login.sendCodeButton);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        login.phoneInput.setText(phone);
        click(login.sendCodeButton);
        // The success toast shows up only after the server answers, hence the wait rather than a
        // direct assert.
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse("counting down", login.sendCodeButton.isClickable());
        assertTrue(login.sendCodeButton.getText().toString().endsWith("s后重新获取"));
    }

    @Test
    public void wrongCodeIsRefusedAndUserWithNicknameLogsInToHome() throws Exception {
        String phone = newPhone();
        TestServer.login(phone); // an existing user; the code the server sent stays valid
        TestServer.setUser(phone, "nickName", "老用户");
        String code = TestServer.smsCode(phone);
        LoginActivity login = openLogin();
        login.phoneInput.setText(phone);
        // Picks a wrong code that can never equal the real one: "111111" if the server sent
        // "000000", otherwise "000000".
        login.passwordInput.setText("000000".equals(code) ? "111111" : "000000");
        click(login.agreeIcon);
        click(login.loginButton);
        waitFor(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected code leaves the user on the login screen, with no activity started.
        assertNull(shadowOf(login).peekNextStartedActivity());

        login.passwordInput.setText(code);
        click(login.loginButton);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The saved user JSON carries the phone, and its token matches the one now in ApiConfig.
        JSONObject saved = new JSONObject(UserSession.loadUserInfo(login));
        assertEquals(phone, saved.getString("phone"));
        assertEquals(saved.getString("token"), ApiConfig.token);
    }

    @Test
    public void newUserCompletesProfileWithAvatarAndNickname() throws Exception {
        LoginActivity login = openLogin();
        String phone = newPhone();
        // A fresh number has no nickname on the server, so login goes on to LoginNextActivity
        // instead of home.
        logIn(login, phone);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(LoginNextActivity.class.getName(), next.getComponent().getClassName());

        // Granted before the profile screen is created, so the avatar pick below runs with the
        // permission already in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginNextActivity profile = Robolectric.buildActivity(LoginNextActivity.class, next).setup().get();
        click(profile.findViewById(R.id.tv_complete));
        // Completing without an avatar is refused with a toast and does not leave the screen.
        assertEquals("请选择头像", ShadowToast.getTextOfLatestToast());

        click(profile.findViewById(R.id.iv_select_img));
        Intent pick = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Writes a real 300×200 red PNG into the cache dir and returns its file URI as the gallery
        // result, so the screen has an actual image to decode.
        File picture = new File(profile.getCacheDir(), "gallery.png");
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ImageView avatar = profile.findViewById(R.id.iv_select_avatar);
        // The avatar is set some time after the result arrives, so the test polls until the
        // ImageView has a drawable.
        waitFor(() -> avatar.getDrawable() != null);

        // The spaces around the nickname are trimmed before upload, as the server's stored value
        // shows.
        profile.nicknameInput.setText("  新昵称 ");
        click(profile.findViewById(R.id.tv_complete));
        waitFor(() -> shadowOf(profile).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        // setUser called with no fields reads the user back from the server.
        JSONObject server = new JSONObject(TestServer.setUser(phone));
        assertEquals("新昵称", server.getString("nickName"));
        assertFalse(server.getString("headPicUrl").isEmpty());
        assertEquals(phone, new JSONObject(UserSession.loadUserInfo(profile)).getString("phone"));
    }

    @Test
    public void loginStaysOffWithoutCodeOrTick() {
        LoginActivity login = openLogin();
        login.phoneInput.setText(newPhone());
        click(login.agreeIcon);
        assertFalse("no code", login.loginButton.isClickable());
        login.passwordInput.setText("123456");
        assertTrue(login.loginButton.isClickable());
        // A second tap unticks the box, and that disables login again even though phone and code
        // are filled.
        click(login.agreeIcon);
        assertFalse("box unticked", login.loginButton.isClickable());
    }
}
