/*
 * Builds dialogs in code and shows them at once; callers keep the returned AlertDialog to dismiss
 * it later. Buttons are added with null listeners and rebound by bindButton after show(), because
 * AlertDialog creates its button views only when shown. The overloads chain: the help dialog and
 * the one-button confirm go through showDialog to showAlert, and the three-argument confirm goes
 * to the two-button form.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Plain AlertDialog helpers; each returns the dialog it has shown. A button with a listener calls
 * it (the caller closes the dialog); a button without one just closes the dialog.
 */
public class DialogUtil {

    // 加载中对话框
    public static AlertDialog showLoading(Context context, String msg) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // 20 dp converted to pixels, used both for the outer padding and for the gap between the
        // spinner and the text.
        int pad = ClipUtil.dp2px(context, 20);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(msg);
        text.setPadding(pad, 0, 0, 0);
        layout.addView(text);
        // Not cancelable: back and outside taps do nothing, so only the caller's dismiss() closes
        // it.
        AlertDialog dialog = new AlertDialog.Builder(context).setView(layout).setCancelable(false).create();
        dialog.show();
        return dialog;
    }

    // 单按钮提示框
    public static AlertDialog showDialog(Context context, View.OnClickListener listener, String title, String msg,
                                         String btnText) {
        // One-button dialogs made here are always cancelable.
        return showAlert(context, listener, title, msg, btnText, true);
    }

    public static AlertDialog showConfirmDialog(Context context, View.OnClickListener listener, String title,
                                                String msg, String btnText) {
        // Despite its name this shows a single button, the same as showDialog.
        return showDialog(context, listener, title, msg, btnText);
    }

    public static AlertDialog showAlert(Context context, View.OnClickListener listener, String title, String msg,
                                        String btnText, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(msg).setCancelable(cancelable);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        AlertDialog dialog = builder.create();
        // The null listener still makes the button appear; bindButton sets its real handler.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, btnText, (DialogInterface.OnClickListener) null);
        dialog.show();
        bindButton(dialog, DialogInterface.BUTTON_POSITIVE, listener);
        return dialog;
    }

    // 双按钮确认框
    public static AlertDialog showConfirmDialog(Context context, boolean cancelable, View.OnClickListener leftListener,
                                                View.OnClickListener rightListener, String title, String msg,
                                                String leftText, String rightText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(msg).setCancelable(cancelable);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        AlertDialog dialog = builder.create();
        // The left text goes on the negative button and the right text on the positive one.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, leftText, (DialogInterface.OnClickListener) null);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, rightText, (DialogInterface.OnClickListener) null);
        dialog.show();
        bindButton(dialog, DialogInterface.BUTTON_NEGATIVE, leftListener);
        bindButton(dialog, DialogInterface.BUTTON_POSITIVE, rightListener);
        return dialog;
    }

    // 确认框：取消 / 确定
    public static AlertDialog showConfirmDialog(Context context, View.OnClickListener listener, String msg) {
        // No title, a left button that only closes the dialog, and the given listener on the right
        // button.
        return showConfirmDialog(context, true, null, listener, "", msg, "取消", "确定");
    }

    // 客服帮助对话框
    public static AlertDialog showDialog(Context context, String msg) {
        // A null or empty msg falls back to the default help text with AppConfig.wechatAccount
        // appended.
        String text = TextUtils.isEmpty(msg) ? "如有疑问，请添加客服微信：" + AppConfig.wechatAccount : msg;
        return showDialog(context, null, "联系客服", text, "知道了");
    }

    // 分享图片（系统分享）
    public static void shareImage(Context context, int scene, Bitmap bitmap) {
        // Writes the bitmap into the shared image store under a time-stamped title. The call
        // returns the new content URI as a string, or null when the insert fails, in which case
        // nothing is shared.
        String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
                "share" + System.currentTimeMillis(), null);
        if (url == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(url));
        // scene 0 picks the first chooser title and any other value picks the second.
        context.startActivity(Intent.createChooser(intent, scene == 0 ? "分享到朋友圈" : "分享给好友"));
    }

    public static void bindButton(final AlertDialog dialog, int which, final View.OnClickListener listener) {
        // Must run after show(), because before it getButton returns null.
        View button = dialog.getButton(which);
        // Setting the button's own click listener replaces the dialog's automatic dismiss, so with
        // a listener the dialog stays open until the listener closes it.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                } else {
                    dialog.dismiss();
                }
            }
        });
    }
}
