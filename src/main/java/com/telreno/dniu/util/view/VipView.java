/*
 * Builds two text views in code, a gold level name and a grey info line, and fills both from a
 * UserInfo in setUser. The info line is chosen in order. A missing or "0" level shows the join
 * offer; otherwise mode 1 to 3 shows the matching remaining count, and any other mode shows the
 * end time. bindUser and setUserInfo only forward to setUser.
 */
package com.telreno.dniu.util.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.UserInfo;
import unnamed.VipLevelFormatter;

/**
 * Membership banner: the user's level name and, by mode, the quota of the screen it sits on
 * (1 cut, 2 copy extraction, 3 dubbing) or the membership end date (4 points, 5 mine/invite).
 * A free user ("0") sees the offer to join instead. Tapping it is left to the screen's listener.
 */
public class VipView extends LinearLayout {

    public TextView levelText;
    public TextView infoText;

    public VipView(Context context) {
        this(context, null);
    }

    public VipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        levelText = new TextView(context);
        levelText.setTextColor(0xFFE8B96A);
        levelText.setTextSize(14);
        infoText = new TextView(context);
        infoText.setTextColor(0xFF999999);
        infoText.setTextSize(12);
        // The left padding is a raw 20 px and is not scaled by screen density.
        infoText.setPadding(20, 0, 0, 0);
        addView(levelText);
        addView(infoText);
    }

    public void setUser(UserInfo user, int mode) {
        if (user == null) {
            // A null user leaves the text that is already shown.
            return;
        }
        String level = user.getLevel();
        levelText.setText(VipLevelFormatter.getLevelName(level));
        // The level check comes before the mode, so a free user sees the offer on every screen.
        if (TextUtils.isEmpty(level) || "0".equals(level)) {
            infoText.setText("开通会员，解锁全部功能 >");
        } else if (mode == 1) {
            infoText.setText("剩余剪辑次数：" + user.getClipNum());
        } else if (mode == 2) {
            infoText.setText("剩余提取次数：" + user.getParsingNum());
        } else if (mode == 3) {
            infoText.setText("剩余配音次数：" + user.getTransformNum());
        } else {
            // Any mode other than 1, 2 or 3 falls here, including an unknown value.
            infoText.setText("到期时间：" + user.getVipEndTime());
        }
    }

    public void bindUser(UserInfo user, int mode) {
        setUser(user, mode);
    }

    public void setUserInfo(UserInfo user, int mode) {
        setUser(user, mode);
    }
}
