/*
 * Lets the user frame a local video before cutting it. It sizes a preview box from the video's
 * metadata and lets the user crop its edges with a CutView. The cropped-off margins are filled
 * with slices of a background image, and draggable, rotatable text labels and image stickers are
 * laid over the preview. Confirming runs a server permission check on a worker thread, and the
 * handler acts on the result on the main thread. On success, startCutActivity snapshots the
 * preview into the static shareBitmap and sends the crop sizes and preview dimensions to
 * VideoCutActivity. All labels share one set of gesture fields, so each new ACTION_DOWN resets
 * what earlier gestures left there.
 */
package com.telreno.dniu.activity.cut;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.telreno.dniu.R;
import com.telreno.dniu.activity.BaseActivity;
import com.telreno.dniu.activity.my.MyVipActivity;
import com.telreno.dniu.util.view.CutView;
import com.telreno.dniu.util.view.DragImgView;
import com.telreno.dniu.util.view.DragLabelView;
import com.telreno.dniu.util.view.VipView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiResult;
import unnamed.BitmapTarget;
import unnamed.ChatNavigator;
import unnamed.ClipUtil;
import unnamed.ColorAdapter;
import unnamed.Constants;
import unnamed.CutApi;
import unnamed.CutItem;
import unnamed.CutItemAdapter;
import unnamed.DialogUtil;
import unnamed.DownloadItem;
import unnamed.VideoDraft;
import unnamed.ImageLoader;
import unnamed.ImageRequest;
import unnamed.ColorOption;
import unnamed.TabUtils;
import unnamed.Transition;
import unnamed.UserInfo;
import unnamed.UserSession;
import unnamed.ViewClickListener;

