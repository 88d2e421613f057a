/*
 * Base fragment giving subclasses a permission check that reports through doNext, shortcuts to
 * start activities, show toasts and close a dialog, and a pull-to-refresh header setup. mContext
 * and mView are set only in onActivityCreated, so helpers that use mContext must run after it.
 * checkSelfPermissions either calls doNext at once when the permission is granted or asks for it
 * through PermissionRequester. Results that reach this fragment's onRequestPermissionsResult are
 * passed on to doNext as well.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.telreno.dniu.util.view.MySinaRefreshView;

public class PermissionFragment extends Fragment {

    public static final int WRITE_EXTERNAL_STORAGE = 98;
    public View mView;//视图
    public FragmentActivity mContext;
    public AlertDialog mDialog;

    //权限回调
    public void doNext(int requestCode, int[] grantResults) {

    }

    /**
     * Installs a MySinaRefreshView header with grey 14-size text and a LoadingView footer; it
     * builds both with mContext, so it must be called after onActivityCreated.
     */
    public void initRefreshView(TwinklingRefreshLayout refreshLayout) {
        MySinaRefreshView headerView = new MySinaRefreshView(mContext);
        headerView.setArrowResource(2131165450);
        headerView.setTextColor(Color.parseColor("#CCCCCC"));
        headerView.setTextSize(14);
        refreshLayout.setHeaderView(headerView);
        LoadingView loadingView = new LoadingView(mContext);
        refreshLayout.setBottomView(loadingView);
    }

    public void checkSelfPermissions(String permission, int requestCode) {
        // When already granted, doNext runs synchronously with a one-element granted array, the
        // same shape a single-permission result would have.
        if (PermissionHelper.check(mContext,permission) != PackageManager.PERMISSION_GRANTED) {
            // 弹出系统权限对话框，以获得权限。
            PermissionRequester.request(mContext,
                    new String[]{permission},
                    requestCode);
        } else {
            // 已经获得了权限。
            // 检查完毕，调用成功并结束
            doNext(requestCode, new int[]{PackageManager.PERMISSION_GRANTED});
        }
    }

    /**
     * Class-based overloads build the Intent from mContext, so they need onActivityCreated to have
     * run.
     */
    public void startActivity(Class clazz) {
        Intent intent = new Intent(mContext, clazz);
        startActivity(intent);
    }

    public void startActivityForResult(Class clazz, int requestCode) {
        Intent intent = new Intent(mContext, clazz);
        startActivityForResult(intent, requestCode);
    }

    public void toast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    public void dismissDialog() {
        // The field is cleared after cancel so a second call does nothing; a dialog that is not
        // showing is neither cancelled nor cleared.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.cancel();
            mDialog = null;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both are null until this point; mView can still be null if the fragment created no view.
        mContext = getActivity();
        mView = getView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every result is forwarded whatever its request code, so doNext has to tell requests
        // apart itself.
        doNext(requestCode, grantResults);
    }

}
