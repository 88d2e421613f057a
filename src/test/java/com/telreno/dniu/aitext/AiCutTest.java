package com.telreno.dniu.aitext;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.telreno.dniu.R;
import com.telreno.dniu.activity.ai.AICutActivity;
import com.telreno.dniu.activity.ai.AICutSizeActivity;
import com.telreno.dniu.activity.draft.DraftListActivity;
import com.telreno.dniu.activity.my.MyVipActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import unnamed.AppConstants;
import unnamed.VideoDraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AiCutTest extends AiBase {

    @Before
    public void setUp() throws Exception {
        signIn();
        AppConstants.DRAFT_DIR = Files.createTempDirectory("drafts").toString() + "/";
    }

    @Test
    public void cropsToSquareAndTrimsToTheRightHandle() throws Exception {
        File video = makeVideo();
        AICutSizeActivity screen = start(AICutSizeActivity.class, intent(AICutSizeActivity.class).putExtra("video_path", video.getPath()));
        click(screen.findViewById(R.id.button_ratio_1_1));
        // Drag the right handle half the timeline to the left: the end moves to 1 s.
        View handle = screen.findViewById(R.id.right_handle);
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 10, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 300 - screen.timelineWidth / 2f, 10, 0));
        assertEquals("1.0s", ((TextView) screen.findViewById(R.id.tv_song_duration)).getText().toString());

        click(screen.findViewById(R.id.next));
        waitFor(screen::isFinishing);
        assertFalse("the editing spinner closes", ShadowDialog.getLatestDialog().isShowing());
        Intent result = shadowOf(screen).getResultIntent();
        String[] out = probe(new File(result.getStringExtra("video_path"))).split(",");
        assertEquals("240", out[1]);
        assertTrue(out[0], Math.abs(Integer.parseInt(out[0]) - 240) <= 2);
        assertEquals("1.0", out[2]);
    }

    @Test
    public void editorSavesTheDraftThatTheListShowsAndDeletes() throws Exception {
        File video = makeVideo();
        AICutActivity editor = start(AICutActivity.class, intent(AICutActivity.class).putExtra("video_path", video.getPath()));
        click(editor.findViewById(R.id.tv_add_text));
        click(editor.trackLayout.getChildAt(1));
        assertEquals(View.VISIBLE, editor.label_color.getVisibility());
        editor.current_label_text.setText("好物推荐");
        click(editor.findViewById(R.id.widget_title_layout_common_righttext));
        assertTrue(editor.isFinishing());

        DraftListActivity list = start(DraftListActivity.class, null);
        waitFor(() -> list.draftListView.getAdapter().getCount() == 1);
        VideoDraft draft = (VideoDraft) list.draftListView.getAdapter().getItem(0);
        assertEquals("2", draft.getType());
        assertEquals(video.getPath(), draft.getVideoPath());
        assertEquals(2000, draft.getDuration());
        assertEquals("好物推荐", draft.getTxts().get(0).getText());

        // Edit reopens the draft in the editor, which shows the label again.
        View row = list.draftAdapter.getView(0, null, list.draftListView);
        row.findViewById(R.id.btn_draft_edit).performClick();
        AICutActivity again = start(AICutActivity.class, shadowOf(list).getNextStartedActivity());
        assertEquals("好物推荐", again.items.get(1).getLabelView().labelText.getText().toString());

        row.findViewById(R.id.btn_draft_delete).performClick();
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.draftListView.getAdapter().getCount() == 0);
        assertFalse(new File(draft.getFilePath()).exists());
        assertEquals(View.VISIBLE, list.emptyView.getVisibility());
    }

    @Test
    public void replacingAVideoNeedsAnAnnualCard() throws Exception {
        AICutActivity editor = start(AICutActivity.class, intent(AICutActivity.class).putExtra("video_path", makeVideo().getPath()));
        click(editor.trackLayout.getChildAt(0));
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(editor.getWindowManager())).getViews();
        click(windows.get(windows.size() - 1).findViewById(R.id.changeView));
        AlertDialog upgrade = alert();
        assertEquals("此功能限年卡及以上会员用户使用，请升级会员后再试", message(upgrade));
        upgrade.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(upgrade.isShowing());
        assertEquals(MyVipActivity.class.getName(), shadowOf(editor).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
