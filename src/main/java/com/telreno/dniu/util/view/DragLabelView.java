/*
 * Inflates the view_drag_label layout directly into this RelativeLayout. The sticker's text field
 * and handle views are its own children, so they can be found by id as soon as the view is
 * constructed.
 */
package com.telreno.dniu.util.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.telreno.dniu.R;

/**
 * Text sticker of the cut editor: an EditText (edt_label) with close, rotate and size handles.
 * VideoCutSetActivity drives all the gestures.
 */
public class DragLabelView extends RelativeLayout {

    public DragLabelView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_drag_label, this, true);
    }
}
