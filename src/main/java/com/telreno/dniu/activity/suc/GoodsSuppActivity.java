/*
 * Shows a detail screen with a title, a support period and an HTML body. From it the user can view
 * and copy contact details in a dialog, save the contact image, and submit a work link for a
 * chosen account. All values come from intent extras read in onCreate before initView and initData
 * run. Submitting is a chain of steps. The submit button shows a loading dialog and fetches
 * accounts on a worker thread. The handler then shows either an account picker or a binding
 * prompt, the picker opens the link dialog, and the link is posted on another thread. Worker
 * threads touch no views; they report through handler message codes 0, 2 and 3.
 */
package com.telreno.dniu.activity.suc;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telreno.dniu.R;
import com.telreno.dniu.activity.BaseActivity;
import com.telreno.dniu.activity.my.MyAccountActivity;
import com.telreno.dniu.util.view.TitleLayout;

import java.util.List;

import unnamed.AccountAdapter;
import unnamed.AccountApi;
import unnamed.ApiClient;
import unnamed.ApiResult;
import unnamed.Account;
import unnamed.ClipUtil;
import unnamed.DialogUtil;
import unnamed.ImageLoader;
import unnamed.ViewClickListener;

public class GoodsSuppActivity extends BaseActivity {

    public TextView periodText;
    public TextView titleText;

    /**
     * These start as empty strings but are replaced in onCreate by getStringExtra, which yields
     * null for any extra absent from the intent.
     */
    public String wechatNo = "";
    public String wechatImg = "";
    public String wechatPhone = "";
    public String startTime = "";
    public String endTime = "";
    public String htmlStr = "";
    public String titleName = "";
    public String dynamicId = "";

    public List<Account> accounts;

    public LinearLayout htmlContainer;
    /**
     * Blocks submitWork from starting a second request while one is running. It is cleared by the
     * handler and whenever the link dialog opens.
     */
    public boolean submitting = false;

    public final void initData() {
        titleText.setText(titleName);
        // If either extra is missing, the label shows the text null, because Java string
        // concatenation prints a null reference that way.
        periodText.setText("支持周期：" + startTime + " 至 " + endTime);

        // The WebView is created in code and added to html_container. Its transparent background
        // lets the container's background show through.
        WebView webView = new WebView(this);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.loadDataWithBaseURL(null, htmlStr, "text/html", "utf-8", null);

        htmlContainer.addView(webView);
    }

    public final void initView() {
        TitleLayout titleLayout = findViewById(R.id.title_layout);
        setTitleListeners(titleLayout);

        findViewById(R.id.wechat_layout).setOnClickListener(clickListener);
        findViewById(R.id.submit_layout).setOnClickListener(clickListener);

        htmlContainer = findViewById(R.id.html_container);
        periodText = findViewById(R.id.period_text);
        titleText = findViewById(R.id.title_text);
    }

