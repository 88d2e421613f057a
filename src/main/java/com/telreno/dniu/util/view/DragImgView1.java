/*
 * Hosts one ImageView that the user drags with one finger and pinch-zooms with two, inside a box
 * of 200x355 dp measured from the parent's origin through layout margins. setPath loads a bitmap
 * through a callback and, unless placeImage already gave a size, sizes the view with fitToScreen.
 * onTouchEvent records start values on the first finger, records the reference span when the
 * second finger lands, and on each move either shifts the margins or calls zoomBy. imageWidth,
 * imageHeight and aspectRatio are shared by placeImage, fitToScreen and zoomBy, and zoomBy needs
 * initialSpan and the start sizes recorded first.
 */
package com.telreno.dniu.util.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.telreno.dniu.R;

import unnamed.BitmapTarget;
import unnamed.ClipUtil;
import unnamed.ImageLoader;
import unnamed.ImageRequest;
import unnamed.Transition;

public class DragImgView1 extends RelativeLayout {
    public Context context;
    public ScrollView scrollView;

    /**
     * Pixel bounds of the area the image may occupy, from 200 and 355 dp; both drag and zoom keep
     * margin plus size within them.
     */
    public int maxWidth;
    public int maxHeight;

    /**
     * A single instance holds the current size and margins and is reapplied with setLayoutParams
     * after each change; ACTION_DOWN reads the drag start margins back from it.
     */
    public RelativeLayout.LayoutParams layoutParams;

    public ImageView imageView;

    public String path;
    /**
     * Width divided by height, set by placeImage and fitToScreen; zoomBy reads it to keep the
     * shape but never updates it.
     */
    public float aspectRatio = 1f;

    public int imageWidth, imageHeight;

    // 描述在按下手指时，图片的宽高
    public int startImageWidth, startImageHeight;

    /**
     * View-relative position of the first finger, used as one end of the initial pinch span.
     */
    public float touchDownX, touchDownY;
    public int startTopMargin, startLeftMargin;
    /**
     * Screen coordinates are used for dragging because the view moves under the finger, so
     * view-relative coordinates would shift as the margins change.
     */
    public float touchStartRawX, touchStartRawY;
    public float secondPointerX, secondPointerY;

    /**
     * Finger distance when the second finger went down; zoom scale is the current distance divided
     * by this.
     */
    public double initialSpan;
    /**
     * Set by any extra finger and cleared only on ACTION_DOWN, so after a pinch the rest of that
     * gesture never drags.
     */
    public boolean zooming;

    /**
     * Once true, a loaded bitmap keeps the size given by placeImage instead of its own fitted
     * size.
     */
    public boolean sizeSet = false;

    public DragImgView1(Context context) {
        this(context, null);
    }

    public DragImgView1(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated into this view, so bindViews must run after it to find the
        // ImageView.
        layoutInflater.inflate(R.layout.child_img, this);

        maxWidth = ClipUtil.dp2px(context, 200.0F);
        maxHeight = ClipUtil.dp2px(context, 355.0F);

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        bindViews();
    }

    public void fitToScreen() {

        float scale = 1f;

        // 计算应该缩放的比例
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // The larger of the two ratios makes both sides fit. The bounds stay the same in
            // landscape, since drag and zoom clamp to them. For example, 800x400 against 200x355
            // gives max(4, 1.13) = 4, so the image becomes 200x100. A scale below 1 enlarges a
            // small image.
            scale = Math.max( imageWidth * 1f / maxWidth, imageHeight * 1f / maxHeight);
        } else {
            scale = Math.max( imageWidth * 1f / maxWidth, imageHeight * 1f / maxHeight);
        }

        // Rounding up can exceed a bound by a pixel: 300x500 gives scale max(1.5, 1.41) = 1.5, so
        // 200x333.3 becomes 200x334.
        imageWidth = (int) Math.ceil(imageWidth / scale);
        imageHeight = (int) Math.ceil(imageHeight / scale);

        // Recomputed from the rounded sizes so zoomBy keeps the shape actually shown.
        aspectRatio = imageWidth * 1f / imageHeight;

