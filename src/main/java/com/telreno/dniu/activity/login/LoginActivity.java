/*
 * Runs the login screen, where the user enters an 11-character phone number and a password, ticks
 * the agreement, and logs in or requests an SMS code. Network calls run on plain background
 * threads and post their results to a main-thread Handler. That handler closes the loading dialog,
 * re-enables the login button and routes a successful login to onLoginResult. onLoginResult stores
 * the parsed user in static session fields and opens the home screen, or the profile-completion
 * screen when the nickname is empty. The agreement dialog appears on each visit until it is
 * accepted once, which stores a preference flag, and ticking the agreement icon starts the
 * analytics and crash-reporting SDKs once per activity instance.
 */
package com.telreno.dniu.activity.login;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.commonsdk.UMConfigure;
import com.telreno.dniu.R;
import com.telreno.dniu.activity.BaseActivity;
import com.telreno.dniu.activity.HomeActivity;

import unnamed.AccountApi;
import unnamed.ApiConfig;
import unnamed.Constants;
import unnamed.SmsCountDownTimer;
import unnamed.ViewClickListener;
import unnamed.PrefsStore;
import unnamed.TabUtils;
import unnamed.DialogUtil;
import unnamed.ApiResult;
import unnamed.UserSession;
import unnamed.UserInfo;

public class LoginActivity extends BaseActivity {


