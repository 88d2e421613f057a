/*
 * Handles the popup's change action for one track item. It closes the popup, records the item,
 * then branches by type: a video pick for a result, an image dialog, or the label-text editing
 * mode.
 */
package com.telreno.dniu.activity.ai;

import android.content.Intent;
import android.view.View;

import com.telreno.dniu.activity.cut.VideoCutListActivity;
import com.telreno.dniu.util.view.DragLabelView1;

import unnamed.DialogUtil;
import unnamed.VipUtil;

public class ItemActionClickListener implements View.OnClickListener{
    public final ItemMenuClickListener itemMenu;
    public final AICutActivity.ToolPopup popup;

    public ItemActionClickListener(ItemMenuClickListener itemMenu, AICutActivity.ToolPopup popup) {
        this.itemMenu = itemMenu;
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        // changeItem is set before any type check, so it holds this item even when only the
        // upgrade dialog appears.
        itemMenu.activity.changeItem =itemMenu.item;
        // Types 3, 4 and 5 require VipUtil.isVipAllowed. If allowed, the video list opens with
        // open="2" and request code 20, or 21 for type 4. Otherwise an upgrade dialog is stored in
        // dialog.
        if (itemMenu.item.getType() == 3) {
            if (VipUtil.isVipAllowed()) {
                Intent intent = new Intent(itemMenu.activity, VideoCutListActivity.class);
                intent.putExtra("open", "2");
                itemMenu.activity.startActivityForResult(intent, 20);
            } else {
                // Each gated type gets its own upgrade listener class, although all three shown
                // ones dismiss the dialog and open the VIP screen with request code 99.
                itemMenu.activity.dialog = DialogUtil.showDialog(itemMenu.activity, new VipUpgradeOneListener(this), "升级会员解锁权限", "此功能限年卡及以上会员用户使用，请升级会员后再试", "前往升级");
            }
        } else if (itemMenu.item.getType() == 4) {
            if (VipUtil.isVipAllowed()) {
                Intent intent = new Intent(itemMenu.activity, VideoCutListActivity.class);
                intent.putExtra("open", "2");
                itemMenu.activity.startActivityForResult(intent, 21);
            } else {
                itemMenu.activity.dialog = DialogUtil.showDialog(itemMenu.activity, new VipUpgradeTwoListener(this), "升级会员解锁权限", "此功能限年卡及以上会员用户使用，请升级会员后再试", "前往升级");
            }
        } else if (itemMenu.item.getType() == 2) {
           // Type 2 hands the item to the activity's imgDialog.
           itemMenu.activity.imgDialog(itemMenu.item);

        } else if (itemMenu.item.getType() == 1) {
            // These steps repeat the label setup that ItemMenuClickListener runs when the menu
            // opens: the label's text goes to current_label_text, the colour bar shows, the
            // keyboard rises and the label shows its icons.
            DragLabelView1 labelView = itemMenu.item.getLabelView();
            itemMenu.activity.current_label_text = labelView.labelText;
            itemMenu.activity.label_color.setVisibility(View.VISIBLE);
            itemMenu.activity.showKeyboard(true);
            labelView.showIcons();
        } else if (itemMenu.item.getType() == 5) {
            // Type 5 shares request code 20 with type 3, so the code alone doesn't separate the
            // two results.
            if (VipUtil.isVipAllowed()) {
                Intent intent = new Intent(itemMenu.activity, VideoCutListActivity.class);
                intent.putExtra("open", "2");
                itemMenu.activity.startActivityForResult(intent, 20);
            } else {
                itemMenu.activity.dialog = DialogUtil.showDialog(itemMenu.activity, new VipUpgradeThreeListener(this), "升级会员解锁权限", "此功能限年卡及以上会员用户使用，请升级会员后再试", "前往升级");
            }
        }
    }
}
