/*
 * Receives an authorization result from the open-platform SDK and binds the returned auth code to
 * the user's account. onCreate passes the incoming Intent to handleIntent, with this activity as
 * the event handler. A successful auth response in onResp starts a worker thread that calls
 * AccountApi.bindCode. The outcome is posted to the handler, which shows a toast on the main
 * thread and finishes the activity.
 */
package com.telreno.dniu.activity.tiktok;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;

import unnamed.AccountApi;
import unnamed.ApiResult;
import unnamed.DouYinEventHandler;
import unnamed.DouYinOpenApi;
import unnamed.DouYinOpenFactory;
import unnamed.DouYinRequest;
import unnamed.DouYinResponse;
import unnamed.EventLogger;

public class DouYinEntryActivity extends AppCompatActivity implements DouYinEventHandler {

    public DouYinOpenApi douYinOpenApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        douYinOpenApi = DouYinOpenFactory.create(this);
        douYinOpenApi.handleIntent(this.getIntent(), this);
    }

    @Override
    public void onErrorIntent(Intent intent) {
        Toast.makeText(this, "抖音授权失败", Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onReq(DouYinRequest douYinRequest) {
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                Toast.makeText(DouYinEntryActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
            } else if (msg.what == 1) {
                EventLogger.logEvent(DouYinEntryActivity.this, "dniu_getdycode_success");
                Toast.makeText(DouYinEntryActivity.this, "绑定成功", Toast.LENGTH_LONG).show();
            }
            finish();
        }
    };

    @Override
    public void onResp(DouYinResponse baseResp) {
        final int TIKTOK_AUTH = 2;
        // Only responses of type 2 are handled here; responses of any other type are ignored.
        if (baseResp.getType() == TIKTOK_AUTH) {
            Authorization.Response resp = (Authorization.Response) baseResp;
            if (baseResp.isSuccess()) {
                updCode(resp.authCode);
            } else {
                // The failure toast appends the response's grantedPermissions.
                Toast.makeText(DouYinEntryActivity.this, "授权失败" + resp.grantedPermissions, Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * The bind call runs off the main thread, and its result goes back only through handler
     * messages: 1 on success, or 0 carrying the API message.
     */
    private void updCode(final String authCode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiResult apiResult = AccountApi.bindCode("0", authCode, "");
                if (apiResult.isSuccess()) {
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendMessage(handler.obtainMessage(0, apiResult.getMsg()));
                }
            }
        }).start();
    }
}
