/*
 * Turns a pasted video link into text: the link goes to TaskApi.createVideoTask on a background
 * thread, and the returned task id is kept in taskId. Every worker result comes back to the main
 * thread as a Handler message, and its what code picks the step: 0 shows an error toast, 1 starts
 * the next status check, 2 shows the text, and 10 to 12 open dialogs that lead to MyVipActivity. A
 * status check posts what=1 again three seconds later until the task reports done or failed.
 * Request code 99 marks a return from MyVipActivity, after which the member view is refreshed.
 */
package com.telreno.dniu.activity.txt;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.telreno.dniu.R;
import com.telreno.dniu.activity.BaseActivity;
import com.telreno.dniu.activity.my.MyVipActivity;
import com.telreno.dniu.util.view.TitleLayout;
import com.telreno.dniu.util.view.VipView;

import org.json.JSONObject;

import unnamed.ApiResult;
import unnamed.ChatNavigator;
import unnamed.ClipUtil;
import unnamed.DialogUtil;
import unnamed.HttpClient;
import unnamed.TabUtils;
import unnamed.TaskApi;
import unnamed.UserInfo;
import unnamed.UserSession;
import unnamed.ViewClickListener;

/**
 * 提取文案：视频链接→文案，提交后每3秒轮询一次提取状态
 */
