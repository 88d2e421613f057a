/*
 * Robolectric tests of the message tab and the conversation screens, with messages put into the IM
 * store through IM.deliver before the screens open. Each test builds the home screen or a
 * conversation screen through TasksBase and waits for the asynchronous conversation loads. It then
 * checks contents, unread counts and started intents. Messages stay in the store across tests, so
 * contents carry seq and read state is reset first.
 */
package com.telreno.dniu.tasks;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessageManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.telreno.dniu.R;
import com.telreno.dniu.activity.HomeActivity;
import com.telreno.dniu.activity.msg.MsgIncomeActivity;
import com.telreno.dniu.activity.msg.MsgServiceActivity;
import com.telreno.dniu.activity.msg.MsgShopsActivity;
import com.telreno.dniu.activity.msg.MsgSysActivity;
import com.telreno.dniu.activity.web.SimpleWebViewActivity;
import com.telreno.dniu.util.view.MySinaRefreshView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.PrefsStore;
import unnamed.MsgInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message tab and conversations, fed through the IM stand-in's deliver(). */
@RunWith(RobolectricTestRunner.class)
public class MsgTest extends TasksBase {

    /**
     * One message manager, fetched once and shared by every test, used to deliver messages, mark
     * them read and clear them.
     */
    static final V2TIMMessageManager IM = V2TIMManager.getMessageManager();

    static void deliverCustom(String from, String content) throws Exception {
        // The custom payload is a JSON object holding the content, link text, type and link that
        // the system list displays. It is sent as UTF-8 bytes in the custom data slot, with no
        // text.
        String data = new JSONObject().put("content", content).put("clickStr", "查看详情").put("type", "1").put("link", "http://127.0.0.1/x").toString();
        IM.deliver(from, from, "", null, data.getBytes("UTF-8"));
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The home screen on its message tab, the VIP offer already seen. */
    static HomeActivity messageTab() {
        PrefsStore.putString(RuntimeEnvironment.getApplication(), "vip_get", "1");
        HomeActivity home = start(HomeActivity.class, intent(HomeActivity.class));
        // tabRadio3 is the home screen's message tab button.
        click(home.tabRadio3);
        return home;
    }

    @Test
    public void systemAndIncomeConversationsShowDeliveredMessages() throws Exception {
        IM.markC2CMessageAsRead("system", null); // the store outlives tests
        IM.markC2CMessageAsRead("income", null);
        // seq makes the content differ from messages left by earlier runs, so the wait below
        // matches only this test's last message.
        String note = "系统维护通知" + seq;
        deliverCustom("system", "版本更新" + seq);
        deliverCustom("system", note);
        // A plain text message goes in the text slot, with null custom data.
        IM.deliver("income", "income", "", "收益到账 8.8 元", null);
        final HomeActivity home = messageTab();
        final View tab = home.msgFragment.getView();
        waitFor(() -> note.equals(text(tab, R.id.view_system_content)));
        assertEquals("收益到账 8.8 元", text(tab, R.id.view_income_content));
        // Two system messages and one income message give unread counts of 2 and 1 and a badge of
        // 2 + 1 = 3.
        assertEquals("2", text(tab, R.id.view_system_unread));
        assertEquals("1", text(tab, R.id.view_income_unread));
        assertEquals("3", home.unreadBadge.getText().toString());

        click(tab.findViewById(R.id.view_system));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals("系统通知", next.getStringExtra("title"));
        final MsgSysActivity sys = start(MsgSysActivity.class, next);
        // Opening the system conversation marks it read: its unread label hides and the badge
        // falls to the income conversation's 1.
        waitFor(() -> !visible(tab.findViewById(R.id.view_system_unread)));
        assertEquals("1", home.unreadBadge.getText().toString());
        waitFor(() -> sys.adapter.getCount() > 1);
        // Messages are listed oldest first, so the last adapter item is the last note delivered.
        MsgInfo last = sys.adapter.getItem(sys.adapter.getCount() - 1);
        assertEquals(note, last.getContent());
        ListView list = sys.findViewById(R.id.listView);
        View link = sys.adapter.getView(sys.adapter.getCount() - 1, null, list).findViewById(R.id.msg_link);
        assertEquals("查看详情", ((TextView) link).getText().toString());
        click(link);
        Intent page = shadowOf(sys).getNextStartedActivity();
        assertEquals(SimpleWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1/x", page.getStringExtra("simple_url"));

        // A new system message is appended while the screen is open. A message for income must
        // leave the count at before + 1.
        final int before = sys.adapter.getCount();
        deliverCustom("system", "新消息" + seq);
        waitFor(() -> sys.adapter.getCount() == before + 1);
        deliverCustom("income", "不属于本会话");
        waitFor(() -> sys.adapter.getCount() == before + 1);
    }

    @Test
    public void clearedConversationShowsNoMessage() throws Exception {
        String note = "清空后的通知" + seq;
        IM.deliver("income", "income", "", "收益到账 1 元", null);
        // The income history is cleared after its delivery. The system message delivered next is
        // awaited, so the tab has loaded before the income line is read.
        IM.clearC2CHistoryMessage("income", null);
        deliverCustom("system", note);
        final View tab = messageTab().msgFragment.getView();
        waitFor(() -> note.equals(text(tab, R.id.view_system_content)));
        assertEquals("暂无消息", text(tab, R.id.view_income_content));
    }

    @Test
    public void incomeAndServiceListsFinishTheRefreshAUserPulls() throws Exception {
        for (Class<? extends Activity> type : Arrays.asList(MsgIncomeActivity.class, MsgServiceActivity.class)) {
            Activity a = start(type, intent(type));
            TwinklingRefreshLayout layout = a.findViewById(R.id.refreshLayout);
            // Child 1 of the layout is the refresh header.
            View header = layout.getChildAt(1);
            assertTrue(header instanceof MySinaRefreshView);
            // A touch down at y 100 followed by a move to y 600 pulls 500 px and starts a refresh.
            // Each screen's listener is expected to end it at once, which hides the header.
            layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
            layout.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 600, 0));
            assertFalse("the screen's listener ends the refresh that the pull started", visible(header));
        }
    }