    /**
     * Written on the main thread just before each worker thread starts; the worker then reads
     * these fields, not the input views.
     */
    public String phone;
    public String password;
    // 0/1：验证码请求失败/成功；2/3：登录失败/成功
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissDialog();
            switch (msg.what) {
                case 0:
                    showToast((String) msg.obj);
                    break;
                case 1:
                    showToast("验证码已发送");
                    break;
                case 2:
                    // Undoes the setClickable(false) made at the start of loginWithPassword so the
                    // user can retry.
                    loginButton.setClickable(true);
                    showToast((String) msg.obj);
                    break;
                case 3:
                    loginButton.setClickable(true);
                    onLoginResult((String) msg.obj);
                    break;
            }
        }
    };

    public EditText phoneInput;
    public EditText passwordInput;
    public TextView sendCodeButton;
    public SmsCountDownTimer countDownTimer;
    public ImageView agreeIcon;
    public TextView loginButton;
    /**
     * Starts false, so refreshLoginButton keeps login disabled until the agreement icon is tapped.
     */
    public boolean agreed = false;
    /**
     * Guards the one-time SDK start in toggleAgreement; it lives on the instance, so a newly
     * created LoginActivity starts it again.
     */
    public boolean umengInited = false;
    /**
     * 登录页点击事件处理
     */
    public ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                // The toggle must run first so refreshLoginButton sees the new agreed value.
                case R.id.iv_agree:
                    toggleAgreement();
                    refreshLoginButton();
                    break;
                case R.id.tv_agreement:
                    // The agreement dialog's links use the same codes, 2 and 3, for the same two
                    // documents.
                    TabUtils.openAgreement(LoginActivity.this, 2);
                    break;
                case R.id.tv_privacy_policy:
                    TabUtils.openAgreement(LoginActivity.this, 3);
                    break;
                case R.id.tv_send_code:
                    requestSmsCode();
                    break;
                case R.id.tv_login:
                    loginWithPassword();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Runs before the views are built and before the agreement dialog, so the screen always
        // starts with the stored user cleared.
        UserSession.clearUser(this);
        initViews();
        showAgreementIfNeeded();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer holds sendCodeButton, so it is cancelled here to stop ticks reaching a
        // destroyed screen.
        if (countDownTimer != null && countDownTimer.isRunning()) {
            countDownTimer.cancel();
        }
    }

    /** 发送短信验证码 */
    public final void requestSmsCode() {
        // Disabled before validation so a double tap cannot start two requests. On the valid path
        // this method never re-enables it, and the button is passed to the countdown timer.
        sendCodeButton.setClickable(false);
        phone = phoneInput.getText().toString();
        // Only the length is checked, so "1380013800" (10 characters) is rejected while any 11
        // characters pass.
        if (phone.length() != 11) {
            showToast("请输入正确的手机号");
            sendCodeButton.setClickable(true);
            return;
        }
        // Covers 60 seconds in 1-second ticks. It starts before the request, so the countdown also
        // runs when sending fails.
        countDownTimer = new SmsCountDownTimer(60 * 1000, 1000, sendCodeButton);
        countDownTimer.start();

        new Thread(new Runnable() {
            public void run() {
                ApiResult result = AccountApi.sendSmsCode(phone);
                if (result.isSuccess()) {
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendMessage(handler.obtainMessage(0, result.getMsg()));
                }
            }
        }).start();

    }

    /** 初始化输入控件与点击监听 */
    public final void initViews() {
        phoneInput = (EditText) findViewById(R.id.et_phone);
        passwordInput = (EditText) findViewById(R.id.et_password);
        // One watcher on both fields, so editing either one recomputes the button state.
        phoneInput.addTextChangedListener(textWatcher);
        passwordInput.addTextChangedListener(textWatcher);
        sendCodeButton = (TextView) findViewById(R.id.tv_send_code);
        sendCodeButton.setOnClickListener(clickListener);
        agreeIcon = (ImageView) findViewById(R.id.iv_agree);
        agreeIcon.setOnClickListener(clickListener);
        loginButton = (TextView) findViewById(R.id.tv_login);
        // The login button gets its own listener, not clickListener, and both paths call
        // loginWithPassword.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWithPassword();
            }
        });
        // Stays disabled until refreshLoginButton finds all of its conditions met.
        loginButton.setClickable(false);
        findViewById(R.id.tv_agreement).setOnClickListener(clickListener);
        findViewById(R.id.tv_privacy_policy).setOnClickListener(clickListener);
    }

    /** 监听手机号和密码输入框变化 */
    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public void afterTextChanged(Editable s) {
            refreshLoginButton();
        }
    };

    /** 更新登录按钮可点击状态 */
    public final void refreshLoginButton() {
        // All three conditions must hold. For example, an 11-character phone and the password "a"
        // with agreed false still give a disabled button.
        boolean canSubmit = phoneInput.getText().length() == 11
                && !TextUtils.isEmpty(passwordInput.getText())
                && agreed;
        if (canSubmit) {
            // Background, text colour and clickability always change together, so the button's
            // look matches whether it can be tapped.
            loginButton.setBackgroundResource(R.drawable.bg_login_btn_s);
            loginButton.setTextColor(getResources().getColor(R.color.text_black));
            loginButton.setClickable(true);
        } else {
            loginButton.setBackgroundResource(R.drawable.bg_login_btn);
            loginButton.setTextColor(getResources().getColor(R.color.text_grey_d));
            loginButton.setClickable(false);
        }
    }

    /** 切换协议勾选，并在首次同意后初始化友盟与崩溃上报 */
    public final void toggleAgreement() {
        // Unticking returns early, and SDKs that have already started stay running.
        if (agreed) {
            agreeIcon.setImageResource(R.drawable.select_h);
            agreed = false;
            return;
        }
        agreeIcon.setImageResource(R.drawable.select_s);
        agreed = true;
        // The SDKs start only after the first tick of consent, never in onCreate.
        if (!umengInited) {
            UMConfigure.init(getApplicationContext(), UMConfigure.DEVICE_TYPE_PHONE, "");
            CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
            umengInited = true;
        }
    }

    /** 未同意协议前提示阅读用户协议与隐私政策 */
    public final void showAgreementIfNeeded() {
        // The dialog's confirm button writes "1" here. Any other stored value, or a missing one,
        // shows the dialog again.
        if (!"1".equals(PrefsStore.getString(this, "alert_xieyi", ""))) {
            showAgreementDialog(this);
        }
    }

    /** 协议同意弹窗，链接可打开用户协议与隐私政策 */
    public AlertDialog showAgreementDialog(Context context) {
        // Cannot be dismissed by Back or an outside tap, so the user must press one of the two
        // buttons.
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // The size, gravity and content view are applied after show(), because the AlertDialog
        // installs its own window content when first shown and would overwrite anything set
        // earlier.
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM);
        window.setContentView(R.layout.login_alertper);
        TextView xiankaxieyi = (TextView) window.findViewById(R.id.xiankaxieyi);
        SpannableStringBuilder style = new SpannableStringBuilder();
        style.append("请你务必审慎阅读，充分理解用户协议和隐私协议各条款，包含但不限于用户注意事项、用户应为规范及为你提供服务而收集，使用存储你的个人信息的情况等。你可以阅读《用户协议》与《隐私政策》了解详情信息。");
        ClickableSpan agreementSpan = new ClickableSpan() {
            // Drops the underline, so the links are marked only by the colour spans below.
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
            public void onClick(View widget) {
                TabUtils.openAgreement(context, 2);
            }
        };
        ClickableSpan privacySpan = new ClickableSpan() {
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
            public void onClick(View widget) {
                TabUtils.openAgreement(context, 3);
            }
        };
        // These offsets are character indices into the sentence appended above, so any edit to
        // that text means recounting them. EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge
        // outside the span.
        style.setSpan(agreementSpan, 76, 82, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(privacySpan, 83, 89, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan agreementColor = new ForegroundColorSpan(Color.parseColor("#29BBB2"));
        ForegroundColorSpan privacyColor = new ForegroundColorSpan(Color.parseColor("#29BBB2"));
        style.setSpan(agreementColor, 76, 82, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(privacyColor, 83, 89, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod, the ClickableSpans receive no taps.
        xiankaxieyi.setMovementMethod(LinkMovementMethod.getInstance());
        xiankaxieyi.setText(style);
        // A transparent highlight hides the background that would otherwise flash on a pressed
        // link.
        xiankaxieyi.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
        window.findViewById(R.id.ten_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Declining closes the login screen without storing the flag, so the dialog
                // returns on the next visit.
                dialog.cancel();
                finish();
            }
        });
        window.findViewById(R.id.ten_sure).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
                // Only the flag is stored, and the agreement icon still has to be ticked
                // separately before login.
                PrefsStore.putString(context, "alert_xieyi", "1");
            }
        });
        return dialog;
    }

    /** 调用登录接口 */
    public final void loginWithPassword() {
        // Follows the same disable-validate-restore pattern as requestSmsCode. On the network
        // path, the handler re-enables the button.
        loginButton.setClickable(false);
        phone = phoneInput.getText().toString();
        if (phone.length() != 11) {
            showToast("请输入正确的手机号");
            loginButton.setClickable(true);
            return;
        }
        password = passwordInput.getText().toString();
        // The dialog is kept in the inherited field that dismissDialog in the handler closes.
        dialog = DialogUtil.showLoading(LoginActivity.this, "登录中…");

        new Thread(new Runnable() {
            public void run() {
                ApiResult result = AccountApi.login(phone, password);
                if (result.isSuccess()) {
                    // On success, the raw data string is forwarded to onLoginResult; on failure,
                    // the server message is shown as a toast.
                    handler.sendMessage(handler.obtainMessage(3, result.getData()));
                } else {
                    handler.sendMessage(handler.obtainMessage(2, result.getMsg()));
                }
            }
        }).start();

    }

    /**
     * 登录成功后解析用户数据
     * 昵称为空时进入补充资料页
     */
    public final void onLoginResult(String data) {
        // The button is already clickable again, because the handler re-enabled it before calling
        // this method.
        UserInfo user = UserSession.parseUser(data);
        if (user == null) {
            showToast("获取用户信息失败，请稍后再试");
            return;
        }
        // These static fields are shared across screens. LoginNextActivity later reads
        // Constants.userInfo and UserSession.currentUser.
        Constants.userId = user.getUserId();
        Constants.userInfo = data;
        ApiConfig.token = user.getToken();
        UserSession.currentUser = user;
        // With an empty nickname, saveUserInfo is skipped here, and LoginNextActivity saves
        // Constants.userInfo once the profile is submitted.
        if (TextUtils.isEmpty(user.getNickname())) {
            openActivity(LoginNextActivity.class);
            finish();
            return;
        }
        UserSession.saveUserInfo(LoginActivity.this, data);
        openActivity(HomeActivity.class);
        finish();
    }

}
