/*
 * Deletes the item a popup menu was opened for: it closes the popup if it is still showing, then
 * passes the item to the activity's delData.
 */
package com.telreno.dniu.activity.ai;

import android.view.View;

public class DeleteItemClickListener implements View.OnClickListener{
    public final ItemMenuClickListener itemMenu;
    public final AICutActivity.ToolPopup popup;

    public DeleteItemClickListener(ItemMenuClickListener itemMenu, AICutActivity.ToolPopup popup) {
        this.itemMenu = itemMenu;
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        itemMenu.activity.delData(itemMenu.item);
    }
}
