/*
 * Robolectric tests that drive the task screens against the TestServer, with each test signed in
 * as a new user by TasksBase. Server state is set first, through call or TestServer, and only then
 * are screens started, because each screen loads its data when it starts. open and signUp cover
 * the two steps most tests share: loading a task's detail screen and signing up through its
 * account dialog. The checks then read view text, the server's own answer, or the Intent that the
 * screen started next.
 */
package com.telreno.dniu.tasks;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telreno.dniu.R;
import com.telreno.dniu.activity.my.MyAccountActivity;
import com.telreno.dniu.activity.my.MyTaskActivity;
import com.telreno.dniu.activity.suc.GoodsHomeActivity;
import com.telreno.dniu.activity.suc.SucDownloadActivity;
import com.telreno.dniu.activity.task.TaskInfoActivity;
import com.telreno.dniu.activity.task.TaskSucDownloadActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Map;

import server.TestServer;
import unnamed.AccountAdapter;
import unnamed.DownloadItem;
import unnamed.TaskListFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Task detail, sign-up, work submission, task materials and my tasks. */
@RunWith(RobolectricTestRunner.class)
public class TaskTest extends TasksBase {

    /**
     * Waits until tvName has text, which marks the task data as loaded. Every text read after open
     * relies on this, because the views are empty until the server answers.
     */
    TaskInfoActivity open(String taskId) throws Exception {
        final TaskInfoActivity a = start(TaskInfoActivity.class, intent(TaskInfoActivity.class).putExtra("task_id", taskId));
        waitFor(() -> ((TextView) a.findViewById(R.id.tvName)).getText().length() > 0);
        return a;
    }

