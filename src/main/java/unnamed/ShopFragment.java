/*
 * Shows a market page: a grid whose header holds two horizontal lists, fed by paged loads, plus a
 * QR dialog. Refresh and load-more call loadData, which runs a LoadTask on the thread pool and
 * starts none while the last one is still running. Type 1 starts at page 1 and replaces every
 * list; other types append the next page to the grid. onPostExecute raises page and enables
 * load-more only after a full page. Saving the QR image takes two steps: the dialog's button
 * captures pendingBitmap and asks for storage permission, and doNext saves it once granted.
 */
package unnamed;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.telreno.dniu.R;
import com.telreno.dniu.activity.suc.SucSearchActivity;
import com.telreno.dniu.util.view.HeaderGridView;

import java.util.List;
import java.util.Map;

public class ShopFragment extends PermissionFragment implements View.OnClickListener {

    public TwinklingRefreshLayout refreshLayout;
    public View emptyView;
    public HeaderGridView gridView;
    public ComboListAdapter gridAdapter;
    /**
     * Most recent task; loadData reads its status so it does not start a second one while this one
     * runs.
     */
    public LoadTask loadTask;
    public View headerView;
    public RecyclerView shopRecycler;
    public RecyclerView tjRecycler;
    public MaterialAdapter shopAdapter;
    public RecommendAdapter tjAdapter;

    /**
     * Lists from the last non-null load result; every check below treats null like an empty list.
     */
    public List<ShopItem> shopList;
    public List<Commodity> tjList;
    public List<Commodity> sucList;

    /**
     * Next page to request. A refresh resets it to 1, and onPostExecute raises it only after a
     * full page, so a short or failed page leaves it unchanged.
     */
    public int page = 1;

    /**
     * Keyword sent with every load; empty on the market page, set by the search screen.
     */
    public String keyword = "";

    public View shopSectionView, tjSectionView, sucHeaderView;

    /**
     * Pull-down refresh is type 1, reloading from page 1; pull-up load-more is type 2, appending
     * to the grid.
     */
    public RefreshListenerAdapter refreshListener = new RefreshListenerAdapter() {
        @Override
        public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
            loadData(2);
        }

