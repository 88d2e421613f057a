/*
 * Shows the partner-upgrade screen. A worker thread fetches partner products, and the handler puts
 * the level "5" product on tab one and the level "6" product on tab two. The visible tab's product
 * becomes selectedProduct, and the pay dialog charges it through PayManager's Alipay or WeChat
 * call. A second path opens a QR-code dialog for the configured WeChat account, where the account
 * can be copied or the code saved once storage permission is granted. Fields are shared between
 * the worker thread, the handler and the dialog listeners, so products is read only after message
 * 2 arrives.
 */
package com.telreno.dniu.activity.my;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telreno.dniu.R;
import com.telreno.dniu.activity.BaseActivity;

import java.util.List;

import unnamed.ClipUtil;
import unnamed.DialogUtil;
import unnamed.ImageLoader;
import unnamed.AppConfig;
import unnamed.PayManager;
import unnamed.ViewClickListener;
import unnamed.PartnerProduct;
import unnamed.ProductApi;
import unnamed.StatusBarUtil;

/**************************************
 * 功能说明:升级合伙人
 *
 **************************************/
public class MyPartnerActivity extends BaseActivity implements OnClickListener {

    /**
     * Filled on the worker thread in loadProducts and read on the main thread only after message
     * 2. It stays null until then, or if the fetch returns null.
     */
    public List<PartnerProduct> products;
    /**
     * Last product in products whose level is "5", shown on tab one. Null when none matches.
     */
    public PartnerProduct levelOneProduct;
    /**
     * Last product in products whose level is "6", shown on tab two. Null when none matches.
     */
    public PartnerProduct levelTwoProduct;
    public ImageView bannerImage;
    public ImageView backButton;
    public TextView upgradeButton;
    public PayManager payHelper;
    /**
     * 1 picks the Alipay call and any other value picks the WeChat call in the pay dialog. It is
     * kept between openings, so each dialog starts on the last choice.
     */
    public int payType = 1;
    /**
     * Product the pay button charges. It is set by showProduct and is null until products load.
     */
    public PartnerProduct selectedProduct;
    public TextView courseText;
    public TextView tabOneButton;
    public TextView tabTwoButton;
    public TextView percentText;
    public TextView rebateText;
    /**
     * QR image captured by the share dialog's save button. It is written out only when the storage
     * permission result comes back granted.
     */
    public Bitmap screenshot;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_partner);

        StatusBarUtil.setupInsets(this, null);
        StatusBarUtil.setLightStatusBar(this);

        // payCallback is a field initialiser, so it has already run before onCreate and is
        // non-null here.
        payHelper = new PayManager(this, payCallback);

        // Views must exist before loadProducts, because the handler writes into them as soon as
        // message 2 arrives.
        initViews();

        loadProducts();
    }

    public final void loadProducts() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The fetch runs off the main thread, and views are touched only once the handler
                // receives message 2.
                products = ProductApi.getPartnerProducts();
                handler.sendEmptyMessage(2);
            }
        }).start();
    }

    public final void initViews() {
        bannerImage = findViewById(R.id.banner_img);
        RelativeLayout.LayoutParams bannerParams =
                (RelativeLayout.LayoutParams) bannerImage.getLayoutParams();
        // Integer math multiplies before dividing. For example, a 1080 px wide screen gives a 720
        // px tall banner.
        bannerParams.height = ClipUtil.getScreenWidth(this) * 2 / 3; // 显示三分之二高度
        bannerImage.setLayoutParams(bannerParams);
        courseText = findViewById(R.id.details);
        tabOneButton = findViewById(R.id.tab_one);
        tabTwoButton = findViewById(R.id.tab_two);
        tabOneButton.setOnClickListener(this);
        tabTwoButton.setOnClickListener(this);
        percentText = findViewById(R.id.percent);
        rebateText = findViewById(R.id.rebate);
        backButton = findViewById(R.id.back);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
        // Pushes the back button down by the status bar height so it is not drawn under the status
        // bar.
        params.topMargin = ClipUtil.getStatusBarHeight(this);
        backButton.setLayoutParams(params);
        backButton.setOnClickListener(clickListener);
        upgradeButton = findViewById(R.id.share);
        upgradeButton.setOnClickListener(clickListener);

        findViewById(R.id.wechat_layout).setOnClickListener(this);
    }

    /**
     * Handles back and the upgrade button, while the tabs and the WeChat row go through this
     * activity's onClick.
     */
    public ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    onBackPressed();
                    break;
                case R.id.share:
                    showPayDialog();
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wechat_layout:
                // With no QR url configured, a DialogUtil dialog is shown in place of the share
                // dialog and nothing else happens.
                if (TextUtils.isEmpty(AppConfig.wechatQrUrl)) {
                    DialogUtil.showDialog(this, "");
                    return;
                }

                // Stored in the inherited dialog field; onPermissionResult later calls
                // dismissDialog() before saving the image.
                dialog = showShareDialog();

                break;
            case R.id.tab_one:
                selectLevel(1);
                break;
            case R.id.tab_two:
                selectLevel(2);
                break;
        }
    }

    public final void selectLevel(int type) {
        // Both tabs are reset first so only one ends up highlighted. Any type other than 1 selects
        // tab two.
        tabOneButton.setBackground(null);
        tabTwoButton.setBackground(null);
        tabOneButton.setTextColor(Color.parseColor("#99FFFFFF"));
        tabTwoButton.setTextColor(Color.parseColor("#99FFFFFF"));
        if (type == 1) {
            tabOneButton.setBackgroundResource(R.drawable.shape_corner);
            tabOneButton.setTextColor(Color.parseColor("#FFFFFF"));
            // Switching tabs changes selectedProduct, so the pay dialog charges the product of the
            // visible tab.
            showProduct(levelOneProduct, type);
        } else {
            tabTwoButton.setBackgroundResource(R.drawable.shape_corner);
            tabTwoButton.setTextColor(Color.parseColor("#FFFFFF"));
            showProduct(levelTwoProduct, type);
        }
    }

    /**************************************
     * 功能说明:官方微信二维码
     *
     **************************************/
    public AlertDialog showShareDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // show() runs before the window is configured because the AlertDialog installs its own
        // layout when shown. Setting the content afterwards replaces that layout.
        dialog.show();
        Window window = dialog.getWindow();
        LayoutParams params = window.getAttributes();
        // Full-width window, as tall as its content and centred on screen.
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
        window.setContentView(R.layout.dialog_share);

        final ImageView qrImage = window.findViewById(R.id.qr_img);
        ImageLoader.load(this, AppConfig.wechatQrUrl, qrImage);

        final TextView shareText = window.findViewById(R.id.wechat);
        shareText.setText(AppConfig.wechatAccount);

        window.findViewById(R.id.copy_button).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Copies the account text exactly as shown in the dialog.
                ClipUtil.copyText(MyPartnerActivity.this, shareText
                        .getText().toString());
                showToast("复制成功");
            }
        });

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
                        // Snapshots the QR view from its drawing cache before the cache is
                        // destroyed. The save itself waits for the permission result.
                        qrImage.setDrawingCacheEnabled(true);
                        screenshot = Bitmap.createBitmap(qrImage.getDrawingCache());
                        qrImage.destroyDrawingCache();

                        // Request code 98 is the one onPermissionResult checks before saving.
                        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 98);

                    }
                });

        return dialog;
    }

    @Override
    public void onPermissionResult(int requestCode, int[] grantResults) {
        super.onPermissionResult(requestCode, grantResults);
        // Only the first grant result is checked, and only request 98 leads to a save. A denied or
        // empty result leaves screenshot unsaved.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 98) {

                dismissDialog();

                // screenshot stays null unless the share dialog's save button was pressed.
                if (screenshot != null) {
                    saveScreenshot(screenshot);
                }
            }
        }
    }

    public final void saveScreenshot(Bitmap bitmap) {
        try {
            // The millisecond timestamp gives each save a distinct file name.
            String fileName = "抖牛榜官方微信" + System.currentTimeMillis()
                    + ".jpg";
            // A false return and an exception both end in the same failure toast.
            if (ClipUtil.saveImage(this, bitmap, fileName)) {
                showToast("保存成功");
            } else {
                showToast("保存失败");
            }
        } catch (Exception e) {
            showToast("保存失败");
        }
    }

    public final void pickLevelProducts() {
        // A null or empty list leaves both level fields unchanged. If several products share a
        // level, the last one in the list wins; levels other than "5" and "6" are ignored.
        if (products != null && products.size() > 0) {
            for (PartnerProduct product : products) {
                if ("5".equals(product.getLevel())) {
                    levelOneProduct = product;
                } else if ("6".equals(product.getLevel())) {
                    levelTwoProduct = product;
                }
            }
        }
    }

    public PayManager.PayListener payCallback = new PayManager.PayListener() {
        @Override
        public void onPaySucceeded() {
            showToast("升级成功");
            // RESULT_OK tells the caller the upgrade went through, and then the screen closes.
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onPayFailed() {
            // 失败
        }
    };

    public final void showProduct(PartnerProduct product, int level) {
        // A null product leaves the texts as they were but clears selectedProduct, so the pay
        // button charges nothing rather than the previous tab's product.
        selectedProduct = product;
        // Both levels set the same button and course texts; for example, a price of 99 gives
        // "99元升级合伙人". A level other than 1 or 2 updates only the two percentages.
        if (product != null) {
            percentText.setText(product.getPercent() + "%");
            rebateText.setText(product.getRebate() + "%");
            if (level == 1) {
                upgradeButton.setText(product.getPrice() + "元升级合伙人");
                courseText.setText("合伙人专属课程");
            } else if (level == 2) {
                upgradeButton.setText(product.getPrice() + "元升级合伙人");
                courseText.setText("合伙人专属课程");
            }
        }
    }

    /**
     * Builds the payment picker. payType carries the chosen method between openings, and the pay
     * button sends selectedProduct through payHelper.
     */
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

        payOption1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swapping the two icons marks the active option. payType is written at once,
                // before the pay button is pressed.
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
                        // The dialog closes before any check, so a missing product or a bad amount
                        // ends silently.
                        dialog.cancel();

                        if (selectedProduct != null) {
                            try {
                                // The charge uses getPayAmount, not the getPrice shown on the
                                // button, and must parse as a whole number. "99" gives 99, while
                                // "9.9" throws and the catch below drops the payment.
                                int price = Integer.parseInt(selectedProduct.getPayAmount());
                                if (payType == 1) {
                                    payHelper.payWithAlipay("0", selectedProduct.getId(), "升级合伙人", price);
                                } else {
                                    payHelper.payWithWechat("0", selectedProduct.getId(), "升级合伙人", price);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                });

        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // payHelper is unregistered here, pairing with its creation in onCreate.
        if (payHelper != null) {
            payHelper.unregisterReceiver();
        }
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                pickLevelProducts();
                // Once products arrive, tab one's product is shown and becomes the default
                // selection.
                showProduct(levelOneProduct, 1);
            }
        }
    };
}
