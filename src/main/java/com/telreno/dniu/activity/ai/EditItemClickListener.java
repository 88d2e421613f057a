/*
 * Handles the popup's edit action for one track item, choosing by item type between a size editor
 * opened for a result and an update-time dialog.
 */
package com.telreno.dniu.activity.ai;

import android.content.Intent;
import android.view.View;

public class EditItemClickListener implements View.OnClickListener{
    public final ItemMenuClickListener itemMenu;
    public final AICutActivity.ToolPopup popup;

    public EditItemClickListener(ItemMenuClickListener itemMenu, AICutActivity.ToolPopup popup) {
        this.itemMenu = itemMenu;
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        // editAnchor is recorded for every type, before the type check.
        itemMenu.activity.editAnchor =itemMenu.anchor;
        // Types 3 and 4 also store editItem and pass the video path and the item's list index,
        // which is -1 if the item is no longer in items; request code 10 marks the result.
        if (itemMenu.item.getType() == 3 || itemMenu.item.getType() == 4) {
            itemMenu.activity.editItem =itemMenu.item;
            Intent intent = new Intent(itemMenu.activity, AICutSizeActivity.class);
            intent.putExtra("video_path", itemMenu.item.getVideoPath());
            intent.putExtra("video_position", itemMenu.activity.items.indexOf(itemMenu.item));
            itemMenu.activity.startActivityForResult(intent, 10);
        } else if (itemMenu.item.getType() == 2) {
            // Types 1, 2 and 5 build the same dialog and keep it in activity.dialog; any other
            // type does nothing beyond setting the anchor.
            itemMenu.activity.dialog =itemMenu.activity.initUpdTimeDialog(itemMenu.item);
        } else if (itemMenu.item.getType() == 1) {
            itemMenu.activity.dialog =itemMenu.activity.initUpdTimeDialog(itemMenu.item);
        } else if (itemMenu.item.getType() == 5) {
            itemMenu.activity.dialog =itemMenu.activity.initUpdTimeDialog(itemMenu.item);
        }

    }
}