        @Override
        public void onRefresh(TwinklingRefreshLayout refreshLayout) {
            loadData(1);
        }
    };

    /**
     * Only the first grant result is read. A granted storage request closes the dialog and saves
     * the bitmap captured by the QR dialog's save button, if there is one.
     */
    @Override
    public void doNext(int requestCode, int[] grantResults) {
        super.doNext(requestCode, grantResults);
        // 98: storage permission requested before saving the QR image
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == WRITE_EXTERNAL_STORAGE) {
            dismissDialog();
            if (pendingBitmap != null) {
                saveBitmap(pendingBitmap);
            }
        }
    }

    /**
     * headerView must be inflated first, because initRecyclerViews looks up its views inside it;
     * it is added to the grid before the adapter is set.
     */
    public final void initView() {
        headerView = LayoutInflater.from(mContext).inflate(R.layout.shop_header, null);
        initRecyclerViews();

        refreshLayout = mView.findViewById(R.id.page);
        initRefreshView(refreshLayout);
        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setEnableLoadmore(false);
        emptyView = mView.findViewById(R.id.empty_view);
        gridView = mView.findViewById(R.id.lv);
        gridView.addHeaderView(headerView);

        gridAdapter = new ComboListAdapter(mContext);
        gridView.setAdapter(gridAdapter);

        mView.findViewById(R.id.btn_rm_dy).setOnClickListener(this);
        mView.findViewById(R.id.ll_onSearch).setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shop, container, false);
    }

    /**
     * Builds the views, then loads the first page as a refresh.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        loadData(1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_rm_dy:
                // With no QR URL configured, the QR dialog is not built and DialogUtil.show is
                // called instead.
                if (TextUtils.isEmpty(AppConfig.officialQrUrl)) {
                    DialogUtil.showDialog(mContext, "");
                } else {
                    mDialog = showQrDialog();
                }
                break;
            case R.id.ll_onSearch:
                startActivity(SucSearchActivity.class);
                break;
        }
    }

    /**
     * type 1 is a refresh from page 1 that replaces every list; any other value fetches the
     * current page and appends it to the grid. A call made while the previous task is still
     * running starts no new task.
     */
    public void loadData(int type) {
        if (loadTask == null || loadTask.getStatus() != AsyncTask.Status.RUNNING) {
            if (type == 1) {
                // Reset before the task starts, because doInBackground reads page on a worker
                // thread.
                page = 1;
            }
            loadTask = new LoadTask(type);
            // Runs on the shared thread pool instead of the default serial executor, so the load
            // does not queue behind other AsyncTasks.
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (type == 1) {
            // A refresh dropped while a load runs closes its spinner.
            refreshLayout.finishRefreshing();
        }
    }

    /**
     * The keyword is kept for every later load, load-more included. If a load is running, the
     * reload is dropped, but the new keyword still reaches the next load.
     */
    public void search(String keyword) {
        this.keyword = keyword;
        loadData(1);
    }

    public final void initRecyclerViews() {
        shopRecycler = headerView.findViewById(R.id.shop_recycler);
        tjRecycler = headerView.findViewById(R.id.tj_recycler);
        shopRecycler.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
        tjRecycler.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
        shopAdapter = new MaterialAdapter(mContext);
        shopRecycler.setAdapter(shopAdapter);
        tjAdapter = new RecommendAdapter(mContext);
        tjRecycler.setAdapter(tjAdapter);
        shopSectionView = headerView.findViewById(R.id.shop_section);
        tjSectionView = headerView.findViewById(R.id.tj_section);
        sucHeaderView = headerView.findViewById(R.id.suc_header);
    }

    /**
     * As an inner class it reads and writes the fragment's fields. The result map is expected to
     * carry lists under shop_list, tj_list and suc_list.
     */
    public class LoadTask extends AsyncTask<Void, Void, Map> {

        public int type;

        public LoadTask(int type) {
            this.type = type;
        }

        @Override
        public Map doInBackground(Void... args) {
            // page and keyword are read here, on the worker thread, when the task runs; they are
            // not captured when the task is created.
            return GoodsApi.getShopData(page, keyword);
        }

        @Override
        public void onPostExecute(Map result) {
            super.onPostExecute(result);
            // A null result (a failed call) keeps the lists; a failed load-more has no page, so
            // nothing is appended and page stays.
            if (result != null) {
                // On load-more too, shopList and tjList are replaced by the latest response. Their
                // sections show or hide with it, even though their adapters change only on a
                // refresh.
                shopList = (List<ShopItem>) result.get("shop_list");
                tjList = (List<Commodity>) result.get("tj_list");
                sucList = (List<Commodity>) result.get("suc_list");
            } else if (type != 1) {
                sucList = null;
            }
            if (shopList == null || shopList.size() == 0) {
                shopSectionView.setVisibility(View.GONE);
            } else {
                shopSectionView.setVisibility(View.VISIBLE);
            }
            if (tjList == null || tjList.size() == 0) {
                tjSectionView.setVisibility(View.GONE);
            } else {
                tjSectionView.setVisibility(View.VISIBLE);
            }
            // The empty view appears only on a refresh; a load-more that brings nothing leaves it
            // hidden.
            if (type == 1 && (shopList == null || shopList.size() == 0) && (tjList == null || tjList.size() == 0) && (sucList == null || sucList.size() == 0)) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            // A refresh replaces the contents of all three adapters; the grid header shows only
            // when the grid has items.
            if (type == 1) {
                refreshLayout.finishRefreshing();
                shopAdapter.setItems(shopList);
                tjAdapter.setItems(tjList);
                gridAdapter.setItems(sucList);
                if (sucList == null || sucList.size() == 0) {
                    sucHeaderView.setVisibility(View.GONE);
                } else {
                    sucHeaderView.setVisibility(View.VISIBLE);
                }
            } else {
                refreshLayout.finishLoadmore();
                // Appends just this page's items after the ones already shown.
                gridAdapter.addItems(sucList);
            }
            // A page shorter than Constants.PAGE_SIZE is taken as the last one. With a page size of
            // 20, 20 items bump page and keep auto load-more on, while 19 switch it off.
            if (sucList != null && sucList.size() >= Constants.PAGE_SIZE) {
                page++;
                refreshLayout.setEnableLoadmore(true);
                refreshLayout.setAutoLoadMore(true);
            } else {
                refreshLayout.setEnableLoadmore(false);
                refreshLayout.setAutoLoadMore(false);
            }
        }
    }

    /**
     * Appends the current time in milliseconds to the file name. A false result and any exception
     * both show the failure toast.
     */
    public final void saveBitmap(Bitmap bitmap) {
        try {
            String fileName = "示例应用官方微信" + System.currentTimeMillis() + ".jpg";
            if (ClipUtil.saveImage(mContext, bitmap, fileName)) {
                toast("保存成功");
            } else {
                toast("保存失败");
            }
        } catch (Exception e) {
            toast("保存失败");
        }
    }

    /**
     * Snapshot of the QR image, set by the dialog's save button and read by doNext once storage
     * permission is granted; it is kept after saving.
     */
    public Bitmap pendingBitmap;

    /**
     * show() comes before the window changes, because AlertDialog installs its own content when
     * first shown and would replace a content view set earlier.
     */
    public AlertDialog showQrDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
        window.setContentView(R.layout.dialog_qr_show);
        final ImageView view = window.findViewById(R.id.iv);
        ImageLoader.load(mContext, AppConfig.officialQrUrl, view);
        final TextView codeText = window.findViewById(R.id.tv_code);
        codeText.setText(AppConfig.officialWechat);
        window.findViewById(R.id.btn_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipUtil.copyText(mContext, codeText.getText().toString());
                toast("复制成功");
            }
        });
        window.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        // Captures what the ImageView has drawn so far through its drawing cache, then asks for
        // permission; the save itself happens in doNext.
        window.findViewById(R.id.btn_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.setDrawingCacheEnabled(true);
                pendingBitmap = Bitmap.createBitmap(view.getDrawingCache());
                view.destroyDrawingCache();
                // doNext checks this request code before saving.
                checkSelfPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
            }
        });
        return dialog;
    }
}
