/*
 * Shows the message overview screen: summaries of two instant-messaging conversations, one for
 * system notices and one for income notices, plus a notice card for the signed-in user that opens
 * a QR-code dialog. Once the activity exists, it binds the views, fetches the conversation list in
 * the background to fill both summaries, and shows or hides the card according to UserSession. The
 * card is refreshed again each time the fragment becomes visible. Saving the QR image goes through
 * a storage-permission request, whose result arrives in doNext and is applied to the image view
 * kept from the last dialog.
 */
package unnamed;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.telreno.dniu.R;
import com.telreno.dniu.activity.msg.MsgSysActivity;

import java.util.List;

import org.json.JSONObject;

public class MsgOverviewFragment extends PermissionFragment {
    public View header;
    public View noticeLayout;
    public ImageView noticeIcon;
    public TextView noticeTitle;

    public TextView systemContent;
    public TextView systemTime;
    public TextView systemUnread;
    public TextView incomeContent;
    public TextView incomeTime;
    public TextView incomeUnread;

    /**
     * Picked from the conversation list by user ID "system" or "income". Each stays null until a
     * matching conversation arrives, and is passed along unchanged when its row is clicked.
     */
    public V2TIMConversation systemConversation, incomeConversation;

    /**
     * Set by createQrDialog so that doNext, which runs after the permission result, can capture
     * the image shown in the dialog.
     */
    public ImageView qrImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_msg, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run first, because the other two calls write into the views it looks up.
        this.initView();
        this.loadConversations();
        this.refreshNotice();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            this.refreshNotice();
        }
    }

    public final void initView() {
        header = mView.findViewById(R.id.header);
        int statusBar = ClipUtil.getStatusBarHeight(mContext);
        /**设置标题头部高度,腾出状态栏位置*/
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) header.getLayoutParams();
        params.height = statusBar;
        header.setLayoutParams(params);

        noticeLayout = mView.findViewById(R.id.gj_layout);
        noticeIcon = mView.findViewById(R.id.iv_icon);
        noticeTitle = mView.findViewById(R.id.tv_title);

        systemContent = mView.findViewById(R.id.view_system_content);
        systemTime = mView.findViewById(R.id.view_system_time);
        systemUnread = mView.findViewById(R.id.view_system_unread);
        incomeContent = mView.findViewById(R.id.view_income_content);
        incomeTime = mView.findViewById(R.id.view_income_time);
        incomeUnread = mView.findViewById(R.id.view_income_unread);

        // All four rows share one listener, which dispatches on the view id.
        mView.findViewById(R.id.rl_notice).setOnClickListener(clickListener);
        mView.findViewById(R.id.view_system).setOnClickListener(clickListener);
        mView.findViewById(R.id.view_help).setOnClickListener(clickListener);
        mView.findViewById(R.id.view_income).setOnClickListener(clickListener);
    }

    public void loadConversations() {
        // 获取会话
        V2TIMManager.getConversationManager().getConversationList(0, Integer.MAX_VALUE, new V2TIMValueCallback<V2TIMConversationResult>() {
            @Override
            public void onError(int code, String desc) {

            }

            @Override
            public void onSuccess(V2TIMConversationResult param) {
                List<V2TIMConversation> conversations = param.getConversationList();
                // If several conversations match the same ID, the last one in the list wins.
                for (V2TIMConversation conversation : conversations) {
                    if ("system".equals(conversation.getUserID())) {
                        systemConversation = conversation;
                    } else if ("income".equals(conversation.getUserID())) {
                        incomeConversation = conversation;
                    }
                }
                refreshSummaries();
            }
        });
    }

    public final void refreshSummaries() {
        this.bindConversation(systemConversation, systemTime, systemUnread, systemContent);
        this.bindConversation(incomeConversation, incomeTime, incomeUnread, incomeContent);
    }

    public final void refreshNotice() {
        // The card is hidden when nobody is signed in or the user's wechat id is empty; otherwise
        // it shows the user's avatar and nickname.
        if (UserSession.currentUser == null) {
            noticeLayout.setVisibility(View.GONE);
            return;
        }
        if (TextUtils.isEmpty(UserSession.currentUser.getWechatId())) {
            noticeLayout.setVisibility(View.GONE);
            return;
        }
        noticeLayout.setVisibility(View.VISIBLE);
        ImageLoader.load(mContext, UserSession.currentUser.getAvatarUrl(), noticeIcon);
        noticeTitle.setText(UserSession.currentUser.getNickname());
    }

    public final void bindConversation(V2TIMConversation conversation, TextView time, TextView unread, TextView content) {
        // A null conversation leaves all three views unchanged.
        if (conversation != null) {
            // A conversation whose history was cleared has no last message: no time, and the
            // placeholder below.
            V2TIMMessage message = conversation.getLastMessage();
            time.setText(message == null ? "" : SizeFormatter.formatTimestamp(message.getTimestamp()));

            // 设置未读数目
            if (conversation.getUnreadCount() <= 0) {
                unread.setVisibility(View.GONE);
            } else {
                unread.setVisibility(View.VISIBLE);
                // Counts above 99 are capped in the text: 150 shows as 99+, and 42 shows as 42.
                if (conversation.getUnreadCount() > 99) {
                    unread.setText("99+");
                } else {
                    unread.setText(String.valueOf(conversation.getUnreadCount()));
                }
            }

            // Only text and custom elements give a preview. Any other element type, a custom
            // element without data, or JSON that fails to parse leaves msg empty, so the
            // placeholder is shown.
            String msg = "";
            if (message == null) {
            } else if (message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
                msg = message.getTextElem().getText();
            } else if (message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
                V2TIMCustomElem customElem = message.getCustomElem();
                if (customElem.getData() != null) {
                    // Custom data is decoded with the platform default charset and parsed as a
                    // JSON object, whose content field becomes the preview.
                    String data = new String(customElem.getData());
                    try {
                        JSONObject object = new JSONObject(data);
                        msg = HttpClient.getString(object, "content", "");
                    } catch (Exception ex) {
                    }
                }
            }

            content.setText(TextUtils.isEmpty(msg) ? "暂无消息" : msg);
        }
    }

    /**
     * Makes the same selection as the loadConversations callback, but for a list the caller
     * supplies. A conversation missing from the list keeps its previous value.
     */
    public void setConversations(List<V2TIMConversation> conversations) {
        for (V2TIMConversation conversation : conversations) {
            if ("system".equals(conversation.getUserID())) {
                systemConversation = conversation;
            } else if ("income".equals(conversation.getUserID())) {
                incomeConversation = conversation;
            }
        }
        this.refreshSummaries();
    }

    public ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.rl_notice: {
                    if (UserSession.currentUser != null) {
                        // The dialog is built only when a user is signed in, because
                        // createQrDialog reads that user's fields; the result is stored in
                        // mDialog.
                        mDialog = createQrDialog(mContext);
                    }
                }
                break;

                case R.id.view_system: {
                    Intent intent = new Intent(mContext, MsgSysActivity.class);
                    intent.putExtra("conversation", systemConversation);
                    intent.putExtra("title", "系统通知");
                    startActivity(intent);
                }
                break;

                case R.id.view_help: {
                    DialogUtil.showDialog(mContext, "");
                }
                break;

                case R.id.view_income: {
                    Intent intent = new Intent(mContext, MsgSysActivity.class);
                    intent.putExtra("conversation", incomeConversation);
                    intent.putExtra("title", "收益通知");
                    startActivity(intent);
                }
                break;
            }
        }
    };

    public AlertDialog createQrDialog(final Context context) {
        // The window is set up after show(): full width, content height, centred, with the QR
        // layout as its content.
        android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(context).create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        final Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
        window.setContentView(R.layout.dialog_qrcode);

        final TextView wechatText = window.findViewById(R.id.wechat_text);
        // Both this field and the QR code URL come from the signed-in user, so this method needs
        // UserSession.currentUser to be set.
        wechatText.setText(UserSession.currentUser.getWechatNumber());

        qrImage = window.findViewById(R.id.iv_qr);
        ImageLoader.load(context, UserSession.currentUser.getQrCodeUrl(), qrImage);

        window.findViewById(R.id.tv_detail_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipUtil.copyText(context, wechatText.getText().toString());
                toast("复制成功");
            }
        });

        window.findViewById(R.id.tv_detail_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        window.findViewById(R.id.rl_detail_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is saved here; the answer to the permission request arrives in doNext,
                // which then captures qrImage.
                checkSelfPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
            }
        });


        return dialog;
    }

    @Override
    public void doNext(int requestCode, int[] grantResults) {
        super.doNext(requestCode, grantResults);
        // Only the first result is checked, together with the request code, and a denial does
        // nothing.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == WRITE_EXTERNAL_STORAGE) {
            if (qrImage != null) {
                qrImage.setDrawingCacheEnabled(true);
                // The bitmap is copied out of the drawing cache so that it stays usable after the
                // cache is destroyed on the next line.
                final Bitmap bitmap = Bitmap.createBitmap(qrImage.getDrawingCache());
                qrImage.destroyDrawingCache();
                this.saveBitmap(bitmap);
            }
        }
    }

    public final void saveBitmap(Bitmap bitmap) {
        try {
            // The file name is a fixed prefix plus the current time in milliseconds, so saves made
            // in different milliseconds get different names.
            String fileName = "晨星导师微信" + System.currentTimeMillis() + ".jpg";
            if (ClipUtil.saveImage(mContext, bitmap, fileName)) {
                // On success the dialog is dismissed and a toast confirms the save; a false return
                // or any exception shows the failure toast instead.
                dismissDialog();
                toast("保存成功");
            } else {
                toast("保存失败");
            }
        } catch (Exception ex) {
            toast("保存失败");
        }
    }

}
