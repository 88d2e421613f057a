/*
 * Drives a profile screen: it inflates its layout, wires one shared click listener to the screen's
 * buttons, and fills text and image views from UserSession.currentUser. On first creation and
 * whenever the fragment is shown again, bindUserData first paints the cached user, then
 * fetchUserInfo asks ChatNavigator for fresh info and repaints only on success. Screens started
 * for a result report back through onActivityResult: code 99 (VIP screens) triggers a refresh and
 * code 100 (settings) sends the user to login. initView must run before either binding method,
 * since both write through the view fields it assigns.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telreno.dniu.R;
import com.telreno.dniu.activity.login.LoginActivity;
import com.telreno.dniu.activity.my.MyAccountActivity;
import com.telreno.dniu.activity.my.MyInviteActivity;
import com.telreno.dniu.activity.my.MyInviteCodeActivity;
import com.telreno.dniu.activity.my.MyPointAddActivity;
import com.telreno.dniu.activity.my.MySettingActivity;
import com.telreno.dniu.activity.my.MyVipActivity;
import com.telreno.dniu.util.view.VipView;

public class MineFragment extends PermissionFragment {

    public ImageView settingButton;

    public ImageView avatarView;
    public VipView vipView;
    public TextView nameText;
    public TextView phoneText;

    public TextView versionText;
    public TextView pointsText;
    public TextView balanceText;
    public TextView vipText;

    /**
     * Dispatches on the clicked view's id. VIP and settings screens are started for a result so
     * onActivityResult can react when they return. The "open" extra tells MyVipActivity whether it
     * came from the avatar badge ("2") or the open-VIP button ("1").
     */
    public ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View v) {
            int id = v.getId();
            if (id == R.id.photo_vip_text) {
                Intent intent = new Intent(mContext, MyVipActivity.class);
                intent.putExtra("open", "2");
                startActivityForResult(intent, 99);
            } else if (id == R.id.vip_text) {
                startActivityForResult(MyVipActivity.class, 99);
            } else if (id == R.id.invite_title) {
                startActivity(MyInviteCodeActivity.class);
            } else if (id == R.id.btn_invite) {
                // Same screen as invite_text, but with a "from" extra of "1" marking this entry
                // point.
                Intent intent = new Intent(mContext, MyInviteActivity.class);
                intent.putExtra("from", "1");
                startActivity(intent);
            } else if (id == R.id.invite_text) {
                startActivity(MyInviteActivity.class);
            } else if (id == R.id.invite_hint) {
                DialogUtil.showDialog(mContext, "");
            } else if (id == R.id.point_more) {
                TabUtils.openAgreement(mContext, 1);
            } else if (id == R.id.point_get) {
                startActivity(MyAccountActivity.class);
            } else if (id == R.id.quick_hint) {
                // no action for this view
            } else if (id == R.id.point_add) {
                startActivity(MyPointAddActivity.class);
            } else if (id == R.id.mine_setting) {
                startActivityForResult(MySettingActivity.class, 100);
            } else if (id == R.id.open_vip) {
                Intent intent = new Intent(mContext, MyVipActivity.class);
                intent.putExtra("open", "1");
                startActivityForResult(intent, 99);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView assigns the view fields that bindUserData and the fetch callback write to, so
        // it has to come first.
        initView();
        bindUserData();
        fetchUserInfo();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Data is reloaded only when the fragment becomes visible, so returning to it shows the
        // cached user at once and then any fresher data.
        if (!hidden) {
            bindUserData();
            fetchUserInfo();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, and any other request codes, are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 99) {
                fetchUserInfo();
            } else if (requestCode == 100) {
                // mContext is used as an Activity here, so finish closes the whole host screen,
                // not just this fragment.
                startActivity(LoginActivity.class);
                mContext.finish();
            }
        }
    }

    public final void initView() {
        vipView = mView.findViewById(R.id.photo_vip_text);
        vipView.setOnClickListener(clickListener);
        mView.findViewById(R.id.invite_title).setOnClickListener(clickListener);
        mView.findViewById(R.id.btn_invite).setOnClickListener(clickListener);
        mView.findViewById(R.id.vip_text).setOnClickListener(clickListener);
        mView.findViewById(R.id.invite_text).setOnClickListener(clickListener);
        mView.findViewById(R.id.invite_hint).setOnClickListener(clickListener);
        mView.findViewById(R.id.point_more).setOnClickListener(clickListener);
        mView.findViewById(R.id.point_get).setOnClickListener(clickListener);
        mView.findViewById(R.id.quick_hint).setOnClickListener(clickListener);
        mView.findViewById(R.id.point_add).setOnClickListener(clickListener);
        mView.findViewById(R.id.mine_setting).setOnClickListener(clickListener);
        mView.findViewById(R.id.open_vip).setOnClickListener(clickListener);

        avatarView = mView.findViewById(R.id.photo_image);
        nameText = mView.findViewById(R.id.nickname_text);
        phoneText = mView.findViewById(R.id.phone_text);
        versionText = mView.findViewById(R.id.help_version);
        pointsText = mView.findViewById(R.id.point_num);
        balanceText = mView.findViewById(R.id.point_value);
        vipText = mView.findViewById(R.id.vip_info);

        settingButton = mView.findViewById(R.id.mine_setting);
        // The cast requires the button's parent to be a RelativeLayout; any other parent throws
        // ClassCastException. A top margin equal to the status bar height keeps the button below
        // the status bar.
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) settingButton.getLayoutParams();
        param.topMargin = ClipUtil.getStatusBarHeight(mContext);
        settingButton.setLayoutParams(param);
        settingButton.setOnClickListener(clickListener);

    }

    public final void bindUserData() {
        // The version label is always set, with a "V" prefix. The other fields are written only
        // when currentUser is non-null; otherwise they keep what they showed before.
        versionText.setText("V" + ClipUtil.getVersionName(mContext));
        if (UserSession.currentUser != null) {
            phoneText.setText(UserSession.currentUser.getPhone());
            nameText.setText(UserSession.currentUser.getNickname());
            ImageLoader.load(mContext, UserSession.currentUser.getAvatarUrl(), avatarView);
            vipView.setUser(UserSession.currentUser, 5);
            pointsText.setText(UserSession.currentUser.getPoints());
            balanceText.setText(UserSession.currentUser.getBalance());
            vipText.setText(UserSession.currentUser.getVipText());
        }
    }

    public void fetchUserInfo() {
        // Takes no user from the callback but re-reads UserSession.currentUser through
        // bindUserData; on failure the views keep the earlier data.
        ChatNavigator.refreshUserInfo(mContext, new ChatNavigator.UserInfoCallback() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    bindUserData();
                }
            }
        });
    }

}
