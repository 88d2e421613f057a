/*
 * Shows one task's details and drives sign-up and work submission for it. onCreate reads task_id
 * and open from the intent, and loadTask fetches the task on a background thread. Each network
 * call posts a code to handler, which runs on the main thread and then redraws, opens the next
 * dialog or reloads. Sign-up runs: button, loading dialog, loadAccounts, message 3, account
 * picker, signUp, message 4, reload. Submission runs: button, showWorkDialog, submitWork, message
 * 2, reload. The busy flag is set by signUp and submitWork and cleared by every handled message,
 * so a second request is refused while one is in flight.
 */
package com.telreno.dniu.activity.task;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telreno.dniu.R;
import com.telreno.dniu.activity.BaseActivity;
import com.telreno.dniu.activity.my.MyAccountActivity;
import com.telreno.dniu.activity.suc.GoodsHomeActivity;
import com.telreno.dniu.activity.suc.OpenTikTokActivity;
import com.telreno.dniu.util.view.TitleLayout;

import java.util.List;

import unnamed.ApiClient;
import unnamed.ViewClickListener;
import unnamed.AccountApi;
import unnamed.ImageLoader;
import unnamed.TaskDetail;
import unnamed.AccountAdapter;
import unnamed.Account;
import unnamed.DialogUtil;
import unnamed.ApiResult;
import unnamed.TaskProduct;
import unnamed.ClipUtil;

public class TaskInfoActivity extends BaseActivity {
    private View statusView;
    private ImageView coverImage;
    private TextView titleText;
    private TextView priceText;
    private TextView commissionText;
    private ImageView platformIcon;
    private TextView platformName;
    private TextView platformTip;
    private TextView descText;
    private TextView nameText;
    private TextView fansText;
    private TextView shopText;
    private TextView rewardText;
    private View accountSection;
    private TextView goodsLink;
    private View bindSection;
    private TextView bindAccountText;
    private View actionArea;
    private TextView actionButton;
    /**
     * Taken from the "task_id" extra and passed unchanged to every task request.
     */
    private String taskId;
    /**
     * A value of "1" makes the first redraw start sign-up or submission without a tap.
     */
    private String openFlag;
    /**
     * Written by the loadTask thread and read on the main thread after message 1 arrives.
     */
    private TaskDetail task;
    private TaskProduct product;
    /**
     * Written by the loadAccounts thread and read by handler after message 3.
     */
    private List<Account> accounts;

    /**
     * Message codes: 0 toasts the text in obj, 1 redraws after the task loads, 2 means the work
     * was submitted and the task is reloaded, 3 means accounts have loaded, 4 means sign-up was
     * accepted and the task is reloaded. Every message clears busy, so another request can start,
     * and every message but the redraw first dismisses the current dialog, so a reload leaves the
     * sign-up notice or an open dialog up.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what != 1) dismissDialog();
            busy = false;

            if (msg.what == 0) {
                showToast((String) msg.obj);
            } else if (msg.what == 1) {
                refreshView();
            } else if (msg.what == 2) {
                showToast("提交成功");
                loadTask();
            } else if (msg.what == 3) {
                // A null result and an empty list both lead to the prompt to bind an account.
                if (accounts != null && accounts.size() > 0) {
                    // The loading dialog was passed to dismissDialog above before the picker
                    // replaces it in the dialog field.
                    dialog = showAccountDialog(taskId);
                } else {
                    dialog = DialogUtil.showDialog(TaskInfoActivity.this, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissDialog();
                            openActivity(MyAccountActivity.class);
                        }
                    }, "绑定账号", "您还未绑定账号，请先完成账号绑定后再报名参加", "前往绑定");
                }
            } else if (msg.what == 4) {
                // The notice goes into the dialog field. The redraw message that follows the
                // reload skips dismissDialog, so the notice stays over the refreshed page.
                dialog = DialogUtil.showDialog(TaskInfoActivity.this, null, "已提交报名审核", "审核通过后可以在本页面提交作品，审核状态可在我的-我的任务中查看", "确定");
                loadTask();
            }

        }
    };

    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View v) {

            int id = v.getId();
            if (id == R.id.tvLink) {
                if (task != null) {
                    Intent intent = new Intent(TaskInfoActivity.this, GoodsHomeActivity.class);
                    intent.putExtra("goods_id", task.getSucnewsId());
                    startActivity(intent);
                }
            } else if (id == R.id.btnOpenApp) {
                if (product != null) {
                    Intent intent = new Intent(TaskInfoActivity.this, OpenTikTokActivity.class);
                    intent.putExtra("goods_id", product.getGoodsId());
                    startActivity(intent);
                }
            } else if (id == R.id.btnAction) {
                // Before the task loads, the action button does nothing.
                if (task == null) {
                    return;
                }

                // Only status "0" (sign up) and "2" (submit work) act. A tap under status "1" does
                // nothing even though the button is visible.
                if ("0".equals(task.getStatus())) {

                    dialog = DialogUtil.showLoading(TaskInfoActivity.this, "报名中…");

                    // 报名参加
                    TaskInfoActivity.this.loadAccounts();

                } else if ("2".equals(task.getStatus())) {
                    // 提交作品
                    dialog = TaskInfoActivity.this.showWorkDialog(taskId);
                }
            }
        }
    };

    /**
     * Also cleared when the account or work dialog opens, so the first OK tap in a freshly shown
     * dialog can always start a request.
     */
    public boolean busy = false;

