package com.telreno.dniu.cut;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telreno.dniu.R;
import com.telreno.dniu.activity.cut.VideoCutListActivity;
import com.telreno.dniu.activity.cut.VideoCutSetActivity;
import com.telreno.dniu.activity.cut.VideoDownloadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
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
        Files.writeString(page.toPath(), "<html><head><title>测试视频</title>" + pageBody + "</head></html>");
        return "看看这个视频 " + TestServer.serve(page) + " 复制打开";
    }

    @Test
    public void pastedLinkIsDownloadedIntoTheQueue() throws Exception {
        File video = makeVideo("src");
        String link = shareText("<meta property=\"og:video\" content=\"" + TestServer.serve(video) + "\">");
        VideoDownloadActivity a = start(VideoDownloadActivity.class, null);
        click(a.findViewById(R.id.btn_paste));
        ((EditText) inDialog(R.id.edt_link)).setText(link);
        click(inDialog(R.id.download));

        waitFor(() -> "下载完成 1".equals(a.completedText.getText().toString()));
        assertEquals("下载队列 0", a.queueText.getText().toString());
        File saved = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "dniu"),
                a.completedFragment.names.get(0));
        assertEquals(video.length(), saved.length());
        assertEquals("320,240,2.0", probe(saved));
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
        Files.delete(new File(System.getProperty("dniu.server.files"), url.substring(url.lastIndexOf('/') + 1)).toPath());

        ListView list = a.downloadingFragment.mView.findViewById(R.id.downloadList);
        waitFor(() -> list.getCount() == 1 && ((DownloadItem) list.getAdapter().getItem(0)).failed);
        TextView status = list.getAdapter().getView(0, null, list).findViewById(R.id.status);
        assertEquals("下载失败", status.getText().toString());
        assertEquals("下载队列 1", a.queueText.getText().toString());
        assertEquals("下载完成 0", a.completedText.getText().toString());
    }

    @Test
    public void cutListParsesDownloadsThenOpensEditorOnTheFile() throws Exception {
        File video = makeVideo("cl");
        String link = shareText("<meta property=\"og:video\" content=\"" + TestServer.serve(video) + "\">");
        VideoCutListActivity a = start(VideoCutListActivity.class, null);
        click(a.findViewById(R.id.llAdd));
        Dialog parseDialog = dialog();
        ((EditText) inDialog(R.id.url_input)).setText(link);
        click(inDialog(R.id.btn_parse));
        waitFor(() -> "下载视频".equals(a.cutButton.getText().toString()));
        assertEquals("测试视频", a.titleView.getText().toString());

        click(a.cutButton);
        waitFor(() -> "开始剪辑".equals(a.cutButton.getText().toString()));
        click(a.cutButton);
        assertFalse(parseDialog.isShowing());
        Intent editor = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(VideoCutSetActivity.class.getName(), editor.getComponent().getClassName());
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
        assertEquals("3", serverUser().getString("downloadStrip"));
    }
}
