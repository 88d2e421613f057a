package com.telreno.dniu.cut;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.telreno.dniu.R;
import com.telreno.dniu.activity.cut.CutHisListActivity;
import com.telreno.dniu.activity.cut.VideoCutActivity;
import com.telreno.dniu.activity.cut.VideoCutSetActivity;
import com.telreno.dniu.activity.cut.VideoPlayActivity;
import com.telreno.dniu.activity.my.MyVipActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import server.TestServer;
import unnamed.Constants;
import unnamed.DownloadItem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The cut editor and renderer on a real small video, the cut history, and the cut quota. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoCutTest extends CutBase {

    static VideoCutSetActivity editor(File video) throws Exception {
        fillMetadata(video);
        DownloadItem item = new DownloadItem();
        item.filePath = video.getPath();
        return start(VideoCutSetActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoCutSetActivity.class).putExtra("video_info", item));
    }

    static File[] cuts() {
        File[] files = new File(Constants.CUT_VIDEO_DIR).listFiles();
        if (files == null) return new File[0];
        Arrays.sort(files);
        return files;
    }

    static void touch(android.view.View v, int action, float x, float y) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @Test
    public void editorFramesAndCutsVideoIntoParts() throws Exception {
        for (File f : cuts()) f.delete();
        File video = makeVideo("cut");
        VideoCutSetActivity a = editor(video);
        click(a.findViewById(R.id.btn_play));
        assertEquals(video.getPath(), ((DownloadItem) shadowOf(a).getNextStartedActivityForResult().intent.getSerializableExtra("video_info")).url);

        // crop box pulled in 40 px from the top-left: the background fills the strips it frees
        click(a.findViewById(R.id.btn_crop));
        touch(a.cutView, MotionEvent.ACTION_DOWN, 1, 1);
        touch(a.cutView, MotionEvent.ACTION_MOVE, 41, 41);
        click(a.findViewById(R.id.btn_sure_crop));
        assertEquals(40, a.leftWidth);
        assertEquals(40, a.headHeight);
        int strip = VideoCutSetActivity.headBitmap.getPixel(5, 5);
        click(a.findViewById(R.id.btn_text));
        click(a.findViewById(R.id.btn_up_num));
        click(a.findViewById(R.id.btn_cut));

        waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult cut = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("2", cut.intent.getStringExtra("cut_num"));
        ActivityController<VideoCutActivity> c = Robolectric.buildActivity(VideoCutActivity.class, cut.intent).setup();
        waitFor(() -> c.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
        File[] parts = cuts();
        assertEquals(2, parts.length);
        for (File part : parts) assertEquals("320,240,1.0", probe(part));
        int[] rgb = pixel(parts[0], 5, 5);
        assertEquals(Color.red(strip), rgb[0], 24);
        assertEquals(Color.green(strip), rgb[1], 24);
        assertEquals(Color.blue(strip), rgb[2], 24);
        assertEquals("2", serverUser().getString("clipNum"));

        shadowOf(a).receiveResult(cut.intent, Activity.RESULT_OK, null);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    static int[] pixel(File video, int x, int y) throws Exception {
        File raw = File.createTempFile("pixel", ".rgb");
        run("ffmpeg", "-v", "error", "-y", "-i", video.getPath(), "-frames:v", "1", "-vf", "crop=2:2:" + x + ":" + y,
                "-f", "rawvideo", "-pix_fmt", "rgb24", raw.getPath());
        byte[] b = Files.readAllBytes(raw.toPath());
        return new int[]{b[0] & 255, b[1] & 255, b[2] & 255};
    }

    @Test
    public void usedUpCutQuotaShowsVipDialogInsteadOfCutting() throws Exception {
        use(TestServer.setUser(phone, "clipNum", "0"));
        VideoCutSetActivity a = editor(makeVideo("quota"));
        click(a.findViewById(R.id.btn_cut));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您的剪辑次数已用完，请升级或续费会员后继续使用此功能", shadowOf(d).getMessage().toString());
        click(d.getButton(DialogInterface.BUTTON_POSITIVE));
        ShadowActivity.IntentForResult vip = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MyVipActivity.class.getName(), vip.intent.getComponent().getClassName());
        assertEquals(99, vip.requestCode);
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    @Test
    public void historyListsDeletesAndPlaysCuts() throws Exception {
        for (File f : cuts()) f.delete();
        File dir = new File(Constants.CUT_VIDEO_DIR);
        dir.mkdirs();
        File video = makeVideo("his");
        File older = new File(dir, "a.mp4"), newer = new File(dir, "b.mp4");
        Files.copy(video.toPath(), older.toPath());
        Files.copy(video.toPath(), newer.toPath());
        Files.writeString(new File(dir, "note.txt").toPath(), "x");
        older.setLastModified(1000000L);

        CutHisListActivity a = start(CutHisListActivity.class, null);
        assertEquals(2, a.adapter.getCount());
        click(a.titleLayout.rightText);
        assertEquals("退出管理", a.titleLayout.rightText.getText().toString());
        click(a.adapter.getView(0, null, a.gridView).findViewById(R.id.his_check));
        assertEquals("1", a.countText.getText().toString());
        click(a.findViewById(R.id.del_his));
        assertFalse(newer.exists());
        assertTrue(older.exists());
        assertEquals(1, a.adapter.getCount());

        a.gridView.performItemClick(null, 0, 0);
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(older.getPath(), ((DownloadItem) play.getSerializableExtra("video_info")).url);
    }
}