    private void initView() {
        this.setTitleListeners((TitleLayout) this.findViewById(R.id.titleLayout));
        statusView = this.findViewById(R.id.memberStatusView);
        coverImage = this.findViewById(R.id.imgCover);
        titleText = this.findViewById(R.id.tvTitle);
        priceText = this.findViewById(R.id.tvPrice);
        commissionText = this.findViewById(R.id.tvCommission);
        platformIcon = this.findViewById(R.id.imgPlatform);
        platformName = this.findViewById(R.id.tvPlatform);
        platformTip = this.findViewById(R.id.tvPlatformTip);
        descText = this.findViewById(R.id.tvDesc);
        nameText = this.findViewById(R.id.tvName);
        fansText = this.findViewById(R.id.tvFans);
        shopText = this.findViewById(R.id.tvShop);
        rewardText = this.findViewById(R.id.tvReward);

        accountSection = this.findViewById(R.id.accountSection);
        goodsLink = this.findViewById(R.id.tvLink);
        // Underlines the link text so it reads as tappable.
        goodsLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        goodsLink.getPaint().setAntiAlias(true);
        goodsLink.setOnClickListener(this.clickListener);

        bindSection = this.findViewById(R.id.bindLayout);
        bindAccountText = this.findViewById(R.id.tvAccount);

        View btnOpenApp = findViewById(R.id.btnOpenApp);
        btnOpenApp.setOnClickListener(this.clickListener);

        actionArea = this.findViewById(R.id.bottomLayout);
        actionButton = this.findViewById(R.id.btnAction);
        actionButton.setOnClickListener(this.clickListener);

    }

