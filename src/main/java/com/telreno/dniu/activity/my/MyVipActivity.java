/*
 * Runs the membership screen: a profile header, three membership packages chosen by tabs, and
 * dialogs for paying, redeeming a code and viewing account details. onCreate binds the views and
 * fills the header from UserSession.currentUser. It may open a dialog chosen by the "open" intent
 * extra, then fetches the package list on a worker thread. The shown worker threads never touch
 * views; they post codes to messageHandler, which on the main thread binds packages, shows a
 * failure toast or opens the redemption success dialog. A successful payment, any exchange result
 * and a finished redemption each end with setResult(RESULT_OK) and finish, and currentDialog is
 * the shared slot used to close a dialog still on screen.
 */
package com.telreno.dniu.activity.my;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telreno.dniu.R;
import com.telreno.dniu.activity.BaseActivity;
import com.telreno.dniu.util.view.TitleLayout;
import com.telreno.dniu.util.view.VipLevelView;

import java.util.List;

import org.json.JSONObject;

import unnamed.ApiResult;
import unnamed.ApiService;
import unnamed.DialogUtil;
import unnamed.ExchangeHelper;
import unnamed.HttpClient;
import unnamed.ImageLoader;
import unnamed.PayManager;
import unnamed.ProductApi;
import unnamed.SizeFormatter;
import unnamed.TabUtils;
import unnamed.UserSession;
import unnamed.ViewClickListener;
import unnamed.VipProduct;

/**
 * Handles clicks for the three tabs and the details link itself; the four action views are routed
 * to viewClickListener instead.
 */
