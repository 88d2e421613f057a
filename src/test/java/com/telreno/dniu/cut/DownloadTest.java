/*
 * Covers the download screen and the clip list. Share text around a local page, whose og:video tag
 * points at a served ffmpeg video, is pasted, parsed by the test server and downloaded into
 * DCIM/dniu. Tests check the queue and completion counters, pause, resume, cancel, a bad link,
 * spent quota, the clipboard prompt, a video removed after parsing, and the clip list's parse,
 * download and open-editor stages. Aria's speed limit slows downloads where an intermediate state
 * must be seen, and each such test lifts it in finally.
 */
package com.telreno.dniu.cut;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.arialyy.aria.core.Aria;
import com.telreno.dniu.R;
import com.telreno.dniu.activity.cut.VideoCutListActivity;
import com.telreno.dniu.activity.cut.VideoCutSetActivity;
import com.telreno.dniu.activity.cut.VideoDownloadActivity;
import com.telreno.dniu.activity.my.MyVipActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import server.TestServer;
import unnamed.DownloadItem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Share links whose pages are served on loopback: parsed by the server, downloaded by Aria. Native
 * graphics as VideoCutTest: a native-graphics sandbox after another in one JVM aborts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadTest extends CutBase {

    /** Share text around a page that names the video, as a platform's share page does. */
    static String shareText(String pageBody) throws Exception {
        File page = File.createTempFile("share", ".html");
        page.deleteOnExit();
        Files.writeString(page.toPath(), "<html><head><title>测试视频</title>" + pageBody + "</head></html>");
        // The page URL sits between other words, as in real share text, so the app must pick it
        // out.
        return "看看这个视频 " + TestServer.serve(page) + " 复制打开";
    }

    static String videoLink(File video) throws Exception {
        return shareText("<meta property=\"og:video\" content=\"" + TestServer.serve(video) + "\">");
    }

    static VideoDownloadActivity paste(VideoDownloadActivity a, String link) {
        // Opens the paste dialog, fills its link field and presses download. It returns the
        // activity so calls can be chained to queue several links.
        click(a.findViewById(R.id.btn_paste));
        ((EditText) inDialog(R.id.edt_link)).setText(link);
        click(inDialog(R.id.download));
        return a;
    }

    static File saved(VideoDownloadActivity a, int i) {
        // Saved files are in DCIM/dniu under the names the completed tab lists, in list order.
        return new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "dniu"), a.completedFragment.names.get(i));
    }

    static View row(ListView list, int id) {
        // Always builds the first row, because these tests watch a single download.
        return list.getAdapter().getView(0, null, list).findViewById(id);
    }

    /** A slow network, as Aria's own speed limit (KB/s; 0 lifts it). */
    static void maxSpeed(int kb) {
        Aria.get(RuntimeEnvironment.getApplication()).getDownloadConfig().setMaxSpeed(kb);
    }

    @Test
    public void twoLinksQueuedAtOnceBothComplete() throws Exception {
        File one = makeVideo("one"), two = makeVideo("two", 3);
        // At 16 KB/s the two files take long enough that both are counted in the queue before
        // either completes.
        maxSpeed(16);
        try {
            VideoDownloadActivity a = paste(paste(start(VideoDownloadActivity.class, null), videoLink(one)), videoLink(two));
            waitFor(() -> "下载队列 2".equals(text(a.queueText)));
            waitFor(() -> "下载完成 2".equals(text(a.completedText)));
            assertEquals("下载队列 0", text(a.queueText));
            // Sizes are compared as a sum, so the order of the completed list does not matter.
            assertEquals(one.length() + two.length(), saved(a, 0).length() + saved(a, 1).length());
        } finally {
            maxSpeed(0);
        }
    }

    @Test
    public void downloadPausesResumesAndIsCancelledAfterConfirm() throws Exception {
        maxSpeed(8);
        try {
            // An 8 s video at 8 KB/s keeps the download running while it is paused and resumed.
            VideoDownloadActivity a = paste(start(VideoDownloadActivity.class, null), videoLink(makeVideo("long", 8)));
            ListView list = a.downloadingFragment.mView.findViewById(R.id.downloadList);
            waitFor(() -> list.getCount() == 1 && ((DownloadItem) list.getAdapter().getItem(0)).percent > 0);
            DownloadItem item = (DownloadItem) list.getAdapter().getItem(0);
            click(row(list, R.id.state));
            // The first wait lets progress already in flight settle. The percent is then recorded
            // and must not move during the second wait.
            Thread.sleep(1500);
            shadowOf(Looper.getMainLooper()).idle();
            int paused = item.percent;
            Thread.sleep(1500);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(paused, item.percent);
            click(row(list, R.id.state));
            waitFor(() -> item.percent > paused);
            click(row(list, R.id.cancel));
            // Cancel asks for confirmation. After delete, the row, the queue count and the partly
            // written file must all be gone.
            click(inDialog(R.id.delete));
            assertEquals(0, list.getCount());
            assertEquals("下载队列 0", text(a.queueText));
            assertFalse(new File(item.filePath).exists());
        } finally {
            maxSpeed(0);
        }
    }

    @Test
    public void emptyLinkIsRefused() throws Exception {
        // "##" holds no link, so a toast asks for one and the paste dialog stays open.
        paste(start(VideoDownloadActivity.class, null), "##");
        assertEquals("请粘贴视频链接", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog().isShowing());
    }

    @Test
    public void spentDownloadQuotaOpensVipDialog() throws Exception {
        // With downloadStrip at 0, a dialog offers membership and nothing enters the queue.
        use(TestServer.setUser(phone, "downloadStrip", "0"));
        VideoDownloadActivity a = paste(start(VideoDownloadActivity.class, null), videoLink(makeVideo("quota")));
        String msg = "您的视频下载次数已用完，请升级或续费会员后继续使用此功能";
        waitFor(() -> msg.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        ShadowActivity.IntentForResult vip = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MyVipActivity.class.getName(), vip.intent.getComponent().getClassName());
        assertEquals(99, vip.requestCode);
        assertEquals("下载队列 0", text(a.queueText));
    }

    @Test
    public void copiedLinkOfferedByClipboardPromptLandsInPasteDialog() throws Exception {
        String text = "复制打开抖音 https://v.douyin.com/iRNBho6/";
        ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("", text));
        VideoDownloadActivity first = start(VideoDownloadActivity.class, null);
        // Advances the main looper one second so the screen's clipboard prompt is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(first.isFinishing());
        // Accepting the prompt finishes the first screen and starts a new one carrying the link.
        // That link must be placed in the paste dialog.
        start(VideoDownloadActivity.class, shadowOf(first).getNextStartedActivity());
        assertEquals(text, text((EditText) inDialog(R.id.edt_link)));
    }

    @Test
    public void pastedLinkIsDownloadedIntoTheQueue() throws Exception {
        File video = makeVideo("src");
        VideoDownloadActivity a = paste(start(VideoDownloadActivity.class, null), videoLink(video));
        waitFor(() -> "下载完成 1".equals(text(a.completedText)));
        assertEquals("下载队列 0", text(a.queueText));
        assertEquals(video.length(), saved(a, 0).length());
        // The downloaded file must be the same 2 s 320x240 video, and one download is taken from
        // the 3 granted in signIn.
        assertEquals("320,240,2.0", probe(saved(a, 0)));
        assertEquals("2", serverUser().getString("downloadStrip"));
    }

    @Test
    public void videoGoneAfterParsingMarksTheRowFailed() throws Exception {
        String url = TestServer.serve(makeVideo("gone"));
        String link = shareText("<meta property=\"og:video\" content=\"" + url + "\">");
        VideoDownloadActivity a = start(VideoDownloadActivity.class, null);
        click(a.findViewById(R.id.btn_paste));
        ((EditText) inDialog(R.id.edt_link)).setText(link);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        inDialog(R.id.download).performClick();
        // the server has parsed the link; the video disappears before the app starts downloading it
        for (int i = 0; i < 200 && !"2".equals(serverUser().getString("downloadStrip")); i++) Thread.sleep(25);
        // Files served by the test server live in the directory named by the "dniu.server.files"
        // property, under the last segment of the URL.
        Files.delete(new File(System.getProperty("dniu.server.files"), url.substring(url.lastIndexOf('/') + 1)).toPath());

        ListView list = a.downloadingFragment.mView.findViewById(R.id.downloadList);
        waitFor(() -> list.getCount() == 1 && ((DownloadItem) list.getAdapter().getItem(0)).failed);
        assertEquals("下载失败", text((TextView) row(list, R.id.status)));
        // A failed row stays in the queue and does not count as completed.
        assertEquals("下载队列 1", text(a.queueText));
        assertEquals("下载完成 0", text(a.completedText));
    }

    @Test
    public void cutListParsesDownloadsThenOpensEditorOnTheFile() throws Exception {
        File video = makeVideo("cl");
        // This extra makes the screen open its parse dialog on start, so dialog() can be taken at
        // once.
        VideoCutListActivity a = start(VideoCutListActivity.class, "open", "1"); // as HomeFm's btn_cut_home opens it
        Dialog parseDialog = dialog();
        ((EditText) inDialog(R.id.url_input)).setText(videoLink(video));
        click(inDialog(R.id.btn_parse));
        // The cut button's label tracks the stage: first parse, then download, then start editing.
        waitFor(() -> "下载视频".equals(a.cutButton.getText().toString()));
        assertEquals("测试视频", a.titleView.getText().toString());

        click(a.cutButton);
        waitFor(() -> "开始剪辑".equals(a.cutButton.getText().toString()));
        click(a.cutButton);
        assertFalse(parseDialog.isShowing());
        Intent editor = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(VideoCutSetActivity.class.getName(), editor.getComponent().getClassName());
        // The editor receives the downloaded item as "video_info", and its file must match the
        // source size.
        File saved = new File(((DownloadItem) editor.getSerializableExtra("video_info")).filePath);
        assertEquals(video.length(), saved.length());
    }

    @Test
    public void pageWithoutVideoShowsServerMessageAndKeepsQuota() throws Exception {
        VideoCutListActivity a = start(VideoCutListActivity.class, null);
        click(a.findViewById(R.id.llAdd));
        ((EditText) inDialog(R.id.url_input)).setText(shareText("<meta property=\"og:title\" content=\"x\">"));
        click(inDialog(R.id.btn_parse));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("未找到视频地址", ShadowToast.getTextOfLatestToast());
        // the user may correct the link and parse again; nothing can be downloaded yet
        assertTrue(a.parseButton.isClickable());
        assertEquals("请先解析视频链接", a.cutButton.getText().toString());
        // A parse that finds no video spends no download, so the count stays at 3.
        assertEquals("3", serverUser().getString("downloadStrip"));
    }
}
