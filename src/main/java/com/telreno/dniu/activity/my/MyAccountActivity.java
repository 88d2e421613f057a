/*
 * Shows the user's account list, loaded once when the screen opens through the adapter's
 * loadStatus("1"). Tapping a row's edit control opens a delete dialog; confirming removes that row
 * and swaps in the empty view when the last row goes. Tapping the content area or the success
 * button opens a status dialog, whose fail button makes the list visible again and reloads it.
 * Both dialogs are built the same way: an AlertDialog is shown first, then its window is stretched
 * to full width and given a custom layout.
 */
package com.telreno.dniu.activity.my;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.telreno.dniu.R;
import com.telreno.dniu.activity.BaseActivity;
import com.telreno.dniu.util.view.TitleLayout;

import unnamed.AccountAdapter;
import unnamed.ViewClickListener;

/**
 * MyAccounts - 我的 -  账户
 */

public class MyAccountActivity extends BaseActivity {

    /**
     * Refresh and load-more are both switched off below, so this list only changes through the
     * load at open and the delete and status dialogs.
     */
    private TwinklingRefreshLayout refreshLayout;
    private AccountAdapter adapter;
    private ListView listView;
    private View emptyView;
    private View contentView;


    /**
     * Both registered views open the same status dialog; any other id falls through the switch and
     * does nothing.
     */
    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.btn_success:
                    showStatusDialog();
                    break;
                case R.id.content:
                    showStatusDialog();
                    break;
            }
        }
    };


    private void initViews() {
        // 标题
        TitleLayout titleLayout = findViewById(R.id.title_layout);
        setTitleListeners(titleLayout);

        // 刷新
        refreshLayout = findViewById(R.id.refresh_layout);
        setupRefreshLayout(refreshLayout);
        // 关闭上拉加载
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setEnableRefresh(false);

        // 数据列表
        listView = findViewById(R.id.list_view);
        adapter = new AccountAdapter(this);
        listView.setAdapter(adapter);

        // 删除节点
        adapter.setOnClickEditListener(new AccountAdapter.ItemEditListener() {
            @Override
            public void onItemEdit(View v, int position) {
                // The row position is taken when the edit control is tapped and is used unchanged
                // once delete is confirmed.
                showDeleteDialog(position);
            }
        });


        contentView = findViewById(R.id.content);
        emptyView = findViewById(R.id.no_data);


        // 状态过滤
        contentView.setOnClickListener(clickListener);
        findViewById(R.id.btn_success).setOnClickListener(clickListener);


    }

    /**
     * 删除
     */
    public AlertDialog showDeleteDialog(final int position) {

        // 使用Dialog创建
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // show() comes before the window changes because an AlertDialog builds its window content
        // when first shown; setting the custom layout afterwards replaces that content rather than
        // being overwritten by it.
        dialog.show();

        // 获取对话框所在的窗体
        Window window = dialog.getWindow();
        // 设置Content前设定
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);

        window.setContentView(R.layout.dialog_account_del);

        // 关闭
        window.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        // 取消
        window.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        // 删除
        window.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the row is removed. With one row left, removal drops
                // the count to 0, so the check below shows the empty view and hides the list.
                dialog.cancel();

                adapter.removeItem(position);

                if (adapter.getCount() < 1) {

                    emptyView.setVisibility(View.VISIBLE);
                    contentView.setVisibility(View.GONE);

                }

            }
        });


        return dialog;
    }

    public AlertDialog showStatusDialog() {

        // 使用Dialog创建
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        // 获取对话框所在的窗体
        Window window = dialog.getWindow();
        // 设置Content前设定
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);

        window.setContentView(R.layout.dialog_account_status);

        // 关闭
        window.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        // 成功
        window.findViewById(R.id.btn_success).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Success only closes the dialog and leaves the list and its visibility as they
                // are.
                dialog.cancel();

            }
        });

        // 失败
        window.findViewById(R.id.fail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // Fail undoes an earlier switch to the empty view before reloading, so the list
                // can show again even after every row was deleted.
                contentView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);

                adapter.loadStatus("1");
            }
        });


        return dialog;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews creates the adapter, so it has to run before loadStatus or that call would hit
        // a null adapter.
        setContentView(R.layout.activity_my_account);

        initViews();
        adapter.loadStatus("1");
    }

}
