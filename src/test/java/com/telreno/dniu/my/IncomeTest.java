/*
 * Robolectric tests of the earnings page, the invite poster, the fans list, withdrawals and bound
 * accounts. Each test starts signed in through MyBase and shapes server state with TestServer
 * calls, for example by creating invitees, placing orders or setting balances. It then starts the
 * activity, waits for its asynchronous load with waitFor, and checks views, toasts, the started
 * intents and the user the server holds. invitee and labelled are shared helpers: one creates fans
 * under a code, the other reads a figure together with its caption.
 */
package com.telreno.dniu.my;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.telreno.dniu.R;
import com.telreno.dniu.activity.HomeActivity;
import com.telreno.dniu.activity.my.CashGetActivity;
import com.telreno.dniu.activity.my.CashGetListActivity;
import com.telreno.dniu.activity.my.MyAccountActivity;
import com.telreno.dniu.activity.my.MyFansActivity;
import com.telreno.dniu.activity.my.MyInviteActivity;
import com.telreno.dniu.activity.my.MyInviteCodeActivity;
import com.telreno.dniu.activity.my.MyPartnerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.TestServer;
import unnamed.ApiConfig;
import unnamed.Fan;
import unnamed.UserSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Earnings, invite poster, fans, withdrawals and bound accounts. */
@RunWith(RobolectricTestRunner.class)
public class IncomeTest extends MyBase {

    /** A new user who signs up with the invitation code; returns its user JSON. */
    static JSONObject invitee(String code) throws Exception {
        String fan = newPhone();
        TestServer.call("AccountApi/sendSmsCode", "phone=" + fan);
        // Logs in with the SMS code the test server reports for that number and passes the inviter
        // code, so the new account becomes a fan of whoever owns the code. The returned data
        // object carries the token, phone, userId and invitationCode fields that the tests read.
        return TestServer.call("AccountApi/login", "phone=" + fan + "&password=" + TestServer.smsCode(fan) + "&inviterCode=" + code).getJSONObject("data");
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** "label figure" of the cell that holds the figure view id (the figure above its label). */
    static String labelled(android.app.Activity a, int id) {
        // The figure and its label must share one parent, with the figure at child 0 and the label
        // at child 1. The label comes first in the result, so label 待到账收益 ⓘ with figure 3.9 gives
        // "待到账收益 ⓘ 3.9".
        android.view.ViewGroup cell = (android.view.ViewGroup) a.findViewById(id).getParent();
        return ((TextView) cell.getChildAt(1)).getText() + " " + ((TextView) cell.getChildAt(0)).getText();
    }

    @Test
    public void earningsPageShowsIncome() throws Exception {
        // use() replaces the session with the updated server user, so the token and cached user
        // match the balance 350, total income 420 and rate 10 set here.
        use(TestServer.setUser(phone, "balance", "350", "totalIncome", "420", "incomeRate", "10"));
        // a fan buys the monthly card (39): 10% of it is earned today and credited in 15 days
        JSONObject fan = invitee(UserSession.currentUser.getInviteCode());
        // The order is placed with the fan's token, and payOrders must report exactly one order
        // for the fan's phone. That single paid order of 39 is what drives the order count of 1
        // and the pending income below.
        TestServer.call("order", "token=" + fan.getString("token") + "&productType=0&prodId=vip2&price=39&payType=1");
        assertEquals(1, TestServer.payOrders(fan.getString("phone")));
        final MyInviteActivity a = start(MyInviteActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyInviteActivity.class).putExtra("from", "1"));
        // The wait is keyed on the balance because the figures arrive asynchronously. Worked
        // numbers: pending income is 10% of 39 = 3.9, and the total is settled 420 + pending 3.9 =
        // 423.9.
        waitFor(() -> "350".equals(text(a, R.id.balance_text)));
        assertEquals("423.9", text(a, R.id.total_text));
        assertEquals("已到账收益 ⓘ 420", labelled(a, R.id.settled_text));
        assertEquals("待到账收益 ⓘ 3.9", labelled(a, R.id.unsettled_text));
        List<String> grid = new ArrayList<>();
        // The eight cells are read in this id order, so the expected list below must keep the same
        // order.
        for (int id : new int[]{R.id.first_value_text, R.id.second_value_text, R.id.third_value_text, R.id.fourth_value_text,
                R.id.fifth_value_text, R.id.sixth_value_text, R.id.seventh_value_text, R.id.eighth_value_text}) {
            grid.add(labelled(a, id));
        }
        assertEquals(List.of("收益 3.9", "订单数 1", "新增粉丝 1", "提现 0", "累计收益 423.9", "余额 350", "提现审核中 0", "收益比例(%) 10"), grid);
        assertEquals("我的收益", ((TextView) a.findViewById(R.id.widget_title_layout_common_title)).getText().toString());
        // The withdrawal entry passes the loaded balance on as the balance extra; the
        // CashGetActivity tests below supply that extra directly.
        click(a.findViewById(R.id.cash_get_layout));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CashGetActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("350", next.getStringExtra("balance"));
    }

