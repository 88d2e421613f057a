/*
 * Opens the tool popup for one track item. It scrolls the track to the item's anchor, readies the
 * item's view by type, then shows the popup. The popup's edit, delete and change buttons get
 * listeners that reach the activity, anchor and item through this object.
 */
package com.telreno.dniu.activity.ai;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.telreno.dniu.R;
import com.telreno.dniu.util.view.DragLabelView1;

import unnamed.CutItem;

public class ItemMenuClickListener implements View.OnClickListener{
    public final AICutActivity activity;
    public final TextView anchor;
    public final CutItem item;

    public ItemMenuClickListener(AICutActivity activity, TextView anchor, CutItem item) {
        this.activity = activity;
        this.anchor = anchor;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // The scroll target is one pixel past the anchor's left edge, capped at totalWidth; for
        // example, a left of 500 with totalWidth 400 scrolls to 400.
        int moveX =anchor.getLeft()+1;
        if (moveX > activity.totalWidth) {
            moveX =activity.totalWidth;
        }
        activity.trackScroll.scrollTo(moveX, 0);
        if (item.getType() == 1) {
            DragLabelView1 labelView = item.getLabelView();
            activity.current_label_text = labelView.labelText;
            activity.label_color.setVisibility(View.VISIBLE);
            activity.showKeyboard(true);
            labelView.showIcons();
        } else if (item.getType() == 2) {
            // Type 2 only shows the preview's icons; other types get no extra setup.
            item.getPreview().showIcons();
        }

        // With p10 = 10 and an anchor 120 wide, x = -80 + 60 = -20 and y = -80.
        int xOffset = activity.p10 * -8;
        xOffset += anchor.getWidth() / 2;

        // ToolPopup is an inner class, so it needs the activity as its enclosing instance.
        AICutActivity.ToolPopup popup = activity.new ToolPopup(activity);
        popup.showAsDropDown(v, xOffset, activity.p10 * -8, Gravity.LEFT);

        TextView editView = popup.getContentView().findViewById(R.id.editView);
        // Each button listener gets this object and the popup, so it can dismiss the popup before
        // acting.
        editView.setOnClickListener(new EditItemClickListener(this, popup));

        TextView deleteView = popup.getContentView().findViewById(R.id.deleteView);
        deleteView.setOnClickListener(new DeleteItemClickListener(this, popup));

        TextView changeView = popup.getContentView().findViewById(R.id.changeView);
        changeView.setOnClickListener(new ItemActionClickListener(this, popup));

    }
}