    public ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View v) {
            // The dialog each button opens is kept in the dialog field. For submit, that is the
            // loading dialog, which stays up until the handler receives the account result.
            switch (v.getId()) {
                case R.id.wechat_layout:
                    dialog = buildWechatDialog();
                    break;
                case R.id.submit_layout:
                    dialog = DialogUtil.showLoading(GoodsSuppActivity.this, "获取账号…");
                    fetchAccounts();
                    break;
            }
        }
    };

    /**
     * Calls AccountApi off the main thread and stores the list in accounts. It then posts message
     * 3, so the handler can choose between the picker and the binding prompt on the UI thread.
     */
    public final void fetchAccounts() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                accounts = AccountApi.getAccounts("0");
                handler.sendEmptyMessage(3);
            }
        }).start();
    }

    public AlertDialog showTipDialog() {
        final AlertDialog tipDialog = new AlertDialog.Builder(this).create();
        tipDialog.setCancelable(true);
        tipDialog.setCanceledOnTouchOutside(true);
        // show() comes first so the AlertDialog has installed its own layout before setContentView
        // replaces it. Setting the content earlier would be overwritten when the dialog is shown.
        // The same order is used in every dialog builder here.
        tipDialog.show();
        final Window window = tipDialog.getWindow();
        final WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
        window.setContentView(R.layout.dlg_tip);

        window.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.cancel();
            }
        });
        window.findViewById(R.id.commit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.cancel();
            }
        });
        return tipDialog;
    }

    public Bitmap screenshot;
    /**
     * Saves through ClipUtil.saveImage under a file name made unique by the current time in
     * milliseconds. A false result and any exception both show the same failure toast.
     */
    public final void saveBitmap(Bitmap screenshot) {
        try {
            boolean result = ClipUtil.saveImage(this, screenshot, "商家微信" + System.currentTimeMillis() + ".jpg");
            if (result) {
                showToast("保存成功");
            } else {
                showToast("保存失败");
            }
        } catch (Exception e) {
            showToast("保存失败");
        }
    }

    // 98 is the request code used when asking for storage permission to save the QR image
    @Override
    public void onPermissionResult(int requestCode, int[] grantResults) {
        super.onPermissionResult(requestCode, grantResults);
        // Only a grant for request 98 continues. dismissDialog runs, then the bitmap captured by
        // the contact dialog's commit button is saved. With a denial the bitmap is left unsaved.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 98) {
            dismissDialog();
            if (screenshot != null) {
                saveBitmap(screenshot);
            }
        }
    }

    /**
     * Fills the dlg_wechat dialog from the intent values, and keeps each view's layout default
     * when its value is empty. Tapping the number or the phone copies whatever that view currently
     * shows. The commit button snapshots the image view into screenshot and then asks for storage
     * permission, so the actual save happens later in onPermissionResult.
     */
    public final AlertDialog buildWechatDialog() {
        AlertDialog picDialog = new AlertDialog.Builder(this).create();
        picDialog.setCancelable(true);
        picDialog.setCanceledOnTouchOutside(true);
        picDialog.show();
        final Window window = picDialog.getWindow();
        final WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
        window.setContentView(R.layout.dlg_wechat);

        final ImageView imageView = window.findViewById(R.id.wechat_image);
        if (!TextUtils.isEmpty(wechatImg))
            ImageLoader.load(this, wechatImg, imageView);

        final TextView wechatNoView = window.findViewById(R.id.wechat_no_text);
        if (!TextUtils.isEmpty(wechatNo))
            wechatNoView.setText(wechatNo);

        final TextView wechatPhoneView = window.findViewById(R.id.phone_no_text);
        if (!TextUtils.isEmpty(wechatPhone))
            wechatPhoneView.setText(wechatPhone);

        wechatNoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipUtil.copyText(GoodsSuppActivity.this, wechatNoView.getText().toString());
                showToast("复制成功");
            }
        });

        wechatPhoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipUtil.copyText(GoodsSuppActivity.this, wechatPhoneView.getText().toString());
                showToast("复制成功");
            }
        });

        window.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picDialog.cancel();
            }
        });

        window.findViewById(R.id.commit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageView.setDrawingCacheEnabled(true);
                // The copy is taken before destroyDrawingCache frees the cache on the next line.
                screenshot = Bitmap.createBitmap(imageView.getDrawingCache());
                imageView.destroyDrawingCache();
                requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 98);
            }
        });

        return picDialog;
    }

    /**
     * Lists the fetched accounts with an AccountAdapter, so it must only run after fetchAccounts
     * has filled accounts; the handler checks this before calling it. Confirming with nothing
     * selected keeps the dialog open and shows a toast. Otherwise the dialog closes and the
     * selected account's id goes to the link dialog.
     */
    public AlertDialog showAccountPicker() {
        AlertDialog accountDialog = new AlertDialog.Builder(this).create();
        accountDialog.setCancelable(true);
        accountDialog.setCanceledOnTouchOutside(true);
        accountDialog.show();
        final Window window = accountDialog.getWindow();
        final WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
        window.setContentView(R.layout.dlg_accounts);

        final ListView accountList = window.findViewById(R.id.list_view);
        final AccountAdapter accountAdapter = new AccountAdapter(GoodsSuppActivity.this, "0");
        accountList.setAdapter(accountAdapter);
        accountAdapter.setData(accounts);

        window.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountDialog.cancel();
            }
        });

        window.findViewById(R.id.commit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Account account = accountAdapter.getSelected();
                if (account == null) {
                    showToast("请选择账号");
                    return;
                }
                accountDialog.cancel();
                showSubmitDialog(account.getId());
            }
        });

        return accountDialog;
    }

    /**
     * Returns at once while a request is already running, so double taps on commit send only one
     * request. The outcome goes back to the handler as message 2 on success, or as message 0
     * carrying the result's message text.
     */
    public final void submitWork(final String accountId, final String url) {
        if (submitting)
            return;
        submitting = true;

        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiResult result = ApiClient.submit(accountId, dynamicId, url);
                if (result.isSuccess()) {
                    handler.sendEmptyMessage(2);
                } else {
                    handler.sendMessage(handler.obtainMessage(0, result.getMsg()));
                }
            }
        }).start();
    }

    /**
     * Shows the link entry dialog for the chosen account. The paste area copies clipboard text
     * into the input, and the underlined link opens the tip dialog. Commit rejects an empty input
     * with a toast before calling submitWork.
     */
    public final AlertDialog showSubmitDialog(final String accountId) {
        AlertDialog submitDialog = new AlertDialog.Builder(this).create();
        submitDialog.setCancelable(true);
        submitDialog.setCanceledOnTouchOutside(true);
        submitDialog.show();
        final Window window = submitDialog.getWindow();
        final WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
        window.setContentView(R.layout.dlg_submit);
        // allow the input field inside the dialog to bring up the soft keyboard
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        final EditText worksInput = window.findViewById(R.id.works_input);

        window.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitDialog.cancel();
            }
        });

        window.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitDialog.cancel();
            }
        });

        TextView imgLink = window.findViewById(R.id.image_link);
        // setFlags replaces all of the paint's flags with the underline flag, so anti-aliasing is
        // switched back on right after.
        imgLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        imgLink.getPaint().setAntiAlias(true);
        imgLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTipDialog();
            }
        });

        window.findViewById(R.id.paste_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = ClipUtil.readClipboard(GoodsSuppActivity.this);
                worksInput.setText(text);
            }
        });

        // Cleared each time this dialog opens, so a new dialog always starts able to submit.
        submitting = false;
        window.findViewById(R.id.commit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = worksInput.getText().toString();
                if (TextUtils.isEmpty(url)) {
                    showToast("请粘贴作品链接");
                    return;
                }
                submitWork(accountId, url);
            }
        });

        return submitDialog;
    }

    /**
     * Runs on the main thread for results from both worker threads. Every message first calls
     * dismissDialog and clears submitting. Message 0 then shows the text in msg.obj, and 2 shows
     * success and closes the screen. Message 3 shows the account picker when accounts has entries,
     * or otherwise a prompt whose button opens MyAccountActivity.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            dismissDialog();
            submitting = false;
            switch (msg.what) {
                case 0:
                    showToast((String) msg.obj);
                    break;
                case 2:
                    showToast("提交成功");
                    finish();
                    break;
                case 3:
                    // A null list is handled the same way as an empty one and leads to the binding
                    // prompt.
                    if (accounts != null && accounts.size() > 0) {
                        dialog = showAccountPicker();
                    } else {
                        dialog = DialogUtil.showDialog(GoodsSuppActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismissDialog();
                                openActivity(MyAccountActivity.class);
                            }
                        }, "绑定账号", "您还未绑定账号，请先完成账号绑定后再报名参加", "前往绑定");
                    }
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_goods_supp);

        // Read before initView and initData, which display these values. Any missing extra becomes
        // null rather than keeping the empty default.
        wechatNo = getIntent().getStringExtra("wechat_no");
        wechatImg = getIntent().getStringExtra("wechat_img");
        wechatPhone = getIntent().getStringExtra("wechat_phone");
        startTime = getIntent().getStringExtra("start_time");
        endTime = getIntent().getStringExtra("end_time");
        htmlStr = getIntent().getStringExtra("html_str");
        titleName = getIntent().getStringExtra("title_name");
        dynamicId = getIntent().getStringExtra("dynamic_id");

        initView();
        initData();
    }
}