    static String text(TaskInfoActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Signs up for the task with the first account that the sign-up dialog offers. */
    static void signUp(final TaskInfoActivity a) throws Exception {
        // The action button opens the account dialog. Its list appears asynchronously, so the wait
        // on lv_type has to come before the adapter is read.
        click(a.findViewById(R.id.btnAction));
        waitFor(() -> inDialog(R.id.lv_type) != null);
        ListView accounts = (ListView) inDialog(R.id.lv_type);
        ((AccountAdapter) accounts.getAdapter()).getView(0, null, accounts).performClick();
        // The row clicked above is built with the adapter's getView and clicked directly, so that
        // row's own click listener picks the account before OK confirms it.
        click(inDialog(R.id.btnOK));
        // Waiting on the new button label makes the later asserts see the state after the sign-up
        // request has returned.
        waitFor(() -> "已报名审核中".equals(text(a, R.id.btnAction)));
    }

    @Test
    public void signUpWithBoundAccountIsRecorded() throws Exception {
        // Binds one account on platform 0 and one on platform 1 before any screen opens. Without a
        // bound account, sign-up leads to a binding dialog instead, as the next test shows.
        call("AccountApi/bindCode", "platform=0&authCode=code1");
        call("AccountApi/bindCode", "platform=1&authCode=code2");
        final TaskInfoActivity a = open("t1");
        assertEquals("榨汁杯带货视频", text(a, R.id.tvName));
        assertEquals("￥50", text(a, R.id.tvReward));
        assertEquals("到手价：￥49", text(a, R.id.tvPrice));
        assertEquals("粉丝数≥1000；作品≥5", text(a, R.id.tvFans));
        // The product link starts GoodsHomeActivity with the task's goods id c1.
        click(a.findViewById(R.id.tvLink));
        Intent goods = shadowOf(a).getNextStartedActivity();
        assertEquals(GoodsHomeActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals("c1", goods.getStringExtra("goods_id"));

        assertEquals("报名参加", text(a, R.id.btnAction));
        signUp(a);
        // After sign-up a notice dialog is shown, and it must stay up while the screen reloads its
        // task data.
        assertEquals("已提交报名审核", dialogTitle());
        assertTrue("the reload leaves the notice up", ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Checks the server as well: status "1" for t1 shows the sign-up was stored, not only
        // drawn on screen.
        assertEquals("1", call("ApiClient/getTaskInfo", "taskId=t1").getJSONObject("data").getString("status"));

        TaskInfoActivity b = open("t2"); // type "1" with no product: a video to post on 小红书, with that platform's account
        assertEquals("提供视频发布视频作品", text(b, R.id.tvDesc));
        assertEquals("发小红书", text(b, R.id.tvPlatform));
        assertEquals("粉丝数≥500", text(b, R.id.tvFans));
        signUp(b);
    }

    @Test
    public void signUpWithoutAccountLeadsToBinding() throws Exception {
        TaskInfoActivity a = open("t1");
        click(a.findViewById(R.id.btnAction));
        waitFor(() -> "绑定账号".equals(dialogTitle()));
        click(positive());
        assertEquals(MyAccountActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void submittingWorkCreatesRecord() throws Exception {
        // Both tasks go through the same submission flow. The server marks this user's task status
        // as "2", which the detail screen shows as the submit button.
        for (String id : new String[]{"t1", "t2"}) {
            TestServer.setTaskStatus(phone, id, "2");
            final TaskInfoActivity a = open(id);
            assertEquals("提交作品", text(a, R.id.btnAction));
            click(a.findViewById(R.id.btnAction));
            // The submission dialog's window is kept here because the help dialog opened next
            // becomes the latest dialog.
            android.view.Window work = ShadowDialog.getLatestDialog().getWindow();
            click(work.findViewById(R.id.tvHelp));
            // The help dialog's commit button must close it, so the submission dialog can carry
            // on.
            click(inDialog(R.id.commit_btn));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // Pressing OK with the link field empty gives the toast checked next, and the same
            // form is used again once the link is set below.
            click(work.findViewById(R.id.btnOK));
            assertEquals("请粘贴作品链接", ShadowToast.getTextOfLatestToast());
            ((EditText) work.findViewById(R.id.edtLink)).setText("https://v.douyin.com/abc/");
            click(work.findViewById(R.id.btnOK));
            // A hidden bottomLayout marks a successful submission, so the toast is read only after
            // it.
            waitFor(() -> !visible(a.findViewById(R.id.bottomLayout)));
            assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        }
        // Two submitted tasks must appear as two completed ones, both in MyTaskActivity's
        // completed list and in its tab count.
        final MyTaskActivity mine = start(MyTaskActivity.class, intent(MyTaskActivity.class));
        waitFor(() -> mine.completedFragment.adapter.getCount() == 2);
        assertEquals("已完成(2)", String.valueOf(mine.completedTab.getText()));
    }

    @Test
    public void materialTabsListTheTaskFiles() throws Exception {
        final TaskSucDownloadActivity a = start(TaskSucDownloadActivity.class, intent(TaskSucDownloadActivity.class).putExtra("task_id", "t1"));
        // Tab i maps to material type i: file is 0, video is 1 and image is 2. The expected rows
        // come from the server's getTaskMaterials answer for that type.
        String[] types = {"0", "1", "2"};
        int[] tabs = {R.id.file_tab, R.id.video_tab, R.id.image_tab};
        for (int i = 0; i < 3; i++) {
            click(a.findViewById(tabs[i]));
            assertEquals(i, a.viewPager.getCurrentItem());
            final JSONArray want = call("ApiClient/getTaskMaterials", "taskId=t1&type=" + types[i]).getJSONObject("data").getJSONArray("list");
            final androidx.fragment.app.Fragment page = a.fragments.get(i);
            // The page's view and its list adapter may not exist yet when the tab is clicked, so
            // the test waits for both before counting rows.
            waitFor(() -> page.getView() != null && ((ListView) page.getView().findViewById(R.id.list_view)).getAdapter() != null);
            ListView list = page.getView().findViewById(R.id.list_view);
            assertEquals(want.length(), list.getAdapter().getCount());
            for (int r = 0; r < want.length(); r++) {
                // Each row's Map holds the material name under the key title, in the server's
                // order.
                assertEquals(want.getJSONObject(r).getString("name"), ((Map) list.getAdapter().getItem(r)).get("title"));
            }
        }
        ListView videos = a.fragments.get(1).getView().findViewById(R.id.list_view);
        // Clicking the first video starts SucDownloadActivity with a suc_list of DownloadItems.
        // The first item's filePath is where the download is checked.
        videos.performItemClick(null, 0, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SucDownloadActivity.class.getName(), next.getComponent().getClassName());
        File video = new File(((List<DownloadItem>) next.getSerializableExtra("suc_list")).get(0).filePath);
        storageFor(video.getParentFile());
        // Started with that same Intent, the download screen counts finished items, and the wait
        // ends when it shows one.
        final SucDownloadActivity download = start(SucDownloadActivity.class, next);
        waitFor(() -> "下载完成 1".equals(((TextView) download.findViewById(R.id.tv_finished)).getText().toString()));
        // ffprobe lists the stream types of the saved file. A video stream followed by an audio
        // stream shows that the download produced a media file holding both.
        assertEquals("video\naudio", run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0", video.getPath()).trim());
        // Deleting the file cleans up, and because the delete must succeed it also confirms the
        // file was there.
        assertTrue(video.delete());
    }

    @Test
    public void myTasksListsTheUsersTasks() throws Exception {
        // Here sign-up goes straight through the API: the test binds an account and applies to t1
        // with that account's id, so only MyTaskActivity's listing is under test.
        call("AccountApi/bindCode", "platform=0&authCode=code2");
        String accountId = call("AccountApi/getAccounts", "platform=0").getJSONObject("data").getJSONArray("list").getJSONObject(0).getString("id");
        call("ApiClient/applyTask", "taskId=t1&accountId=" + accountId);
        final MyTaskActivity a = start(MyTaskActivity.class, intent(MyTaskActivity.class));
        final TaskListFragment all = a.allFragment;
        // The all tab fills asynchronously, and exactly one row is expected, for t1.
        waitFor(() -> all.adapter.getCount() == 1);
        assertEquals("榨汁杯带货视频", all.adapter.getItem(0).getName());
        assertEquals("全部(1)", String.valueOf(a.allTab.getText()));
        ListView list = all.getView().findViewById(R.id.list_view);
        // Clicking the row must open the detail screen for that task id.
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(TaskInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("t1", next.getStringExtra("task_id"));
    }
}