public class VideoCutSetActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Shows the soft keyboard when a text label enters edit mode and hides it when the label loses
	 * focus.
	 */
	public InputMethodManager inputMethodManager;
	public ScrollView scrollView;
	/**
	 * Crop overlay sized to the preview; it is visible only while cropping is true, and its
	 * getCutArr rectangle is read when the crop is confirmed or cancelled.
	 */
	public CutView cutView;

	/**
	 * baseImage holds the whole background; the four edge views show slices of it over the margins
	 * cut away by the crop.
	 */
	public ImageView baseImage;
	public ImageView headImage;
	public ImageView footImage;
	public ImageView leftImage;
	public ImageView rightImage;

	/**
	 * Margin sizes in preview pixels, taken from the crop rectangle in onClick; they size the edge
	 * slices and go to VideoCutActivity as extras.
	 */
	public int headHeight;
	public int footHeight;
	public int leftWidth;
	public int rightWidth;
	
	public View cutPanel;
	
    /**
     * Every child is treated as a DragLabelView by the loops below, so only addTextLabel should
     * add views here; the field is static and initViews assigns it again on each creation.
     */
    public static RelativeLayout labelLayer;
    public static RelativeLayout imageLayer;
    /**
     * Its on-screen Y position decides in the layout listener whether the floating bar or the
     * normal bottom bar is shown.
     */
    public View anchorView;
    public GridView gridView;
    
    public ImageView coverImage;
    public View videoArea;
    public TextView cutCountText;
    
    public View bottomBar;
    public View floatingBar;
    
    public ImageView playButton;
    
	/**
	 * showWidth and maxHeight are fixed in onCreate; showHeight follows the video's aspect ratio,
	 * capped at maxHeight.
	 */
	public int showWidth;
	public int maxHeight;
	public int showHeight;
	
	/**
	 * Video dimensions with width and height swapped for 90 or 270 degree rotation, so they match
	 * the picture as displayed.
	 */
	public int videoWidth;
	public int videoHeight;
	
	public DownloadItem videoInfo;
	
	/**
	 * minTextSize is 14dp in pixels and also serves as the top margin of each new label;
	 * minImageSize is the 60dp floor for sticker size.
	 */
	public float minTextSize;
	public float minImageSize;
	public float density;
	
	public int screenHeight;
	public int bottomGap;
	
	/**
	 * An empty value means the default bg_cut drawable is used as background; it is set by picking
	 * an item in the background dialog.
	 */
	public String backgroundUrl = "";
	
	/**
	 * Filled by loadItemList on a background thread with the first page of category "1";
	 * showBackgroundDialog uses whatever it holds when the dialog opens.
	 */
	public List<CutItem> itemList;
	public CutItemAdapter listAdapter;
	public ColorAdapter colorAdapter;
	
	public TwinklingRefreshLayout refreshLayout;
	public VipView vipView;
	
	public PageLoadTask loadTask;
	
	/**
	 * While true, clickListener ignores every button, until the crop panel's buttons in onClick
	 * reset it.
	 */
	public boolean cropping = false;
	
	/**
	 * Edge slices cut from the background snapshot; they are recycled and cleared each time crop
	 * mode opens and rebuilt by splitCutBitmaps.
	 */
	public static Bitmap headBitmap;
	public static Bitmap footBitmap;
	public static Bitmap leftBitmap;
	public static Bitmap rightBitmap;
	
	/**
	 * Snapshot of the finished preview with labels and stickers, taken just before
	 * VideoCutActivity starts.
	 */
	public static Bitmap shareBitmap;

	/**
	 * Created on the main thread with the default constructor, so messages from
	 * checkCutPermission's worker thread are handled on the main thread, where views may be
	 * touched.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// what 0 carries the server's message in obj and shows it as a toast.
			if (msg.what == 0) {
				dismissDialog();
				showToast((String) msg.obj);
			} else if (msg.what == 1) {
				// what 1 means permission was granted: the VIP banner is refreshed and the cut
				// screen is opened.
				checkVipStatus();
				startCutActivity();
			} else if (msg.what == 10){
				dialog = DialogUtil.showConfirmDialog(VideoCutSetActivity.this, new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						dismissDialog();
                        openActivityForResult(MyVipActivity.class, 99);
					}}, "升级会员解锁权限", "此功能限会员用户使用，请开通会员后再试",  "前往开通");
			} else if (msg.what == 11){
				dialog = DialogUtil.showConfirmDialog(VideoCutSetActivity.this, new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						dismissDialog();
                        openActivityForResult(MyVipActivity.class, 99);
					}}, "次数已用完", "您的剪辑次数已用完，请升级或续费会员后继续使用此功能","前往升级");
			} else if (msg.what == 12){
				dialog = DialogUtil.showConfirmDialog(VideoCutSetActivity.this, new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						dismissDialog();
                        openActivityForResult(MyVipActivity.class, 99);
					}}, "会员已过期", "您的会员已过期，请续费会员后继续使用此功能", "前往续费");
			}
		}

	};
	
	/**
	 * Loads one page of stickers off the main thread; mode 1 replaces the grid's contents and any
	 * other mode appends to them.
	 */
	public class PageLoadTask extends AsyncTask<Void, Void, List<CutItem>> {

		public int mode;

		public PageLoadTask(int mode) {
			this.mode = mode;
		}

		@Override
		public List<CutItem> doInBackground(Void... params) {
			// Fetches category "0" at the current pageIndex; pageIndex only advances in
			// onPostExecute, so a page is not skipped while a load runs.
			return CutApi.fetchItems("0", pageIndex);
		}

		@Override
		public void onPostExecute(List<CutItem> result) {
			super.onPostExecute(result);
			
			// Both fields are set only once showStickerDialog has run, so a result that arrives
			// before then is dropped.
			if (refreshLayout != null && listAdapter != null) {
				if (mode == 1) {
					refreshLayout.finishRefreshing();
					listAdapter.setItems(result);
				} else {
					refreshLayout.finishLoadmore();
					listAdapter.addItems(result);
				}

				// A full page means more may follow, so pageIndex advances and load-more turns on;
				// a short or null page turns load-more off, which ends paging until the next
				// refresh.
				if (result != null && result.size() >= Constants.PAGE_SIZE) {
					pageIndex++;
					refreshLayout.setEnableLoadmore(true);
					refreshLayout.setAutoLoadMore(true);
				} else {
					refreshLayout.setEnableLoadmore(false);
					refreshLayout.setAutoLoadMore(false);
				}
			}
		}

	}
	
	/**
	 * Handles the editing buttons; the crop panel's own buttons go to onClick instead, so they
	 * still work while cropping is true.
	 */
	public ViewClickListener clickListener = new ViewClickListener() {
		
		@Override
		public void onViewClick(View v) {
			int viewId = v.getId();
			
			if (cropping) {
				return;
			}
			
			if (viewId == R.id.btn_text) {
				addTextLabel();
			} else if (viewId == R.id.btn_more) {
				showStickerDialog();
			} else if (viewId == R.id.btn_color) {
				showBackgroundDialog();
			} else if (viewId == R.id.btn_play) {
				Intent playIntent = new Intent(VideoCutSetActivity.this, VideoPlayActivity.class);
				// The player receives the local file path through the url field of the same
				// DownloadItem.
				videoInfo.url = videoInfo.filePath;
				playIntent.putExtra("video_info", videoInfo);
				playIntent.putExtra("video_from", "1");
				startActivity(playIntent);
			} else if (viewId == R.id.btn_vip) {
                openActivityForResult(MyVipActivity.class, 99);
			} else if (viewId == R.id.btn_cut) {
				checkCutPermission();
			} else if (viewId == R.id.btn_crop) {
				// Entering crop mode hides the edge slices before their bitmaps are recycled and
				// cleared, so no recycled bitmap is drawn while the user picks a new rectangle.
				cutPanel.setVisibility(View.VISIBLE);
				cutView.setVisibility(View.VISIBLE);
				
                headImage.setVisibility(View.GONE);
                footImage.setVisibility(View.GONE);
                leftImage.setVisibility(View.GONE);
                rightImage.setVisibility(View.GONE);
                if (headBitmap != null) {
                    headBitmap.recycle();
                    headBitmap = null;
                }
                if (footBitmap != null) {
                    footBitmap.recycle();
                    footBitmap = null;
                }
                if (leftBitmap != null) {
                    leftBitmap.recycle();
                    leftBitmap = null;
                }
                if (rightBitmap != null) {
                    rightBitmap.recycle();
                    rightBitmap = null;
                }
				
				cropping = true;
			}
		}
	};
	
	/**
	 * Binds every view and listener, sizes the preview box from the video's metadata, and sets up
	 * the bar switch and focus handling; it needs videoInfo and the sizes set in onCreate.
	 */
	public final void initViews() {
		findViewById(R.id.tv_back).setOnClickListener(this);
		findViewById(R.id.btn_upload).setOnClickListener(this);
		findViewById(R.id.btn_cut).setOnClickListener(clickListener);
		
		playButton = findViewById(R.id.btn_play);
		playButton.setOnClickListener(clickListener);
		
		vipView = findViewById(R.id.btn_vip);
		vipView.setOnClickListener(clickListener);
		
		scrollView = findViewById(R.id.scroll_view);
		cutCountText = findViewById(R.id.tv_count);
		cutPanel = findViewById(R.id.lyt_crop_bar);
		
		labelLayer = findViewById(R.id.lyt_label);
		imageLayer = findViewById(R.id.lyt_image);
		anchorView = findViewById(R.id.lyt_anchor);
		bottomBar = findViewById(R.id.lyt_bottom_bar);
		floatingBar = findViewById(R.id.lyt_bottom_bar_vip);
		
		gridView = findViewById(R.id.grid_view);
		colorAdapter = new ColorAdapter(this);
		gridView.setAdapter(colorAdapter);
		colorAdapter.setItems(buildColorList());
		
		// Picking a color makes it the default for new labels and recolors only the label whose
		// text field has focus.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ColorOption item = colorAdapter.getItem(position);
				if (item != null) {
					colorAdapter.setSelected(item);
					
					for (int i = 0; i < labelLayer.getChildCount(); i++) {
		                DragLabelView label = (DragLabelView) labelLayer.getChildAt(i);
		                EditText editText = label.findViewById(R.id.edt_label);
		                if (editText.hasFocus()) {
		                	editText.setTextColor(Color.parseColor(item.getColor()));
		                }
		            }
				}
			}});
		
		findViewById(R.id.btn_crop).setOnClickListener(clickListener);
		findViewById(R.id.btn_text).setOnClickListener(clickListener);
		findViewById(R.id.btn_more).setOnClickListener(clickListener);
		findViewById(R.id.btn_color).setOnClickListener(clickListener);
		
		findViewById(R.id.btn_sub_crop).setOnClickListener(this);
		findViewById(R.id.btn_sure_crop).setOnClickListener(this);
		findViewById(R.id.btn_down_num).setOnClickListener(this);
		findViewById(R.id.btn_up_num).setOnClickListener(this);
		
		cutView = findViewById(R.id.cut_view);
		cutView.setScrollView(scrollView);
		videoArea = findViewById(R.id.video_area);
		
		coverImage = findViewById(R.id.img_cover);
		ImageLoader.with(this).load(videoInfo.filePath).into(coverImage);
		
		// Width, height and rotation are read as strings and parsed; a missing value makes
		// Integer.valueOf throw, which is caught below.
		MediaMetadataRetriever media = new MediaMetadataRetriever();
		try {
			media.setDataSource(videoInfo.filePath);
			videoWidth = Integer.valueOf(media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
			videoHeight = Integer.valueOf(media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

			int rotation = Integer.valueOf(media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
			media.release();

			// Example: a 1920x1080 stream with rotation 90 is treated as 1080x1920.
			if (rotation == 90 || rotation == 270) {
				int switchValue = videoWidth;
				videoWidth = videoHeight;
				videoHeight = switchValue;
			}

			// Integer math keeps the width fixed. Example: at density 3 showWidth is 870, and a
			// 1920x1080 video gives 870*1080/1920 = 489. Only the height is capped, so a very tall
			// video is shown at maxHeight without narrowing the width.
			showHeight = showWidth * videoHeight / videoWidth;
			if (showHeight > maxHeight) {
				showHeight = maxHeight;
			}
			
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoArea.getLayoutParams();
			layoutParams.width = showWidth;
			layoutParams.height = showHeight;
			
			videoArea.setLayoutParams(layoutParams);
			
			FrameLayout.LayoutParams cutParams = (FrameLayout.LayoutParams) cutView.getLayoutParams();
			cutParams.width = showWidth;
			cutParams.height = showHeight;
			
			cutView.setLayoutParams(cutParams);
		} catch (Exception e) {
			try {
				media.release();
			} catch (Exception ignored) {
			}
		}
		
		baseImage = findViewById(R.id.img_base);
		headImage = findViewById(R.id.img_head);
		footImage = findViewById(R.id.img_foot);
		leftImage = findViewById(R.id.img_left);
		rightImage = findViewById(R.id.img_right);
		
		// Show the floating bar once the anchor is pushed near the bottom of the screen
		anchorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				// Runs on every layout pass, so the bars switch as labels change the content
				// height. Example: screen 2340, gap 450 (150dp at density 3), anchor at Y 1900
				// gives 2350 ≥ 2340, so the floating bar shows.
				int deltaHeight = (int) anchorView.getY() + bottomGap;
				if (deltaHeight >= screenHeight) {
					floatingBar.setVisibility(View.VISIBLE);
					bottomBar.setVisibility(View.GONE);
				} else {
					floatingBar.setVisibility(View.GONE);
					bottomBar.setVisibility(View.VISIBLE);
				}
			}
		});
		
		videoArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Making the focused label's field unfocusable drops its focus, so the focus
				// listener from addTextLabel brings back the handles and hides the keyboard.
				View view = getCurrentFocus();
				if (view != null && view instanceof EditText) {
					EditText labelText = (EditText) view;
					labelText.setFocusable(false);
				}
			}
		});
	}
	
	public String[] colorArr = { "#FFFFFF", "#000000", "#FB5E5E", "#FF8C68", "#F5DB52", "#9AD153", "#61D3E2", "#4676F3", "#A55AF0" };
	public int[] resArr = { R.drawable.color_1, R.drawable.color_2, R.drawable.color_3, R.drawable.color_4, R.drawable.color_5,
			R.drawable.color_6, R.drawable.color_7, R.drawable.color_8, R.drawable.color_9 };
	
	/**
	 * colorArr and resArr are paired by index and must each hold at least 9 entries. The first
	 * entry starts selected.
	 */
	public final List<ColorOption> buildColorList() {
		List<ColorOption> items = new ArrayList<>();
		ColorOption row = null;
		
		for (int i = 0; i < 9; i++) {
			row = new ColorOption();
			row.setImageRes(resArr[i]);
			row.setColor(colorArr[i]);
			if (i == 0) {
				row.setSelected(true);
			}
			items.add(row);
		}
		
		return items;
	}
	
	/**
	 * Refreshes the user's data from the server and rebinds the VIP view only if the callback
	 * reports that a user exists.
	 */
	public final void checkVipStatus() {
		ChatNavigator.refreshUserInfo(this, new ChatNavigator.UserInfoCallback() {
			@Override
			public void onResult(boolean exist) {
				if (exist) {
					vipView.bindUser(UserSession.currentUser, 1);
				}
			}
		});
	}
	
	/**
	 * The permission call is made off the main thread; each outcome is turned into a handler
	 * message, so the UI work stays on the main thread.
	 */
	public final void checkCutPermission() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ApiResult result = CutApi.checkPermission();
				if (result.isSuccess()) {
					handler.sendEmptyMessage(1);
				} else if ("1001".equals(result.getCode())) {
					handler.sendEmptyMessage(10);
				} else if ("1003".equals(result.getCode())) {
					handler.sendEmptyMessage(11);
				} else if ("1006".equals(result.getCode())) {
					handler.sendEmptyMessage(12);
				} else {
					handler.sendMessage(handler.obtainMessage(0, result.getMsg()));
				}

			}
		}).start();
	}
	
	/**
	 * Hides the play button and every label's handles and edit background, so the snapshot holds
	 * only the composed content.
	 */
	public final void startCutActivity() {
		playButton.setVisibility(View.GONE);
		
        for (int i = 0; i < labelLayer.getChildCount(); i++) {
            DragLabelView label = (DragLabelView) labelLayer.getChildAt(i);
            ImageView closeView = label.findViewById(R.id.img_close);
            ImageView rotateView = label.findViewById(R.id.img_rotate);
            ImageView sizeView = label.findViewById(R.id.img_size);
            EditText editText = label.findViewById(R.id.edt_label);
            editText.setFocusable(false);
            editText.setBackground(null);
            closeView.setVisibility(View.INVISIBLE);
            rotateView.setVisibility(View.INVISIBLE);
            sizeView.setVisibility(View.INVISIBLE);
        }
        
        for (int i = 0; i < imageLayer.getChildCount(); i++) {
            DragImgView label = (DragImgView) imageLayer.getChildAt(i);
            ImageView closeView = label.findViewById(R.id.img_close);
            ImageView rotateView = label.findViewById(R.id.img_rotate);
            ImageView sizeView = label.findViewById(R.id.img_size);
            closeView.setVisibility(View.INVISIBLE);
            rotateView.setVisibility(View.INVISIBLE);
            sizeView.setVisibility(View.INVISIBLE);
        }
        
        videoArea.setDrawingCacheEnabled(true);
        // createBitmap copies the drawing cache, because destroyDrawingCache frees the cache's
        // bitmap right after.
        shareBitmap = Bitmap.createBitmap(videoArea.getDrawingCache());
        videoArea.destroyDrawingCache();
        
		Intent intent = new Intent(VideoCutSetActivity.this, VideoCutActivity.class);
		intent.putExtra("video_path", videoInfo.filePath);
		intent.putExtra("head_height", headHeight);
		intent.putExtra("foot_height", footHeight);
		intent.putExtra("left_width", leftWidth);
		intent.putExtra("right_width", rightWidth);
		intent.putExtra("video_width", videoWidth);
		intent.putExtra("video_height", videoHeight);
		intent.putExtra("show_width", showWidth);
		intent.putExtra("show_height", showHeight);
		// Passed as text; the up and down buttons in onClick keep it between 1 and 10.
		intent.putExtra("cut_num", cutCountText.getText().toString());
		// Request code 100: an OK result closes this screen with OK as well.
		startActivityForResult(intent, 100);
	}
	
	/**
	 * Not tied to the activity's lifecycle; its result only lands in itemList.
	 */
	public final void loadItemList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				itemList = CutApi.fetchItems("1", 1);
			}}).start();
	}
	
	/**
	 * show() comes before the window is configured, because AlertDialog installs its own layout
	 * when first shown; setting dialog_color earlier would be replaced.
	 */
	public AlertDialog showBackgroundDialog() {
		final AlertDialog alert = new AlertDialog.Builder(VideoCutSetActivity.this).create();
		alert.setCancelable(true);
		alert.setCanceledOnTouchOutside(true);
		alert.show();
		
		Window window = alert.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
		window.setGravity(Gravity.BOTTOM);
		window.setContentView(R.layout.dialog_color);
		window.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.cancel();
			}
		});
		
		GridView gridView = window.findViewById(R.id.grid_view);
		final CutItemAdapter adapter = new CutItemAdapter(VideoCutSetActivity.this);
		gridView.setAdapter(adapter);

		adapter.setItems(itemList);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chosen URL is kept in backgroundUrl, so each later crop confirm reloads the
				// same background.
				alert.cancel();

				CutItem item = adapter.getItem(position);
				if (item != null) {
					backgroundUrl = item.getUrl();
					loadBackgroundImage(backgroundUrl);
				}
			}

		});
		
		return alert;
	}
	
	/**
	 * An empty or null URL falls back to the built-in drawable and slices at once; a remote image
	 * is sliced only when the loader delivers the bitmap, so the slices never come from a stale
	 * image.
	 */
	public void loadBackgroundImage(String url) {
		if (TextUtils.isEmpty(url)) {
			baseImage.setImageResource(R.drawable.bg_cut);
			splitCutBitmaps();
		} else {
			ImageRequest request = ImageLoader.with(this)
					.load(url).asBitmap();
			request.dontAnimate();
			request.into(new BitmapTarget<Bitmap>() {
						@Override
						public void onResourceReady(Bitmap resource, Transition<? super Bitmap> anim) {
							baseImage.setImageBitmap(resource);
							splitCutBitmaps();
						}
					});
		}
	}
	
	/**
	 * Snapshots baseImage at its drawn size, so the preview-pixel margins line up with the
	 * snapshot. Each edge view is sized to its margin, and a slice is cut only for a margin above
	 * zero; an edge of zero keeps the GONE state set when crop mode opened.
	 */
	public void splitCutBitmaps() {
		baseImage.setDrawingCacheEnabled(true);
        Bitmap resBitmap = Bitmap.createBitmap(baseImage.getDrawingCache());
        baseImage.destroyDrawingCache();
		
		RelativeLayout.LayoutParams headParams = (RelativeLayout.LayoutParams) headImage.getLayoutParams();
		headParams.height = headHeight;
		headImage.setLayoutParams(headParams);
		
		RelativeLayout.LayoutParams footParams = (RelativeLayout.LayoutParams) footImage.getLayoutParams();
		footParams.height = footHeight;
		footImage.setLayoutParams(footParams);
		
		RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) leftImage.getLayoutParams();
		leftParams.width = leftWidth;
		leftImage.setLayoutParams(leftParams);
		
		RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) rightImage.getLayoutParams();
		rightParams.width = rightWidth;
		rightParams.height = showHeight;
		rightImage.setLayoutParams(rightParams);
		
		if (headHeight > 0) {
			// Example: headHeight 120 takes the top 120 rows of the snapshot across its full
			// width.
			headBitmap = cropTop(resBitmap, headHeight);
			headImage.setImageBitmap(headBitmap);
			headImage.setVisibility(View.VISIBLE);
		}
		
		if (footHeight > 0) {
			footBitmap = cropBottom(resBitmap, footHeight);
			footImage.setImageBitmap(footBitmap);
			footImage.setVisibility(View.VISIBLE);
		}
		
		if (leftWidth > 0) {
			leftBitmap = cropLeft(resBitmap, leftWidth);
			leftImage.setImageBitmap(leftBitmap);
			leftImage.setVisibility(View.VISIBLE);
		}
		
		if (rightWidth > 0) {
			rightBitmap = cropRight(resBitmap, rightWidth);
			rightImage.setImageBitmap(rightBitmap);
			rightImage.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Adds an editable text label that can be dragged, resized from its size handle, rotated from
	 * its rotate handle, and removed from its close handle.
	 */
	public final void addTextLabel() {
		final DragLabelView label = new DragLabelView(this);
        labelLayer.addView(label);
        
        final RelativeLayout.LayoutParams pos = (RelativeLayout.LayoutParams) label.getLayoutParams();
        pos.topMargin = (int) minTextSize;
        
        final ImageView closeView = label.findViewById(R.id.img_close);
        final ImageView rotateView = label.findViewById(R.id.img_rotate);
        final ImageView sizeView = label.findViewById(R.id.img_size);
        final EditText editText = label.findViewById(R.id.edt_label);
        
        // New text starts in the color picked in the grid; the first color is selected until the
        // user picks another.
        ColorOption selected = colorAdapter.getSelected();
        if (selected != null) {
        	editText.setTextColor(Color.parseColor(selected.getColor()));
        }
        
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Losing focus leaves edit mode: the handles return, the text can't be selected,
                // and the keyboard hides. Empty text goes back to the minimum size with the
                // placeholder hint.
                if (!hasFocus) {
                    closeView.setVisibility(View.VISIBLE);
                    rotateView.setVisibility(View.VISIBLE);
                    sizeView.setVisibility(View.VISIBLE);

                    editText.setFocusableInTouchMode(false);
                    editText.setCursorVisible(false);
                    editText.setTextIsSelectable(false);

                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

                    if (TextUtils.isEmpty(editText.getText())) {
                        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize);
                        editText.setHint("单击编辑文本");
                    }
                }
            }
        });
        
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering edit mode hides the handles, makes the field focusable and selectable,
                // and replaces the hint with blank spaces so no placeholder shows while typing.
                closeView.setVisibility(View.INVISIBLE);
                rotateView.setVisibility(View.INVISIBLE);
                sizeView.setVisibility(View.INVISIBLE);

                editText.setFocusableInTouchMode(true);
                editText.setCursorVisible(true);
                editText.setTextIsSelectable(true);

                editText.requestFocus();

                editText.setHint("  ");
                inputMethodManager.showSoftInput(editText, 0);
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	labelLayer.removeView(label);
            }
        });

        startTextSize = editText.getTextSize();

        sizeView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	// Stops the ScrollView from taking over the gesture, so a vertical drag resizes
            	// the label instead of scrolling.
            	scrollView.requestDisallowInterceptTouchEvent(true);
            	
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        touchStartY = event.getRawY();
                        startTextSize = editText.getTextSize();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        final float moveY = event.getRawY();
                        float deltaY = moveY - touchStartY;
                        // The vertical drag in raw pixels is divided by density and added to the
                        // start size. Example: density 3 and a 90px drag down give +30px; dragging
                        // up shrinks the text until it reaches minTextSize.
                        float newTextSize = startTextSize + deltaY / density;
                        if (newTextSize < minTextSize) {
                            newTextSize = minTextSize;
                        }

                        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);
                        break;
                    }
                }

                return true;
            }
        });

        rotateView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	scrollView.requestDisallowInterceptTouchEvent(true);
            	
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                    	downX = event.getRawX();
                    	downY = event.getRawY();

                        // The label's pivot is estimated from its top-left screen corner, moved by
                        // half the distance between the close and rotate handles toward the rotate
                        // handle.
                        startRotation = label.getRotation();

                        int[] location = new int[2];
                        label.getLocationOnScreen(location);

                        int[] closeLoc = new int[2];
                        closeView.getLocationOnScreen(closeLoc);

                        int[] rotateLoc = new int[2];
                        rotateView.getLocationOnScreen(rotateLoc);

                        // Example: label at (100,200), close at (100,200) and rotate at (400,300)
                        // give half-distances 150 and 50 and a center of (250,250).
                        float diffX = Math.abs(closeLoc[0] - rotateLoc[0]);
                        float diffY = Math.abs(closeLoc[1] - rotateLoc[1]);

                        float xDiff = diffX * 0.5f;
                        float yDiff = diffY * 0.5f;

                        if (location[0] < rotateLoc[0]) {
                        	centerX = location[0] + xDiff;
                        } else {
                        	centerX = location[0] - xDiff;
                        }

                        if (location[1] < rotateLoc[1]) {
                        	centerY = location[1] + yDiff;
                        } else {
                        	centerY = location[1] - yDiff;
                        }
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        // The rotation in force at ACTION_DOWN plus the angle swept since then, so
                        // each gesture continues from where the last one ended.
                        label.setRotation(startRotation + computeRotationAngle(downX, downY, event.getRawX(), event.getRawY(), centerX, centerY));
                        break;
                    }
                }

                return true;
            }
        });

        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	scrollView.requestDisallowInterceptTouchEvent(true);
            	
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                    	touchStartX = event.getRawX();
                    	touchStartY = event.getRawY();
                    	// Each gesture counts as a tap until its own moves make it a drag.
                    	dragging = false;

                        startLeftMargin = pos.leftMargin;
                        startTopMargin = pos.topMargin;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        final float moveX = event.getRawX();
                        final float moveY = event.getRawY();

                        float deltaX = moveX - touchStartX;
                        float deltaY = moveY - touchStartY;

                        // Margins move only when both deltas are nonzero, so a move that is purely
                        // horizontal or vertical leaves the label where it is.
                        if (deltaX != 0f && deltaY != 0f) {
                            pos.topMargin = startTopMargin + (int) deltaY;
                            pos.leftMargin = startLeftMargin + (int) deltaX;

                            label.setLayoutParams(pos);
                        }

                        // Only a move of more than 5px on both axes counts as a drag; a later
                        // small move turns it back into a tap.
                        if (Math.abs(deltaX) > 5 && Math.abs(deltaY) > 5) {
                        	dragging = true;
                        } else {
                        	dragging = false;
                        }

                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // A drag swallows the release so it does not count as a click
                        return dragging;
                    }
                }

                // Down and move events also reach the EditText's own handling, which is what lets
                // a tap focus it and fire its click listener.
                return v.onTouchEvent(event);
            }
        });
	}
	
	/**
	 * Adds a sticker that can be dragged, resized and rotated like a text label; it has no edit
	 * mode and keeps its handles visible.
	 */
	public final void addImageLabel(String url) {
		final DragImgView label = new DragImgView(this);
        imageLayer.addView(label);
        
        final RelativeLayout.LayoutParams pos = (RelativeLayout.LayoutParams) label.getLayoutParams();
        pos.topMargin = (int) minTextSize;
        
        final ImageView closeView = label.findViewById(R.id.img_close);
        final ImageView rotateView = label.findViewById(R.id.img_rotate);
        final ImageView picView = label.findViewById(R.id.img_image_pic);
        ImageLoader.load(this, url, picView);
        // GIF stickers carry their URL as the image view's tag; other stickers have no tag.
        if (url.endsWith(".gif")) {
			picView.setTag(url);
		}
        
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	imageLayer.removeView(label);
            }
        });
        
        final FrameLayout.LayoutParams imageParams = (FrameLayout.LayoutParams) picView.getLayoutParams();
        
        label.findViewById(R.id.img_size).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	scrollView.requestDisallowInterceptTouchEvent(true);
            	
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                    	touchStartY = event.getRawY();
                        // Resizing starts from the current width, and width and height are set to
                        // the same value, so the sticker stays square.
                        startSize = picView.getWidth();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        final float moveY = event.getRawY();
                        float deltaY = moveY - touchStartY;

                        float newSize = startSize + deltaY / density;
                        if (newSize < minImageSize) {
                            newSize = minImageSize;
                        }
                        
                        imageParams.width = imageParams.height = (int) newSize;
                        picView.setLayoutParams(imageParams);
                        break;
                    }
                }

                return true;
            }
        });
        
        label.findViewById(R.id.img_rotate).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	scrollView.requestDisallowInterceptTouchEvent(true);
            	
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                    	downX = event.getRawX();
                    	downY = event.getRawY();

                        startRotation = label.getRotation();

                        int[] location = new int[2];
                        label.getLocationOnScreen(location);

                        int[] closeLoc = new int[2];
                        closeView.getLocationOnScreen(closeLoc);

                        int[] rotateLoc = new int[2];
                        rotateView.getLocationOnScreen(rotateLoc);

                        float diffX = Math.abs(closeLoc[0] - rotateLoc[0]);
                        float diffY = Math.abs(closeLoc[1] - rotateLoc[1]);

                        float xDiff = diffX * 0.5f;
                        float yDiff = diffY * 0.5f;

                        if (location[0] < rotateLoc[0]) {
                        	centerX = location[0] + xDiff;
                        } else {
                        	centerX = location[0] - xDiff;
                        }

                        if (location[1] < rotateLoc[1]) {
                        	centerY = location[1] + yDiff;
                        } else {
                        	centerY = location[1] - yDiff;
                        }
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        label.setRotation(startRotation + computeRotationAngle(downX, downY, event.getRawX(), event.getRawY(), centerX, centerY));
                        break;
                    }
                }

                return true;
            }
        });

        // Every event is consumed, so a sticker only drags and never receives clicks.
        picView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	scrollView.requestDisallowInterceptTouchEvent(true);
            	
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                    	touchStartX = event.getRawX();
                    	touchStartY = event.getRawY();

                        startLeftMargin = pos.leftMargin;
                        startTopMargin = pos.topMargin;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        final float moveX = event.getRawX();
                        final float moveY = event.getRawY();

                        float deltaX = moveX - touchStartX;
                        float deltaY = moveY - touchStartY;

                        if (deltaX != 0f && deltaY != 0f) {
                            pos.topMargin = startTopMargin + (int) deltaY;
                            pos.leftMargin = startLeftMargin + (int) deltaX;

                            label.setLayoutParams(pos);
                        }

                        break;
                    }
                }

                return true;
            }
        });
	}
	
	/**
	 * Each opening replaces refreshLayout and listAdapter with the new dialog's views, so
	 * PageLoadTask results always go to the latest sticker dialog.
	 */
	public AlertDialog showStickerDialog() {
		final AlertDialog alert = new AlertDialog.Builder(VideoCutSetActivity.this).create();
		alert.setCancelable(true);
		alert.setCanceledOnTouchOutside(true);
		alert.show();
		
		Window window = alert.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
		window.setGravity(Gravity.BOTTOM);
		window.setContentView(R.layout.dialog_pic);
		window.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.cancel();
			}
		});
		
		refreshLayout = window.findViewById(R.id.refresh_layout);
		setupRefreshLayout(refreshLayout);
		refreshLayout.setOnRefreshListener(refreshListener);
		// Load-more stays off until the first page arrives full.
		refreshLayout.setEnableLoadmore(false);
		
		GridView gridView = window.findViewById(R.id.grid_view);
		listAdapter = new CutItemAdapter(VideoCutSetActivity.this);
		gridView.setAdapter(listAdapter);

		loadPage(1);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				alert.cancel();

				CutItem item = listAdapter.getItem(position);
				if (item != null) {
					addImageLabel(item.getUrl());
				}
			}

		});
		
		return alert;
	}
	
	// mode 1 reloads from the first page, mode 2 appends the next page
	public void loadPage(int mode) {
		// Skips a request while a load is running, so a refresh asked for during a load-more is
		// dropped rather than queued.
		if (loadTask == null || loadTask.getStatus() != AsyncTask.Status.RUNNING) {
			if (mode == 1) {
				pageIndex = 1;
			}
			
			loadTask = new PageLoadTask(mode);
			loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	/**
	 * Next page to fetch: reset to 1 on refresh and increased after each full page.
	 */
	public int pageIndex = 1;

	public RefreshListenerAdapter refreshListener = new RefreshListenerAdapter() {

		@Override
		public void onRefresh(TwinklingRefreshLayout refreshLayout) {
			loadPage(1);
		}

		@Override
		public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
			loadPage(2);
		}
	};
	
	/**
	 * Shows the cached user's VIP state at once; checkVipStatus refreshes it from the server.
	 */
	public final void showVipBanner() {
		UserInfo user = UserSession.currentUser;
		if (user != null) {
			vipView.bindUser(user, 1);
		}
	}
	
	/**
	 * Gesture state shared by all labels' touch listeners; every ACTION_DOWN sets the fields its
	 * gesture uses.
	 */
	public float startTextSize;
	
	public float touchStartY;

    public float touchStartX;
    public int startLeftMargin;
    public int startTopMargin;
    
    public float startSize;
    
    public boolean dragging;

    public float centerX;
    public float centerY;

    public float startRotation;
    public float downX;
    public float downY;
	
    // Angle in degrees swept from the down point to the move point around the center
    public final float computeRotationAngle(float downX, float downY, float moveX, float moveY, float centerX, float centerY) {
        // atan2 works with screen y growing downward, so a positive result turns the view
        // clockwise as setRotation expects. Example: center (0,0), down (10,0), move (0,10) gives
        // 0 and π/2, so 90 degrees.
        float lastAngle = (float) Math.atan2(downY - centerY, downX - centerX);
        float currentAngle = (float) Math.atan2(moveY - centerY, moveX - centerX);
        float deltaAngle = (float) Math.toDegrees(currentAngle - lastAngle);
        // Crossing atan2's ±180 degree boundary makes the delta jump by about 360 degrees, e.g.
        // -340 instead of 20; the view looks the same either way.
        return deltaAngle % 360;
    }
    
    /**
     * Callers pass only positive lengths, since createBitmap rejects a height of zero; a length
     * past the edge is clamped to the full height.
     */
    public Bitmap cropTop(Bitmap bitmap, int length) {
		int headSize = length;
		if (headSize > bitmap.getHeight()) {
			headSize = bitmap.getHeight();
		}
		
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), headSize);
	}
	
	public Bitmap cropBottom(Bitmap bitmap, int length) {
		int footSize = length;
		if (footSize > bitmap.getHeight()) {
			footSize = bitmap.getHeight();
		}
		
		// Starts length rows above the bottom. Example: height 500 and length 80 give the rows
		// from y 420 to the bottom.
		return Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() - footSize, bitmap.getWidth(), footSize);
	}
	
	public Bitmap cropLeft(Bitmap bitmap, int length) {
		int leftSize = length;
		if (leftSize > bitmap.getWidth()) {
			leftSize = bitmap.getWidth();
		}
		
		return Bitmap.createBitmap(bitmap, 0, 0, leftSize, bitmap.getHeight());
	}
	
	public Bitmap cropRight(Bitmap bitmap, int length) {
		int rightSize = length;
		if (rightSize > bitmap.getWidth()) {
			rightSize = bitmap.getWidth();
		}
		
		// Example: width 870 and length 70 take the columns from x 800 to the right edge.
		return Bitmap.createBitmap(bitmap, bitmap.getWidth() - rightSize, 0, rightSize, bitmap.getHeight());
	}
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Results other than OK are ignored; with OK, request 100 passes success on and closes
		// this screen, and request 99 refreshes the VIP state.
		if (resultCode == RESULT_OK) {
			if (requestCode == 100) {
				setResult(RESULT_OK);
				finish();
			} else if (requestCode == 99) {
				checkVipStatus();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_video_cut_set);

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		videoInfo = (DownloadItem) getIntent().getSerializableExtra("video_info");
		// A draft (HomeFm, DraftListActivity) brings its video as video_draft.
		VideoDraft draft = (VideoDraft) getIntent().getSerializableExtra("video_draft");
		if (videoInfo == null && draft != null) {
			videoInfo = new DownloadItem();
			videoInfo.filePath = draft.getVideoPath();
		}

		// Preview width is 290dp and the height cap is 516dp, both converted to pixels for this
		// screen.
		showWidth = ClipUtil.dp2px(this, 290f);
		maxHeight = ClipUtil.dp2px(this, 516f);
		
		screenHeight = ClipUtil.getScreenHeight(this);
		bottomGap = ClipUtil.dp2px(this, 150f);
		minTextSize = ClipUtil.dp2px(this, 14f);
		minImageSize = ClipUtil.dp2px(this, 60f);
        
        density = getResources().getDisplayMetrics().density;
        
		initViews();
		showVipBanner();
		loadItemList();
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		
		if (viewId == R.id.tv_back) {
			onBackPressed();
		} else if (viewId == R.id.btn_sub_crop || viewId == R.id.btn_sure_crop) {
			// Cancel and confirm both apply the rectangle currently on the crop view and rebuild
			// the background slices.
			cropping = false;
			
			cutPanel.setVisibility(View.GONE);
			cutView.setVisibility(View.GONE);
			
			// The array holds left, top, right and bottom edges in preview pixels; right and
			// bottom become distances from the far edges. Example: showWidth 870 and a right edge
			// of 800 give rightWidth 70; an edge past the box is clamped to 0.
			float[] cutArr = cutView.getCutArr();
			leftWidth = (int) cutArr[0];
			headHeight = (int) cutArr[1];
			rightWidth = showWidth - (int) cutArr[2];
			footHeight = showHeight - (int) cutArr[3];
			if (rightWidth < 0) {
				rightWidth = 0;
			}
			if (footHeight < 0) {
				footHeight = 0;
			}
			
			loadBackgroundImage(backgroundUrl);
		} else if (viewId == R.id.btn_down_num) {
			// The count shown in the text view is parsed and kept between 1 and 10.
			int cutNum = Integer.parseInt(cutCountText.getText().toString());
			if (cutNum > 1) {
				cutCountText.setText(String.valueOf(cutNum - 1));
			}
		} else if (viewId == R.id.btn_up_num) {
			int cutNum = Integer.parseInt(cutCountText.getText().toString());
			if (cutNum < 10) {
				cutCountText.setText(String.valueOf(cutNum + 1));
			}
		} else if (viewId == R.id.btn_upload) {
			TabUtils.openAgreement(this, 4);
		}
	}
}