public class TxtGetActivity extends BaseActivity implements View.OnClickListener {
    public EditText linkInput;
    public EditText textOutput;
    public VipView vipView;
    /**
     * Set to the id returned by createVideoTask on the worker thread and read by every status
     * check, so a new submit replaces the task that later checks ask about.
     */
    public String taskId;
    /**
     * A worker that answers after the screen is gone finds nothing to do.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        // Runs on the main thread; each outcome closes the loading dialog before it shows, except
        // what=1, which leaves the dialog up while checks go on.
        public void handleMessage(Message msg) {
            if (isDestroyed()) {
                return;
            }
            if (msg.what==0) {
                dismissDialog();
                showToast((String) msg.obj);
            } else if (msg.what==1) {
                pollExtractStatus();
            } else if (msg.what==2) {
                dismissDialog();
                textOutput.setText((String) msg.obj);
                // Once text arrives, the member view is rebuilt from a freshly fetched user
                // record.
                loadVipStatus();
            } else if (msg.what==10) {
                dismissDialog();
                // The three dialogs differ only in their text; each button closes the dialog and
                // opens MyVipActivity with request code 99, which onActivityResult watches for.
                dialog = DialogUtil.showDialog(TxtGetActivity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissDialog();
                        openActivityForResult(MyVipActivity.class,99);
                    }
                },"升级会员解锁权限","此功能限会员用户使用，请开通会员后再试","前往开通");
            } else if (msg.what==11) {
                dismissDialog();
                dialog = DialogUtil.showDialog(TxtGetActivity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissDialog();
                        openActivityForResult(MyVipActivity.class,99);
                    }
                },"次数已用完","您的文案提取次数已用完，请升级或续费会员后继续使用此功能","前往升级");
            } else if (msg.what==12) {
                dismissDialog();
                dialog = DialogUtil.showDialog(TxtGetActivity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissDialog();
                        openActivityForResult(MyVipActivity.class,99);
                    }
                },"会员已过期","您的会员已过期，请续费会员后继续使用此功能","前往续费");
            }
        }
    };
    /**
     * Handles the submit, hand-off and member view clicks; the copy and paste buttons go to
     * onClick instead.
     */
    public ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View v) {
            int id = v.getId();
            if (id==R.id.btn_go) {
                String link = linkInput.getText().toString();
                if (TextUtils.isEmpty(link)) {
                    showToast("请先输入视频链接");
                } else {
                    requestExtraction(link);
                }
            } else if (id==R.id.btn_jump) {
                // Passing the text on needs a finished extraction, and this screen is then closed
                // so it is not left under TxtAudioActivity.
                if (TextUtils.isEmpty(textOutput.getText())) {
                    showToast("请先提取文案");
                } else {
                    Intent intent = new Intent(TxtGetActivity.this,TxtAudioActivity.class);
                    intent.putExtra("txt_audio",textOutput.getText().toString());
                    startActivity(intent);
                    finish();
                }
            } else if (id==R.id.vip_view) {
                openActivityForResult(MyVipActivity.class,99);
            }
        }
    };

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_txt_get);
        initViews();
        // Runs after initViews because it needs vipView; with no signed-in user the member view
        // keeps the look the layout gave it.
        bindVipInfo();
    }

    public final void bindVipInfo() {
        UserInfo currentUser = UserSession.currentUser;
        if (currentUser!=null) {
            vipView.setUserInfo(currentUser,2);
        }
    }

    public final void initViews() {
        TitleLayout titleLayout = findViewById(R.id.title_layout);
        setTitleListeners(titleLayout);
        vipView = findViewById(R.id.vip_view);
        vipView.setOnClickListener(clickListener);
        linkInput = findViewById(R.id.link_input);
        textOutput = findViewById(R.id.text_output);
        findViewById(R.id.btn_copy).setOnClickListener(this);
        findViewById(R.id.btn_paste).setOnClickListener(this);
        findViewById(R.id.btn_go).setOnClickListener(clickListener);
        findViewById(R.id.btn_jump).setOnClickListener(clickListener);
    }

    @Override
    public void onClick (View view) {
        int id = view.getId();
        if (id==R.id.btn_paste) {
            // Whatever the clipboard holds replaces the link field, with no check that it is a
            // link.
            String txt = ClipUtil.readClipboard(this);
            linkInput.setText(txt);
        } else if (id==R.id.btn_copy) {
            ClipUtil.copyText(this,textOutput.getText().toString());
            showToast("复制成功");
        }
    }

    @Override
    public void onRightClick () {
        super.onRightClick();
        TabUtils.openAgreement(this,6);
    }

    public final void requestExtraction(String link) {
        // The loading dialog stays until a handler message other than what=1 arrives, so it spans
        // the whole submit-and-check cycle.
        dialog = DialogUtil.showLoading(this,"正在提取文案...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Network work runs off the main thread; only taskId is written here, and every
                // other outcome is handed to the handler as a message.
                ApiResult result = TaskApi.createVideoTask(link);
                if (result.isSuccess()) {
                    taskId = result.getData();
                    // The first status check waits three seconds after the task is created.
                    handler.sendEmptyMessageDelayed(1,3000);
                } else if ("1001".equals(result.getCode())) {
                    handler.sendEmptyMessage(10);
                } else if ("1004".equals(result.getCode())) {
                    handler.sendEmptyMessage(11);
                } else if ("1006".equals(result.getCode())) {
                    handler.sendEmptyMessage(12);
                } else {
                    handler.sendMessage(handler.obtainMessage(0,result.getMsg()));
                }
            }
        }).start();
    }

    public final void pollExtractStatus() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reads the state of taskId; a successful reply carries a JSON string whose status
                // field decides the next step.
                ApiResult result = TaskApi.cancelTask(taskId);
                if (result.isSuccess()) {
                    try {
                        JSONObject data = new JSONObject(result.getData());
                        String status = HttpClient.getString(data,"status","");
                        // status "2" ends the chain with the text from fullText, "3" ends it with
                        // a failure toast, and any other value, including a missing field read as
                        // "", schedules another check in three seconds.
                        if ("2".equals(status)) {
                            String text = HttpClient.getString(data,"fullText","");
                            handler.sendMessage(handler.obtainMessage(2,text));
                        } else if ("3".equals(status)) {
                            handler.sendMessage(handler.obtainMessage(0,"提取文案失败，请稍后再试"));
                        } else {
                            //还在提取
                            handler.sendEmptyMessageDelayed(1,3000);
                        }
                    } catch (Exception e) {
                        // Data that is not valid JSON ends the chain with a failure toast instead
                        // of retrying.
                        handler.sendMessage(handler.obtainMessage(0,"提取文案失败，请稍后再试。"));
                    }
                } else {
                    // A failed request also ends the chain, since no further check is scheduled.
                    handler.sendMessage(handler.obtainMessage(0,result.getMsg()));
                }
            }
        }).start();
    }

    public final void loadVipStatus() {
        // The refresh reports back through the callback; on failure the member view keeps its old
        // data.
        ChatNavigator.refreshUserInfo(this,new ChatNavigator.UserInfoCallback() {
            @Override
            public void onResult (boolean success) {
                if (success) {
                    vipView.setUserInfo(UserSession.currentUser,2);
                }
            }
        });
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the request-99 screen triggers a refresh.
        if (resultCode==RESULT_OK
                && requestCode==99) {
            loadVipStatus();
        }
    }

    @Override
    public void onDestroy () {
        super.onDestroy();
        // Dropping pending what=1 messages ends the 3-second check chain; what a running check
        // posts later is dropped by the handler.
        handler.removeMessages(1);
    }
}
