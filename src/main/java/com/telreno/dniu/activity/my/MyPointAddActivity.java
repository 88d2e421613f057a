/*
 * Lets the user buy points. A worker thread fetches point products, the handler fills the grid and
 * preselects the first item, and tapping a cell changes the selection and its discounted price
 * text. The pay dialog multiplies the selected amount by the user's discount, rounds it to a whole
 * number and sends it through PayManager by the chosen method. A successful payment reloads the
 * user through ChatNavigator and then redraws the balance. A RESULT_OK return from the VIP screen
 * reloads the user to redraw the VIP view.
 */
package com.telreno.dniu.activity.my;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telreno.dniu.R;
import com.telreno.dniu.activity.BaseActivity;
import com.telreno.dniu.util.view.VipView;

import java.text.DecimalFormat;
import java.util.List;

import unnamed.ChatNavigator;
import unnamed.PayManager;
import unnamed.SizeFormatter;
import unnamed.UserInfo;
import unnamed.UserSession;
import unnamed.PointProduct;
import unnamed.ViewClickListener;
import unnamed.ProductApi;
import unnamed.PointAdapter;

/**************************************
 * 功能说明:点数充值
 *
 **************************************/
public class MyPointAddActivity extends BaseActivity {

    public VipView vipView;
    public TextView balanceText;
    public TextView titleText;
    public TextView priceText;
    public GridView gridView;
    public PointAdapter gridAdapter;
    /**
     * Written by the worker thread in loadProducts and handed to the main thread through message
     * 2.
     */
    public List<PointProduct> productList;
    /**
     * Item the pay dialog charges: the first product after loading, then the last tapped cell.
     */
    public PointProduct selectedItem;
    public PayManager payHelper;
    /**
     * 1 picks the Alipay call and any other value picks the WeChat call. It is kept between dialog
     * openings.
     */
    public int payType = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_point_add);

        payHelper = new PayManager(this, payCallback);

        initViews();
        refreshBalance();

        loadProducts();
    }

    /**
     * Does nothing with no signed-in user, so the balance keeps its previous text.
     */
    public final void refreshBalance() {
        UserInfo userInfo = UserSession.currentUser;
        if (userInfo != null) {
            vipView.setUser(userInfo, 4);
            balanceText.setText(UserSession.currentUser.getPoints());
        }
    }

    public final void loadProducts() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The fetch runs off the main thread, and the grid and texts are touched only once
                // the handler receives message 2.
                productList = ProductApi.getPointProducts();
                handler.sendEmptyMessage(2);
            }
        }).start();
    }

    public final void initViews() {
        setTitleListeners(findViewById(R.id.title));

        vipView = findViewById(R.id.vip_view);
        vipView.setOnClickListener(clickListener);

        balanceText = findViewById(R.id.balance);
        // titleText holds the item title from R.id.price, and priceText holds the formatted amount
        // from R.id.points.
        titleText = findViewById(R.id.price);
        priceText = findViewById(R.id.points);
        findViewById(R.id.pay_button).setOnClickListener(clickListener);

        gridView = findViewById(R.id.grid);
        gridAdapter = new PointAdapter(this);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                selectedItem = gridAdapter.getItem(position);
                // A null item leaves the previous selection in place. With no signed-in user there
                // is no discount, and the points show the plain amount.
                if (selectedItem != null) {
                    gridAdapter.setSelected(selectedItem);
                    titleText.setText(selectedItem.getTitle());
                    priceText.setText(SizeFormatter.formatPrice(selectedItem.getAmount(),
                            UserSession.currentUser == null ? null : UserSession.currentUser.getDiscount()));
                }
            }
        });
    }

    public ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.pay_button:
                    showPayDialog();
                    break;
                case R.id.vip_view:
                    // Request code 99 is matched in onActivityResult to reload the user after the
                    // VIP screen returns RESULT_OK.
                    openActivityForResult(MyVipActivity.class, 99);
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 99) {
                // Only the VIP view is redrawn after a successful reload.
                ChatNavigator.refreshUserInfo(this, new ChatNavigator.UserInfoCallback() {

                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            vipView.setUser(UserSession.currentUser, 4);
                        }
                    }
                });
            }
        }
    }

    public AlertDialog showPayDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Window window = dialog.getWindow();
        LayoutParams params = window.getAttributes();
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
        window.setContentView(R.layout.dialog_pay);

        final View payOption1 = window.findViewById(R.id.pay_option_1);
        final ImageView payIcon1 = (ImageView) window.findViewById(R.id.pay_icon_1);
        final View payOption2 = window.findViewById(R.id.wechat_layout);
        final ImageView payIcon2 = (ImageView) window.findViewById(R.id.pay_icon_2);

        // Each option swaps the two icons and sets payType at once, before the pay button is
        // pressed.
        payOption1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = 1;
                payIcon1.setImageResource(R.drawable.ic_pay_icon_2);
                payIcon2.setImageResource(R.drawable.ic_pay_icon_1);
            }
        });
        payOption2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = 2;
                payIcon1.setImageResource(R.drawable.ic_pay_icon_1);
                payIcon2.setImageResource(R.drawable.ic_pay_icon_2);
            }
        });
        // The dialog opens on the method chosen last time, which is the one it pays with.
        if (payType == 2) payOption2.callOnClick();
        window.findViewById(R.id.back_button).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });

        window.findViewById(R.id.pay_button).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog closes first, so a missing item or a failing calculation ends
                        // silently.
                        dialog.cancel();

                        if (selectedItem != null) {
                            try {
                                // Price is amount × discount ÷ 10; for example, amount "100" with
                                // discount "8.5" gives 85.0 and charges 85. With no signed-in user
                                // or a non-numeric field the expression throws, and the catch
                                // below drops the payment.
                                double price = Double.parseDouble(selectedItem.getAmount())
                                        * Double.parseDouble(UserSession.currentUser.getDiscount()) / 10;
                                // DecimalFormat("0") rounds half to even by default, so 94.5
                                // becomes 94 and 95.5 becomes 96 before parsing back to int.
                                int payPrice = Integer.parseInt(
                                        new DecimalFormat("0").format(price));
                                if (payType == 1) {
                                    payHelper.payWithAlipay("1", selectedItem.getId(), "点数充值", payPrice);
                                } else {
                                    payHelper.payWithWechat("1", selectedItem.getId(), "点数充值", payPrice);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                });

        return dialog;
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                // The adapter gets the list even when it is null or empty. Only a non-empty list
                // preselects its first item.
                gridAdapter.setData(productList);
                if (productList != null && productList.size() > 0) {
                    selectedItem = productList.get(0);
                    gridAdapter.setSelected(selectedItem);
                    titleText.setText(selectedItem.getTitle());
                    // Same title and discounted price text as a grid tap, so the first item looks
                    // selected from the start.
                    priceText.setText(SizeFormatter.formatPrice(selectedItem.getAmount(),
                            UserSession.currentUser == null ? null : UserSession.currentUser.getDiscount()));
                }
            }
        }
    };

    public PayManager.PayListener payCallback = new PayManager.PayListener() {
        @Override
        public void onPaySucceeded() {
            showToast("支付成功");
            // Points are reloaded from the user record after payment, and the balance is redrawn
            // only if that reload succeeds. The screen stays open for further purchases.
            ChatNavigator.refreshUserInfo(MyPointAddActivity.this, new ChatNavigator.UserInfoCallback() {

                @Override
                public void onResult(boolean success) {
                    if (success) {
                        refreshBalance();
                    }
                }
            });
        }

        @Override
        public void onPayFailed() {
            // 失败
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // payHelper is unregistered here, pairing with its creation in onCreate.
        if (payHelper != null) {
            payHelper.unregisterReceiver();
        }
    }
}
