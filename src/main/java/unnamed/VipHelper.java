/*
 * Builds and shows a two-button dialog and reports the user's choice through Callback. The dialog
 * is not cancelable, so back presses and outside touches leave it open, and each button press
 * calls onResult once.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.telreno.dniu.activity.my.MyVipActivity;

/**
 * The one-time membership offer HomeActivity shows a free user. "立即开通" opens the membership
 * screen (MyVipActivity, where the purchase happens) and reports true; "以后再说" reports false.
 * Built in a field initialiser, so the constructor only keeps its arguments.
 */
public class VipHelper {

    public interface Callback {
        void onResult(boolean isSuccess);
    }

    private final Activity activity;
    private final Callback callback;

    public VipHelper(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public AlertDialog show() {
        // Returns the dialog already shown, so a caller can keep it and dismiss it.
        return new AlertDialog.Builder(activity)
                .setTitle("会员专享")
                .setMessage("开通会员，解锁视频下载、剪辑、文案提取和配音等全部功能")
                .setCancelable(false)
                .setPositiveButton("立即开通", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // true is reported right after the membership screen is started. It means
                        // the user chose to open that screen, not that a purchase went through.
                        activity.startActivity(new Intent(activity, MyVipActivity.class));
                        callback.onResult(true);
                    }
                })
                .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onResult(false);
                    }
                })
                .show();
    }
}
