/*
 * Robolectric tests of the VIP centre, redeem codes, point packages and partner tiers, each signed
 * in through MyBase. A test that needs a paid result calls PayTask.answerNextPayPaidForTest or
 * WXAPIFactory.answerNextPayPaidForTest before the purchase. Every outcome is checked through
 * serverUser(), so a grant counts only once the server records the new level or points.
 */
package com.telreno.dniu.my;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.telreno.dniu.R;
import com.telreno.dniu.activity.my.MyPartnerActivity;
import com.telreno.dniu.activity.my.MyPointAddActivity;
import com.telreno.dniu.activity.my.MyVipActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.TestServer;
import unnamed.UserSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** VIP centre, redeem code, points and partner purchases: billing answers unpaid, grants stay on the server. */
@RunWith(RobolectricTestRunner.class)
public class VipTest extends MyBase {

    @Test
    public void vipCentreListsProductsAndUnpaidPurchaseChangesNothing() throws Exception {
        final MyVipActivity a = start(MyVipActivity.class, null);
        waitFor(() -> "月卡会员".equals(((TextView) a.findViewById(R.id.productName1)).getText().toString()));
        assertEquals("年卡会员", ((TextView) a.findViewById(R.id.productName3)).getText().toString());
        assertEquals("原价68", ((TextView) a.findViewById(R.id.originalPrice1)).getText().toString());
        click(a.findViewById(R.id.tab3));
        assertEquals("年卡", ((TextView) a.findViewById(R.id.selectName)).getText().toString());

        // openNow shows a pay dialog. With no paid answer set, idle(1500) gives the flow time to
        // finish, and the screen must stay open with level 0 and no VIP end time on the server.
        click(a.findViewById(R.id.openNow));
        click(inDialog(R.id.pay_button));
        idle(1500);
        assertFalse(a.isFinishing());
        assertEquals("0", serverUser().getString("level"));
        assertEquals("", serverUser().getString("vipEndTime"));
    }

    @Test
    public void redeemCodeGrantsAnnualMembership() throws Exception {
        // The open extra set to 1 makes the screen start with the redeem dialog showing.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MyVipActivity.class).putExtra("open", "1");
        final MyVipActivity a = start(MyVipActivity.class, open);
        click(inDialog(R.id.ok));
        assertEquals("请输入兑换码", ShadowToast.getTextOfLatestToast());
        // The code field and the ok button are captured once and reused for both attempts in the
        // same dialog.
        EditText code = (EditText) inDialog(R.id.code);
        View ok = inDialog(R.id.ok);
        code.setText("DN7J3C8V"); // no code works before the operator issues one
        click(ok);
        // Each submission passes through a confirmation dialog before the request goes out.
        click(inDialog(R.id.confirmOk));
        waitFor(() -> "兑换码无效".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", serverUser().getString("level"));
        // A code issued for vip4 must raise the level to 4 and show a title naming the annual
        // membership; that dialog's ok button then finishes the screen.
        String issued = TestServer.redeemCode("vip4");
        code.setText(issued);
        click(ok);
        click(inDialog(R.id.confirmOk));
        // The instanceof check keeps the condition from throwing while the result dialog is not
        // yet showing.
        waitFor(() -> inDialog(R.id.title) instanceof TextView
                && ((TextView) inDialog(R.id.title)).getText().toString().contains("获得年卡会员"));
        assertEquals("4", serverUser().getString("level"));
        click(inDialog(R.id.ok));
        assertTrue(a.isFinishing());

        start(MyVipActivity.class, open); // the same code a second time
        ((EditText) inDialog(R.id.code)).setText(issued);
        click(inDialog(R.id.ok));
        click(inDialog(R.id.confirmOk));
        waitFor(() -> "兑换码已被使用".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void paidAnswersGrantWhatTheServerPriced() throws Exception {
        // The paid answer covers the VIP purchase, and buying the first product, the monthly card,
        // must leave the server level at 2.
        PayTask.answerNextPayPaidForTest();
        final MyVipActivity vip = start(MyVipActivity.class, null);
        waitFor(() -> "月卡会员".equals(((TextView) vip.findViewById(R.id.productName1)).getText().toString()));
        click(vip.findViewById(R.id.openNow));
        click(inDialog(R.id.pay_button));
        waitFor(() -> TestServer.payOrders(phone) == 1);
        waitFor(vip::isFinishing);
        assertEquals("2", serverUser().getString("level"));

        // The point purchase picks the wechat_layout option in the pay dialog, so its paid answer
        // is set on WXAPIFactory. The 100 points must reach both the screen's balance and the
        // server.
        WXAPIFactory.answerNextPayPaidForTest();
        final MyPointAddActivity points = start(MyPointAddActivity.class, null);
        waitFor(() -> "100点".equals(((TextView) points.findViewById(R.id.price)).getText().toString()));
        click(points.findViewById(R.id.pay_button));
        click(inDialog(R.id.wechat_layout));
        click(inDialog(R.id.pay_button));
        waitFor(() -> TestServer.payOrders(phone) == 1);
        waitFor(() -> "100".equals(((TextView) points.findViewById(R.id.balance)).getText().toString()));
        assertEquals("100", serverUser().getString("point"));
    }

    @Test
    public void pointPackagesShowWithNoUserSignedIn() throws Exception {
        // Even with no current user, the package list still loads; picking grid position 1
        // switches the shown points from 100 to 500.
        UserSession.currentUser = null;
        final MyPointAddActivity points = start(MyPointAddActivity.class, null);
        waitFor(() -> "100点".equals(((TextView) points.findViewById(R.id.price)).getText().toString()));
        assertEquals("100", ((TextView) points.findViewById(R.id.points)).getText().toString());
        ((android.widget.GridView) points.findViewById(R.id.grid)).performItemClick(null, 1, 0);
        assertEquals("500", ((TextView) points.findViewById(R.id.points)).getText().toString());
    }

    @Test
    public void partnerUpgradeShowsTiersAndPaidAnswerGrantsTheChosenTier() throws Exception {
        PayTask.answerNextPayPaidForTest();
        final MyPartnerActivity a = start(MyPartnerActivity.class, null);
        // The first tier shows 30% and tab_two shows 50%. Paying for the chosen tier must toast
        // success and leave the server level at 6.
        waitFor(() -> "30%".equals(((TextView) a.findViewById(R.id.percent)).getText().toString()));
        click(a.findViewById(R.id.tab_two));
        assertEquals("50%", ((TextView) a.findViewById(R.id.percent)).getText().toString());
        click(a.findViewById(R.id.share));
        click(inDialog(R.id.pay_button));
        waitFor(() -> TestServer.payOrders(phone) == 1);
        waitFor(a::isFinishing);
        assertEquals("升级成功", ShadowToast.getTextOfLatestToast());
        assertEquals("6", serverUser().getString("level"));
    }
}
