/*
 * Shows the signed-in user's invitation earnings: a header from UserSession.currentUser, summary
 * amounts fetched through InviteApi, and four tabs that all fill the same eight value fields from
 * an IncomeDetail. Network calls run on plain background threads. They write into the shared
 * account field and post to handler, which binds the views on the main thread. The account caches
 * one detail per tab, and loadTabDetail either binds a cached detail or starts loadDetail. An OK
 * result from the partner, withdrawal or VIP screen refreshes the balance, and the partner
 * screen's result also reloads the whole account.
 */
package com.telreno.dniu.activity.my;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telreno.dniu.R;
import com.telreno.dniu.activity.BaseActivity;
import com.telreno.dniu.util.view.TitleLayout;
import com.telreno.dniu.util.view.VipView;

import unnamed.ChatNavigator;
import unnamed.DialogUtil;
import unnamed.ImageLoader;
import unnamed.IncomeInfo;
import unnamed.InviteApi;
import unnamed.IncomeDetail;
import unnamed.UserSession;
import unnamed.ViewClickListener;

/**
 * The activity itself is the click listener for the four tabs and the three info labels, while
 * clickListener handles navigation to other screens.
 */
public class MyInviteActivity extends BaseActivity implements View.OnClickListener {
    public TextView tabOne, tabTwo, tabThree, tabFour;
    public ImageView avatarImage;
    public TextView nameText;
    public TextView rateText;
    public TextView balanceText;
    public TextView totalText;
    public TextView pendingText;
    public TextView withdrawnText;
    public TextView settledText;
    public TextView unsettledText;
    public TextView firstValueText;
    public TextView secondValueText;
    public TextView thirdValueText;
    public TextView fourthValueText;
    public TextView fifthValueText;
    public TextView sixthValueText;
    public TextView seventhValueText;
    public TextView eighthValueText;
    public TitleLayout titleLayout;
    /**
     * Null until loadAccount's thread returns a result. It is written from that background thread
     * and read on the main thread. Besides the summary amounts it caches one IncomeDetail per tab,
     * and loadAccount attaches the first tab's detail to each account it fetches.
     */
    public IncomeInfo account;
    /**
     * Holds the "from" extra; "1" switches the title in bindHeader, and any other value or none
     * keeps the layout's title.
     */
    public String source;
    /**
     * A 1-based tab index from 1 to 4. Tab n shows the detail of type n − 1, so tab 1 uses "0" and
     * tab 4 uses "3", and the handler compares a message's arg1 with this value.
     */
    public int selectedTab = 1;

