/*
 * Drives the video cut screens under Robolectric on small generated videos, then reads the
 * rendered output back with ffmpeg. Editor tests open VideoCutSetActivity through editor and work
 * its crop box, background strips, label layer and sticker layer. They then call cut, which builds
 * the VideoCutActivity the editor requests and waits for it to finish; the parts it writes to
 * Constants.CUT_VIDEO_DIR are checked through cuts, probe and pixel. Other tests cover the history
 * grid, the player, the MediaStore-fed local video picker, and two test screens whose output in a
 * fixed camera folder is found again by written.
 */
package com.telreno.dniu.cut;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.telreno.dniu.R;
import com.telreno.dniu.activity.cut.CutHisListActivity;
import com.telreno.dniu.activity.cut.CutTest;
import com.telreno.dniu.activity.cut.CutTest2;
import com.telreno.dniu.activity.cut.VideoCutActivity;
import com.telreno.dniu.activity.cut.VideoCutListActivity;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import server.TestServer;
import unnamed.Constants;
import unnamed.DownloadItem;
import unnamed.VideoDraft;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The cut editor and renderer on a real small video, the cut history, and the cut quota. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoCutTest extends CutBase {

    /** The editor on a video from the list, or on a draft as HomeFm and DraftListActivity open it. */
    static VideoCutSetActivity editor(File video, boolean draft) throws Exception {
        // Both a DownloadItem and a VideoDraft are built on the same path, but only the one chosen
        // by draft is passed, under the extra key that screen reads.
        fillMetadata(video);
        DownloadItem item = new DownloadItem();
        item.filePath = video.getPath();
        VideoDraft d = new VideoDraft();
        d.setVideoPath(video.getPath());
        return start(VideoCutSetActivity.class, draft ? "video_draft" : "video_info", draft ? d : item);
    }

    /** The file put where a test screen reads it. */
    static File copy(File f, String to) throws Exception {
        // Files.copy does not create folders, so the parent is made first; REPLACE_EXISTING lets a
        // rerun overwrite a copy left by an earlier run.
        new File(to).getParentFile().mkdirs();
        return Files.copy(f.toPath(), Paths.get(to), StandardCopyOption.REPLACE_EXISTING).toFile();
    }

    /**
     * The fixed external storage root and its camera folder, which the test screens CutTest and
     * CutTest2 use for their output.
     */
    static final File PHONE = new File("/storage/emulated/0"), CAMERA = new File(PHONE, "DCIM/Camera");

    /** Deletes the files, then the folders they leave empty. */
    static void clean(File... files) {
        // Each file is deleted, then the loop climbs to its parent until a delete fails; a folder
        // that still holds entries can't be deleted, so only folders left empty are removed. For
        // example, clean(out) with out alone in Camera removes out, then Camera, and stops at the
        // first ancestor that still holds something.
        for (File f : files) for (File d = f; d != null && d.delete(); d = d.getParentFile());
    }

    /** What the test screens wrote to their fixed camera folder as prefix + ms since `since`. */
    static File written(String prefix, long since) {
        // The whole name must be prefix, digits, then .mp4; the regex runs first, so parseLong
        // only sees digits. The digits between prefix and the last four characters are read as
        // milliseconds and kept if not earlier than since. For example, output1234.mp4 with prefix
        // output gives 1234. Because matches covers the whole name, prefix output never picks up
        // an ooutput file.
        File[] f = CAMERA.listFiles((d, n) -> n.matches(prefix + "\\d+\\.mp4") && Long.parseLong(n.substring(prefix.length(), n.length() - 4)) >= since);
        // Gives null when the folder is missing or nothing matches; with several matches,
        // whichever listFiles returns first is used.
        return f == null || f.length == 0 ? null : f[0];
    }

    static File[] cuts() {
        // A missing folder yields an empty array rather than null, so tests can loop over cuts()
        // to clear the folder before it exists.
        File[] files = new File(Constants.CUT_VIDEO_DIR).listFiles();
        if (files == null) return new File[0];
        // Sorting by path makes parts[0] the first part by name.
        Arrays.sort(files);
        return files;
    }

    static void touch(android.view.View v, int action, float x, float y) {
        // Advancing the paused main looper by 100 ms before each event runs any delayed work a
        // gesture posted and moves the uptime clock, so every event is later than the one before
        // it.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @Test
    public void editorFramesAndCutsVideoIntoParts() throws Exception {
        // Parts from earlier runs are cleared so the count of two below counts only this cut.
        for (File f : cuts()) f.delete();
        File video = makeVideo("cut");
        VideoCutSetActivity a = editor(video, false);
        // Play starts a screen for a result whose DownloadItem url, not filePath, carries the
        // video path.
        click(a.findViewById(R.id.btn_play));
        assertEquals(video.getPath(), ((DownloadItem) shadowOf(a).getNextStartedActivityForResult().intent.getSerializableExtra("video_info")).url);

        // crop box pulled in 40 px from the top-left: the background fills the strips it frees
        click(a.findViewById(R.id.btn_crop));
        // Dragging the crop box corner from (1,1) to (41,41) moves it 40 px right and 40 px down,
        // which the two asserts below read back as the freed strip sizes.
        touch(a.cutView, MotionEvent.ACTION_DOWN, 1, 1);
        touch(a.cutView, MotionEvent.ACTION_MOVE, 41, 41);
        click(a.findViewById(R.id.btn_sure_crop));
        assertEquals(40, a.leftWidth);
        assertEquals(40, a.headHeight);
        // a background from the server, picked once the editor's prefetch is in, rebuilds the strips
        int plain = VideoCutSetActivity.headBitmap.getPixel(5, 5);
        // itemList is filled by the editor's prefetch; opening the colour dialog earlier would
        // show an empty grid.
        waitFor(() -> a.itemList != null);
        click(a.findViewById(R.id.btn_color));
        ((GridView) inDialog(R.id.grid_view)).performItemClick(null, 0, 0);
        waitFor(() -> VideoCutSetActivity.headBitmap.getPixel(5, 5) != plain);
        int strip = VideoCutSetActivity.headBitmap.getPixel(5, 5);
        click(a.findViewById(R.id.btn_text));
        EditText label = VideoCutSetActivity.labelLayer.getChildAt(0).findViewById(R.id.edt_label);
        click(label);
        // With the label focused, item 3 of the editor's colour grid sets that label's text colour
        // to colorArr[3].
        a.gridView.performItemClick(null, 3, 0);
        assertEquals(Color.parseColor(a.colorArr[3]), label.getCurrentTextColor());
        click(a.findViewById(R.id.btn_more));
        GridView stickers = (GridView) inDialog(R.id.grid_view);
        // The sticker grid fills asynchronously; three entries are expected from the server.
        waitFor(() -> stickers.getCount() == 3);
        stickers.performItemClick(null, 1, 0);
        ImageView sticker = VideoCutSetActivity.imageLayer.getChildAt(0).findViewById(R.id.img_image_pic);
        waitFor(() -> sticker.getDrawable() != null);
        // After this tap the cut reports cut_num 2 and writes two parts.
        click(a.findViewById(R.id.btn_up_num));

        ShadowActivity.IntentForResult cut = cut(a);
        assertEquals("2", cut.intent.getStringExtra("cut_num"));
        File[] parts = cuts();
        assertEquals(2, parts.length);
        // Each part is 320 by 240 and 1.0 s long, going by the probe fields.
        for (File part : parts) assertEquals("320,240,1.0", probe(part));
        // (5,5) lies inside the 40 px head and left strips, so the first part's corner must show
        // the chosen background.
        near(strip, pixel(parts[0], 5, 5, 2, 2));
        // the sticker right of the 44 px left strip, and the label's hint over the head strip, burnt in
        near(((BitmapDrawable) sticker.getDrawable()).getBitmap().getPixel(0, 0), pixel(parts[0], 55, 60, 2, 2));
        // The mean blue of a 40 by 8 box in the head strip must exceed the strip's blue by more
        // than 12, showing that something lighter than the plain background is drawn there.
        assertTrue(pixel(parts[0], 70, 36, 40, 8)[2] > Color.blue(strip) + 12);
        // The server's clip count for this user reads 2 once the cut has run.
        assertEquals("2", serverUser().getString("clipNum"));

        // a second cut right after, of another video with no crop and no background: its part keeps its source's corner
        File other = makeVideo("cut2");
        // The first cut's parts are removed so cuts()[0] is the new part.
        for (File part : parts) part.delete();
        cut(editor(other, false));
        int[] src = pixel(other, 5, 5, 2, 2);
        // The part's corner must match the source's own corner within tolerance; it would fail if
        // the first editor's crop or background, kept in static fields such as headBitmap, reached
        // the second editor.
        near(Color.rgb(src[0], src[1], src[2]), pixel(cuts()[0], 5, 5, 2, 2));

        // Handing RESULT_OK back for the cut request makes the editor finish with RESULT_OK too.
        shadowOf(a).receiveResult(cut.intent, Activity.RESULT_OK, null);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void tapAfterDraggingALabelStartsEditingIt() throws Exception {
        VideoCutSetActivity a = editor(makeVideo("label"), false);
        click(a.findViewById(R.id.btn_text));
        EditText label = VideoCutSetActivity.labelLayer.getChildAt(0).findViewById(R.id.edt_label);
        // a tap that focuses the new label, a drag, then a tap
        int[][] steps = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_UP, 10}, {MotionEvent.ACTION_DOWN, 10},
                {MotionEvent.ACTION_MOVE, 30}, {MotionEvent.ACTION_UP, 30}, {MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_UP, 10}};
        // Each step is sent at (s[1], s[1]), so the drag moves the label 20 px along both axes.
        for (int[] s : steps) touch(label, s[0], s[1], s[1]);
        // Work posted by the last tap runs before the hint is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A hint of two spaces is the state this test takes as editing having started.
        assertEquals("  ", label.getHint().toString());
    }

    /** Taps 剪辑 and runs the cut it starts to its end. */
    static ShadowActivity.IntentForResult cut(VideoCutSetActivity a) throws Exception {
        click(a.findViewById(R.id.btn_cut));
        // The editor starts the cut screen asynchronously, so the request is polled for before it
        // is taken.
        waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult cut = shadowOf(a).getNextStartedActivityForResult();
        // The request's intent builds VideoCutActivity as the system would; setup runs it through
        // create, start and resume, and the cut runs from there.
        ActivityController<VideoCutActivity> c = Robolectric.buildActivity(VideoCutActivity.class, cut.intent).setup();
        waitFor(() -> c.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
        return cut;
    }

    /** The mean colour of the w x h box at x, y of a video's first frame. */
    static int[] pixel(File video, int x, int y, int w, int h) throws Exception {
        // ffmpeg writes to this temporary file, which is deleted once read.
        File raw = File.createTempFile("pixel", ".rgb");
        // Only the first frame is decoded. Its w by h box at (x,y) is cropped and area-scaled to
        // one pixel, leaving three rgb24 bytes that are the box's mean colour. For example, a 2 by
        // 2 box averages four pixels.
        run("ffmpeg", "-v", "error", "-y", "-i", video.getPath(), "-frames:v", "1", "-vf",
                "crop=" + w + ":" + h + ":" + x + ":" + y + ",scale=1:1:flags=area", "-f", "rawvideo", "-pix_fmt", "rgb24", raw.getPath());
        byte[] b = Files.readAllBytes(raw.toPath());
        raw.delete();
        // Java bytes are signed, so & 255 maps each channel back to 0..255.
        return new int[]{b[0] & 255, b[1] & 255, b[2] & 255};
    }

    static void near(int colour, int[] rgb) {
        // Each channel may be off by 24 to absorb video encoding loss.
        assertEquals(Color.red(colour), rgb[0], 24);
        assertEquals(Color.green(colour), rgb[1], 24);
        assertEquals(Color.blue(colour), rgb[2], 24);
    }

    @Test
    public void editorPreviewShowsTheVideosFirstFrame() throws Exception {
        File video = makeVideo("cover");
        VideoCutSetActivity a = editor(video, false);
        // The cover is set asynchronously; (160,60) is then compared with the same spot of the
        // source's first frame.
        waitFor(() -> a.coverImage.getDrawable() != null);
        near(((BitmapDrawable) a.coverImage.getDrawable()).getBitmap().getPixel(160, 60), pixel(video, 160, 60, 2, 2));
    }

    @Test
    public void usedUpCutQuotaShowsVipDialogInsteadOfCutting() throws Exception {
        // A clip count of 0 leaves this user no cuts.
        use(TestServer.setUser(phone, "clipNum", "0"));
        File video = makeVideo("quota");
        VideoCutSetActivity a = editor(video, true);
        // Opened as a draft, the editor still fills videoInfo.filePath from the draft's video
        // path.
        assertEquals(video.getPath(), a.videoInfo.filePath);
        click(a.findViewById(R.id.btn_cut));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您的剪辑次数已用完，请升级或续费会员后继续使用此功能", shadowOf(d).getMessage().toString());
        // The dialog's confirm button opens the VIP screen for a result with request code 99.
        click(d.getButton(DialogInterface.BUTTON_POSITIVE));
        ShadowActivity.IntentForResult vip = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MyVipActivity.class.getName(), vip.intent.getComponent().getClassName());
        assertEquals(99, vip.requestCode);
        // No further request follows it, so nothing was cut.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    @Test
    public void historyListsDeletesAndPlaysCuts() throws Exception {
        for (File f : cuts()) f.delete();
        File dir = new File(Constants.CUT_VIDEO_DIR);
        dir.mkdirs();
        File video = makeVideo("his");
        File older = new File(dir, "a.mp4"), newer = new File(dir, "b.mp4");
        // Two copies of the same video plus a text file; the count of 2 below shows that the
        // history lists only the .mp4 files.
        Files.copy(video.toPath(), older.toPath());
        Files.copy(video.toPath(), newer.toPath());
        Files.writeString(new File(dir, "note.txt").toPath(), "x");
        // Setting an old modification time makes a.mp4 the older entry, so row 0 is b.mp4 when the
        // list is newest first.
        older.setLastModified(1000000L);

        CutHisListActivity a = start(CutHisListActivity.class, null);
        assertEquals(2, a.adapter.getCount());
        // The right title text switches the grid into managing mode, and its label changes to the
        // exit text.
        click(a.titleLayout.rightText);
        assertEquals("退出管理", a.titleLayout.rightText.getText().toString());
        // Checking row 0 marks b.mp4; the counter shows one selected.
        click(a.adapter.getView(0, null, a.gridView).findViewById(R.id.his_check));
        assertEquals("1", a.countText.getText().toString());
        click(a.findViewById(R.id.del_his));
        // Only the checked file is deleted from disk, and the adapter drops its row.
        assertFalse(newer.exists());
        assertTrue(older.exists());
        assertEquals(1, a.adapter.getCount());

        // Tapping the remaining row plays it; the path travels in DownloadItem.url.
        a.gridView.performItemClick(null, 0, 0);
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(older.getPath(), ((DownloadItem) play.getSerializableExtra("video_info")).url);
    }

    @Test
    public void finishedVideoPlaysLoopingAndOpensTheEditor() throws Exception {
        DownloadItem item = new DownloadItem();
        item.url = makeVideo("play").getPath();
        VideoPlayActivity a = start(VideoPlayActivity.class, "video_info", item);
        ShadowVideoView view = shadowOf(a.videoView);
        assertEquals(item.url, view.getVideoPath());
        MediaPlayer player = new MediaPlayer();
        // A fresh MediaPlayer is handed to the prepared listener as if playback were ready; the
        // screen starts the view, sets the player looping and hides its progress bar.
        view.getOnPreparedListener().onPrepared(player);
        assertEquals(ShadowVideoView.START, view.getCurrentVideoState());
        assertTrue(player.isLooping());
        assertEquals(View.GONE, a.progressBar.getVisibility());

        click(a.actionButton);
        ShadowActivity.IntentForResult edit = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(VideoCutSetActivity.class.getName(), edit.intent.getComponent().getClassName());
        // When the editor it opens returns RESULT_OK, the player finishes as well.
        shadowOf(a).receiveResult(edit.intent, Activity.RESULT_OK, null);
        assertTrue(a.isFinishing());
    }

    /** A video saved to the phone's MediaStore, as an app writes one; without the file when `f` is null. */
    static void addVideo(File f, String dir, String name) throws Exception {
        ContentResolver r = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues v = new ContentValues();
        v.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        v.put(MediaStore.Video.Media.RELATIVE_PATH, dir);
        // Without a file the size is 1 and no bytes are written, so the row names a video that has
        // no content.
        v.put(MediaStore.Video.Media.SIZE, f == null ? 1 : f.length());
        // The third probe field is seconds, stored as milliseconds: "320,240,1.0" gives a duration
        // of 1000.
        v.put(MediaStore.Video.Media.DURATION, f == null ? 1 : Math.round(Double.parseDouble(probe(f).split(",")[2]) * 1000));
        Uri uri = r.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
        // The MediaStore row's output stream receives the file's bytes, as an app saving a video
        // would write them.
        if (f != null) try (OutputStream o = r.openOutputStream(uri)) {
            Files.copy(f.toPath(), o);
        }
    }

    @Test
    public void localVideosByFolderPickedForTheAiEditor() throws Exception {
        File cam = makeVideo("cam");
        addVideo(cam, "DCIM", "cam.mp4");
        addVideo(null, "DCIM", "gone.mp4");
        addVideo(makeVideo("dl", 3), "Movies", "dl.mp4");
        VideoCutListActivity a = start(VideoCutListActivity.class, "open", "2"); // as the AI editor opens it
        // Of the three rows, the one without content is left out of the grid.
        assertEquals(2, a.gridView.getCount());
        click(a.findViewById(R.id.tvFolderName));
        assertEquals(3, a.folderListView.getCount());
        // The folder order isn't fixed, so DCIM is picked at index 1 or 2 depending on where it
        // lands.
        a.folderListView.performItemClick(null, "DCIM".equals(a.folderAdapter.getItem(1).name) ? 1 : 2, 0);
        assertEquals("DCIM", text(a.folderNameView));
        assertEquals(1, a.gridView.getCount());
        a.gridView.performItemClick(null, 0, 0);
        assertTrue(a.isFinishing());
        // The returned path is compared by length, since it points at the picker's copy or entry
        // rather than at cam itself.
        assertEquals(cam.length(), new File(shadowOf(a).getResultIntent().getStringExtra("video_path")).length());
    }

    @Test
    public void cutTestTranscodesAtOneAndAHalfSpeed() throws Exception {
        // CutTest reads its input from this fixed path; the source is 3 s long.
        File in = copy(makeVideo("speed", 3), PHONE + "/DNiuB/DNVideo/dl1678347848696.mp4");
        CAMERA.mkdirs();
        // Taken before the tap so written ignores outputs from earlier runs.
        long t = System.currentTimeMillis();
        click(start(CutTest.class, null).findViewById(R.id.cut_btn));
        waitFor(() -> "完成".equals(ShadowToast.getTextOfLatestToast()));
        File out = written("output", t);
        // Transcoding 3 s at 1.5x speed gives 2.0 s.
        assertEquals("320,240,2.0", probe(out));
        clean(in, out);
    }

    @Test
    public void cutTest2MergesAndClips() throws Exception {
        CutTest2 a = start(CutTest2.class, null);
        // The three inputs are copied to the paths the screen exposes; m1 and m2 are merged, and
        // the 8 s src is clipped.
        File m1 = copy(makeVideo("m1"), a.firstPath), m2 = copy(makeVideo("m2"), a.secondPath), src = copy(makeVideo("src", 8), a.sourcePath);
        long t = System.currentTimeMillis();
        click(a.findViewById(R.id.cut_btn));
        File merged = written("output", t);
        // The two merged inputs add up to 4.0 s.
        assertEquals("320,240,4.0", probe(merged));
        // clip 2-6 s at 0.8x on a worker thread: wait for ffmpeg to end
        click(a.findViewById(R.id.partcut));
        // The output file appears before ffmpeg is done writing, so the wait also requires the
        // test JVM to have no child processes left.
        waitFor(() -> written("ooutput", t) != null && ProcessHandle.current().children().count() == 0);
        File clip = written("ooutput", t);
        // 4 s of source from 2 s to 6 s at 0.8x lasts 4 / 0.8 = 5.0 s.
        assertEquals("320,240,5.0", probe(clip));
        clean(m1, m2, src, merged, clip);
    }
}
