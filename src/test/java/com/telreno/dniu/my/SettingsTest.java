package com.telreno.dniu.my;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.telreno.dniu.R;
import com.telreno.dniu.activity.login.LoginActivity;
import com.telreno.dniu.activity.my.MyAboutusActivity;
import com.telreno.dniu.activity.my.MyDelUserActivity;
import com.telreno.dniu.activity.my.MySettingActivity;
import com.telreno.dniu.activity.web.SimpleWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.MineFragment;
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
        assertEquals(MyAboutusActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        click(a.findViewById(R.id.protocol));
        Intent agreement = shadowOf(a).getNextStartedActivity();
        assertEquals(SimpleWebViewActivity.class.getName(), agreement.getComponent().getClassName());
        click(a.findViewById(R.id.privacy));
        Intent privacy = shadowOf(a).getNextStartedActivity();
        assertEquals("用户协议", agreement.getStringExtra("simple_title"));
        assertEquals("隐私政策", privacy.getStringExtra("simple_title"));
        assertNotNull(start(MyAboutusActivity.class, null).findViewById(R.id.titleLayout));
    }

    @Test
    public void cacheClearShowsZero() throws Exception {
        final MySettingActivity a = start(MySettingActivity.class, null);
        click(a.findViewById(R.id.clear_cache));
        waitFor(() -> "缓存已清理".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0MB", ((TextView) a.findViewById(R.id.cache_size)).getText().toString());
    }

    @Test
    public void logoutReturnsToLogin() throws Exception {
        MySettingActivity a = start(MySettingActivity.class, null);
        click(a.findViewById(R.id.logout_button));
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertNull(UserSession.currentUser);
        assertEquals("", UserSession.loadUserInfo(a));

        MineFragment mine = host();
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
        use(server.TestServer.setUser(phone, "nickName", "小明", "point", "42"));
        final MineFragment mine = host();
        waitFor(() -> "小明".equals(((TextView) mine.getView().findViewById(R.id.nickname_text)).getText().toString()));
        assertEquals(phone, ((TextView) mine.getView().findViewById(R.id.phone_text)).getText().toString());
        assertEquals("42", ((TextView) mine.getView().findViewById(R.id.point_num)).getText().toString());
    }

    static MineFragment host() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout box = new FrameLayout(activity);
        box.setId(R.id.content);
        activity.setContentView(box);
        MineFragment mine = new MineFragment();
        activity.getSupportFragmentManager().beginTransaction().add(R.id.content, mine).commit();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        return mine;
    }
}
