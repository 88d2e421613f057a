/*
 * Tests the materials market against TestServer: the home goods tabs, a goods page where ticked
 * videos cost points, shop list and shop pages, two search screens, the support task, the Douyin
 * link helper and downloading bought files. Each test signs a phone in through login, which sets
 * user fields such as level, vipDays and point on the server and copies the parsed user and token
 * into the app's static session. Screens are built with Robolectric, and waitFor advances the main
 * looper clock while the real server answers. Visible text is gathered after a forced layout by
 * texts and collect, and point reads the server's balance back so spending can be checked end to
 * end.
 */
package com.telreno.dniu.market;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.telreno.dniu.R;
import com.telreno.dniu.UiSteps;
import com.telreno.dniu.activity.HomeActivity;
import com.telreno.dniu.activity.suc.GoodsHomeActivity;
import com.telreno.dniu.activity.suc.GoodsSuppActivity;
import com.telreno.dniu.activity.suc.OpenTikTokActivity;
import com.telreno.dniu.activity.suc.SearchActivity;
import com.telreno.dniu.activity.suc.ShopHomeActivity;
import com.telreno.dniu.activity.suc.ShopListActivity;
import com.telreno.dniu.activity.suc.SucDownloadActivity;
import com.telreno.dniu.activity.suc.SucSearchActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.TestServer;
import unnamed.ApiConfig;
import unnamed.DownloadItem;
import unnamed.ShopFragment;
import unnamed.UserInfo;
import unnamed.UserSession;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The materials market: goods tab, goods page with point spending, shops, search, material downloads. */
@RunWith(RobolectricTestRunner.class)
public class MarketTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    /** Signs the phone in on the server and in the app, with the given user fields. */
    static void login(String phone, String... fields) {
        TestServer.login(phone);
        String json = TestServer.setUser(phone, fields);
        UserInfo user = UserSession.parseUser(json);
        UserSession.currentUser = user;
        ApiConfig.token = user.getToken();
    }

    /**
     * Reads the balance from the server's copy of the user, not from the app, so a spend is only
     * counted once the server has applied it.
     */
    static String point(String phone) throws Exception {
        return new JSONObject(TestServer.setUser(phone)).getString("point");
    }

    /**
     * Makes up to 150 rounds that each advance the main looper clock by 100 ms and sleep 50 ms of
     * real time, which gives timed UI work and real network replies both a chance to land. A last
     * idle runs posted work before the final check, which fails the test if the condition never
     * held.
     */
    static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /** The texts of the visible views after a layout pass of the window. */
    static List<String> texts(Activity activity) {
        // Measures and lays out the window at 1080×4000 exact, because adapter-backed lists only
        // create their child views during layout and would otherwise show no text.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    static void collect(View view, List<String> out) {
        // A view that is not VISIBLE hides its whole subtree, so nothing under it is collected.
        // Any TextView subclass, buttons and edit fields included, adds its text.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The titles of the goods rows of a grid (header rows left out). */
    static List<String> titles(GridView grid) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View row = grid.getAdapter().getView(i, null, grid);
            if (row.getId() == R.id.container) rows.add(((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        }
        return rows;
    }

    static GoodsHomeActivity openGoods() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsHomeActivity.class).putExtra("goods_id", "c1");
        GoodsHomeActivity activity = Robolectric.buildActivity(GoodsHomeActivity.class, intent).setup().get();
        // Returns only after the goods name loaded from the server has been filled in.
        waitFor(() -> text(activity, R.id.tvGoodsName).equals("便携榨汁杯"));
        return activity;
    }

    /** Clicks as a user would: past the 500 ms double-click guard of ViewClickListener. */
    static void click(View view) {
        // Moving the clock 600 ms forward before each click keeps two clicks in a row from landing
        // inside the guard window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
    }

    /** Opens goods c1, ticks its first video (5 points) and the other boxes given, and submits; returns the screen. */
    static GoodsHomeActivity buyFirstVideo(int... moreChecks) throws Exception {
        // The clicks below call performClick straight after the page has loaded, with no clock
        // advance between them. The cost shown for the first video is 5 points, so a balance of 20
        // drops to 15 and two ticked boxes drop it to 10.
        GoodsHomeActivity activity = openGoods();
        activity.findViewById(R.id.left_check).performClick();
        for (int id : moreChecks) activity.findViewById(id).performClick();
        activity.findViewById(R.id.tvSubmit).performClick();
        return activity;
    }

    @Test
    public void goodsTabsListMarketAndBoughtGoodsFromServer() throws Exception {
        login("13700000001", "level", "2", "vipDays", "30", "point", "20");
        // Buys material 201 straight through the API before home opens, so the bought tab has
        // goods to list.
        TestServer.call("GoodsApi/submitDownloadPoints", "token=" + ApiConfig.token + "&materialIds=201");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tabRadio2).performClick();
        // The market tab lists goods and shops from the server, and the wait lasts until its list
        // has loaded and been laid out.
        waitFor(() -> texts(home).contains("折叠收纳箱"));
        List<String> market = texts(home);
        assertTrue(market.contains("便携榨汁杯"));
        assertTrue(market.contains("抖牛好物旗舰店"));

        home.findViewById(R.id.task_tab_text).performClick();
        waitFor(() -> texts(home).contains("冰丝防晒袖套"));
        // Switching to the bought tab replaces the market list; the goods not bought drops out of
        // view.
        assertFalse(texts(home).contains("折叠收纳箱"));
    }

    @Test
    public void spendingPointsOnSelectedVideosLowersPoints() throws Exception {
        login("13700000002", "level", "2", "vipDays", "30", "point", "20");
        GoodsHomeActivity activity = buyFirstVideo();
        // Count and cost are set locally when the box is ticked, before the submit has been
        // answered.
        assertEquals("已选：1", text(activity, R.id.tvSelectCount));
        assertEquals("本次消耗5点", text(activity, R.id.tvUsePointTotal));
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SucDownloadActivity.class.getName(), next.getComponent().getClassName());
        ArrayList<DownloadItem> list = (ArrayList<DownloadItem>) next.getSerializableExtra("suc_list");
        assertEquals(1, list.size());
        assertTrue(list.get(0).url.endsWith("static/sample.mp4"));
        // Each download item uses its URL as its key.
        assertEquals(list.get(0).url, list.get(0).key);
        // 20 points less one video at 5 leaves 15 on the server.
        assertEquals("15", point("13700000002"));
    }

    @Test
    public void spendingIsRefusedWhenPointsRunShort() throws Exception {
        login("13700000003", "level", "2", "vipDays", "30", "point", "3");
        GoodsHomeActivity activity = buyFirstVideo();
        // 3 points is below the 5 this video costs, so the server refuses it; no download screen
        // opens and the balance stays 3.
        waitFor(() -> "点数不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("3", point("13700000003"));
    }

    @Test
    public void spendingAsksNonMembersToUpgrade() throws Exception {
        // No level or vipDays field is set, so the user counts as a non-member and an upgrade
        // dialog is shown instead of a purchase.
        login("13700000004", "point", "20");
        GoodsHomeActivity activity = buyFirstVideo();
        waitFor(() -> activity.dialog != null && activity.dialog.isShowing());
        assertEquals("升级会员解锁权限", shadowOf(activity.dialog).getTitle().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("20", point("13700000004"));
    }

    @Test
    public void copySnippetsStepRoundAndCopy() throws Exception {
        // click is used here, not performClick, because the three taps follow each other within
        // the double-click guard.
        login("13700000010");
        GoodsHomeActivity activity = openGoods();
        assertEquals("随身榨汁，三十秒一杯鲜果汁", text(activity, R.id.tvContact));
        click(activity.findViewById(R.id.ivLeftNext));
        assertEquals("无线充电，出门旅行必备", text(activity, R.id.tvContact));
        // There are two snippets in the cycle: the second tap on next wraps back to the first, and
        // that first one is what gets copied.
        click(activity.findViewById(R.id.ivLeftNext));
        click(activity.findViewById(R.id.llContactCopy));
        assertEquals("随身榨汁，三十秒一杯鲜果汁", clip(activity));
    }

    static String clip(Activity activity) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void supportTaskCopiesWechatAndSubmitsWorkLink() throws Exception {
        login("13700000011");
        // Binds an account for the user on the server, so the account picker below has a row to
        // choose.
        TestServer.call("AccountApi/bindCode", "token=" + ApiConfig.token + "&platform=0&authCode=supp");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsSuppActivity.class)
                .putExtra("title_name", "榨汁杯扶持").putExtra("wechat_no", "shop_wx01").putExtra("dynamic_id", "d1");
        GoodsSuppActivity activity = Robolectric.buildActivity(GoodsSuppActivity.class, intent).setup().get();
        assertEquals("榨汁杯扶持", text(activity, R.id.title_text));
        click(activity.findViewById(R.id.wechat_layout));
        // Tapping the WeChat number in the dialog copies it to the clipboard.
        ShadowDialog.getLatestDialog().findViewById(R.id.wechat_no_text).performClick();
        assertEquals("shop_wx01", clip(activity));

        click(activity.findViewById(R.id.submit_layout));
        // The picker dialog appears only after the account list comes back from the server.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.list_view) != null);
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView accounts = picker.findViewById(R.id.list_view);
        // Each dialog step replaces the latest dialog: choosing the first account and committing
        // opens the link input, and committing that submits the work and finishes the activity.
        accounts.getAdapter().getView(0, null, accounts).performClick();
        picker.findViewById(R.id.commit_btn).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.works_input)).setText("https://v.douyin.com/supp/");
        ShadowDialog.getLatestDialog().findViewById(R.id.commit_btn).performClick();
        waitFor(activity::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void douyinHelperCopiesTheGoodsLink() throws Exception {
        login("13700000009");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenTikTokActivity.class).putExtra("goods_id", "c3");
        OpenTikTokActivity activity = Robolectric.buildActivity(OpenTikTokActivity.class, intent).setup().get();
        // The link comes from the server and ends with the goods id passed in the intent.
        waitFor(() -> text(activity, R.id.link_text).endsWith("id=c3"));
        activity.findViewById(R.id.copy_btn).performClick();
        assertEquals(text(activity, R.id.link_text), clip(activity));
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shopListOpensShopPage() throws Exception {
        login("13700000005");
        ShopListActivity list = Robolectric.buildActivity(ShopListActivity.class).setup().get();
        GridView grid = list.findViewById(R.id.grid_view);
        // Waits until both shops are in the grid, then clicks the first, which carries shop_id m1.
        waitFor(() -> grid.getAdapter().getCount() == 2);
        grid.performItemClick(null, 0, 0);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals("m1", next.getStringExtra("shop_id"));

        ShopHomeActivity shop = Robolectric.buildActivity(ShopHomeActivity.class, next).setup().get();
        waitFor(() -> text(shop, R.id.tv_shop_name).equals("抖牛好物旗舰店"));
        List<String> shown = texts(shop);
        assertTrue(shown.contains("便携榨汁杯"));
        assertTrue(shown.contains("冰丝防晒袖套"));
        // A shop page lists only that shop's goods, so the third goods is absent.
        assertFalse(shown.contains("折叠收纳箱"));
    }

    @Test
    public void searchShowsMatchingGoodsAndShopsUnderTheirTitles() throws Exception {
        login("13700000006");
        SucSearchActivity search = Robolectric.buildActivity(SucSearchActivity.class).setup().get();
        EditText input = search.findViewById(R.id.et_search);
        input.setText("收纳");
        // The search runs from the keyboard's search action, not from a button.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        GridView grid = search.findViewById(R.id.hgv_list);
        waitFor(() -> titles(grid).size() > 0);
        assertEquals(List.of("折叠收纳箱"), titles(grid));
        // The call is made for its layout pass, so that recycler_shop has child views before
        // collect reads them.
        texts(search);
        List<String> shopTexts = new ArrayList<>();
        collect(search.findViewById(R.id.recycler_shop), shopTexts);
        assertTrue(shopTexts.contains("抖牛好物旗舰店"));
    }

    /** A load-more whose call fails (the API answers null) adds nothing to what the last load showed. */
    @Test
    public void failedLoadMoreAddsNothing() throws Exception {
        login("13700000012");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopHomeActivity.class).putExtra("shop_id", "m1");
        ShopHomeActivity shop = Robolectric.buildActivity(ShopHomeActivity.class, intent).setup().get();
        // The first load shows two goods; running the next load task with a null result must leave
        // that count as it was.
        waitFor(() -> shop.listAdapter.getCount() == 2);
        shop.new LoadShopTask(2).onPostExecute(null);
        assertEquals(2, shop.listAdapter.getCount());

        SucSearchActivity search = Robolectric.buildActivity(SucSearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText("收纳");
        ((EditText) search.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        GridView grid = search.findViewById(R.id.hgv_list);
        waitFor(() -> titles(grid).size() > 0);
        // The same check on search: the result list is unchanged after a null reply.
        search.new SearchTask(2).onPostExecute(null);
        assertEquals(List.of("折叠收纳箱"), titles(grid));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tabRadio2).performClick();
        ShopFragment market = home.downloadFragment.shopTab;
        // On the market tab the first load shows three goods, and a failed load keeps them.
        waitFor(() -> market.gridAdapter.getCount() == 3);
        market.new LoadTask(2).onPostExecute(null);
        assertEquals(3, market.gridAdapter.getCount());
    }

    @Test
    public void searchScreenNarrowsTheShopTab() throws Exception {
        login("13700000008");
        // Extra index 1 opens the screen on its shop tab, which lists goods until a search narrows
        // them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("index", 1);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        waitFor(() -> texts(search).contains("冰丝防晒袖套"));
        search.searchInput.setText("收纳");
        search.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // After the search the goods that do not match leave the list, and the storage box stays.
        waitFor(() -> !texts(search).contains("冰丝防晒袖套"));
        assertTrue(texts(search).contains("折叠收纳箱"));
    }

    @Test
    public void boughtMaterialDownloadsToItsFile() throws Exception {
        login("13700000007", "level", "2", "vipDays", "30", "point", "20");
        // Ticks the right-hand video as well, so two items are bought and 20 points drop to 10.
        GoodsHomeActivity goods = buyFirstVideo(R.id.right_check);
        waitFor(() -> shadowOf(goods).peekNextStartedActivity() != null);
        Intent next = shadowOf(goods).getNextStartedActivity();
        ArrayList<DownloadItem> list = (ArrayList<DownloadItem>) next.getSerializableExtra("suc_list");
        assertEquals(2, list.size());
        assertEquals("10", point("13700000007"));
        // The expected bytes are the sample file the test server serves, read from the test
        // resources.
        byte[] bytes = Files.readAllBytes(Paths.get(TestServer.class.getResource("/server/static/sample.mp4").toURI()));
        // The folder that the first item will be saved in is handed to UiSteps.storageFor before
        // the download screen starts.
        UiSteps.storageFor(new File(list.get(0).filePath).getParentFile());

        SucDownloadActivity download = Robolectric.buildActivity(SucDownloadActivity.class, next).setup().get();
        // Both downloads have finished only when the finished count reads 2 and the queue is
        // empty.
        waitFor(() -> text(download, R.id.tv_finished).equals("下载完成 2"));
        assertEquals("下载队列 0", text(download, R.id.tv_downloading));
        // Every saved file has to match the served sample byte for byte.
        for (DownloadItem item : list) assertArrayEquals(bytes, Files.readAllBytes(Paths.get(item.filePath)));
    }
}
