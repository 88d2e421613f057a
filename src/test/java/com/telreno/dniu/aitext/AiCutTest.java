/*
 * Robolectric tests of the AI cut editor and the screens around it: the size and trim screen, the
 * editor with its tracks, labels and overlays, the draft list, and the demo clip. Each test signs
 * in a fresh level 2 member and points the draft folder at the app's files dir. It then works on
 * real ffmpeg clips and checks the results through the screens' fields, the shadows and the saved
 * JSON. Screens reached from one another are started by hand from the recorded intents.
 */
package com.telreno.dniu.aitext;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import com.telreno.dniu.R;
import com.telreno.dniu.activity.ai.AICutActivity;
import com.telreno.dniu.activity.ai.AICutSizeActivity;
import com.telreno.dniu.activity.ai.AiCutPlayActivity;
import com.telreno.dniu.activity.cut.VideoCutListActivity;
import com.telreno.dniu.activity.cut.VideoCutSetActivity;
import com.telreno.dniu.activity.draft.DraftListActivity;
import com.telreno.dniu.activity.my.MyVipActivity;
import com.telreno.dniu.util.view.DragImgView1;
import com.telreno.dniu.util.view.DragVideoView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import unnamed.AppConstants;
import unnamed.ImageItem;
import unnamed.VideoDraft;
import unnamed.VideoItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs on Robolectric, so activities, dialogs, the window manager and media classes are shadows,
 * while threads other than the main one run for real.
 */
@RunWith(RobolectricTestRunner.class)
public class AiCutTest extends AiBase {

    @Before
    public void setUp() throws Exception {
        signIn();
        File drafts = new File(RuntimeEnvironment.getApplication().getFilesDir(), "drafts"); // goes with the test's app folder
        drafts.mkdirs();
        // DRAFT_DIR is static. Setting it before any screen starts makes the editor save into, and
        // the list read from, this test's folder.
        AppConstants.DRAFT_DIR = drafts + "/";
    }

