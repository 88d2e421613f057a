/*
 * Handles the upgrade-dialog button for a type 3 item. It dismisses the activity's current dialog,
 * then opens MyVipActivity for a result with request code 99.
 */
package com.telreno.dniu.activity.ai;

import android.view.View;

import com.telreno.dniu.activity.my.MyVipActivity;

public class VipUpgradeOneListener implements View.OnClickListener{

    public final ItemActionClickListener itemAction;

    public VipUpgradeOneListener(ItemActionClickListener itemAction) {
        this.itemAction = itemAction;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the VIP screen is launched.
        itemAction.itemMenu.activity.dismissDialog();
        itemAction.itemMenu.activity.
                openActivityForResult(MyVipActivity.class, 99);

    }
}