public class MyVipActivity
        extends BaseActivity
        implements View.OnClickListener {

    /**
     * The title bar's right-hand text is visible only to level "0" users with no phone, as set in
     * refreshUserInfo. The exchange dialog it opens is kept in currentDialog so the exchange
     * callback can close it.
     */
    @Override
    public void onRightClick() {
        super.onRightClick();
        currentDialog = exchangeHelper.showExchangeDialog();
    }

    /**
     * Built during field initialization, so it captures this activity before onCreate runs. The
     * callback does not branch on isSuccess: on any result it closes currentDialog if still
     * showing, reports RESULT_OK and finishes.
     */
    public ExchangeHelper exchangeHelper =
            new ExchangeHelper(
                    this,
                    new ExchangeHelper.Callback() {

                        @Override
                        public void onResult(boolean isSuccess) {
                            if (currentDialog != null
                                    && currentDialog.isShowing()) {
                                currentDialog.cancel();
                            }
                            setResult(RESULT_OK);
                            finish();
                        }
                    });

    // 弹框
    public final AlertDialog createExchangeConfirmDialog(final String inviteCode) {
        // Second step of redemption, opened from the code dialog's OK button, asking the user to
        // confirm the account before redeemCode runs. Cancelling here leaves the code dialog open
        // for editing; confirming closes only this dialog.
        final AlertDialog dialog =
                new AlertDialog.Builder(this).create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // show() comes before setContentView because an AlertDialog installs its own content when
        // first shown, so a layout set earlier would be replaced. The other dialogs follow the
        // same order.
        dialog.show();
        Window window = dialog.getWindow();

        WindowManager.LayoutParams wmlp = window.getAttributes();
        wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wmlp);
        window.setGravity(Gravity.CENTER);

        window.setContentView(R.layout.dialog_redeem_code_confirm);

        TextView titleView =
                (TextView) window.findViewById(R.id.title);

        // Html.fromHtml renders the font tag so only the account text is coloured; this reads
        // UserSession.currentUser directly, so a signed-in user is required here.
        titleView.setText(
                Html.fromHtml(
                        "正在为 <font color='#FF4D4F'>" +
                                UserSession.currentUser.getAccount() +
                                "</font> 兑换会员，请确认账号无误后继续",
                        Html.FROM_HTML_MODE_LEGACY));

        View cancelButton =
                window.findViewById(R.id.confirmCancel);
        View okButton =
                window.findViewById(R.id.confirmOk);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this confirm dialog, then starts the request with the code exactly as
                // typed, without trimming.
                dialog.cancel();

                redeemCode(inviteCode);
            }
        });

        return dialog;
    }

    //产品列表
    public List<VipProduct> productList;
    // title
    public TitleLayout titleLayout;

    // 头像
    public ImageView avatarView;
    // 昵称
    public TextView nameView;
    // 开通会员
    public TextView openVipButton;
    // 会员等级
    public VipLevelView vipLevelView;
    /**
     * Opens the account-details dialog; shown only to members, meaning any level other than "0".
     */
    public TextView detailLink;

    // tab
    public HorizontalScrollView scrollView;
    /**
     * Tabs one to three map in order to the packages of level 2, 3 and 4; see selectTab.
     */
    public View tabOne;
    public View tabTwo;
    public View tabThree;

    // 套餐信息
    public TextView saveText;
    // 套餐名称
    public TextView productName1;
    public TextView productName2;
    public TextView productName3;

    /**
     * Struck-through original prices, set up in bindViews; saving1 to saving3 hold each package's
     * saved amount.
     */
    public TextView originalPrice1;
    public TextView originalPrice2;
    public TextView originalPrice3;
    public TextView saving1;
    public TextView saving2;
    public TextView saving3;

    // 选中套餐
    public TextView selectedName;
    /**
     * The panel for the current package, filled by showProduct whenever a tab is chosen or
     * packages first load.
     */
    public TextView selectedDesc;
    public TextView selectedDetail;
    public TextView selectedTag;
    public TextView selectedNote;
    public TextView discountText;

    //弹框
    public AlertDialog currentDialog;

    // 启动时要直接打开的弹框："1" 兑换码，"2" 会员信息
    public String openType;

    // 会员等级2 套餐
    public VipProduct productLevel2;
    // 会员等级3 套餐
    public VipProduct productLevel3;
    // 会员等级4 套餐
    public VipProduct productLevel4;
    // 微信\支付宝
    public PayManager payManager;

    // 支付类型
    public int payType = 1;

    /**
     * Must run after setContentView, since every lookup targets the activity layout, and before
     * refreshUserInfo or any handler message, because those write into these fields. Tab and link
     * clicks go to onClick, while the four action views go through viewClickListener.
     */
    public final void bindViews() {
        // title
        titleLayout =
                findViewById(R.id.title_layout);
        setTitleListeners(titleLayout);

        // 头像
        avatarView = findViewById(R.id.avatar);
        // 昵称
        nameView = findViewById(R.id.name);
        // 开通会员
        openVipButton = findViewById(R.id.openVip);
        // 会员等级
        vipLevelView = findViewById(R.id.vipLevelView);
        detailLink = findViewById(R.id.link);
        detailLink.setOnClickListener(this);

        // tab
        scrollView =
                findViewById(R.id.scroll_view);
        tabOne = findViewById(R.id.tab1);
        tabTwo = findViewById(R.id.tab2);
        tabThree = findViewById(R.id.tab3);
        tabOne.setOnClickListener(this);
        tabTwo.setOnClickListener(this);
        tabThree.setOnClickListener(this);

        // 套餐信息
        saveText = findViewById(R.id.save);

        productName1 = findViewById(R.id.productName1);
        productName2 = findViewById(R.id.productName2);
        productName3 = findViewById(R.id.productName3);

        originalPrice1 =
                findViewById(R.id.originalPrice1);
        originalPrice2 =
                findViewById(R.id.originalPrice2);
        originalPrice3 =
                findViewById(R.id.originalPrice3);
        saving1 = findViewById(R.id.saving1);
        saving2 = findViewById(R.id.saving2);
        saving3 = findViewById(R.id.saving3);

        // OR-ing keeps the existing paint flags and only adds the strike-through line.
        originalPrice1.setPaintFlags(
                originalPrice1.getPaintFlags() |
                        Paint.STRIKE_THRU_TEXT_FLAG);

        originalPrice2.setPaintFlags(
                originalPrice2.getPaintFlags() |
                        Paint.STRIKE_THRU_TEXT_FLAG);

        originalPrice3.setPaintFlags(
                originalPrice3.getPaintFlags() |
                        Paint.STRIKE_THRU_TEXT_FLAG);

        // 选中套餐
        selectedName =
                findViewById(R.id.selectName);
        selectedDesc =
                findViewById(R.id.selectDesc);
        selectedDetail =
                findViewById(R.id.selectDetail);
        selectedTag =
                findViewById(R.id.selectTag);
        selectedNote =
                findViewById(R.id.selectNote);
        discountText =
                findViewById(R.id.discount);

        findViewById(R.id.openNow).setOnClickListener(viewClickListener);
        findViewById(R.id.payWeb).setOnClickListener(viewClickListener);
        findViewById(R.id.weChat).setOnClickListener(viewClickListener);
        findViewById(R.id.have).setOnClickListener(viewClickListener);
    }

    /**
     * Dispatches by view id. The pay view opens the payment dialog without storing it, while the
     * have view opens the code dialog and stores it in currentDialog so a later success can close
     * it.
     */
    public ViewClickListener viewClickListener =
            new ViewClickListener() {

                @Override
                public void onViewClick(View view) {
                    int viewId = view.getId();
                    if (viewId == R.id.openNow) {
                        createPayDialog();
                    }


                    else if (viewId == R.id.weChat) {
                        TabUtils.openAgreement(MyVipActivity.this, 3);
                    }



                    else if (viewId == R.id.payWeb) {
                        DialogUtil.showDialog(MyVipActivity.this, "");
                    }
                    else if (viewId == R.id.have) {
                        currentDialog = createRedeemCodeDialog();
                    }
                }
            };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before bindViews looks up any view.
        setContentView(R.layout.my_activity_vip);

        // Created before bindViews, so the pay dialog can always reach it; onDestroy calls
        // unregisterReceiver on it.
        payManager = new PayManager(this, payCallback);

        // Read once here and checked by refreshUserInfo to open a dialog at start-up; a missing
        // extra gives null, which opens nothing.
        openType = getIntent().getStringExtra("open");

        bindViews();
        refreshUserInfo();
        // Started last, so every view is bound before the package message can arrive.
        loadProductList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (payManager != null) {
            payManager.unregisterReceiver();
        }
    }

    /**
     * Success shows a toast, reports RESULT_OK and finishes; failure does nothing and leaves the
     * user on this screen.
     */
    public PayManager.PayListener payCallback =
            new PayManager.PayListener() {
                @Override
                public void onPaySucceeded() {
                    showToast("开通成功");

                    setResult(RESULT_OK);

                    finish();
                }

                @Override
                public void onPayFailed() {

                }
            };

    // 刷新用户信息
    public final void refreshUserInfo() {
        // Without a signed-in user the header keeps its layout defaults, but the openType dialogs
        // below still open.
        if (UserSession.currentUser != null) {
            nameView.setText(UserSession.currentUser.getNickname());
            ImageLoader.load(this,
                    UserSession.currentUser.getAvatar(),
                    avatarView);

            // Example: level "0" with phone "" shows the exchange entry; level "0" with a phone,
            // or any other level, hides it.
            if ("0".equals(UserSession.currentUser.getLevel())
                    && TextUtils.isEmpty(UserSession.currentUser.getPhone())) {
                titleLayout.setRightTextShow(true);
            }

            else {
                titleLayout.setRightTextShow(false);
            }

            // free
            if ("0".equals(UserSession.currentUser.getLevel())) {
                openVipButton.setVisibility(View.VISIBLE);
                vipLevelView.setVisibility(View.GONE);
                detailLink.setVisibility(View.GONE);
            }

            // vip
            else {
                openVipButton.setVisibility(View.GONE);
                vipLevelView.setVisibility(View.VISIBLE);
                detailLink.setVisibility(View.VISIBLE);
            }
        }


        // Checked on every call and openType is never reset, so calling refreshUserInfo again
        // reopens the same dialog.
        if ("1".equals(openType)) {
            currentDialog = createRedeemCodeDialog();
        }


        else if ("2".equals(openType)) {
            // The returned dialog is not kept, so the redemption success handler cannot close it.
            createUserInfoDialog();
        }
    }

    private static final int LOAD_PRODUCT_LIST_SUCCESS = 2;

    // 加载套餐
    public final void loadProductList() {
        // The fetch runs off the main thread; the result is handed over through the productList
        // field plus a code-2 message, and the handler reads the field on the main thread. The
        // message is sent even if the fetch yields null, in which case bindProductViews does
        // nothing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                productList = ProductApi.fetchProducts();
                messageHandler.sendEmptyMessage(LOAD_PRODUCT_LIST_SUCCESS);

            }
        }).start();

    }
    // 套餐map
    public final void bindProductViews() {
        // Needs at least three items; with fewer, no tab is filled and the level fields stay as
        // they were. Items are matched by level, not position: levels "4", "2", "3" still fill tab
        // one from level 2. Other levels are ignored, and for a repeated level the last item wins.
        if (productList != null && productList.size() >= 3) {
            for (VipProduct vipProduct : productList) {
                if ("2".equals(vipProduct.getLevel())) {
                    productLevel2 = vipProduct;
                }

                else if ("3".equals(vipProduct.getLevel())) {
                    productLevel3 = vipProduct;
                }

                else if ("4".equals(vipProduct.getLevel())) {
                    productLevel4 = vipProduct;
                }
            }

            if (productLevel2 != null) {
                productName1.setText(productLevel2.getName());
                // Values are shown as returned, after the label; e.g. a saving of "30" reads
                // 立省30元.
                originalPrice1.setText("原价" + productLevel2.getOriginalPrice());
                saving1.setText("立省" + productLevel2.getSaving() + "元");
            }


            if (productLevel3 != null) {
                productName2.setText(productLevel3.getName());
                originalPrice2.setText("原价" + productLevel3.getOriginalPrice());
                saving2.setText("立省" + productLevel3.getSaving() + "元");
            }


            if (productLevel4 != null) {
                productName3.setText(productLevel4.getName());
                originalPrice3.setText("原价" + productLevel4.getOriginalPrice());
                saving3.setText("立省" + productLevel4.getSaving() + "元");
            }
        }
    }

    // 显示套餐
    public final void showProduct(VipProduct vipProduct) {
        // A null product, as when no level-2 item was loaded, leaves the panel and selectedProduct
        // as they were; while selectedProduct is still null the pay button starts no payment.
        if (vipProduct != null) {
            // createPayDialog charges this field, so the package shown and the one paid for stay
            // the same.
            selectedProduct = vipProduct;

            selectedName.setText(vipProduct.getTitle());
            selectedDesc.setText(vipProduct.getDesc());
            selectedDetail.setText(vipProduct.getDetail());
            selectedTag.setText(vipProduct.getTag());
            selectedNote.setText(vipProduct.getNote());
            // The discount is shown with a percent sign appended; e.g. 85 displays as 85%.
            discountText.setText(vipProduct.getDiscount() + "%");
            saveText.setText("立省" + vipProduct.getSaving() + "元");
        }
    }

    // 选中tab
    public final void selectTab(int index) {
        // All three are reset first so exactly one tab ends highlighted; e.g. selectTab(2) resets
        // all, highlights tabTwo and shows productLevel3. An index outside 1 to 3 leaves every tab
        // plain and the panel unchanged.
        tabOne.setBackgroundResource(R.drawable.c_nc);
        tabTwo.setBackgroundResource(R.drawable.c_nc);
        tabThree.setBackgroundResource(R.drawable.c_nc);

        if (index == 1) {
            tabOne.setBackgroundResource(R.drawable.c_dj2);
            showProduct(productLevel2);
        }

        else if (index == 2) {
            tabTwo.setBackgroundResource(R.drawable.c_dj2);
            showProduct(productLevel3);
        }

        else if (index == 3) {
            tabThree.setBackgroundResource(R.drawable.c_dj2);
            showProduct(productLevel4);
        }

    }

    /**
     * Read-only account summary built from UserSession.currentUser; both of its buttons only close
     * it. Opened from the details link or the "2" start-up extra.
     */
    public AlertDialog createUserInfoDialog() {
        AlertDialog dialog =
                new AlertDialog.Builder(this).create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Window window = dialog.getWindow();

        WindowManager.LayoutParams wmlp = window.getAttributes();
        wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wmlp);
        window.setGravity(Gravity.CENTER);

        window.setContentView(R.layout.dialog_user_info);

        ImageView avatar =
                window.findViewById(R.id.avatar);
        TextView name =
                window.findViewById(R.id.name);
        TextView vipDate =
                window.findViewById(R.id.vipDate);
        TextView money =
                window.findViewById(R.id.money);
        TextView credit =
                window.findViewById(R.id.selectDetail);
        TextView point =
                window.findViewById(R.id.point);
        TextView inviteCode =
                window.findViewById(R.id.inviteCode);
        TextView discount =
                window.findViewById(R.id.discount);
        TextView okButton =
                window.findViewById(R.id.ok);

        if (UserSession.currentUser != null) {
            name.setText(UserSession.currentUser.getNickname());
            ImageLoader.load(this,
                    UserSession.currentUser.getAvatar(),
                    avatar);
            vipDate.setText(
                    SizeFormatter.formatDate(
                            UserSession.currentUser.getVipEndTime()));
            money.setText(UserSession.currentUser.getBalance());
            credit.setText(UserSession.currentUser.getCredit());
            point.setText(UserSession.currentUser.getPoints());
            inviteCode.setText(UserSession.currentUser.getInviteCode());
            discount.setText(UserSession.currentUser.getDiscount() + "%");

            // Levels 4, 5 and 6 get a relabelled OK button; every other level keeps the label from
            // the layout.
            if ("4".equals(UserSession.currentUser.getLevel())
                    || "5".equals(UserSession.currentUser.getLevel())
                    || "6".equals(UserSession.currentUser.getLevel())) {
                okButton.setText("确定");
            }
        }

        window.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        return dialog;
    }

    /**
     * Final redemption step. It cannot be dismissed by back press or an outside touch, so the user
     * must press a button, and either one reports RESULT_OK and finishes. date arrives already
     * formatted and is placed in red inside the title.
     */
    public final AlertDialog createSuccessDialog(final String date) {
        AlertDialog dialog =
                new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Window window = dialog.getWindow();

        WindowManager.LayoutParams wmlp =
                window.getAttributes();

        wmlp.width =
                WindowManager.LayoutParams.WRAP_CONTENT;

        wmlp.height =
                WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(wmlp);
        window.setGravity(Gravity.CENTER);
        window.setContentView(
                R.layout.dialog_redeem_vip);

        // Same window setup as the code dialog, including clearing FLAG_ALT_FOCUSABLE_IM.
        window.clearFlags(
                WindowManager.LayoutParams.
                        FLAG_ALT_FOCUSABLE_IM);

        TextView titleView =
                (TextView) window.findViewById(R.id.title);

        titleView.setText(
                Html.fromHtml(
                        "您已兑换成功，获得年卡会员，到期时间<font color='#FF4D4F'>" + date + "</font>",
                        Html.FROM_HTML_MODE_LEGACY));

        View cancelButton =
                window.findViewById(R.id.cancel);
        View okButton =
                window.findViewById(R.id.ok);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();

                setResult(RESULT_OK);

                finish();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();

                setResult(RESULT_OK);

                finish();
            }
        });

        return dialog;
    }

    /**
     * The package the pay dialog charges; null until showProduct receives a non-null product.
     */
    public VipProduct selectedProduct;

    // 开通会员 弹框
    public AlertDialog createPayDialog() {
        // Unlike the other dialogs it spans the full width. Choosing a row writes payType, which
        // outlives the dialog, and pressing pay charges selectedProduct by payType: 1 uses Alipay,
        // any other value WeChat.
        AlertDialog dialog =
                new AlertDialog.Builder(this).create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Window window = dialog.getWindow();

        WindowManager.LayoutParams wmlp = window.getAttributes();
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wmlp);
        window.setGravity(Gravity.CENTER);
        window.setContentView(R.layout.dialog_pay);

        View aliPayLayout = window.findViewById(R.id.pay_option_1);
        final ImageView alipayOK = (ImageView) window.findViewById(R.id.pay_icon_1);

        View weChatLayout = window.findViewById(R.id.wechat_layout);
        final ImageView weChatOK = (ImageView) window.findViewById(R.id.pay_icon_2);

        aliPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two icons are set as a pair so only one row ever looks chosen.
                payType = 1;
                alipayOK.setImageResource(R.drawable.sl1);
                weChatOK.setImageResource(R.drawable.sl2);
            }
        });

        weChatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = 2;
                alipayOK.setImageResource(R.drawable.sl2);
                weChatOK.setImageResource(R.drawable.sl1);
            }
        });

        // The dialog opens on the method chosen last time, which is the one it pays with.
        if (payType == 2) weChatLayout.callOnClick();

        window.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        window.findViewById(R.id.pay_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes first, so the dialog is gone whether or not a payment starts.
                dialog.cancel();

                if (selectedProduct != null) {
                    try {
                        // The price must be an integer string: "198" becomes 198, while "19.8"
                        // throws NumberFormatException, which the catch below absorbs so no
                        // payment call is made.
                        int price =
                                Integer.parseInt(selectedProduct.getPrice());

                        if (payType == 1) {
                            // 支付宝支付
                            payManager.payWithAlipay(
                                    "0",
                                    selectedProduct.getProductId(),
                                    "会员充值",
                                    price);
                        }

                        else {
                            //微信支付
                            payManager.payWithWechat(
                                    "0",
                                    selectedProduct.getProductId(),
                                    "会员充值",
                                    price);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });

        return dialog;
    }

    // 兑换码
    public AlertDialog createRedeemCodeDialog() {
        // First redemption step: collects the code and opens the confirm dialog on OK. When opened
        // from the have view or the "1" extra it is stored in currentDialog, and the handler
        // closes it once redemption succeeds.
        final AlertDialog dialog =
                new AlertDialog.Builder(this).create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Window window = dialog.getWindow();

        WindowManager.LayoutParams wmlp =
                window.getAttributes();

        wmlp.width =
                WindowManager.LayoutParams.WRAP_CONTENT;
        wmlp.height =
                WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(wmlp);
        window.setGravity(Gravity.CENTER);
        window.setContentView(
                R.layout.dialog_redeem_code);

        // AlertDialog marks its window FLAG_ALT_FOCUSABLE_IM when created with no editable view,
        // which keeps the soft keyboard from reaching the code field; clearing the flag lets the
        // user type.
        window.clearFlags(
                WindowManager.LayoutParams.
                        FLAG_ALT_FOCUSABLE_IM);

        final EditText codeEditText =
                (EditText) window.findViewById(R.id.code);
        View cancelButton =
                window.findViewById(R.id.cancel);
        View okButton =
                window.findViewById(R.id.ok);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inviteCode =
                        codeEditText.getText().toString();

                // Only an empty code is rejected; whitespace-only input still goes on to the
                // server.
                if (TextUtils.isEmpty(inviteCode)) {
                    showToast("请输入兑换码");
                    return;
                }

                // The confirm dialog is not stored; it closes itself from either of its buttons.
                createExchangeConfirmDialog(inviteCode);
            }
        });

        return dialog;
    }

    /**
     * Shows a loading dialog, then calls ApiService.redeemCode on a worker thread. Success posts
     * code 3 with the response data string and failure posts code 0 with the server message;
     * handleMessage calls dismissDialog before acting on either.
     */
    public final void redeemCode(final String inviteCode) {
        dialog = DialogUtil.showLoading(this, "兑换中…");

        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiResult apiResult = ApiService.redeemCode(inviteCode);
                if (apiResult.isSuccess()) {
                    messageHandler.sendMessage(
                            messageHandler.
                                    obtainMessage(3,
                                            apiResult.getData()));
                } else {
                    messageHandler.sendMessage(
                            messageHandler.
                                    obtainMessage(0, apiResult.getMsg()));
                }
            }
        }).start();
    }

    /**
     * Codes shared by messageHandler: 0 carries failure text, 2 signals loaded packages, 3 carries
     * redemption data.
     */
    private static final int
            SHOW_FAILURE = 0;

    private static final int
            REQUEST_VIP_SUCCESS = 3;

    /**
     * Created with the activity on the main thread, so the no-argument Handler binds to the main
     * looper and each case runs where views may be touched. dismissDialog runs before the switch
     * for every message code.
     */
    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissDialog();

            switch (msg.what) {
                case SHOW_FAILURE:
                    showToast((String) msg.obj);
                    break;

                case LOAD_PRODUCT_LIST_SUCCESS:
                    // 显示套餐
                    bindProductViews();
                    // 默认显示第一个套餐
                    showProduct(productLevel2);

                    break;

                // Closes the code dialog if still showing, then reads vipEndTime from the JSON
                // body with "" passed as the default. If the data is not valid JSON the exception
                // is caught and no success dialog appears, though the code dialog is already
                // closed.
                case REQUEST_VIP_SUCCESS:
                    if (currentDialog != null &&
                            currentDialog.isShowing()) {
                        currentDialog.cancel();
                    }


                    String data = (String) msg.obj;

                    try {
                        JSONObject jsonObject =
                                new JSONObject(data);

                        String date =
                                HttpClient.getString(
                                        jsonObject,
                                        "vipEndTime", "");

                        createSuccessDialog(
                                SizeFormatter.formatDate(date));
                    } catch (Exception e) {
                    }

                    break;
            }
        }
    };

    /**
     * Tab one scrolls the strip back to the start and tab three scrolls to tabThree's x offset to
     * bring it into view; tab two changes the selection without scrolling.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.tab1) {
            scrollView.smoothScrollTo(0, 0);
            selectTab(1);
        }



        else if (viewId == R.id.tab2) {
            selectTab(2);
        }



        else if (viewId == R.id.tab3) {
            int position = (int) tabThree.getX();
            scrollView.smoothScrollTo(position, 0);

            selectTab(3);
        }



        else if (viewId == R.id.link) {
            // The user-info dialog is stored in dialog rather than currentDialog.
            dialog = createUserInfoDialog();
        }
    }
}
