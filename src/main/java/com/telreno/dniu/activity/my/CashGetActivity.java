/*
 * Lets the user request a cash withdrawal from a balance passed in the intent. onCreate builds the
 * views, refills the name and account saved by the last accepted request, and starts a background
 * fetch of the withdrawal config. submit validates the input and posts the request on another
 * thread. Both threads report back through one Handler on the main thread with codes 0 (error
 * text), 1 (config loaded) and 2 (success), so views are only touched there.
 */
package com.telreno.dniu.activity.my;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.telreno.dniu.R;
import com.telreno.dniu.activity.BaseActivity;
import com.telreno.dniu.util.view.TitleLayout;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import unnamed.AmountAdapter;
import unnamed.ApiResult;
import unnamed.CashApi;
import unnamed.CashItem;
import unnamed.DialogUtil;
import unnamed.PrefsStore;
import unnamed.ViewClickListener;

public class CashGetActivity extends BaseActivity {

    /** 余额 */
    public String balance;

    /** 收入 */
    public TextView balanceText;
    /** 支付宝姓名 */
    public EditText nameEdit;
    /** 支付宝账号 */
    public EditText accountEdit;
    /** 手续费 */
    public TextView feeText;

    public GridView amountGrid;
    public AmountAdapter amountAdapter;

    /** 手续费率 */
    public String cashRate = "";
    /** 支付宝姓名 */
    public String name = "";
    /** 支付宝账号 */
    public String account = "";

    /**
     * Filled by loadCashConfig on its worker thread, with an extra entry of id "-1" and empty
     * amount appended; submit treats that id as a custom amount and checks it separately.
     */
    public List<CashItem> cashList;

    @Override
    public void onRightClick() {
        super.onRightClick();

        // 提现记录
        openActivity(CashGetListActivity.class);
    }

    public ViewClickListener submitListener = new ViewClickListener() {
        @Override
        public void onViewClick(View v) {
            if (v.getId() == R.id.btnSubmit) {
                submit();
            }
        }
    };

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every code first calls dismissDialog, so the loading dialog shown by submit closes
            // on success and on failure alike.
            dismissDialog();

            int msgId = msg.what;
            if (msgId == 0) {
                showToast((String)msg.obj);
            } else if (msgId == 1) {
                // 提现配置
                amountAdapter.setItems(cashList);
                // Because the "-1" entry is appended to any non-null list, a loaded list always
                // has at least one item, and the first is preselected.
                if (cashList != null && cashList.size() > 0) {
                    amountAdapter.select(cashList.get(0));
                }

                if (!TextUtils.isEmpty(cashRate)) {
                    feeText.setText("2.每笔提现手续费" + cashRate + "%");
                }
            } else if (msgId == 2) {
                // Name and account are saved only after the server accepts the request, so
                // restoreSavedInfo refills values that last worked.
                PrefsStore.putString(CashGetActivity.this, "cash_name", name);
                PrefsStore.putString(CashGetActivity.this, "cash_num", account);

                showToast("提现申请成功");
                setResult(RESULT_OK);
                finish();
            }
        }
    };

    /**
     * 加载提现配置
     */
    public final void loadCashConfig() {
        // cashRate and cashList are written on this thread and read in handleMessage only after
        // message 1 is sent. A null config map sends nothing, which leaves the grid empty and the
        // fee line unchanged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> map = CashApi.fetchConfig();
                if (map != null) {
                    cashRate = (String)map.get("cash_rate");
                    cashList = (List<CashItem>) map.get("cash_list");

                    if (cashList != null) {
                        CashItem item = new CashItem();
                        item.setId("-1");
                        item.setAmount("");
                        cashList.add(item);
                    }

                    handler.sendEmptyMessage(1);
                }
            }
        }).start();
    }

    /**
     * 恢复保存的信息
     */
    public final void restoreSavedInfo() {
        // A missing extra becomes "0" so that the BigDecimal built in submit has a number to
        // parse.
        if (TextUtils.isEmpty(balance)) {
            balance = "0";
        }
        balanceText.setText(balance);

        String savedName = PrefsStore.getString(this, "cash_name", "");
        String savedNum = PrefsStore.getString(this, "cash_num", "");
        nameEdit.setText(savedName);
        accountEdit.setText(savedNum);
    }

    public final void initViews() {
        TitleLayout titleLayout = findViewById(R.id.titleLayout);
        setTitleListeners(titleLayout);

        findViewById(R.id.btnSubmit).setOnClickListener(submitListener);

        balanceText = findViewById(R.id.balanceText);
        nameEdit = findViewById(R.id.nameEdit);
        accountEdit = findViewById(R.id.accountEdit);
        feeText = findViewById(R.id.feeText);

        amountGrid = findViewById(R.id.amountGrid);
        amountAdapter = new AmountAdapter(this);
        amountGrid.setAdapter(amountAdapter);
        amountGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CashItem item = amountAdapter.getItem(position);
                if (item != null) {
                    // Preset amounts move focus to the account field; the custom "-1" entry leaves
                    // focus where it is.
                    if (!"-1".equals(item.getId())) {
                        accountEdit.requestFocus();
                    }

                    amountAdapter.select(item);
                }
            }
        });
    }

    /**
     * 提现申请
     */
    public final void submit() {
        // 支付宝姓名
        name = nameEdit.getText().toString();
        // 支付宝帐号
        account = accountEdit.getText().toString();
        if (TextUtils.isEmpty(name)) {
            showToast("请输入姓名");
            return;
        }

        if (TextUtils.isEmpty(account)) {
            showToast("请输入支付宝账号");
            return;
        }

        // 提现金额
        final CashItem selected = amountAdapter.getSelected();
        if (selected == null) {
            showToast("请选择提现金额");
            return;
        }
        BigDecimal decimalBalance = new BigDecimal(balance);

        // A custom amount must parse as an int that is a non-zero multiple of 100: "300" passes,
        // "250" leaves a remainder of 50 and is refused, and "12.5" or "abc" throw and get the
        // same message.
        if ("-1".equals(selected.getId())) {
            if (TextUtils.isEmpty(selected.getAmount())) {
                showToast("请输入提现金额");
                return;
            }

            try {
                int money = Integer.parseInt(selected.getAmount());

                if (money == 0 || (money % 100) != 0) {
                    showToast("请输入100的整数倍");
                    return;
                }
            } catch (Exception e) {
                showToast("请输入100的整数倍");
                return;
            }
        }

        // Preset and custom amounts alike are compared with the balance as decimals: 300 against a
        // balance of "200" gives compareTo 1 and is refused, while equal values pass.
        BigDecimal decimalAmount = new BigDecimal(selected.getAmount());
        if (decimalAmount.compareTo(decimalBalance) > 0) {
            showToast("可提现金额不足");
            return;
        }

        dialog = DialogUtil.showLoading(this,"提现申请中…");
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiResult apiResult = CashApi.submitWithdraw(selected.getId(),
                        selected.getAmount(), account, name, "1");
                if (apiResult.isSuccess()) {
                    handler.sendEmptyMessage(2);
                } else {
                    // Failure sends code 0 with the server's message as obj, which the handler
                    // shows as a toast.
                    handler.sendMessage(handler.obtainMessage(0, apiResult.getMsg()));
                }
            }
        }).start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_cash_get);

        balance = getIntent().getStringExtra("balance");

        initViews();
        // restoreSavedInfo must follow initViews because it writes into the views found there.
        // loadCashConfig runs last, and its result arrives later through the handler.
        restoreSavedInfo();
        loadCashConfig();
    }
}