    @Test
    public void shopConversationsListAndMarkRead() throws Exception {
        final String shop = "shop" + seq;
        // shop plus seq gives the conversation an id of its own, so exactly one conversation
        // matches.
        IM.deliver(shop, "抖牛好物旗舰店", "", "您的样品已发出", null);
        final ArrayList<V2TIMConversation> shops = new ArrayList<>();
        // The conversation list answers through a callback, so matches are gathered into a list
        // that the test waits on.
        V2TIMManager.getConversationManager().getConversationList(0, 1000, new V2TIMValueCallback<V2TIMConversationResult>() {
            @Override
            public void onSuccess(V2TIMConversationResult result) {
                for (V2TIMConversation c : result.getConversationList()) if (c.getUserID().equals(shop)) shops.add(c);
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
        waitFor(() -> shops.size() == 1);
        // The matched conversations are passed to the screen as the shopmsg_list extra.
        MsgShopsActivity a = start(MsgShopsActivity.class, intent(MsgShopsActivity.class).putExtra("shopmsg_list", shops));
        ListView list = a.findViewById(R.id.list_view);
        View row = a.adapter.getView(0, null, list);
        assertEquals("抖牛好物旗舰店", text(row, R.id.shop_name));
        assertEquals("您的样品已发出", text(row, R.id.shop_content));
        assertEquals("1", text(row, R.id.shop_unread));

        // Clicking the row clears its unread label and opens MsgSysActivity titled with the shop's
        // name.
        list.performItemClick(row, 0, 0);
        assertFalse(visible(a.adapter.getView(0, null, list).findViewById(R.id.shop_unread)));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MsgSysActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("抖牛好物旗舰店", next.getStringExtra("title"));
        // The count starts at -1, so the wait passes only once the callback has reported the
        // store's count of 0.
        final int[] unread = {-1};
        V2TIMManager.getConversationManager().getConversationList(0, 1000, new V2TIMValueCallback<V2TIMConversationResult>() {
            @Override
            public void onSuccess(V2TIMConversationResult result) {
                for (V2TIMConversation c : result.getConversationList()) if (c.getUserID().equals(shop)) unread[0] = c.getUnreadCount();
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
        waitFor(() -> unread[0] == 0);
    }
}
