package com.telreno.dniu.cut;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import com.telreno.dniu.R;
import com.telreno.dniu.activity.cut.VideoCutListActivity;
import com.telreno.dniu.activity.cut.VideoCutSetActivity;
import com.telreno.dniu.activity.cut.VideoDownloadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.TestServer;
import unnamed.DownloadItem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Share links whose pages are served on loopback: parsed by the server, downloaded by Aria. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends CutBase {

    /** Share text around a page that names the video, as a platform's share page does. */
    static String shareText(String pageBody) throws Exception {
        File page = File.createTempFile("share", ".html");
        Files.writeString(page.toPath(), "<html><head><title>测试视频</title>" + pageBody + "</head></html>");
        return "看看这个视频 " + TestServer.serve(page) + " 复制打开";
    }

    /**
     * Serves the video over loopback as a video host does. Not through TestServer: the JDK's
     * HttpServer writes "Content-length", and Aria looks up "Content-Length" in the JDK
     * HttpURLConnection's case-sensitive header map (Android's is case-insensitive).
     */
    static String host(File video) throws Exception {
        byte[] body = Files.readAllBytes(video.toPath());
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            while (true) {
                try (Socket s = server.accept()) {
                    InputStream in = s.getInputStream();
                    StringBuilder head = new StringBuilder();
                    while (!head.toString().endsWith("\r\n\r\n")) head.append((char) in.read());
                    OutputStream out = s.getOutputStream();
                    out.write(("HTTP/1.1 200 OK\r\nContent-Type: video/mp4\r\nContent-Length: " + body.length
                            + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                    if (!head.toString().startsWith("HEAD")) out.write(body);
                } catch (Exception e) {
                    return;
                }
            }
        });
        t.setDaemon(true);
        t.start();
        return "http://127.0.0.1:" + server.getLocalPort() + "/v/" + video.getName();
    }

    @Test
    public void pastedLinkIsDownloadedIntoTheQueue() throws Exception {
        File video = makeVideo("src");
        String link = shareText("<meta property=\"og:video\" content=\"" + host(video) + "\">");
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
    public void cutListParsesDownloadsThenOpensEditorOnTheFile() throws Exception {
        File video = makeVideo("cl");
        String link = shareText("<meta property=\"og:video\" content=\"" + host(video) + "\">");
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
