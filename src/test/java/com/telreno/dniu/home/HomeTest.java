/*
 * Runs HomeActivity and its tabs under Robolectric for a fresh user signed in on the local
 * TestServer before each test. signIn stores the token, user JSON and current user the way the app
 * keeps a login, then empties the draft folder. offerSeen marks the one-time VIP dialog as shown,
 * so tests that don't check it aren't blocked by it. Tests reach into the activity's fields and
 * fragments, drive the main looper themselves, and check started intents, dialogs, toasts and
 * files. Static app state such as ApiConfig.token, UserSession.currentUser and
 * DownloadCache.cachedItems is set directly and shared with the screens under test.
 */
package com.telreno.dniu.home;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.arialyy.aria.core.download.DownloadEntity;
import com.telreno.dniu.R;
import com.telreno.dniu.UiSteps;
import com.telreno.dniu.activity.HomeActivity;
import com.telreno.dniu.activity.aitxt.AiTxtHomeActivity;
import com.telreno.dniu.activity.cut.VideoCutListActivity;
import com.telreno.dniu.activity.cut.VideoDownloadActivity;
import com.telreno.dniu.activity.login.LoginActivity;
import com.telreno.dniu.activity.my.MyVipActivity;
import com.telreno.dniu.activity.tiktok.TikTokFindActivity;
import com.telreno.dniu.activity.txt.TxtAudioActivity;
import com.telreno.dniu.activity.txt.TxtGetActivity;
import com.telreno.dniu.util.view.AdLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import server.TestServer;
import unnamed.ApiConfig;
import unnamed.AppConfig;
import unnamed.AppConstants;
import unnamed.Constants;
import unnamed.DownloadCache;
import unnamed.DownloadItem;
import unnamed.PrefsStore;
import unnamed.ShopFragment;
import unnamed.UserSession;
import unnamed.VideoDraft;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The home screen (HomeActivity + its home tab HomeFm) for a user signed in on the test server. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends UiSteps {

    /**
     * Starts from a clock-based value so separate runs tend to sign in different users, and grows
     * by one per test.
     */
    static int seq = (int) (System.nanoTime() % 100000);
    Application app;
    String phone;

    @BeforeClass
    public static void server() {
        // The server is started once for the whole class; each test then signs in its own user on
        // it.
        TestServer.start();
    }

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // 10000000 + (seq % 90000000) always has eight digits, so the number is 137 followed by
        // eight digits. For example, seq 42 gives 13710000042.
        phone = String.format("137%08d", 10000000 + (seq++ % 90000000));
        String user = TestServer.login(phone);
        // as the app keeps a login: token, stored user JSON, current user
        ApiConfig.token = new JSONObject(user).getString("token");
        UserSession.saveUserInfo(app, user);
        Constants.userInfo = user; // as the start restores it (not another test's user)
        UserSession.currentUser = UserSession.parseUser(user);
        // listFiles is null when the draft folder doesn't exist, and the empty array then skips
        // the loop.
        for (File f : new File(AppConstants.DRAFT_DIR).listFiles() == null ? new File[0] : new File(AppConstants.DRAFT_DIR).listFiles()) f.delete();
    }

    HomeActivity start() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Skips the one-time VIP offer (already shown on this install). */
    void offerSeen() {
        PrefsStore.putString(app, "vip_get", "1");
    }

    /**
     * Polls up to 200 times with 25 ms sleeps, about five seconds, running the main looper each
     * round so results posted from worker threads are handled. If the condition still fails, the
     * final assert reports it.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("condition not reached", condition.call());
    }

    static boolean visible(View v) {
        // A null view counts as hidden; only the view's own visibility is checked, not its
        // parents'.
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    File draft(String name, String type, long modified) throws Exception {
        File dir = new File(AppConstants.DRAFT_DIR);
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The draft's filePath is its own file, which lets deletion find it; updTime is built
            // from type, and videoPath names a file that doesn't exist, so the draft has nothing
            // exported.
            out.write(new JSONObject().put("filePath", f.getAbsolutePath()).put("type", type).put("updTime", "2024-05-0" + type)
                    .put("videoPath", "/none.mp4").toString().getBytes("UTF-8"));
        }
        // The modification time set here decides the order in which the drafts are listed.
        f.setLastModified(modified);
        return f;
    }

    @Test
    public void fourTabsSwitch() throws Exception {
        offerSeen();
        HomeActivity a = start();
        waitFor(() -> a.homeFragment.getView() != null);
        assertTrue(a.tabRadio1.isChecked());
        assertEquals("首页", a.tabRadio1.getText().toString());
        View[] tabs = {a.tabRadio2, a.tabRadio3, a.tabRadio4};
        // Clicking tabs 2, 3 and 4 in turn leaves the mine tab showing and every other fragment
        // hidden.
        for (View tab : tabs) click(tab);
        assertTrue(visible(a.mineFragment.getView()) && a.tabRadio4.isChecked() && !a.tabRadio1.isChecked());
        assertFalse(visible(a.homeFragment.getView()) || visible(a.downloadFragment.getView()) || visible(a.msgFragment.getView()));
        click(a.tabRadio2);
        assertTrue(visible(a.downloadFragment.getView()));
        assertFalse(visible(a.mineFragment.getView()));
        Object home = a.homeFragment;
        click(a.tabRadio1);
        // Returning to the first tab reuses the same fragment instance instead of building a new
        // one.
        assertSame(home, a.homeFragment);
        assertTrue(visible(a.homeFragment.getView()) && visible(a.homeFragment.getView().findViewById(R.id.btn_cut_home)));
    }

    @Test
    public void updateOfferedDownloadedAndInstalled() throws Exception {
        offerSeen();
        // An installed version of 0.9, below the server's 1.0, makes the start offer an update.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        // Granting storage up front lets the download start without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity a = start();
        waitFor(() -> dialog() != null && dialog().findViewById(R.id.version) != null);
        assertEquals("v1.0版本更新", ((TextView) dialog().findViewById(R.id.version)).getText().toString());
        click(dialog().findViewById(R.id.updateBtn));
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one download was queued with the system DownloadManager.
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertTrue(a.dialog.isShowing()); // "正在后台下载中…"

        // The completion broadcast moves the flow on to asking for install permission.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        click(dialog().findViewById(R.id.tvAuthorize));
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        shadowOf(a).receiveResult(settings, android.app.Activity.RESULT_OK, null);
        // Once the unknown-sources settings screen returns, the install intent is started with the
        // APK MIME type.
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void clipboardLinkPromptOpensDownloader() throws Exception {
        offerSeen();
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        String link = "7.1 复制打开抖音 https://v.douyin.com/iRNBho6/";
        cm.setPrimaryClip(ClipData.newPlainText("", link));
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        // Idling 1100 ms lets the screen's delayed clipboard check run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        AlertDialog d = (AlertDialog) dialog();
        assertTrue(d.isShowing());
        click(d.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent open = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(VideoDownloadActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("2", open.getStringExtra("open"));
        assertEquals(link, open.getStringExtra("openStr"));
        // After the prompt is accepted the clipboard is cleared to an empty string, which is what
        // stops the link being offered twice.
        assertEquals("", cm.getPrimaryClip().getItemAt(0).getText().toString());
        // the link is not offered again when the screen comes back
        c.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // dialog() still returns d, so no new prompt was made after the resume.
        assertSame(d, dialog());
    }

    @Test
    public void vipOfferShownOnceToFreeUser() throws Exception {
        // Without offerSeen this free user is shown the VIP offer.
        HomeActivity a = start();
        AlertDialog d = (AlertDialog) dialog();
        assertTrue(d.isShowing());
        click(d.getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(d.isShowing());
        assertEquals(MyVipActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.finish();
        start();
        // A second start makes no new dialog, because the first showing was recorded.
        assertSame(d, dialog());
    }

    @Test
    public void noVipOfferForMemberNorUpdateForNewestVersion() throws Exception {
        // Level 4 with 30 VIP days makes the user a member; 1.0 matches the server's newest
        // version.
        String user = TestServer.setUser(phone, "level", "4", "vipDays", "30");
        UserSession.currentUser = UserSession.parseUser(user);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
        HomeActivity a = start();
        assertNull("no offer to a member", dialog());
        // the check of the start may have been answered while the screen was set up; a check as the start runs it,
        // with the main looper left unrun until the server's answer "newest" is queued on it
        a.downloader.checkUpdate();
        // This busy-wait sleeps without idling the main looper, so the server's "newest" answer
        // stays queued on the handler and can be seen there before it is handled.
        for (int i = 0; i < 200 && !a.downloader.messageHandler.hasMessages(a.downloader.whatNewest); i++) Thread.sleep(25);
        assertTrue(a.downloader.messageHandler.hasMessages(a.downloader.whatNewest));
        // Handling the queued answer must not open an update dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("no update dialog for the newest version", dialog());
    }

    @Test
    public void goodsListDeletesAfterConfirm() throws Exception {
        offerSeen();
        // Points plus a submitted download of material 201 give the goods list exactly one entry.
        TestServer.setUser(phone, "level", "2", "vipDays", "30", "point", "20");
        TestServer.call("GoodsApi/submitDownloadPoints", "token=" + ApiConfig.token + "&materialIds=201");
        HomeActivity a = start();
        click(a.tabRadio2);
        ListView list = a.downloadFragment.goodsTab.listView;
        waitFor(() -> list.getAdapter().getCount() == 1);
        click(list.getAdapter().getView(0, null, list).findViewById(R.id.btn_delete));
        click(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(visible(a.downloadFragment.goodsTab.emptyView));
    }

    static void pull(View layout, float dy) {
        // A drag from y 500 by dy at fixed x: a negative dy drags up to load the next page, a
        // positive dy pulls down to refresh.
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 500, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 500 + dy, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 500 + dy, 0));
    }

    @Test
    public void marketListsPagesAndSavesOfficialWechatOnFreshGrant() throws Exception {
        offerSeen();
        AppConfig.initBackground(app); // as the start screen does
        HomeActivity a = start();
        click(a.tabRadio2);
        ShopFragment shop = a.downloadFragment.shopTab;
        // The first page holds three goods.
        waitFor(() -> shop.gridAdapter.getCount() == 3);
        assertEquals(1, shop.shopAdapter.getItemCount()); // recommended shops
        assertEquals(2, shop.tjAdapter.getItemCount()); // recommended goods
        ShopFragment.LoadTask first = shop.loadTask;
        pull(shop.refreshLayout, -400); // a short page is the last: nothing more to load
        // The same load task object shows that no new page load was started.
        assertSame(first, shop.loadTask);
        pull(shop.refreshLayout, 400); // refresh reloads page 1 in place
        // Refresh replaces the task; waiting for the new one to finish confirms that page 1 was
        // reloaded in place, not appended.
        waitFor(() -> shop.loadTask != first && shop.loadTask.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(3, shop.gridAdapter.getCount());

        click(shop.getView().findViewById(R.id.btn_rm_dy));
        Dialog qr = dialog();
        // The dialog's code text is the value the server returns for the official account.
        assertEquals("standin_official", ((TextView) qr.findViewById(R.id.tv_code)).getText().toString());
        click(qr.findViewById(R.id.btn_copy));
        assertEquals("standin_official", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        click(qr.findViewById(R.id.btn_chat));
        // Saving the QR code first asks for storage with request code 98.
        assertEquals(98, shadowOf(a).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The result is fed back by hand, since the shadow does not deliver it.
        a.onRequestPermissionsResult(98, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // a.dialog is the update download progress, which stays null because the grant only saved
        // the image.
        assertNull(a.dialog); // no "downloading the update" progress
    }

    @Test
    public void featureTilesOpenTheirScreens() throws Exception {
        offerSeen();
        HomeActivity a = start();
        View home = a.homeFragment.getView();
        // The download and AI tiles are shown only after the server's switches arrive, so the loop
        // waits for them.
        waitFor(() -> visible(home.findViewById(R.id.ll_download)) && visible(home.findViewById(R.id.ll_aitxt)));
        int[] ids = {R.id.tv_vip, R.id.btn_cut_home, R.id.ll_videocut, R.id.ll_download, R.id.ll_aitxt, R.id.ll_tiktok, R.id.ll_txttool, R.id.ll_videoaudio};
        Class<?>[] screens = {MyVipActivity.class, VideoCutListActivity.class, VideoCutListActivity.class, VideoDownloadActivity.class,
                AiTxtHomeActivity.class, TikTokFindActivity.class, TxtGetActivity.class, TxtAudioActivity.class};
        // ids[i] and screens[i] pair each tile with the screen it must open; the cut button alone
        // also passes open "1".
        for (int i = 0; i < ids.length; i++) {
            click(home.findViewById(ids[i]));
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            if (ids[i] == R.id.btn_cut_home) assertEquals("1", next.getStringExtra("open"));
        }
    }

    @Test
    public void switchedOffTilesStayHiddenOnReviewChannel() throws Exception {
        offerSeen();
        android.os.Bundle meta = new android.os.Bundle();
        meta.putString("UMENG_CHANNEL", "review");
        // Setting this metadata value makes the app run as the review channel.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        HomeActivity a = start();
        View home = a.homeFragment.getView();
        // A fixed wait of about one second, because the check is that the tiles do not appear,
        // which waitFor cannot express.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertFalse(visible(home.findViewById(R.id.ll_download)) || visible(home.findViewById(R.id.ll_aitxt)));
        assertTrue(visible(home.findViewById(R.id.ll_txttool)));
    }

    @Test
    public void draftsNewestFirstAndDeleted() throws Exception {
        offerSeen();
        File older = draft("a.txt", "1", 1_000_000_000_000L);
        File newer = draft("b.txt", "2", 1_700_000_000_000L);
        HomeActivity a = start();
        ListView list = a.homeFragment.getView().findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Newest first: b.txt, with the later modification time, comes first.
        assertEquals("b.txt", ((VideoDraft) list.getAdapter().getItem(0)).getName());
        assertEquals("a.txt", ((VideoDraft) list.getAdapter().getItem(1)).getName());

        View row = list.getAdapter().getView(0, null, list);
        click(row.findViewById(R.id.btn_draft_delete));
        // A draft is deleted only after the confirm dialog's positive button.
        click(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertFalse(newer.exists());
        assertTrue(older.exists());
        assertEquals("a.txt", ((VideoDraft) list.getAdapter().getItem(0)).getName());
        assertFalse(visible(a.homeFragment.getView().findViewById(R.id.nodata_view)));

        // The draft's video file does not exist, so uploading is refused with a toast, and no
        // loading dialog is left showing.
        a.homeFragment.addUpload((VideoDraft) list.getAdapter().getItem(0)); // not exported yet
        assertEquals("请先进入剪辑，导出成片视频", ShadowToast.getTextOfLatestToast());
        assertFalse("no loading dialog left up", dialog().isShowing());
    }

    @Test
    public void draftsReloadedAtOnceListEachDraftOnce() throws Exception {
        offerSeen();
        for (int i = 0; i < 6; i++) draft("d" + i + ".txt", "1", 1_000_000_000_000L + i * 1000);
        HomeActivity a = start();
        ListView list = a.homeFragment.getView().findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 6);
        // Two reloads back to back must not list any draft twice.
        a.homeFragment.refresh(); // a resume and a delete right after each other
        a.homeFragment.refresh();
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Six rows after both reloads show that neither appended to the other's result.
        assertEquals(6, list.getAdapter().getCount());
    }

    @Test
    public void bannerStopsTurningWhenTheScreenCloses() throws Exception {
        offerSeen();
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        AdLayout ads = c.get().homeFragment.getView().findViewById(R.id.ad_layout);
        // Message 0 on the banner handler is the pending turn; the wait confirms it was scheduled.
        waitFor(() -> ads.autoScrollHandler.hasMessages(0)); // two banners turn every 4 s
        c.pause().stop().destroy();
        // Destroying the screen removes the pending turn.
        assertFalse(ads.autoScrollHandler.hasMessages(0));
        for (int i = 0; i < 20; i++) { // Aria's notices of the tasks the closing screen removed run here, not in the next test
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    @Test
    public void finishedMaterialDownloadRefreshesDrafts() throws Exception {
        offerSeen();
        HomeActivity a = start();
        ListView list = a.homeFragment.getView().findViewById(R.id.listView);
        waitFor(() -> visible(a.homeFragment.getView().findViewById(R.id.nodata_view)));
        DownloadItem queued = new DownloadItem();
        queued.url = "http://127.0.0.1/m.mp4";
        // The queued download is placed in the app's static cache, as if a download had started
        // for it.
        DownloadCache.cachedItems = new ArrayList<>();
        DownloadCache.cachedItems.add(queued);
        // The draft is written only after the empty view shows, so it reaches the list only
        // through the reload the broadcast triggers.
        draft("c.txt", "1", System.currentTimeMillis());

        DownloadEntity entity = new DownloadEntity();
        entity.setUrl(queued.url);
        entity.setStr("suc");
        entity.setFilePath(new File(app.getCacheDir(), "m.mp4").getAbsolutePath());
        // The broadcast carries the state value 6 and an entity whose URL matches the queued item
        // and whose text reads suc.
        app.sendBroadcast(new Intent("ARIA_TASK_INFO_ACTION").putExtra("ARIA_TASK_STATE", 6).putExtra("ARIA_TASK_ENTITY", (android.os.Parcelable) entity));
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertFalse(visible(a.homeFragment.getView().findViewById(R.id.nodata_view)));
        // The finished item is removed from the cache, and the draft list is reloaded.
        assertTrue(DownloadCache.cachedItems.isEmpty());
    }

    @Test
    public void expiredSessionSendsUserToLogin() throws Exception {
        offerSeen();
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity a = c.get();
        click(a.homeFragment.getView().findViewById(R.id.tv_vip));
        Intent vip = shadowOf(a).getNextStartedActivity();
        // Replacing the token makes the server reject the next call the screen makes.
        ApiConfig.token = "expired";
        c.pause();
        // Returning from the VIP screen while paused triggers a call that fails with the bad token
        // and sets the static sessionExpired flag.
        shadowOf(a).receiveResult(vip, android.app.Activity.RESULT_OK, null);
        waitFor(() -> HomeActivity.sessionExpired);
        // The expiry dialog appears on resume; its confirm button opens LoginActivity and finishes
        // the home screen.
        c.resume();
        AlertDialog d = (AlertDialog) dialog();
        click(d.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