    @Test
    public void cropsToSquareAndTrimsToTheRightHandle() throws Exception {
        // The default clip is 320x240, 2 s long at 10 fps.
        File video = makeVideo();
        AICutSizeActivity screen = start(AICutSizeActivity.class, intent(AICutSizeActivity.class).putExtra("video_path", video.getPath()));
        click(screen.findViewById(R.id.button_ratio_1_1));
        // Drag the right handle half the timeline to the left: the end moves to 1 s.
        View handle = screen.findViewById(R.id.right_handle);
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 10, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 300 - screen.timelineWidth / 2f, 10, 0));
        // The label shows the end in seconds with one decimal.
        assertEquals("1.0s", ((TextView) screen.findViewById(R.id.tv_song_duration)).getText().toString());

        click(screen.findViewById(R.id.next));
        // waitFor drives the looper until the screen finishes, which it does once the edit is
        // done.
        waitFor(screen::isFinishing);
        assertFalse("the editing spinner closes", ShadowDialog.getLatestDialog().isShowing());
        Intent result = shadowOf(screen).getResultIntent();
        // The result intent names the output file, and probe reads its real size and length.
        String[] out = probe(new File(result.getStringExtra("video_path"))).split(",");
        assertEquals("240", out[1]);
        // The height must be exactly 240, the shorter side of 320x240; the width may differ by up
        // to 2 pixels from a square.
        assertTrue(out[0], Math.abs(Integer.parseInt(out[0]) - 240) <= 2);
        // 1.0 after probe's rounding to tenths, which matches the trimmed end.
        assertEquals("1.0", out[2]);
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void theRightHandleSetsTheEndOfAFiftyMinuteVideo() throws Exception {
        // A 3000 s clip at 1 fps makes the timeline long while keeping the file small.
        AICutSizeActivity screen = start(AICutSizeActivity.class, intent(AICutSizeActivity.class).putExtra("video_path", makeVideo(3000, 1).getPath()));
        // A quarter of the timeline to the left: the end moves to about 2250 s.
        View handle = screen.findViewById(R.id.right_handle);
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 10, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 300 - screen.timelineWidth / 4f, 10, 0));
        // A quarter of the way back from the end of 3000 s is 3000 × 0.75 = 2250 s, or 2,250,000
        // ms, with up to 5 s of difference allowed.
        assertEquals(2250000, screen.seekEndMs, 5000);
        // The label must agree, starting with the digits 225.
        assertTrue(((TextView) screen.findViewById(R.id.tv_song_duration)).getText().toString().startsWith("225"));
    }

    @Test
    public void aFileWithNoReadableVideoSizeFailsTheEditInsteadOfCrashing() throws Exception {
        File sound = new File(System.getProperty("java.io.tmpdir"), "ai" + System.nanoTime() + ".mp4");
        sound.deleteOnExit();
        // A sine tone is audio only, so the file has no video width or height to read.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=440", "-t", "2", sound.getPath());
        AICutSizeActivity screen = start(AICutSizeActivity.class, intent(AICutSizeActivity.class).putExtra("video_path", sound.getPath()));
        click(screen.findViewById(R.id.next));
        // Pressing next must end in the failure toast instead of an exception.
        assertEquals("视频编辑失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "land")
    public void aWideImageInLandscapeFitsTheEditArea() throws Exception {
        File png = new File(System.getProperty("java.io.tmpdir"), "wide" + System.nanoTime() + ".png");
        png.deleteOnExit();
        // An 800x400 red picture, twice as wide as it is tall.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=c=red:s=800x400", "-frames:v", "1", png.getPath());
        ImageItem img = new ImageItem();
        img.imgUrl = png.getPath();
        VideoDraft draft = new VideoDraft();
        draft.setImgs(Arrays.asList(img));
        AICutActivity editor = start(AICutActivity.class, intent(AICutActivity.class).putExtra("video_draft", draft));
        // The preview of the draft's single image is the editor's second item.
        DragImgView1 preview = editor.items.get(1).getPreview();
        // waitFor runs the looper until the picture's drawable has been set.
        waitFor(() -> preview.imageView.getDrawable() != null);
        // In landscape a 2:1 image is limited by the width, so its layout width equals the
        // preview's maxWidth.
        assertEquals(preview.maxWidth, preview.layoutParams.width);
    }

    @Test
    public void closingTheEditorBeforeItsPictureInPictureSurfaceGoesDoesNotCrash() throws Exception {
        VideoItem pip = new VideoItem();
        pip.videoPath = makeVideo().getPath();
        // type 4 is the clip kind that the draft-list test below sees listed as
        // picture-in-picture.
        pip.type = 4;
        VideoDraft draft = new VideoDraft();
        draft.setVideos(Arrays.asList(pip));
        ActivityController<AICutActivity> editor = Robolectric.buildActivity(AICutActivity.class,
                intent(AICutActivity.class).putExtra("video_draft", draft)).setup();
        // The overlay view of the first track item, which holds the SurfaceView.
        DragVideoView view = (DragVideoView) editor.get().overlays.get(editor.get().items.get(0));
        editor.pause().stop().destroy();
        // The window takes the surface away after onDestroy has released the player.
        for (SurfaceHolder.Callback c : shadowOf(view.surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            // Calling each callback by hand stands in for the window removing the surface late;
            // the test fails if any of them throws.
            c.surfaceDestroyed(view.surfaceHolder);
        }
        // The view must record that its surface is gone.
        assertFalse(view.surfaceReady);
    }

    @Test
    public void editorSavesTheDraftThatTheListShows() throws Exception {
        File video = makeVideo();
        AICutActivity editor = start(AICutActivity.class, intent(AICutActivity.class).putExtra("video_path", video.getPath()));
        // Adds a text item, which becomes the second track entry after the clip.
        click(editor.findViewById(R.id.tv_add_text));
        click(editor.trackLayout.getChildAt(1));
        // Selecting the text track opens the label colour panel.
        assertEquals(View.VISIBLE, editor.label_color.getVisibility());
        editor.current_label_text.setText("好物推荐");
        // The right title text saves the draft and closes the editor.
        click(editor.findViewById(R.id.widget_title_layout_common_righttext));
        assertTrue(editor.isFinishing());

        DraftListActivity list = start(DraftListActivity.class, null);
        // waitFor runs the looper until the one saved draft appears in the list.
        waitFor(() -> list.draftListView.getAdapter().getCount() == 1);
        VideoDraft draft = (VideoDraft) list.draftListView.getAdapter().getItem(0);
        // Type "2" is the kind this editor saves, the same as the AI draft in the draft-list test.
        assertEquals("2", draft.getType());
        assertEquals(video.getPath(), draft.getVideoPath());
        // 2000 ms matches the 2 s length that makeVideo registered for the clip.
        assertEquals(2000, draft.getDuration());
        assertEquals("好物推荐", draft.getTxts().get(0).getText());
    }

    @Test
    public void replacingAVideoNeedsAnAnnualCard() throws Exception {
        // The default member from setUp is level 2, below the annual-card level that the replace
        // action needs.
        AICutActivity editor = start(AICutActivity.class, intent(AICutActivity.class).putExtra("video_path", makeVideo().getPath()));
        click(editor.trackLayout.getChildAt(0));
        click(menu(editor, R.id.changeView));
        AlertDialog upgrade = alert();
        // The replace action shows an upgrade alert instead of opening the picker.
        assertEquals("此功能限年卡及以上会员用户使用，请升级会员后再试", message(upgrade));
        upgrade.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(upgrade.isShowing());
        // The positive button closes the alert and opens MyVipActivity for a result.
        assertEquals(MyVipActivity.class.getName(), shadowOf(editor).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void draftListOpensEachTypeInItsEditorWhichShowsTheItemsAndDeletesTheListedFile() throws Exception {
        String video = makeVideo().getPath();
        File cut = new File(AppConstants.DRAFT_DIR, "cut.txt"), ai = new File(AppConstants.DRAFT_DIR, "ai.txt");
        // A cut-editor draft whose JSON names no filePath, and a newer AI draft with a clip, a picture-in-picture, a text and an image.
        Files.write(cut.toPath(), ("{\"type\":\"1\",\"videoPath\":\"" + video + "\"}").getBytes(StandardCharsets.UTF_8));
        Files.write(ai.toPath(), new JSONObject().put("type", "2").put("videoPath", video).put("filePath", ai.getPath())
                .put("videos", new JSONArray().put(new JSONObject().put("videoPath", video))
                        .put(new JSONObject().put("videoPath", video).put("type", 4).put("width", 80).put("height", 60)))
                .put("txts", new JSONArray().put(new JSONObject().put("txtStr", "新品上市").put("txtColor", 0xFFF2464E)))
                .put("imgs", new JSONArray().put(new JSONObject().put("imgUrl", "/sdcard/a.png"))).toString().getBytes(StandardCharsets.UTF_8));
        // Made 60 s older than the AI draft; the test then expects the AI draft at index 0 and the
        // cut draft at index 1.
        cut.setLastModified(System.currentTimeMillis() - 60000);

        DraftListActivity list = start(DraftListActivity.class, null);
        waitFor(() -> list.draftListView.getAdapter().getCount() == 2);
        // Each row is rebuilt with getView to reach its buttons; the cut draft's edit button opens
        // VideoCutSetActivity.
        list.draftAdapter.getView(1, null, list.draftListView).findViewById(R.id.btn_draft_edit).performClick();
        assertEquals(VideoCutSetActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        list.draftAdapter.getView(0, null, list.draftListView).findViewById(R.id.btn_draft_edit).performClick();
        // The AI draft's edit intent is started by hand, because Robolectric records started
        // activities without launching them.
        AICutActivity editor = start(AICutActivity.class, shadowOf(list).getNextStartedActivity());
        String[] track = new String[editor.trackLayout.getChildCount()];
        for (int i = 0; i < track.length; i++) track[i] = ((TextView) editor.trackLayout.getChildAt(i)).getText().toString();
        // The track labels follow the draft's order: the clip, the type 4 clip, the text, then the
        // image.
        assertEquals("[视频, 画中画, 文字, 图片]", Arrays.toString(track));
        assertEquals("新品上市", editor.items.get(2).getLabelView().labelText.getText().toString());
        // 0xFFF2464E is a negative int in Java, and it must reach the label unchanged.
        assertEquals(0xFFF2464E, editor.items.get(2).getLabelView().labelText.getCurrentTextColor());
        assertEquals(video, ((DragVideoView) editor.overlays.get(editor.items.get(1))).getVideoPath());

        // Deleting the cut draft, whose JSON has no filePath, and confirming in the alert must
        // still remove the listed file.
        list.draftAdapter.getView(1, null, list.draftListView).findViewById(R.id.btn_draft_delete).performClick();
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.draftListView.getAdapter().getCount() == 1);
        assertFalse(cut.exists());
    }

    @Test
    public void editsALabelsTextAndColourAndDeletesAnItem() throws Exception {
        AICutActivity editor = start(AICutActivity.class, intent(AICutActivity.class).putExtra("video_path", makeVideo().getPath()));
        // Adds a text item on top of the clip.
        click(editor.findViewById(R.id.tv_add_text));
        click(editor.trackLayout.getChildAt(1));
        editor.current_label_text.setText("限时优惠");
        // The colour swatches carry their colour string as a view tag.
        click(editor.label_color.findViewWithTag("#FFF2464E"));
        // Done closes the colour panel.
        click(editor.findViewById(R.id.tv_label_done));
        assertEquals(View.GONE, editor.label_color.getVisibility());

        click(editor.trackLayout.getChildAt(0));
        // Deleting the clip's track item leaves only the text.
        click(menu(editor, R.id.deleteView));
        assertEquals(1, editor.trackLayout.getChildCount());
        click(editor.findViewById(R.id.widget_title_layout_common_righttext));
        // The saved JSON is read from the path the draft now records.
        JSONObject saved = new JSONObject(new String(Files.readAllBytes(new File(editor.draft.getFilePath()).toPath()), StandardCharsets.UTF_8));
        // No videos remain, and the text and its colour are saved under txtStr and txtColor.
        assertEquals(0, saved.getJSONArray("videos").length());
        assertEquals("限时优惠", saved.getJSONArray("txts").getJSONObject(0).getString("txtStr"));
        assertEquals(0xFFF2464E, saved.getJSONArray("txts").getJSONObject(0).getInt("txtColor"));
    }

    @Test
    public void anAnnualCardMemberReplacesVideosThroughThePickerAndGetsTheCropBackInPlace() throws Exception {
        // Level 4 passes the annual-card check that stops level 2 members.
        signIn("level", "4");
        // The picker answers use picked with the loop index appended, which only needs to be a
        // distinct string, not an existing file.
        String video = makeVideo().getPath(), picked = makeVideo().getPath();
        VideoItem main = new VideoItem(), pip = new VideoItem();
        main.videoPath = pip.videoPath = video;
        main.type = 3;
        pip.type = 4;
        VideoDraft draft = new VideoDraft();
        draft.setVideos(Arrays.asList(main, pip));
        AICutActivity editor = start(AICutActivity.class, intent(AICutActivity.class).putExtra("video_draft", draft));
        for (int i = 0; i < 2; i++) {
            click(editor.trackLayout.getChildAt(i));
            click(menu(editor, R.id.changeView));
            // Each change opens VideoCutListActivity with open "2" and a request code of 20 plus
            // the track index.
            ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
            assertEquals(VideoCutListActivity.class.getName(), picker.intent.getComponent().getClassName());
            assertEquals("2", picker.intent.getStringExtra("open"));
            assertEquals(20 + i, picker.requestCode);
            // Answering with a path replaces the video of the same track item.
            shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("video_path", picked + i));
            assertEquals(picked + i, editor.items.get(i).getVideoPath());
        }
        // The main clip plays in the editor's VideoView, and the picture-in-picture clip plays in
        // its overlay.
        assertEquals(picked + 0, shadowOf(editor.videoView).getVideoPath());
        assertEquals(picked + 1, ((DragVideoView) editor.overlays.get(editor.items.get(1))).getVideoPath());

        // Edit sends the picture-in-picture's place, and AICutSizeActivity's echo of it puts the cropped file back there.
        click(editor.trackLayout.getChildAt(1));
        click(menu(editor, R.id.editView));
        Intent size = shadowOf(editor).getNextStartedActivityForResult().intent;
        // Index 1 is the picture-in-picture track.
        assertEquals(1, size.getIntExtra("video_position", -1));
        shadowOf(editor).receiveResult(size, Activity.RESULT_OK, new Intent().putExtra("video_path", picked).putExtra("video_position", 1));
        assertEquals(picked, editor.items.get(1).getVideoPath());
        // The main clip keeps the path it was given in the loop.
        assertEquals(picked + 0, editor.items.get(0).getVideoPath());
    }

    @Test
    public void demoClipPlaysTheBundledClipAndLeadsToTheVideoList() {
        AiCutPlayActivity demo = start(AiCutPlayActivity.class, null);
        // The demo loads a bundled raw resource through an android.resource URI.
        assertEquals("android.resource://" + demo.getPackageName() + "/" + R.raw.ai_pre, shadowOf(demo.videoView).getVideoPath());
        // The prepared callback is fired by hand with a fresh MediaPlayer, because the shadow
        // VideoView does not prepare by itself.
        shadowOf(demo.videoView).getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(View.GONE, demo.progressBar.getVisibility());
        // Once prepared, the spinner hides and playback starts.
        assertTrue(demo.videoView.isPlaying());
        click(demo.findViewById(R.id.tv_huibianji));
        Intent next = shadowOf(demo).getNextStartedActivity();
        assertEquals(VideoCutListActivity.class.getName(), next.getComponent().getClassName());
        // The demo sends open "1", unlike the "2" sent when a clip is replaced in the editor.
        assertEquals("1", next.getStringExtra("open"));
        assertTrue(demo.isFinishing());
    }

    /** A button of the edit / delete / change popup the last track click opened. */
    static View menu(AICutActivity editor, int id) {
        // The popup is the most recently added window view, so this must run right after the track
        // click that opened it.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(editor.getWindowManager())).getViews();
        return windows.get(windows.size() - 1).findViewById(id);
    }
}
