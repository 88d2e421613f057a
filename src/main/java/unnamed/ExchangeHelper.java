/*
 * The dialog collects a code, and exchange sends it on a worker thread. The handler then posts the
 * outcome back to the main thread, where the toast and the callback run. The dialog is not closed
 * on success here; what happens next is up to the callback.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.telreno.dniu.R;

/**
 * The exchange dialog of the VIP screen: the user types a code, which is redeemed on the server
 * (ApiService.redeemCode). The callback gets the outcome on the main thread; a failure is also
 * toasted with the server's message.
 */
public class ExchangeHelper {

    public Activity activity;
    public Callback callback;
    /**
     * Bound to the main looper, so the toast and the callback run on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    public ExchangeHelper(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public AlertDialog showExchangeDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // show() comes before setContentView because the dialog builds its own content on show;
        // setting the layout afterwards replaces it.
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Sized to the layout's content instead of the default dialog width.
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
        window.setContentView(R.layout.dialog_redeem_code);
        // AlertDialog sets this flag when it has no text input of its own, which keeps the
        // keyboard from opening; clearing it lets the code field bring up the keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        final EditText codeEdit = (EditText) window.findViewById(R.id.code);
        window.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        window.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding spaces are trimmed, so an all-space code counts as empty and sends
                // no request.
                final String code = codeEdit.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(activity, "请输入兑换码", Toast.LENGTH_SHORT).show();
                    return;
                }
                exchange(code);
            }
        });
        return dialog;
    }

    public final void exchange(final String code) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocking network call, kept off the main thread.
                final ApiResult result = ApiService.redeemCode(code);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!result.isSuccess()) {
                            Toast.makeText(activity, result.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                        if (callback != null) {
                            // Called on both success and failure; only the boolean is passed on.
                            callback.onResult(result.isSuccess());
                        }
                    }
                });
            }
        }).start();
    }

    public interface Callback {
        void onResult(boolean isSuccess);
    }
}
