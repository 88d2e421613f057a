/*
 * Builds the editor from the incoming draft. onCreate turns each stored video, still, text and
 * image into a CutItem through addVideo, addLabel or addImage, and all three end in addItem.
 * addItem keeps items, models, overlays and anchors in step, and delData undoes exactly what
 * addItem added. Edits come back through onActivityResult, where the request code picks which item
 * changes, and the time dialog writes straight into the model. saveDraft takes position, size and
 * rotation from the live views and times from the models.
 */
package com.telreno.dniu.activity.ai;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.telreno.dniu.R;
import com.telreno.dniu.activity.BaseActivity;
import com.telreno.dniu.activity.home.HomeFm;
import com.telreno.dniu.util.view.DragImgView1;
import com.telreno.dniu.util.view.DragLabelView1;
import com.telreno.dniu.util.view.DragVideoView;
import com.telreno.dniu.util.view.TitleLayout;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.AppConstants;
import unnamed.ChatNavigator;
import unnamed.ClipUtil;
import unnamed.CutItem;
import unnamed.ImageItem;
import unnamed.TextItem;
import unnamed.TimeFormatUtil;
import unnamed.VideoDraft;
import unnamed.VideoItem;

/**
 * AI multi-track editor of a draft (extra video_draft, or video_path for a new one). The main
 * video plays under the text labels (type 1), images (type 2) and picture-in-picture videos
 * (type 4); the track below holds one button per item, main-track videos (3) and stills (5)
 * included. A button opens the edit / delete / change menu (ItemMenuClickListener). The title's
 * right button writes the draft JSON (type "2") that HomeFm and DraftListActivity read.
 */
public class AICutActivity extends BaseActivity {

    /**
     * Track button captions, indexed by item type, so every type must stay within 0–5; index 0 is
     * empty.
     */
    public static final String[] TYPE_NAMES = {"", "文字", "图片", "视频", "画中画", "图片素材"};

    /**
     * Ten dp in pixels, set first in onCreate; the track button width (8 × p10) and its gap (p10 /
     * 2) derive from it.
     */
    public int p10;
    /**
     * Running width of the track content: each addItem adds p10 * 8 + p10 / 2 and each delData
     * takes the same back, e.g. with p10 = 30 every button counts 240 + 15 = 255 px.
     */
    public int totalWidth;
    public HorizontalScrollView trackScroll;
    public LinearLayout trackLayout;
    public RelativeLayout editLayout;
    public VideoView videoView;
    public View label_color;
    /**
     * Text view of the label whose colour the swatches change; delData clears it when that label
     * is deleted.
     */
    public TextView current_label_text;
    public TextView editAnchor;
    public CutItem editItem;
    /**
     * Item whose video or image a picked result replaces (request codes 20, 21, 30); for code 30,
     * null means a new image is added.
     */
    public CutItem changeItem;
    public VideoDraft draft;

    /**
     * Every item in the order added, which is also the track order; request code 10 indexes into
     * this list.
     */
    public List<CutItem> items = new ArrayList<>();
    // The draft entry of each item (TextItem, ImageItem or VideoItem): times and the values no view holds.
    public Map<CutItem, Object> models = new HashMap<>();
    /**
     * Track button of each item, removed from the track by delData.
     */
    public Map<CutItem, TextView> anchors = new HashMap<>();
    // Label, image or picture-in-picture view of the item on the preview.
    public Map<CutItem, View> overlays = new HashMap<>();