    /**
     * Runs on the main thread, where the activity and this field are created. What 1 follows
     * loadAccount and binds the whole account; what 3 follows loadDetail and carries the fetched
     * detail in obj and its tab in arg1.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                bindAccount();
            } else if (msg.what == 3) {
                // A detail that arrives after the user moved to another tab is kept, not shown.
                if (msg.arg1 == selectedTab) bindDetail((IncomeDetail) msg.obj);
            }
        }
    };

    public VipView vipView;

    public ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View v) {
            int id = v.getId();
            if (id == R.id.my_partner_number_layout) {
                // Request code 100; an OK result makes onActivityResult reload the account and
                // refresh the balance.
                openActivityForResult(MyPartnerActivity.class, 100);
            } else if (id == R.id.cash_get_layout) {
                // Withdrawal opens only once the account is loaded, because the balance extra
                // comes from it; taps before that do nothing.
                if (account != null) {
                    Intent intent = new Intent(MyInviteActivity.this, CashGetActivity.class);
                    intent.putExtra("balance", account.getBalance());
                    startActivityForResult(intent, 101);
                }
            } else if (id == R.id.my_invite_code_layout) {
                openActivity(MyInviteCodeActivity.class);
            } else if (id == R.id.my_fans_layout) {
                openActivity(MyFansActivity.class);
            } else if (id == R.id.vip_layout) {
                // Request code 99; an OK result only refreshes the balance and the VIP badge.
                openActivityForResult(MyVipActivity.class, 99);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_invite);
        // Must be read before bindHeader, which picks the title from it.
        source = getIntent().getStringExtra("from");
        // Runs before bindHeader and any async bind, since both write to the views it looks up.
        initViews();
        bindHeader();
        // The handler runs on this same main thread, so the load's message can only be handled
        // after onCreate returns.
        loadAccount();
    }

    /**
     * Fetches the summary and the first tab's detail ("0") on one background thread, then posts
     * what 1. The message is sent even when getIncomeInfo returns null, and bindAccount then
     * leaves the screen unchanged.
     */
    public final void loadAccount() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                account = InviteApi.getIncomeInfo();
                IncomeDetail detail = InviteApi.getIncomeDetail("0");
                // The first tab's detail is attached only when the summary arrived; with no
                // account there is nothing to hold it.
                if (account != null) account.setTabOneDetail(detail);
                handler.sendEmptyMessage(1);
            }
        }).start();
    }

    /**
     * type is the tab index minus one, as a string from "0" to "3". The detail is stored in its
     * slot before posting, so later visits to that tab are served from the cache. For tab 3,
     * loadTabDetail calls loadDetail("2"), setTabThreeDetail stores the result, and the message
     * carries arg1 = 2 + 1 = 3. account must be non-null, and loadTabDetail checks this before
     * calling.
     */
    public final void loadDetail(final String type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                IncomeDetail detail = InviteApi.getIncomeDetail(type);
                if ("0".equals(type)) {
                    account.setTabOneDetail(detail);
                } else if ("1".equals(type)) {
                    account.setTabTwoDetail(detail);
                } else if ("2".equals(type)) {
                    account.setTabThreeDetail(detail);
                } else if ("3".equals(type)) {
                    account.setTabFourDetail(detail);
                }
                // The detail travels in the message with its tab, so the handler binds exactly what
                // this thread fetched, and only while that tab is selected.
                handler.sendMessage(handler.obtainMessage(3, Integer.parseInt(type) + 1, 0, detail));
            }
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed results change nothing.
        if (resultCode != RESULT_OK) return;
        // The partner screen reloads both the account and the balance, while withdrawal (101) and
        // VIP (99) only refresh the balance.
        if (requestCode == 100) {
            loadAccount();
            refreshBalance();
        } else if (requestCode == 101) {
            refreshBalance();
        } else if (requestCode == 99) {
            refreshBalance();
        }
    }

    /**
     * Asks ChatNavigator to refresh the current user, and on success redraws the VIP badge and the
     * balance from UserSession.currentUser. On failure the old values stay. The balance shown here
     * comes from the user record, not from account.
     */
    public final void refreshBalance() {
        ChatNavigator.refreshUserInfo(this, new ChatNavigator.UserInfoCallback() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    vipView.setUserInfo(UserSession.currentUser,5);
                    balanceText.setText(UserSession.currentUser.getBalance());
                }
            }
        });
    }

    /**
     * Fills the header from the session user without any network call, and with no user it leaves
     * the layout defaults. The rate gets a percent sign, so a rate of 12 shows as "12%".
     */
    public final void bindHeader() {
        if (UserSession.currentUser != null) {
            nameText.setText(UserSession.currentUser.getNickname());
            rateText.setText(UserSession.currentUser.getRate() + "%");
            ImageLoader.load(this, UserSession.currentUser.getAvatar(), avatarImage);
            vipView.setUserInfo(UserSession.currentUser,5);
        }
        // Because it is written as "1".equals(source), a missing extra (null) simply keeps the
        // default title.
        if ("1".equals(source)) {
            titleLayout.setTitle("我的收益");
        }
    }

    /**
     * Does nothing until account is loaded. It shows the detail of the highlighted tab, fetched
     * again for tabs two to four, whose details a new account does not hold.
     */
    public final void bindAccount() {
        if (account != null) {
            balanceText.setText(account.getBalance());
            totalText.setText(account.getTotal());
            pendingText.setText(account.getPending());
            withdrawnText.setText(account.getWithdrawn());
            settledText.setText(account.getSettled());
            unsettledText.setText(account.getUnsettled());
            // Tab one's detail arrived with the account, while the other tabs go through
            // loadTabDetail, which may start another fetch.
            if (selectedTab == 1) bindDetail(account.getTabOneDetail());
            else loadTabDetail(selectedTab);
        }
    }

    /**
     * Looks up every view and wires clicks. The navigation rows and the VIP view go to
     * clickListener, and the four tabs and three info labels go to onClick. It must run before
     * anything writes to these fields.
     */
    public final void initViews() {
        titleLayout = findViewById(R.id.title_layout);
        setTitleListeners(titleLayout);
        vipView = findViewById(R.id.vip_layout);
        vipView.setOnClickListener(clickListener);
        avatarImage = findViewById(R.id.avatar_image);
        nameText = findViewById(R.id.name_text);
        rateText = findViewById(R.id.rate_text);
        balanceText = findViewById(R.id.balance_text);
        totalText = findViewById(R.id.total_text);
        pendingText = findViewById(R.id.pending_text);
        withdrawnText = findViewById(R.id.withdrawn_text);
        settledText = findViewById(R.id.settled_text);
        unsettledText = findViewById(R.id.unsettled_text);
        seventhValueText = findViewById(R.id.seventh_value_text);
        eighthValueText = findViewById(R.id.eighth_value_text);
        firstValueText = findViewById(R.id.first_value_text);
        secondValueText = findViewById(R.id.second_value_text);
        thirdValueText = findViewById(R.id.third_value_text);
        fourthValueText = findViewById(R.id.fourth_value_text);
        fifthValueText = findViewById(R.id.fifth_value_text);
        sixthValueText = findViewById(R.id.sixth_value_text);
        findViewById(R.id.my_partner_number_layout).setOnClickListener(clickListener);
        findViewById(R.id.cash_get_layout).setOnClickListener(clickListener);
        findViewById(R.id.my_invite_code_layout).setOnClickListener(clickListener);
        findViewById(R.id.my_fans_layout).setOnClickListener(clickListener);
        tabOne = findViewById(R.id.tab_one);
        tabTwo = findViewById(R.id.tab_two);
        tabThree = findViewById(R.id.tab_three);
        tabFour = findViewById(R.id.tab_four);
        tabOne.setOnClickListener(this);
        tabTwo.setOnClickListener(this);
        tabThree.setOnClickListener(this);
        tabFour.setOnClickListener(this);
        findViewById(R.id.text_will).setOnClickListener(this);
        findViewById(R.id.text_settled).setOnClickListener(this);
        findViewById(R.id.text_vip_money).setOnClickListener(this);
    }

    /**
     * Resets all four tabs to the plain style before highlighting one, so for values 1 to 4
     * exactly one tab looks selected.
     */
    public final void selectTab(int value) {
        tabOne.setBackground(null);
        tabTwo.setBackground(null);
        tabThree.setBackground(null);
        tabFour.setBackground(null);
        tabOne.setTextColor(getResources().getColor(R.color.text_black_light));
        tabTwo.setTextColor(getResources().getColor(R.color.text_black_light));
        tabThree.setTextColor(getResources().getColor(R.color.text_black_light));
        tabFour.setTextColor(getResources().getColor(R.color.text_black_light));
        // Updated before loadTabDetail so that a fetch it starts passes the handler's arg1 check;
        // set later, that result would not be shown.
        selectedTab = value;
        if (value == 1) {
            tabOne.setBackgroundResource(R.drawable.my_invite_tab_select);
            tabOne.setTextColor(getResources().getColor(R.color.text_white));
        } else if (value == 2) {
            tabTwo.setBackgroundResource(R.drawable.my_invite_tab_select);
            tabTwo.setTextColor(getResources().getColor(R.color.text_white));
        } else if (value == 3) {
            tabThree.setBackgroundResource(R.drawable.my_invite_tab_select);
            tabThree.setTextColor(getResources().getColor(R.color.text_white));
        } else if (value == 4) {
            tabFour.setBackgroundResource(R.drawable.my_invite_tab_select);
            tabFour.setTextColor(getResources().getColor(R.color.text_white));
        }
        loadTabDetail(value);
    }

    /**
     * Binds a cached detail at once or, when the slot is empty, fetches type value − 1. Before the
     * account is loaded it returns with no effect, and bindAccount calls it again later for the
     * selected tab.
     */
    public final void loadTabDetail(int value) {
        if (account == null) return;
        IncomeDetail detail = null;
        // the first tab's detail is always fetched again
        if (value == 2) {
            detail = account.getTabTwoDetail();
        } else if (value == 3) {
            detail = account.getTabThreeDetail();
        } else if (value == 4) {
            detail = account.getTabFourDetail();
        }
        if (detail == null) {
            loadDetail(String.valueOf(value - 1));
        } else {
            bindDetail(detail);
        }
    }

    /**
     * Writes the eight values into the value fields that every tab shares. A null detail leaves
     * whatever was shown before.
     */
    public final void bindDetail(IncomeDetail detail) {
        if (detail != null) {
            firstValueText.setText(detail.getFirstValue());
            secondValueText.setText(detail.getSecondValue());
            thirdValueText.setText(detail.getThirdValue());
            fourthValueText.setText(detail.getFourthValue());
            fifthValueText.setText(detail.getFifthValue());
            sixthValueText.setText(detail.getSixthValue());
            seventhValueText.setText(detail.getSeventhValue());
            eighthValueText.setText(detail.getEighthValue());
        }
    }

    @Override
    public void onClick(View v) {
        // Besides the tabs, the three labels open explanatory dialogs with one confirm button, and
        // the shown dialog is kept in the inherited dialog field.
        int id = v.getId();
        if (id == R.id.tab_one) {
            selectTab(1);
        } else if (id == R.id.tab_two) {
            selectTab(2);
        } else if (id == R.id.tab_three) {
            selectTab(3);
        } else if (id == R.id.tab_four) {
            selectTab(4);
        } else if (id == R.id.text_will) {
            dialog = DialogUtil.showDialog(this, null, "待到账收益", "由推广下级会员带来的收益，每笔收益15日后自动到账", "确定");
        } else if (id == R.id.text_settled) {
            dialog = DialogUtil.showDialog(this, null, "已到账收益", "推广下级会员带来的已到账收益，收益可提现", "确定");
        } else if (id == R.id.text_vip_money) {
            dialog = DialogUtil.showDialog(this, null, "会员激活金额", "推广下级会员使用会员激活码激活会员的金额，会员激活金额不代表推广收益，不能用于提现", "确定");
        }
    }
}