    @Test
    public void deadSessionLeavesEarningsUnloadedAndWithdrawalShut() throws Exception {
        // The server does not accept this token, so the page's load fails as an expired session.
        ApiConfig.token = "expired";
        final MyInviteActivity a = start(MyInviteActivity.class, null);
        waitFor(() -> HomeActivity.sessionExpired);
        // sessionExpired is static and would carry into later tests, so it is reset once seen.
        // idle(100) then drains the remaining callbacks before the page is checked.
        HomeActivity.sessionExpired = false;
        idle(100);
        // With nothing loaded, the total keeps its initial 0 and the withdrawal tap must start no
        // activity.
        assertEquals("0", ((TextView) a.findViewById(R.id.total_text)).getText().toString());
        click(a.findViewById(R.id.cash_get_layout));
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void invitePosterShowsCopiesAndSavesTheCode() throws Exception {
        String code = UserSession.currentUser.getInviteCode();
        final MyInviteCodeActivity a = start(MyInviteCodeActivity.class, null);
        assertEquals(code, ((TextView) a.findViewById(R.id.invite_code_text)).getText().toString());
        assertEquals("邀请码:" + code, ((TextView) a.findViewById(R.id.invite_code_label)).getText().toString());
        click(a.findViewById(R.id.add_code_text));
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        // The storage write permission is granted before the save tap, and the test expects the
        // save to end in the success toast.
        shadowOf(a.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(a.findViewById(R.id.save_text));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fansListShowsInvitees() throws Exception {
        // the earlier fan has the higher level, the later one has a fan of its own
        JSONObject early = invitee(UserSession.currentUser.getInviteCode()), late = invitee(UserSession.currentUser.getInviteCode());
        TestServer.setUser(early.getString("phone"), "level", "4");
        invitee(late.getString("invitationCode"));
        final MyFansActivity a = start(MyFansActivity.class, null);
        final ListView rows = a.findViewById(R.id.list_view);
        waitFor(() -> "2".equals(text(a, R.id.total_num)));
        assertEquals(late.getString("userId"), ((Fan) rows.getAdapter().getItem(0)).getUserId()); // 注册时间, newest first
        click(a.findViewById(R.id.sort_tab2)); // 粉丝数, ascending
        // early has no fans and late has one, so sorting by fan count ascending puts early first.
        waitFor(() -> early.getString("userId").equals(((Fan) rows.getAdapter().getItem(0)).getUserId()));
        click(a.findViewById(R.id.sort_tab3)); // 等级, descending
        // early, at level 4, is also first by descending level, as it already was after the
        // previous sort. A waitFor on it would pass before the reload, so a fixed 800 ms is idled
        // instead.
        idle(800);
        assertEquals(early.getString("userId"), ((Fan) rows.getAdapter().getItem(0)).getUserId());
        // second-class fans are for partners only: a free user is offered the upgrade
        click(a.findViewById(R.id.tab_second));
        // On the partner prompt, the positive button must lead to the partner upgrade screen.
        click(((android.app.AlertDialog) dialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MyPartnerActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void fansLoadMoreFetchesTheNextPage() throws Exception {
        String code = UserSession.currentUser.getInviteCode();
        // 21 fans is one more than the 20 rows of the first page, so load-more must fetch a second
        // page holding one row.
        for (int i = 0; i < 21; i++) {
            String fan = newPhone();
            TestServer.call("AccountApi/sendSmsCode", "phone=" + fan);
            TestServer.call("AccountApi/login", "phone=" + fan + "&password=" + TestServer.smsCode(fan) + "&inviterCode=" + code);
        }
        final MyFansActivity a = start(MyFansActivity.class, null);
        final ListView rows = a.findViewById(R.id.list_view);
        waitFor(() -> rows.getAdapter().getCount() == 20);
        ((com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout) a.findViewById(R.id.refresh_layout)).startLoadMore();
        // The test waits for any change first and then asserts 21, so a wrong page size shows as a
        // failed assertion rather than a timeout.
        waitFor(() -> rows.getAdapter().getCount() != 20);
        assertEquals(21, rows.getAdapter().getCount());
        click(a.findViewById(R.id.tab_first)); // all 21 are first-class fans
        assertEquals(21, rows.getAdapter().getCount());
        // The counts are read right after each click without waiting, so switching tabs is
        // expected to update the loaded rows at once.
        click(a.findViewById(R.id.tab_total));
        assertEquals(21, rows.getAdapter().getCount());
    }

    @Test
    public void withdrawalCreatesARecordTheListShows() throws Exception {
        use(TestServer.setUser(phone, "balance", "300"));
        final CashGetActivity a = start(CashGetActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CashGetActivity.class).putExtra("balance", "300"));
        final GridView grid = a.findViewById(R.id.amountGrid);
        // The grid fills asynchronously with four cells. Position 0 is the 100 amount, position 2
        // is 500, and position 3 holds a free amount field.
        waitFor(() -> grid.getAdapter().getCount() == 4);
        assertEquals("2.每笔提现手续费5%", ((TextView) a.findViewById(R.id.feeText)).getText().toString());
        ((EditText) a.findViewById(R.id.nameEdit)).setText("张三");
        ((EditText) a.findViewById(R.id.accountEdit)).setText("zs@example.com");
        // 500 is more than the balance: refused before any request
        grid.performItemClick(null, 2, 0);
        click(a.findViewById(R.id.btnSubmit));
        assertEquals("可提现金额不足", ShadowToast.getTextOfLatestToast());
        // Position 0 asks for 100 of the 300 balance. On success the screen finishes, the server
        // balance drops to 300 - 100 = 200, and the record list shows one entry of 100.
        grid.performItemClick(null, 0, 0);
        click(a.findViewById(R.id.btnSubmit));
        waitFor(a::isFinishing);
        assertEquals("提现申请成功", ShadowToast.getTextOfLatestToast());
        assertEquals("200", serverUser().getString("balance"));

        final CashGetListActivity list = start(CashGetListActivity.class, null);
        final ListView rows = list.findViewById(R.id.listView);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        // getView builds a fresh row for position 0, so its amount text can be read without laying
        // the list out.
        assertEquals("提现100元", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.record_amount)).getText().toString());
    }

    @Test
    public void customWithdrawalMustBeAMultipleOf100() throws Exception {
        final CashGetActivity a = start(CashGetActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CashGetActivity.class).putExtra("balance", "1000"));
        final GridView grid = a.findViewById(R.id.amountGrid);
        waitFor(() -> grid.getAdapter().getCount() == 4);
        ((EditText) a.findViewById(R.id.nameEdit)).setText("张三");
        ((EditText) a.findViewById(R.id.accountEdit)).setText("zs@example.com");
        // Position 3 is the custom cell. 250 is not a multiple of 100, so submitting must toast
        // the rule and leave the screen open.
        grid.performItemClick(null, 3, 0);
        ((EditText) grid.getAdapter().getView(3, null, grid).findViewById(R.id.amount_edit)).setText("250");
        click(a.findViewById(R.id.btnSubmit));
        assertEquals("请输入100的整数倍", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void boundAccountsListAndDelete() throws Exception {
        // Binding with platform 0 gives the user exactly one bound account before the screen
        // loads.
        TestServer.call("AccountApi/bindCode", "token=" + ApiConfig.token + "&platform=0&authCode=abc");
        final MyAccountActivity a = start(MyAccountActivity.class, null);
        final ListView rows = a.findViewById(R.id.list_view);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        // The row's edit button opens a dialog whose delete action removes the account. The list
        // empties and the no-data view becomes visible.
        click(rows.getAdapter().getView(0, null, rows).findViewById(R.id.account_edit));
        click(inDialog(R.id.delete));
        assertEquals(0, rows.getAdapter().getCount());
        assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.no_data).getVisibility());
    }
}