    /**
     * Shared by the two add buttons, the done button and every colour swatch; a click on any other
     * view counts as a swatch.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_add_text) {
                addLabel(new TextItem());
            } else if (id == R.id.tv_add_img) {
                // Clearing changeItem makes the picked image a new item rather than a replacement.
                changeItem = null;
                imgDialog(null);
            } else if (id == R.id.tv_label_done) {
                // Done closes the palette and keyboard and returns every label to text-only
                // display.
                label_color.setVisibility(View.GONE);
                showKeyboard(false);
                for (CutItem item : items) {
                    if (item.getType() == 1) item.getLabelView().showTextOnly();
                }
            } else if (current_label_text != null) {
                // A colour swatch: its tag is the colour.
                current_label_text.setTextColor(Color.parseColor((String) v.getTag()));
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_edit);
        p10 = ClipUtil.dp2px(this, 10f);
        setTitleListeners((TitleLayout) findViewById(R.id.rlt_title));
        // Views are looked up before any item is added, because addVideo, addLabel, addImage and
        // addItem all write into them.
        trackScroll = findViewById(R.id.track_scroll);
        trackLayout = findViewById(R.id.track_layout);
        editLayout = findViewById(R.id.edit_layout);
        videoView = findViewById(R.id.video_view);
        label_color = findViewById(R.id.label_color);
        ViewGroup colors = findViewById(R.id.label_color_list);
        for (int i = 0; i < colors.getChildCount(); i++) {
            colors.getChildAt(i).setOnClickListener(clickListener);
        }
        findViewById(R.id.tv_label_done).setOnClickListener(clickListener);
        findViewById(R.id.tv_add_text).setOnClickListener(clickListener);
        findViewById(R.id.tv_add_img).setOnClickListener(clickListener);

        // An existing draft arrives as video_draft; otherwise a new draft is built around the
        // single video_path.
        draft = (VideoDraft) getIntent().getSerializableExtra("video_draft");
        if (draft == null) {
            draft = new VideoDraft();
            draft.setVideoPath(getIntent().getStringExtra("video_path"));
        }
        // A draft without a video list gets one main-track item (type 3) for its videoPath, so the
        // track always starts with a video.
        if (draft.getVideos() == null || draft.getVideos().isEmpty()) {
            VideoItem main = new VideoItem();
            main.videoPath = draft.getVideoPath();
            main.type = 3;
            addVideo(main);
        } else {
            // Stored videos are replayed in order; each main-track one with a path restarts
            // videoView, so the last such video is the one playing.
            for (VideoItem video : draft.getVideos()) addVideo(video);
        }
        if (draft.getVideoImgs() != null) {
            // A still keeps its image path in the CutItem's video path and gets no overlay, so it
            // shows only as a track button; its other values stay in the model.
            for (ImageItem still : draft.getVideoImgs()) {
                CutItem item = new CutItem();
                item.setType(5);
                item.setVideoPath(still.imgUrl);
                addItem(item, still, null);
            }
        }
        if (draft.getTxts() != null) {
            for (TextItem text : draft.getTxts()) addLabel(text);
        }
        if (draft.getImgs() != null) {
            for (ImageItem img : draft.getImgs()) addImage(img);
        }
    }

    /**
     * Type 4 becomes a draggable picture-in-picture overlay. Any other type with a path plays in
     * the main videoView and gets no overlay, so delData never touches the main player.
     */
    public void addVideo(VideoItem video) {
        CutItem item = new CutItem();
        item.setType(video.type);
        item.setVideoPath(video.videoPath);
        DragVideoView pip = null;
        if (video.type == 4) {
            pip = new DragVideoView(this);
            editLayout.addView(pip, pip.layoutParams);
            // Stored size and position apply only when both dimensions are positive; otherwise the
            // view keeps its own default layoutParams.
            if (video.width > 0 && video.height > 0) {
                pip.setFixedSize(video.width, video.height, video.left, video.top);
            }
            pip.setVideoPath(video.videoPath);
        } else if (!TextUtils.isEmpty(video.videoPath)) {
            videoView.setVideoPath(video.videoPath);
            videoView.start();
        }
        addItem(item, video, pip);
    }