    /**
     * Reads task on the worker thread. Both callers reach this only after checking or having
     * redrawn a non-null task.
     */
    private void loadAccounts() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                // 读取账号信息
                accounts = AccountApi.getAccounts(task.getPlatform());
                // Message 3 is sent whatever the fetch returned, so the loading dialog is always
                // handed to dismissDialog.
                handler.sendEmptyMessage(3);
            }
        }).start();

    }

    private void loadTask() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                // If the fetch yields null, refreshView returns early and the previously drawn
                // values stay on screen.
                task = ApiClient.getTaskInfo(taskId);
                handler.sendEmptyMessage(1);

            }
        }).start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_task_info);
        this.initView();
        this.taskId = this.getIntent().getStringExtra("task_id");
        this.openFlag = this.getIntent().getStringExtra("open");
        this.loadTask();
    }

    /**
     * Opens a full-width, centred tip dialog that either button cancels. It is not stored in the
     * dialog field, so handler never dismisses it.
     */
    public AlertDialog showHelpDialog() {

        final AlertDialog dialog = new AlertDialog.Builder(this).create();

        // 设置是否可以取消，默认为true
        dialog.setCancelable(true);
        // 设置点击dialog外部任意区域关闭dialog
        dialog.setCanceledOnTouchOutside(true);
        // The window is configured after show(), so the custom layout set below replaces the
        // default alert content.
        dialog.show();

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
        window.setContentView(R.layout.dlg_tip);

        View btnClose = window.findViewById(R.id.iv_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        View btnOK = window.findViewById(R.id.commit_btn);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        return dialog;

    }

    /**
     * Lists the loaded accounts in a picker and passes the task's minimum fan count to the
     * adapter. OK requires a selection and then calls signUp with that account.
     */
    public AlertDialog showAccountDialog(final String taskId) {

        final AlertDialog dialog = new AlertDialog.Builder(this).create();

        // 设置是否可以取消，默认为true
        dialog.setCancelable(true);
        // 设置点击dialog外部任意区域关闭dialog
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
        window.setContentView(R.layout.dlg_select_account);

        // 获取帐号列表
        ListView listView = window.findViewById(R.id.lv_type);

        final AccountAdapter adapter = new AccountAdapter(this, task.getMinFans());

        listView.setAdapter(adapter);
        adapter.setData(accounts);

        View btnClose = window.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        busy = false;
        View btnOK = window.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Account account = adapter.getSelected();
                if (account == null) {
                    showToast("请选择账号");
                    return;
                }

                // The picker stays open while the request runs. The reply, success or failure,
                // reaches handler, which calls dismissDialog before acting.
                signUp(taskId, account.getAccountId());

            }
        });

        return dialog;

    }

    private void refreshView() {

        if (task == null) {
            return;
        }

        // Cached so the open-app button can use the goods id without the task.
        this.product = task.getProduct();
        // Only type "2" shows the product, so only there does a missing one stop the redraw before
        // any text is set.
        if(this.product == null && "2".equals(task.getType())) return;

        if ("2".equals(task.getType())) {
            // Only an exact empty string skips the image load.
            if (!"".equals(product.getImage())) {
                ImageLoader.load(this, product.getImage(), 9, coverImage);
            }
            titleText.setText(product.getTitle());
            priceText.setText("到手价：￥" + product.getFinalPrice());
            commissionText.setText("佣金：" + product.getCommissionRate() + "%  赚：￥" + product.getCommission());
            descText.setText("根据商品素材剪辑视频并发布作品");

            statusView.setVisibility(View.VISIBLE);
            accountSection.setVisibility(View.VISIBLE);
            // The bind-account row appears only for type "2" tasks on platform "0".
            if ("0".equals(task.getPlatform())) {
                bindSection.setVisibility(View.VISIBLE);
                this.bindAccountText.setText(product.getBindAccount());
            } else {
                bindSection.setVisibility(View.GONE);
            }

        } else {
            descText.setText("提供视频发布视频作品");

            statusView.setVisibility(View.GONE);
            accountSection.setVisibility(View.GONE);
            bindSection.setVisibility(View.GONE);

        }

        // These fields are set for every task type, after the type-specific part above.
        nameText.setText(task.getName());
        shopText.setText(task.getShopName());
        rewardText.setText("￥" + task.getReward());

        // Platforms "0", "1" and "2" are handled. Platform "2" sets no fan text, and any other
        // value leaves the platform views as they were before.
        if ("0".equals(task.getPlatform())) {
            platformIcon.setImageResource(R.drawable.img_h5);
            platformName.setText("发抖音");
            platformTip.setText("说明：发布作品请添加商品链接到小黄车，带货佣金可在抖音中查看");
            fansText.setText("粉丝数≥" + task.getMinFans() + "；作品≥" + task.getMinWorks());

        } else if ("1".equals(task.getPlatform())) {
            platformIcon.setImageResource(R.drawable.img_h6);
            platformName.setText("发小红书");
            platformTip.setText("说明：发布作品请添加商品链接到小黄车，带货佣金可在小红书中查看");
            fansText.setText("粉丝数≥" + task.getMinFans());
        } else if ("2".equals(task.getPlatform())) {
            platformIcon.setImageResource(R.drawable.img_h7);
            platformName.setText("发视频号");
            platformTip.setText("说明：发布作品请添加商品链接到小黄车，带货佣金可在视频号中查看");
        }

        // Green and white are restored on every redraw because status "1" paints the button gray.
        // Without the reset, the button would keep the gray look after the status changes.
        actionArea.setVisibility(View.VISIBLE);
        actionButton.setBackgroundResource(R.drawable.shape_bg_green);
        actionButton.setTextColor(Color.parseColor("#FFFFFF"));

        if ("0".equals(task.getStatus())) {
            actionButton.setText("报名参加");
        } else if ("2".equals(task.getStatus())) {
            actionButton.setText("提交作品");
        } else if ("1".equals(task.getStatus())) {
            actionButton.setBackgroundResource(R.drawable.shape_bg_gray);
            actionButton.setTextColor(Color.parseColor("#999999"));
            actionButton.setText("已报名审核中");

        } else {
            // 隐藏动作按钮
            actionArea.setVisibility(View.GONE);

        }

        // The flag is cleared before acting, so the reloads triggered by messages 2 and 4 don't
        // start the action again.
        if ("1".equals(openFlag)) {
            // 按open参数自动执行一次报名或提交
            openFlag = "";

            if ("0".equals(task.getStatus())) {

                dialog = DialogUtil.showLoading(TaskInfoActivity.this, "报名中…");

                // 报名参加
                TaskInfoActivity.this.loadAccounts();

            } else if ("2".equals(task.getStatus())) {
                // 提交作品
                dialog = TaskInfoActivity.this.showWorkDialog(taskId);
            }
        }

    }

    /**
     * Returns silently if a request is already in flight. Otherwise it marks busy, and handler
     * clears it when the reply arrives as message 4 or 0.
     */
    private void signUp(final String taskId, final String accountId) {
        if (busy) {
            return;
        }

        busy = true;

        new Thread(new Runnable() {
            @Override
            public void run() {

                ApiResult result = ApiClient.applyTask(taskId, accountId);
                if (result.isSuccess()) {
                    handler.sendEmptyMessage(4);

                } else {
                    // The server's message text travels in obj, which message 0 shows as a toast.
                    Message msg = handler.obtainMessage(0, result.getMsg());
                    handler.sendMessage(msg);
                }

            }
        }).start();

    }

    /**
     * Same pattern as signUp, but success posts message 2, which shows a toast and reloads the
     * task.
     */
    private void submitWork(final String taskId, final String link) {
        if (busy) {
            return;
        }

        busy = true;

        new Thread(new Runnable() {
            @Override
            public void run() {

                ApiResult result = ApiClient.submitWork(taskId, link);
                if (result.isSuccess()) {

                    handler.sendEmptyMessage(2);

                } else {
                    Message msg = handler.obtainMessage(0, result.getMsg());
                    handler.sendMessage(msg);
                }

            }
        }).start();

    }

    /**
     * Builds the submit dialog: close and cancel both cancel it, help opens the tip dialog on top,
     * paste fills the link field from the clipboard, and OK submits a non-empty link.
     */
    private AlertDialog showWorkDialog(final String taskId) {

        final AlertDialog dialog = new AlertDialog.Builder(this).create();

        // 设置是否可以取消，默认为true
        dialog.setCancelable(true);
        // 设置点击dialog外部任意区域关闭dialog
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
        window.setContentView(R.layout.dlg_submit_work);
        // AlertDialog sets this flag when its own views take no input focus. Clearing it lets the
        // link field raise the soft keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        final EditText linkEditText = window.findViewById(R.id.edtLink);

        View btnClose = window.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        View btnCancel = window.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        TextView btnHelp = window.findViewById(R.id.tvHelp);
        btnHelp.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        btnHelp.getPaint().setAntiAlias(true);
        btnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskInfoActivity.this.showHelpDialog();
            }
        });

        View btnPasteLink = window.findViewById(R.id.btnPasteLink);
        btnPasteLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String link = ClipUtil.readClipboard(TaskInfoActivity.this);
                // Replaces whatever the field held with the clipboard text.
                linkEditText.setText(link);
            }
        });

        busy = false;
        View btnOK = window.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String link = linkEditText.getText().toString();
                // Only an empty field is refused; a link of spaces is submitted as is.
                if (TextUtils.isEmpty(link)) {
                    showToast("请粘贴作品链接");
                    return;
                }

                submitWork(taskId, link);

            }
        });

        return dialog;

    }

}