        layoutParams.width = imageWidth;
        layoutParams.height = imageHeight;
        setLayoutParams(layoutParams);
    }

    public final void bindViews() {
        imageView = (ImageView) findViewById(R.id.DragImgView1_imageView1);
    }

    /**
     * Places the image with the given size and margins; afterwards the size is no longer
     * fitted to the screen when a bitmap is loaded.
     *
     * @param width       - Width of image.
     * @param height      - Height of image.
     * @param leftMargins - Distance from the left edge of the main editing area
     * @param topMargins  - Distance from the upper edge of the main editing area
     */

    public void placeImage(int width, int height, int leftMargins, int topMargins) {

        sizeSet = true;
        imageWidth = width;
        imageHeight = height;
        aspectRatio = imageWidth * 1f / imageHeight;

        layoutParams.width = width;
        layoutParams.height = height;

        layoutParams.leftMargin = leftMargins;
        layoutParams.topMargin = topMargins;

        setLayoutParams(layoutParams);
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 若包含在ScrollView中，请ScrollView不要拦截滑动事件
        if (scrollView != null) {
            // Asked again on every event, so the enclosing ScrollView never takes over the
            // gesture.
            scrollView.requestDisallowInterceptTouchEvent(true);
        }

        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_DOWN:
                // The size at touch-down is the base that zoomBy scales from for the whole
                // gesture.
                startImageWidth = imageWidth;
                startImageHeight = imageHeight;

                touchDownX = event.getX();
                touchDownY = event.getY();

                zooming = false;

                touchStartRawX = event.getRawX();
                touchStartRawY = event.getRawY();
                startLeftMargin = layoutParams.leftMargin;
                startTopMargin = layoutParams.topMargin;

                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                zooming = true;

                // Only the second finger sets the reference span, whatever its index. The first
                // finger's touch-down point is used, not its current position.
                if (event.getPointerCount() == 2) {

                    // The action index picks the finger that just went down, not necessarily
                    // pointer 1.
                    secondPointerX = event.getX(event.getActionIndex());
                    secondPointerY = event.getY(event.getActionIndex());
                    double dx = Math.abs(touchDownX - secondPointerX);
                    double dy = Math.abs(touchDownY - secondPointerY);
                    initialSpan = Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
                }

                break;

            case MotionEvent.ACTION_MOVE:
                if (!zooming) {
                    // 检测当前手指是否真的变化
                    float dx = event.getRawX() - touchStartRawX;
                    float dy = event.getRawY() - touchStartRawY;

                    if (dx != 0 || dy != 0) {

                        // Offsets are taken from the touch-down point, not the last move, so
                        // truncation does not build up: start left 20, moved 35.7 gives 20 + 35 =
                        // 55.
                        int newTopMargin = startTopMargin + (int) dy;
                        int newLeftMargin = startLeftMargin + (int) dx;

                        // 限制拖动的范围
                        if (newTopMargin + imageHeight > maxHeight) {
                            newTopMargin = maxHeight - imageHeight;
                        }
                        if (newTopMargin < 0) newTopMargin = 0;

                        if (newLeftMargin + imageWidth > maxWidth) {
                            newLeftMargin = maxWidth - imageWidth;
                        }
                        if (newLeftMargin < 0) newLeftMargin = 0;

                        layoutParams.topMargin = newTopMargin;
                        layoutParams.leftMargin = newLeftMargin;

                        setLayoutParams(layoutParams);
                    }
                } else {
                    if (event.getPointerCount() >= 2) {

                        // Only pointers 0 and 1 are measured; any third finger is ignored.
                        float dx = Math.abs( event.getX(0) - event.getX(1) );
                        float dy = Math.abs( event.getY(0) - event.getY(1) );

                        double span = Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));

                        zoomBy(span);
                    }
                }

                break;

            default:
                break;
        }

        return true;
    }

    public final void zoomBy(double newSpan) {
        // 手指伸开的比例
        double scale = newSpan / initialSpan;

        int newImageWidth = (int) (startImageWidth * scale);
        int newImageHeight = (int) (startImageHeight * scale);

        // 控件的上边距
        int newTopMargin = layoutParams.topMargin;
        // 控件的左边距
        int newLeftMargin = layoutParams.leftMargin;

        // 图片超出底部边界
        if (newImageHeight + newTopMargin > maxHeight) {
            newTopMargin = maxHeight - newImageHeight;

            if (newTopMargin < 0)
                newTopMargin = 0;
        }

        // 图片超出右边边界
        if (newLeftMargin + newImageWidth > maxWidth) {
            newLeftMargin = maxWidth - newImageWidth;

            if (newLeftMargin < 0)
                newLeftMargin = 0;
        }

        // Capping one side alone would distort the image, so the two checks below restore the
        // ratio.
        if (newImageWidth > maxWidth)
            newImageWidth = maxWidth;
        if (newImageHeight > maxHeight)
            newImageHeight = maxHeight;

        // 根据宽缩放之比和宽度，设置高度
        if ((newImageWidth / aspectRatio) < newImageHeight) {
            newImageHeight = (int) (newImageWidth / aspectRatio);
        }

        // 根据高缩放之比和高度，设置宽度
        if ((newImageHeight * aspectRatio) < newImageWidth) {
            newImageWidth = (int) (newImageHeight * aspectRatio);
        }

        // 设置控件的大小和位置
        layoutParams.width = newImageWidth;
        layoutParams.height = newImageHeight;
        layoutParams.topMargin = newTopMargin;
        layoutParams.leftMargin = newLeftMargin;
        setLayoutParams(layoutParams);

        // Stored so drag clamping uses the zoomed size; the start sizes stay until the next
        // ACTION_DOWN.
        imageWidth = newImageWidth;
        imageHeight = newImageHeight;
    }

    public void setPath(String path) {
        try {

            // Stored before loading, so getPath returns it even if the load fails.
            this.path = path;

            BitmapTarget<Bitmap> target = new BitmapTarget<Bitmap>() {

                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> animation) {
                    if (resource != null) {

                        imageView.setImageBitmap(resource);

                        // A size given by placeImage is kept; only an unplaced image takes the
                        // bitmap's size, fitted to the screen.
                        if (!sizeSet) {
                            imageWidth = resource.getWidth();
                            imageHeight = resource.getHeight();
                            fitToScreen();
                        }

                    }
                }

            };

            // 以Bitmap形式加载图片，加载完成后设置到ImageView
            ImageRequest<String> request = ImageLoader.with(context).load(path).asBitmap();
            request.dontAnimate();
            request.into(target);
        } catch (Exception e) {

        }
    }

    public void showIcons() {
        // Editing look, as in DragLabelView1: framed background.
        setBackgroundResource(R.drawable.string_frame);
    }

    public void setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

}
