/*
 * Runs one in-app purchase through Alipay or WeChat Pay and reports the outcome to a PayListener.
 * createOrder posts the order to the server on a worker thread. The signed order info comes back
 * to the Handler as message 1 (Alipay) or 4 (WeChat). Alipay's result arrives as message 2.
 * WeChat's result arrives through the broadcast receiver registered in the constructor. Both
 * success paths show a "please wait" dialog and post message 3 after 3 s, which calls
 * onPaySucceeded. Message 0 carries an error text for a toast. The single dialog field is shared
 * by all steps and is replaced each time a new loading dialog is shown.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import org.json.JSONObject;

public class PayManager {

    private static final String WECHAT_APPID = "YOUR_WECHAT_APP_ID";

    public Context context;
    public PayListener listener;
    public AlertDialog dialog;
    public BroadcastReceiver receiver;

    public PayManager(Context context, PayListener listener) {
        this.context = context;
        this.listener = listener;

        // The receiver reads the int extra "wechatPayCode". A missing extra defaults to -1, and
        // any non-zero code is reported as a failure. A null intent only closes the dialog and
        // notifies nobody.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 关闭付款对话框
                dismissDialog();
                if (intent != null) {
                    int code = intent.getIntExtra("wechatPayCode", -1);
                    if (0 == code) {
                        dialog = DialogUtil.showLoading(PayManager.this.context, "请稍候...");
                        // 延期3s再回调支付成功
                        handler.sendEmptyMessageDelayed(3, 3000);
                    } else {
                        if (null != PayManager.this.listener) {
                            PayManager.this.listener.onPayFailed();
                        }
                    }
                }
            }
        };
        // The receiver stays registered until unregisterReceiver is called, so owners should call
        // it when they are finished with this object.
        EventLogger.register(context, "dniu_wechat_pay", receiver);
    }

    public void payWithAlipay(String category, String productID, String subject, int price) {
        createOrder(category, productID, subject, price, 1);
    }

    public void payWithWechat(String category, String productID, String subject, int price) {
        createOrder(category, productID, subject, price, 2);
    }

    /**
     * The paytype value selects the flow: 1 is Alipay and anything else is WeChat (see the branch
     * below). The loading dialog shown here stays up until an error, the Alipay result or the
     * WeChat broadcast dismisses it.
     */
    public final void createOrder(final String category, final String productID, final String subject,
            final int price, final int paytype) {
        // 支付中对话框
        dialog = DialogUtil.showLoading(context, "支付中…");

        // Networking runs off the calling thread. Its results return only through handler
        // messages, so all UI work happens on the handler's thread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    JSONObject params = new JSONObject();
                    params.put("terminalType", 0);
                    params.put("productType", category);
                    params.put("prodId", productID);
                    params.put("subject", subject);
                    params.put("payType", paytype);
                    params.put("price", price);
                    // 请求生成订单
                    ApiResult result = ApiResult.parse(
                            HttpClient.post(Constants.ORDER_URL, params));
                    if (result.isSuccess()) {
                        JSONObject data = new JSONObject(result.getData());
                        // A missing signOrderInfo becomes an empty string. That empty string is
                        // still passed on to the payment step rather than treated as an error.
                        String orderinfo = HttpClient.getString(data, "signOrderInfo", "");
                        if (1 == paytype) {
                            handler.sendMessage(handler.obtainMessage(1, orderinfo));
                        } else {
                            handler.sendMessage(handler.obtainMessage(4, orderinfo));
                        }
                    } else {
                        handler.sendMessage(handler.obtainMessage(0, result.getMsg()));
                    }
                } catch (Exception e) {
                    // Any exception, including a failed HTTP call or bad JSON, becomes message 0
                    // with a fixed text. The user sees a toast and the listener is not called.
                    handler.sendMessage(handler.obtainMessage(0, "创建订单失败，请稍后再试"));
                }
            }
        }).start();
    }

    public final void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    public final void startAlipay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // The context must be an Activity for Alipay, or this cast throws inside the
                // worker thread. payV2 blocks until payment ends, which is why it runs on its own
                // thread.
                PayTask alipay = new PayTask((Activity) context);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(orderInfo, true);
                handler.sendMessage(handler.obtainMessage(2, result));
            }
        };

        // 启动支付服务线程
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    public final void startWechatPay(String info) {
        try {
            JSONObject orderInfo = new JSONObject(info);
            IWXAPI api = WXAPIFactory.createWXAPI(context, WECHAT_APPID);
            PayReq req = new PayReq();
            // The appid from the server wins. WECHAT_APPID is used only if the field is absent.
            req.appId = HttpClient.getString(orderInfo, "appid", WECHAT_APPID);
            req.partnerId = HttpClient.getString(orderInfo, "partnerid", "");
            req.prepayId = HttpClient.getString(orderInfo, "prepayid", "");
            req.packageValue = HttpClient.getString(orderInfo, "package", "");
            req.nonceStr = HttpClient.getString(orderInfo, "noncestr", "");
            req.timeStamp = HttpClient.getString(orderInfo, "timestamp", "");
            req.sign = HttpClient.getString(orderInfo, "sign", "");
            api.sendReq(req);
        } catch (Exception e) {
            // If the order JSON cannot be parsed, the user sees a toast, but the listener is never
            // told about the failure.
            dismissDialog();
            Toast.makeText(context, "微信支付失败，请稍后再试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This Handler has no Looper argument, so it binds to the thread that constructs PayManager.
     * That thread must have a Looper, usually the main thread.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (0 == msg.what) /* 错误 */ {
                // 关闭等待对话框
                dismissDialog();
                String errMsg = (String) msg.obj;
                Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
            } else if (1 == msg.what) /* 阿里支付 */ {
                String payinfo = (String) msg.obj;
                startAlipay(payinfo);
            } else if (2 == msg.what) /* 阿里支付结果 */ {
                // 关闭对话框
                dismissDialog();
                @SuppressWarnings("unchecked")
                Map<String, String> result = (Map<String, String>) msg.obj;
                String resultStatus = result.get("resultStatus");
                // TextUtils.equals is null-safe, so a map without resultStatus is treated as a
                // failure. Only "9000" counts as success.
                if (TextUtils.equals(resultStatus, "9000")) {
                    // 支付成功
                    dialog = DialogUtil.showLoading(context, "请稍候...");
                    // Message 3 fires 3000 ms later, first closing this "please wait" dialog and
                    // then calling onPaySucceeded.
                    handler.sendEmptyMessageDelayed(3, 3000);
                } else {
                    if (null != listener) {
                        listener.onPayFailed();
                    }
                }
            } else if (3 == msg.what) /* 支付成功 */ {
                dismissDialog();
                if (null != listener) {
                    listener.onPaySucceeded();
                }
            } else if (4 == msg.what) /* 启动微信支付 */ {
                String payinfo = (String) msg.obj;
                startWechatPay(payinfo);
            }
        }
    };

    public void unregisterReceiver() {
        if (null != context && null != receiver) {
            context.unregisterReceiver(receiver);
            // Clearing the field makes repeated calls harmless. Without this, a second
            // context.unregisterReceiver would throw for a receiver that is no longer registered.
            receiver = null;
        }
    }

    public interface PayListener {
        void onPayFailed();        /* 支付失败 */
        void onPaySucceeded();    /* 支付成功 */
    }
}
