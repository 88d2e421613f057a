/*
 * Robolectric tests of the Douyin screens: the search screen, the report it leads to, and the auth
 * callback activity. Users are made VIP or expired through TestServer.setUser, and the returned
 * JSON is passed to use so the app sees the new level before any screen starts. Searches and
 * reports load asynchronously, so each step waits on a list count, a dialog title or a view's
 * visibility.
 */
package com.telreno.dniu.tasks;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telreno.dniu.R;
import com.telreno.dniu.activity.tiktok.DouYinEntryActivity;
import com.telreno.dniu.activity.tiktok.TikTokFindActivity;
import com.telreno.dniu.activity.tiktok.TikTokResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import server.TestServer;
import unnamed.TikTokUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Douyin account lookup, its VIP/trial gate, the diagnosis report and the Douyin auth callback. */
@RunWith(RobolectricTestRunner.class)
public class TikTokTest extends TasksBase {

    /**
     * Types the keyword and presses search. Results arrive later, so callers wait on the adapter
     * or on a dialog.
     */
    TikTokFindActivity search(String keyword) {
        TikTokFindActivity a = start(TikTokFindActivity.class, intent(TikTokFindActivity.class));
        ((EditText) a.findViewById(R.id.search_input)).setText(keyword);
        click(a.findViewById(R.id.search_but));
        return a;
    }

    static String text(TikTokResultActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void vipLookupListsUsersAndReportShowsTheirData() throws Exception {
        // Level 4 with 30 VIP days lets the search list users and open them.
        use(TestServer.setUser(phone, "level", "4", "vipDays", "30"));
        // A nickname with no match ends in the not-found dialog instead of a list.
        search("无此昵称");
        waitFor(() -> "未找到抖音账号".equals(dialogTitle()));
        final TikTokFindActivity a = search("抖牛");
        // The keyword used here matches two users.
        waitFor(() -> a.adapter.getCount() == 2);
        ListView list = a.findViewById(R.id.list_view);
        assertEquals("抖音号：dniu2023", ((TextView) a.adapter.getView(0, null, list).findViewById(R.id.user_number)).getText().toString());
        // The first row, built by the adapter's getView and then clicked, passes its TikTokUser to
        // the result screen as tiktok_user.
        a.adapter.getView(0, null, list).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(TikTokResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("dy1001", ((TikTokUser) next.getSerializableExtra("tiktok_user")).getUserId());

        final TikTokResultActivity r = start(TikTokResultActivity.class, next);
        // resultView becomes visible once the report has loaded, and only then are its labels
        // checked.
        waitFor(() -> visible(r.resultView));
        assertEquals("抖牛剪辑", text(r, R.id.tvintive_nickname));
        assertEquals("Lv6", text(r, R.id.tv_levelText1));
        assertEquals("权重等级较优", text(r, R.id.tv_levelTwo));
        assertEquals("12.5w", text(r, R.id.tv_levelThreeText));
        assertEquals("赞粉比：7.8", text(r, R.id.tv_colourPercentage));
        assertEquals("近30天无违规", text(r, R.id.tv_normalTalkAboutSti));
        assertTrue(visible(r.saveButton) && !visible(r.loadingView));
        // Granting storage permission lets the save go ahead without asking for permission.
        shadowOf(r.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The shadow resolver gives the first insert id 1, so this stream captures the JPEG bytes
        // that the save writes.
        shadowOf(r.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), jpeg);
        click(r.saveButton);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The first insert's display name must contain the report label, and the captured bytes
        // must decode to an image.
        assertTrue(shadowOf(r.getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString("_display_name").contains("抖音诊断结果"));
        assertTrue(BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size()).getHeight() > 0);
    }

    /** Nothing in the app seeds the trial count, so a non-VIP is refused; an expired VIP is sent to renew. */
    @Test
    public void nonVipAndExpiredVipAreRefused() throws Exception {
        // A default user finds one match, yet gets the used-up dialog, and no result screen
        // starts.
        final TikTokFindActivity a = search("dniu2023");
        waitFor(() -> a.adapter.getCount() == 1);
        assertEquals("次数已用完", dialogTitle());
        assertNull(shadowOf(a).getNextStartedActivity());

        // vipDays -1 makes the VIP expired, so the search stops at the renewal dialog and lists
        // nothing.
        use(TestServer.setUser(phone, "level", "4", "vipDays", "-1"));
        TikTokFindActivity b = search("dniu");
        waitFor(() -> "会员已过期".equals(dialogTitle()));
        assertEquals(0, b.adapter.getCount());
    }

    @Test
    public void authCallbackWithoutResponseFinishes() {
        // With no response extras, setup runs the activity up to resume, and it finishes at once
        // with the failure toast.
        DouYinEntryActivity a = Robolectric.buildActivity(DouYinEntryActivity.class, intent(DouYinEntryActivity.class)).setup().get();
        assertTrue(a.isFinishing());
        assertEquals("抖音授权失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void authResponseBindsTheAccount() throws Exception {
        // These extras describe the auth response: type 2, error code 0 and an auth code.
        Intent resp = intent(DouYinEntryActivity.class).putExtra("_bytedance_params_type", 2)
                .putExtra("_bytedance_params_error_code", 0).putExtra("_bytedance_params_authcode", "code-auth");
        // The activity binds the code through the server and then finishes, so the wait ends on
        // isFinishing.
        final DouYinEntryActivity a = start(DouYinEntryActivity.class, resp);
        waitFor(a::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        // The server must then list exactly one platform-0 account for this user.
        assertEquals(1, call("AccountApi/getAccounts", "platform=0").getJSONObject("data").getJSONArray("list").length());
    }
}
