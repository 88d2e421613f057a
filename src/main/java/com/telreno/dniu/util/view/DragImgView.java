/*
 * Inflates the view_drag_img layout directly into this RelativeLayout. The sticker's image and
 * handle views are its own children, so they can be found by id as soon as the view is
 * constructed.
 */
package com.telreno.dniu.util.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.telreno.dniu.R;

/**
 * Image sticker of the cut editor: an image (img_image_pic) with close, rotate and size handles.
 * VideoCutSetActivity drives all the gestures.
 */
public class DragImgView extends RelativeLayout {

    public DragImgView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_drag_img, this, true);
    }
}