    /**
     * A colour of 0 or a size of 0 or less keeps the label's defaults; size is in pixels, matching
     * the getTextSize value saveDraft writes back.
     */
    public void addLabel(TextItem text) {
        DragLabelView1 label = new DragLabelView1(this);
        label.labelText.setText(text.getText());
        if (text.getColor() != 0) label.labelText.setTextColor(text.getColor());
        if (text.getSize() > 0) label.labelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, text.getSize());
        label.setRotation(text.getRotation());
        label.showTextOnly();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Margins place the label in editLayout; saveDraft reads them back from these params.
        params.leftMargin = text.getLeft();
        params.topMargin = text.getTop();
        editLayout.addView(label, params);
        CutItem item = new CutItem();
        item.setType(1);
        item.setLabelView(label);
        addItem(item, text, label);
    }

    public void addImage(ImageItem img) {
        DragImgView1 preview = new DragImgView1(this);
        // Margins and rotation are set before the view is attached, so it appears at the stored
        // spot; the picture loads last.
        preview.layoutParams.leftMargin = img.imgLeft;
        preview.layoutParams.topMargin = img.imgTop;
        preview.setRotation(img.imgRotation);
        editLayout.addView(preview, preview.layoutParams);
        preview.setPath(img.imgUrl);
        CutItem item = new CutItem();
        item.setType(2);
        item.setPreview(preview);
        addItem(item, img, preview);
    }

    /**
     * Puts the item's button on the track; totalWidth grows by the button and its gap.
     */
    public final void addItem(CutItem item, Object model, View overlay) {
        // Model and overlay are keyed by the item so delData, saveDraft and the dialogs can find
        // them; a null overlay (main video, still) is not stored.
        items.add(item);
        models.put(item, model);
        if (overlay != null) overlays.put(item, overlay);
        TextView anchor = new TextView(this);
        anchor.setText(TYPE_NAMES[item.getType()]);
        anchor.setGravity(Gravity.CENTER);
        anchor.setTextColor(Color.WHITE);
        anchor.setBackgroundColor(0xFF3A3A3A);
        // Each button is p10 * 8 wide and fills the track height, with a half-p10 gap after it;
        // the totalWidth step below must use the same numbers.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(p10 * 8, LinearLayout.LayoutParams.MATCH_PARENT);
        params.rightMargin = p10 / 2;
        trackLayout.addView(anchor, params);
        totalWidth += p10 * 8 + p10 / 2;
        // The menu listener gets the activity, the button and the item, so its actions act on this
        // item.
        anchor.setOnClickListener(new ItemMenuClickListener(this, anchor, item));
        anchors.put(item, anchor);
    }

    /**
     * Undoes addItem: drops the item from every map, removes its button and overlay, and returns
     * its width to totalWidth. A picture-in-picture overlay also has its player released.
     */
    public void delData(CutItem item) {
        items.remove(item);
        models.remove(item);
        trackLayout.removeView(anchors.remove(item));
        totalWidth -= p10 * 8 + p10 / 2;
        View overlay = overlays.remove(item);
        if (overlay != null) {
            editLayout.removeView(overlay);
            if (overlay instanceof DragVideoView) ((DragVideoView) overlay).releasePlayer();
        }
        // If the deleted label is the one being edited, current_label_text is cleared and the
        // palette and keyboard are closed, so later swatch clicks can't recolour a removed view.
        if (item.getLabelView() != null && item.getLabelView().labelText == current_label_text) {
            current_label_text = null;
            label_color.setVisibility(View.GONE);
            showKeyboard(false);
        }
    }

    /**
     * Shows the keyboard only when a label is being edited, focusing its text first; every other
     * call hides it through the decor view's window token.
     */
    public void showKeyboard(boolean show) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (show && current_label_text != null) {
            current_label_text.requestFocus();
            imm.showSoftInput(current_label_text, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Start and length, in seconds, of a label, image or still (types 1, 2, 5).
     */
    public AlertDialog initUpdTimeDialog(final CutItem item) {
        // A TextItem model is read and written through the text fields; any other model is cast to
        // ImageItem, which is what types 2 and 5 hold.
        final Object model = models.get(item);
        final AlertDialog timeDialog = new AlertDialog.Builder(this).create();
        timeDialog.show();
        Window window = timeDialog.getWindow();
        window.setContentView(R.layout.dialog_upd_time);
        // Lets the soft keyboard reach the inputs of a content view set after show().
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        final EditText startInput = window.findViewById(R.id.et_start);
        final EditText durationInput = window.findViewById(R.id.et_duration);
        boolean text = model instanceof TextItem;
        // Model times are in milliseconds and are shown as seconds, e.g. a startTime of 1500 is
        // passed on as 1.5.
        startInput.setText(TimeFormatUtil.format((text ? ((TextItem) model).startTime : ((ImageItem) model).startTime) / 1000.0));
        durationInput.setText(TimeFormatUtil.format((text ? ((TextItem) model).duration : ((ImageItem) model).duration) / 1000.0));
        window.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Seconds are rounded to milliseconds, e.g. "2.25" gives 2250. Both fields are
                    // parsed before either is stored, so one bad field leaves the model untouched
                    // and the dialog open behind the toast.
                    int start = (int) Math.round(Double.parseDouble(startInput.getText().toString()) * 1000);
                    int duration = (int) Math.round(Double.parseDouble(durationInput.getText().toString()) * 1000);
                    if (model instanceof TextItem) {
                        ((TextItem) model).startTime = start;
                        ((TextItem) model).duration = duration;
                    } else {
                        ((ImageItem) model).startTime = start;
                        ((ImageItem) model).duration = duration;
                    }
                    dismissDialog();
                } catch (Exception e) {
                    showToast("请输入正确的时间");
                }
            }
        });
        return timeDialog;
    }

    /**
     * Picks an image from the gallery: for changeItem, or for a new image item when it is null.
     */
    public void imgDialog(CutItem item) {
        // The pick returns under request code 30; onActivityResult then uses changeItem to decide
        // between replacing an image and adding one.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 30);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results change nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 99) {
            // Back from the membership screen: reload the level the change menu checks.
            ChatNavigator.refreshUserInfo(this, null);
        } else if (data != null && (requestCode == 10 || requestCode == 20 || requestCode == 21)) {
            // 10: cropped or trimmed by AICutSizeActivity, for the item at video_position; 20/21: another video picked.
            CutItem item = requestCode == 10 ? items.get(data.getIntExtra("video_position", 0)) : changeItem;
            String path = data.getStringExtra("video_path");
            // The path is stored on the item first, so saveDraft writes it even when no view shows
            // it.
            item.setVideoPath(path);
            View overlay = overlays.get(item);
            // A picture-in-picture overlay reloads its own player, a main-track item restarts
            // videoView, and any other type only keeps the new path.
            if (overlay instanceof DragVideoView) {
                ((DragVideoView) overlay).setVideoPath(path);
            } else if (item.getType() == 3) {
                videoView.setVideoPath(path);
                videoView.start();
            }
        } else if (data != null && requestCode == 30) {
            // The gallery Uri becomes a file path. A changeItem with an image preview gets its
            // picture swapped; anything else adds a new image item.
            String path = ClipUtil.getPathFromUri(this, data.getData());
            if (changeItem != null && changeItem.getPreview() != null) {
                changeItem.getPreview().setPath(path);
            } else {
                ImageItem img = new ImageItem();
                img.imgUrl = path;
                addImage(img);
            }
        }
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        saveDraft();
    }

    /**
     * Writes the draft JSON (the keys HomeFm reads) to its file, a new one in
     * AppConstants.DRAFT_DIR the first time; filePath names that file, so deleting the draft
     * removes it.
     */
    public void saveDraft() {
        // Any failure (file, JSON or a model of the wrong type) ends in the failure toast, and the
        // screen stays open.
        try {
            String filePath = draft.getFilePath();
            // Reusing filePath means saving an existing draft again overwrites its file.
            if (TextUtils.isEmpty(filePath)) {
                new File(AppConstants.DRAFT_DIR).mkdirs();
                filePath = new File(AppConstants.DRAFT_DIR, "ai" + System.currentTimeMillis() + ".txt").getAbsolutePath();
            }
            JSONArray txts = new JSONArray(), imgs = new JSONArray(), videos = new JSONArray(), vimgs = new JSONArray();
            // Takes the first main-track video's path; it stays empty when there is none.
            String videoPath = "";
            for (CutItem item : items) {
                Object model = models.get(item);
                // Labels take text, colour, pixel size, margins and rotation from the live view,
                // and times from the model.
                if (item.getType() == 1) {
                    TextItem text = (TextItem) model;
                    TextView label = item.getLabelView().labelText;
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) item.getLabelView().getLayoutParams();
                    txts.put(new JSONObject().put("txtStr", label.getText().toString()).put("txtColor", label.getCurrentTextColor())
                            .put("txtLeft", params.leftMargin).put("txtTop", params.topMargin).put("txtSize", label.getTextSize())
                            .put("txtRotation", item.getLabelView().getRotation()).put("startTime", text.startTime).put("duration", text.duration));
                } else if (item.getType() == 2) {
                    // Images take path, shown width, rotation and margins from the live preview,
                    // and times from the model.
                    ImageItem img = (ImageItem) model;
                    DragImgView1 preview = item.getPreview();
                    // imgSize: the width shown.
                    imgs.put(new JSONObject().put("imgUrl", preview.getPath()).put("imgSize", preview.imageWidth)
                            .put("imgRotation", preview.getRotation()).put("imgLeft", preview.layoutParams.leftMargin)
                            .put("imgTop", preview.layoutParams.topMargin).put("startTime", img.startTime).put("duration", img.duration));
                } else if (item.getType() == 5) {
                    // Stills have no view, so every value except the path comes from the model.
                    ImageItem still = (ImageItem) model;
                    vimgs.put(new JSONObject().put("imgUrl", item.getVideoPath()).put("imgSize", still.imgSize)
                            .put("imgRotation", still.imgRotation).put("imgLeft", still.imgLeft).put("imgTop", still.imgTop)
                            .put("startTime", still.startTime).put("duration", still.duration).put("width", still.width).put("height", still.height));
                } else {
                    // Every other type lands in videos. A picture-in-picture item takes width,
                    // height and margins from its overlay's current layout; a main-track item has
                    // no overlay and keeps the model's values.
                    VideoItem video = (VideoItem) model;
                    View overlay = overlays.get(item);
                    RelativeLayout.LayoutParams params = overlay == null ? null : (RelativeLayout.LayoutParams) overlay.getLayoutParams();
                    videos.put(new JSONObject().put("videoPath", item.getVideoPath()).put("startTime", video.startTime)
                            .put("type", item.getType()).put("width", params == null ? video.width : params.width)
                            .put("height", params == null ? video.height : params.height)
                            .put("left", params == null ? video.left : params.leftMargin).put("top", params == null ? video.top : params.topMargin));
                    // Only the first main-track video becomes the draft's top-level videoPath.
                    if (item.getType() == 3 && TextUtils.isEmpty(videoPath)) videoPath = item.getVideoPath();
                }
            }
            // The crop rectangle and bgPath are not edited here and pass through from the incoming
            // draft unchanged.
            JSONObject json = new JSONObject().put("videoPath", TextUtils.isEmpty(videoPath) ? draft.getVideoPath() : videoPath)
                    .put("filePath", filePath).put("bgPath", draft.getBgPath())
                    .put("updTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()))
                    .put("type", "2").put("cutLeft", draft.getCutLeft()).put("cutTop", draft.getCutTop())
                    .put("cutRight", draft.getCutRight()).put("cutBottom", draft.getCutBottom())
                    .put("txts", txts).put("imgs", imgs).put("videos", videos).put("vimgs", vimgs);
            FileOutputStream out = new FileOutputStream(filePath);
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            // Runs only after a successful write: the draft learns its file, HomeFm's hasNewDraft
            // flag is raised and the screen closes.
            draft.setFilePath(filePath);
            HomeFm.hasNewDraft = true;
            showToast("草稿已保存");
            finish();
        } catch (Exception e) {
            showToast("草稿保存失败");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the main player and every picture-in-picture player still on the preview;
        // deleted ones were already released in delData.
        videoView.stopPlayback();
        for (View overlay : overlays.values()) {
            if (overlay instanceof DragVideoView) ((DragVideoView) overlay).releasePlayer();
        }
    }

    /**
     * The edit / delete / change menu over a track button.
     */
    public class ToolPopup extends PopupWindow {
        /**
         * Focusable and outside-touchable with a transparent background, so a tap outside
         * dismisses it; its content is popup_ai_tool.
         */
        public ToolPopup(AICutActivity activity) {
            super(LayoutInflater.from(activity).inflate(R.layout.popup_ai_tool, null),
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            setOutsideTouchable(true);
            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
