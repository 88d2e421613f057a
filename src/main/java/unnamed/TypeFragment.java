/*
 * Reads the brief, sends it together with getType() to TaskApi.createAiText on a new thread, and
 * posts the reply back to the main thread through a Handler to fill the result box. The create and
 * copy buttons share one onClick, which tells them apart by view id. Subclasses change the
 * creation kind by overriding getType.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.telreno.dniu.R;

/**
 * One AI copywriting form, a tab of AiTxtAddActivity: the brief goes to the server
 * (TaskApi.createAiText) under the creation type, and the text it returns shows below, ready to
 * copy. Argument "type": "1" 带货口播文案, "2" 直播脚本; the other tabs are the subclasses.
 */
public class TypeFragment extends PermissionFragment implements View.OnClickListener {

    public EditText contentInput;
    public EditText resultOutput;

    public String getType() {
        // Falls back to "1" both when there are no arguments and when they hold no "type" key.
        return getArguments() == null ? "1" : getArguments().getString("type", "1");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ai_type, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        contentInput = mView.findViewById(R.id.et_content);
        resultOutput = mView.findViewById(R.id.et_result);
        mView.findViewById(R.id.tv_create).setOnClickListener(this);
        mView.findViewById(R.id.tv_copy).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Copies whatever the result box holds, even when it is empty.
        if (v.getId() == R.id.tv_copy) {
            ClipUtil.copyText(mContext, resultOutput.getText().toString());
            toast("复制成功");
            return;
        }
        // The brief is trimmed, so one of only spaces counts as empty.
        final String content = contentInput.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            toast("请先输入创作内容");
            return;
        }
        mDialog = DialogUtil.showLoading(mContext, "AI正在创作中...");
        // Bound to the main looper so the worker can hand the reply back to the UI thread, where
        // the dialog and views must be touched.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A blocking network call, hence the worker thread; getType is also read on that
                // thread.
                final ApiResult result = TaskApi.createAiText(getType(), content);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is dismissed first on both outcomes, so a failure never
                        // leaves the loading dialog on screen.
                        dismissDialog();
                        if (result.isSuccess()) {
                            resultOutput.setText(result.getData());
                        } else {
                            toast(result.getMsg());
                        }
                    }
                });
            }
        }).start();
    }
}
