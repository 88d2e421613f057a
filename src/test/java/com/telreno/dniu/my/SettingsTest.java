/*
 * Robolectric tests of the settings screen, the web page screen, account deletion and the mine
 * tab, each starting signed in through MyBase. Tests click views and read the intents the
 * activities start, in start order. The mine tab is hosted by host(), which attaches MineFragment
 * to a bare FragmentActivity and runs the looper, so the fragment exists before its views are
 * read.
 */
package com.telreno.dniu.my;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.telreno.dniu.R;
import com.telreno.dniu.activity.login.LoginActivity;
import com.telreno.dniu.activity.my.MyAboutusActivity;
import com.telreno.dniu.activity.my.MyAccountActivity;
import com.telreno.dniu.activity.my.MyDelUserActivity;
import com.telreno.dniu.activity.my.MyInviteActivity;
import com.telreno.dniu.activity.my.MyInviteCodeActivity;
import com.telreno.dniu.activity.my.MyPointAddActivity;
import com.telreno.dniu.activity.my.MySettingActivity;
import com.telreno.dniu.activity.my.MyVipActivity;
import com.telreno.dniu.activity.web.SimpleWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.Constants;
import unnamed.MineFragment;
import unnamed.PrefsStore;
import unnamed.UserSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, account deletion and the mine tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends MyBase {

    @Test
    public void aboutAndAgreementsOpen() throws Exception {
        MySettingActivity a = start(MySettingActivity.class, null);
        click(a.findViewById(R.id.about_us));
        // getNextStartedActivity consumes intents in start order, so each click's intent is taken
        // before the next click.
        assertEquals(MyAboutusActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        click(a.findViewById(R.id.protocol));
        Intent agreement = shadowOf(a).getNextStartedActivity();
        assertEquals(SimpleWebViewActivity.class.getName(), agreement.getComponent().getClassName());
        // Both agreement links open SimpleWebViewActivity and differ only in the simple_title
        // extra.
        click(a.findViewById(R.id.privacy));
        Intent privacy = shadowOf(a).getNextStartedActivity();
        assertEquals("用户协议", agreement.getStringExtra("simple_title"));
        assertEquals("隐私政策", privacy.getStringExtra("simple_title"));
        assertNotNull(start(MyAboutusActivity.class, null).findViewById(R.id.titleLayout));
        assertEquals("1.0", ((TextView) a.findViewById(R.id.version)).getText().toString());
    }

    @Test
    public void privacyFromLoginAndPageWithoutAddress() throws Exception {
        // The flag is stored before LoginActivity starts, so the screen's startup sees it.
        PrefsStore.putString(RuntimeEnvironment.getApplication(), "alert_xieyi", "1");
        LoginActivity login = start(LoginActivity.class, null);
        click(login.findViewById(R.id.tv_privacy_policy));
        // The web page starts with the exact intent the login screen produced, so its title and
        // address come from that intent's extras.
        SimpleWebViewActivity page = start(SimpleWebViewActivity.class, shadowOf(login).getNextStartedActivity());
        assertEquals("隐私政策", page.titleLayout.titleText.getText().toString());
        assertEquals(Constants.BASE_URL + "static/page3.html", shadowOf(page.webView).getLastLoadedUrl());

        // With no intent there is no address: the screen shows its empty view, hides the web view
        // and loads nothing.
        SimpleWebViewActivity empty = start(SimpleWebViewActivity.class, null);
        assertEquals(View.VISIBLE, empty.emptyView.getVisibility());
        assertEquals(View.GONE, empty.webView.getVisibility());
        assertNull(shadowOf(empty.webView).getLastLoadedUrl());
    }

    @Test
    public void cacheClearShowsZero() throws Exception {
        final MySettingActivity a = start(MySettingActivity.class, null);
        // Clearing finishes asynchronously; the test waits for the toast and then expects the size
        // label to read 0MB.
        click(a.findViewById(R.id.clear_cache));
        waitFor(() -> "缓存已清理".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0MB", ((TextView) a.findViewById(R.id.cache_size)).getText().toString());
    }

    @Test
    public void logoutReturnsToLogin() throws Exception {
        MySettingActivity a = start(MySettingActivity.class, null);
        // Logout finishes with RESULT_OK, drops the in-memory user and leaves the stored user info
        // empty.
        click(a.findViewById(R.id.logout_button));
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertNull(UserSession.currentUser);
        assertEquals("", UserSession.loadUserInfo(a));

        MineFragment mine = host();
        // The fragment is handed the result directly, with request code 100 and RESULT_OK. It
        // reacts by starting LoginActivity and finishing its host activity.
        mine.onActivityResult(100, Activity.RESULT_OK, null);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(mine.getActivity()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(mine.getActivity().isFinishing());
    }

    @Test
    public void accountDeletionShowsTheServiceMessage() throws Exception {
        MyDelUserActivity a = start(MyDelUserActivity.class, null);
        click(a.findViewById(R.id.commit_btn));
        assertNotNull(dialog());
        assertTrue(dialog().isShowing());
    }

    @Test
    public void mineTabShowsTheUser() throws Exception {
        // Level 4 is expected to show as the annual card label, and point_value shows the balance
        // 350 rather than the points.
        use(server.TestServer.setUser(phone, "nickName", "小明", "point", "42", "balance", "350", "level", "4", "vipDays", "30"));
        final MineFragment mine = host();
        waitFor(() -> "小明".equals(((TextView) mine.getView().findViewById(R.id.nickname_text)).getText().toString()));
        assertEquals(phone, ((TextView) mine.getView().findViewById(R.id.phone_text)).getText().toString());
        assertEquals("42", ((TextView) mine.getView().findViewById(R.id.point_num)).getText().toString());
        assertEquals("350", ((TextView) mine.getView().findViewById(R.id.point_value)).getText().toString());
        assertEquals("年卡会员", mine.vipView.levelText.getText().toString());

        // ids and screens are parallel arrays and must keep the same length and order. Clicking
        // ids[i] must start screens[i], and each intent is consumed before the next click.
        int[] ids = {R.id.photo_vip_text, R.id.vip_text, R.id.open_vip, R.id.invite_title, R.id.btn_invite, R.id.invite_text,
                R.id.point_get, R.id.point_add, R.id.point_more, R.id.mine_setting};
        Class<?>[] screens = {MyVipActivity.class, MyVipActivity.class, MyVipActivity.class, MyInviteCodeActivity.class, MyInviteActivity.class,
                MyInviteActivity.class, MyAccountActivity.class, MyPointAddActivity.class, SimpleWebViewActivity.class, MySettingActivity.class};
        for (int i = 0; i < ids.length; i++) {
            click(mine.getView().findViewById(ids[i]));
            assertEquals(screens[i].getName(), shadowOf(mine.getActivity()).getNextStartedActivity().getComponent().getClassName());
        }
        click(mine.getView().findViewById(R.id.invite_hint));
        assertTrue(dialog().isShowing());
    }

    static MineFragment host() {
        // A bare FragmentActivity with a single FrameLayout given the id R.id.content serves as
        // the fragment's container.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout box = new FrameLayout(activity);
        box.setId(R.id.content);
        activity.setContentView(box);
        MineFragment mine = new MineFragment();
        activity.getSupportFragmentManager().beginTransaction().add(R.id.content, mine).commit();
        // commit() is asynchronous, so the main looper is idled to run the transaction and create
        // the fragment's view before getView() is used.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        return mine;
    }
}
