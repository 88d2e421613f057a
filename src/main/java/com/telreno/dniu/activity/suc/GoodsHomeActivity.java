/*
 * Shows one commodity's details and lets the user pick videos from its combinations, pay download
 * points for them, and hand them to SucDownloadActivity. onCreate reads goods_id and loads the
 * detail on a worker thread. Handler message 1 then fills the header and builds one
 * VideoGroupFragment and one tab per combination. Item clicks in those fragments keep
 * selectedVideos in step with each item's selected flag. Submitting posts the parsed ids from
 * another thread, and the handler answers with a deduplicated download list, a membership dialog
 * or a toast. A broadcast receiver and onResume keep the pending-download badge current.
 */
package com.telreno.dniu.activity.suc;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.google.android.material.tabs.TabLayout;
import com.telreno.dniu.R;
import com.telreno.dniu.activity.BaseActivity;
import com.telreno.dniu.activity.my.MyPointAddActivity;
import com.telreno.dniu.activity.my.MyVipActivity;
import com.telreno.dniu.activity.txt.TxtAudioActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiResult;
import unnamed.ChatNavigator;
import unnamed.ClipUtil;
import unnamed.Commodity;
import unnamed.CommodityCombination;
import unnamed.DialogUtil;
import unnamed.DownloadItem;
import unnamed.EventLogger;
import unnamed.GoodsApi;
import unnamed.GroupPagerAdapter;
import unnamed.ImageLoader;
import unnamed.VideoGroupFragment;
import unnamed.VideoItem;
import unnamed.VideoListAdapter;
import unnamed.ViewClickListener;

public class GoodsHomeActivity extends BaseActivity {
    public ImageView ivImage;
    public TextView tvTitle, tvGoodsName, tvGoodsHot, tvGoodsBonus, tvGoodsEarn;
    public View llContact;
    public TextView tvContact;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    /**
     * Shared by all group fragments. It is filled and emptied by the item listener in
     * showGoodsDetail and emptied by clearSelection. Its order sets the order in which ids are
     * submitted and DownloadItems are built.
     */
    public List<VideoItem> selectedVideos = new ArrayList<>();
    /**
     * Null until a detail with combinations has been shown. Each entry is a VideoGroupFragment,
     * which clearSelection casts to.
     */
    public List<Fragment> fragments;
    public TextView tvSelectCount, tvUsePointTotal, tvSucCount;
    public String goodsId;
    public Commodity commodity;
    /**
     * Contact lines taken from the commodity. contactIndex points into this list and wraps back to
     * 0 in showNextContact.
     */
    public List<String> contacts;
    public int contactIndex = 0;

    /**
     * Handles every click wired in initViews, chosen by view id. The copy and text-to-audio
     * actions both use whatever tvContact currently shows.
     */
    public ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View v) {
            int id = v.getId();
            if (id == R.id.ivBack) {
                onBackPressed();
            } else if (id == R.id.llSuc) {
                openActivity(SucDownloadActivity.class);
            } else if (id == R.id.ivLeftNext) {
                showNextContact();
            } else if (id == R.id.llContactCopy) {
                ClipUtil.copyText(GoodsHomeActivity.this, tvContact.getText().toString());
                showToast("复制成功");
            } else if (id == R.id.llTxtAudio) {
                Intent intent = new Intent(GoodsHomeActivity.this, TxtAudioActivity.class);
                intent.putExtra("txt_audio", tvContact.getText().toString());
                startActivity(intent);
            } else if (id == R.id.tvPointAdd) {
                openActivity(MyPointAddActivity.class);
            } else if (id == R.id.tvOpenTikTok) {
                // Does nothing until the detail has loaded. OpenTikTokActivity fetches its own
                // detail from goods_id.
                if (commodity != null) {
                    Intent intent = new Intent(GoodsHomeActivity.this,
                            OpenTikTokActivity.class);
                    intent.putExtra("goods_id", goodsId);
                    startActivity(intent);
                }
            } else if (id == R.id.tvSubmit) {
                submitDownload();
            }
        }
    };


    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showToast((String) msg.obj);
                    break;
                case 1:
                    showGoodsDetail();
                    break;
                case 2:
                    // 下载点提交成功,添加到下载列表页
                    EventLogger.logEvent(GoodsHomeActivity.this, "dniu_suc_download_point");
                    // Built fresh for each successful submission and deduplicated by url. The same
                    // video picked in two combinations is downloaded once, e.g. three selections
                    // where two share a url give two items.
                    ArrayList<DownloadItem> list = new ArrayList<>();
                    for (int i = 0; i < selectedVideos.size(); i++) {
                        VideoItem item = selectedVideos.get(i);
                        // Title plus current millis keeps names apart across submissions, and the
                        // index within one, e.g. "Clip_12345_0.mp4".
                        String targetPath = ClipUtil.getExportFilePath(item.getTitle()+"_"+System.currentTimeMillis() + "_" + i + ".mp4");
                        DownloadItem downloadItem = new DownloadItem();
                        downloadItem.filePath = targetPath;
                        downloadItem.title = item.getTitle();
                        // Prefers the encrypted url when it is non-empty. The chosen url also
                        // serves as the key and as the duplicate test below.
                        if (!TextUtils.isEmpty(item.getEncryptedUrl())) {
                            downloadItem.url = item.getEncryptedUrl();
                        } else {
                            downloadItem.url = item.getUrl();
                        }
                        downloadItem.key = downloadItem.url;
                        downloadItem.duration = item.getDuration();
                        downloadItem.coverUrl = item.getCover();
                        // 去重后，添加到列表中
                        boolean unique = true;
                        for (DownloadItem temp : list) {
                            if (temp.url.equals(downloadItem.url)) {
                                unique = false;
                                break;
                            }
                        }
                        if (unique) {
                            list.add(downloadItem);
                        }
                        // Clears each item's flag even when the item was dropped as a duplicate.
                        item.setSelected(false);
                    }
                    Intent intent = new Intent(GoodsHomeActivity.this, SucDownloadActivity.class);
                    intent.putExtra("suc_list", list);
                    startActivity(intent);
                    // The download screen is started with the list first, and selectedVideos is
                    // emptied 500 ms later through message 3.
                    sendEmptyMessageDelayed(3, 500);
                    break;
                case 3:
                    clearSelection();
                    break;
                case 10:
                    // Any dialog already shown is dismissed before it is replaced. The confirm
                    // button opens MyVipActivity with request code 99, which onActivityResult
                    // handles.
                    dismissDialog();
                    dialog = DialogUtil.showDialog(GoodsHomeActivity.this, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissDialog();
                            openActivityForResult(MyVipActivity.class, 99);
                        }
                    }, "升级会员解锁权限", "此功能限会员用户使用，请开通会员后再试", "前往开通");
                    break;
            }
        }
    };

    /**
     * Registered in registerTaskReceiver. When the task state extra equals 6 it recounts the
     * badge; a missing extra reads as -1 and is ignored.
     */
    public BroadcastReceiver taskReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ARIA_TASK_INFO_ACTION")) {
                try {
                    // 获得TaskState
                    int taskState = intent.getIntExtra("ARIA_TASK_STATE", -1);
                    if (taskState == 6) {
                        updateSucCount();
                    }
                } catch (Exception e) {

                }
            }
        }
    };


    /**
     * 清空已选视频，并重置各分组的选中状态
     */
    public final void clearSelection() {
        // Each fragment resets its own items, so the lists on screen and selectedVideos agree
        // afterwards. Any exception is swallowed.
        try {
            if (selectedVideos != null) {
                selectedVideos.clear();
            }
            if (fragments != null && fragments.size() > 0) {
                for (int i = 0; i < fragments.size(); i++) {
                    VideoGroupFragment fragment = (VideoGroupFragment) fragments.get(i);
                    if (fragment != null) {
                        fragment.resetSelection();
                    }
                }
            }
        }catch (Exception e){

        }
    }

    /**
     * 领取下载点，下载点连接
     */
    public final void submitDownload() {
        // An empty selection only shows a toast and sends nothing.
        if (selectedVideos.size() == 0) {
            showToast("请选择视频");
            return;
        }
        final List<Long> ids = new ArrayList<>();
        // One try wraps the whole loop, so the first id that fails to parse ends collection while
        // earlier ids stay. For example, ids 12, x, 30 submit only 12.
        try {
            for (VideoItem item : selectedVideos) {
                ids.add(Long.parseLong(item.getId()));
            }
        }catch (Exception e){

        }
        // When the first id fails to parse, nothing is sent and no message is shown.
        if (ids.size() == 0){
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The network call runs off the main thread, and outcomes reach the UI only
                // through handler messages. Code 1001 selects the membership dialog, and any other
                // failure toasts the result's message.
                final ApiResult result = GoodsApi.submitDownloadPoints(ids);
                if (result.isSuccess()) {
                    handler.sendEmptyMessage(2);
                } else if ("1001".equals(result.getCode())) {
                    // 提示开通Vip
                    handler.sendEmptyMessage(10);
                } else {
                    handler.sendMessage(handler.obtainMessage(0, result.getMsg()));
                }
            }
        }).start();

    }

    /**
     * 统计未完成的下载任务数
     */
    public void updateSucCount() {
        try {
            // Counts unfinished Aria tasks whose extra string is "suc" and whose state is one of 2
            // through 6. The badge shows that count and hides at zero, e.g. three such tasks show
            // 3.
            List<DownloadEntity> notCompleteTask = Aria.download(this).getAllNotCompleteTask();
            int count = 0;
            if (notCompleteTask != null && notCompleteTask.size() > 0) {
                for (DownloadEntity downloadEntity : notCompleteTask) {
                    if ("suc".equals(downloadEntity.getStr())) {
                        if (downloadEntity.getState() == 2
                                || downloadEntity.getState() == 3
                                || downloadEntity.getState() == 4
                                || downloadEntity.getState() == 5
                                || downloadEntity.getState() == 6) {
                            count++;
                        }
                    }
                }
                if (count > 0) {
                    tvSucCount.setVisibility(View.VISIBLE);
                    tvSucCount.setText(String.valueOf(count));
                } else {
                    tvSucCount.setVisibility(View.GONE);
                }
            } else {
                tvSucCount.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    /**
     * 获取详情
     */
    public final void loadGoodsDetail() {
        // commodity is written on the worker thread and then message 1 is posted, so
        // showGoodsDetail reads it on the main thread. A null result leaves the screen unchanged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                commodity = GoodsApi.getGoodsDetail(goodsId);
                handler.sendEmptyMessage(1);
            }
        }).start();
    }

    /**
     * Must run after setContentView. It binds the view fields and attaches clickListener to each
     * clickable view.
     */
    public final void initViews() {
        findViewById(R.id.ivBack).setOnClickListener(clickListener);
        findViewById(R.id.llSuc).setOnClickListener(clickListener);
        ivImage = findViewById(R.id.ivImage);
        tvTitle = findViewById(R.id.tvTitle);
        tvGoodsName = findViewById(R.id.tvGoodsName);
        tvGoodsHot = findViewById(R.id.tvGoodsHot);
        tvGoodsBonus = findViewById(R.id.tvGoodsBonus);
        tvGoodsEarn = findViewById(R.id.tvGoodsEarn);
        llContact = findViewById(R.id.llContact);
        tvContact = findViewById(R.id.tvContact);
        findViewById(R.id.ivLeftNext).setOnClickListener(clickListener);
        findViewById(R.id.llContactCopy).setOnClickListener(clickListener);
        findViewById(R.id.llTxtAudio).setOnClickListener(clickListener);
        findViewById(R.id.tvPointAdd).setOnClickListener(clickListener);
        findViewById(R.id.tvOpenTikTok).setOnClickListener(clickListener);
        findViewById(R.id.tvSubmit).setOnClickListener(clickListener);
        tvSelectCount = findViewById(R.id.tvSelectCount);
        tvUsePointTotal = findViewById(R.id.tvUsePointTotal);
        TextView textView = findViewById(R.id.mypoint_text);
        tvSucCount = findViewById(R.id.tvSucCount);
        tabLayout = findViewById(R.id.tlCAction);
        viewPager = findViewById(R.id.vpCAction);
    }

    /**
     * Steps through the contacts in a cycle, e.g. with three contacts the index goes 1, 2, 0, 1.
     * It does nothing when there are no contacts.
     */
    public final void showNextContact() {
        try {
            if (contacts != null && contacts.size() > 0) {
                contactIndex++;
                if (contactIndex >= contacts.size()) {
                    contactIndex = 0;
                }
                tvContact.setText(contacts.get(contactIndex));
            }
        } catch (Exception e) {

        }
    }

    public final void registerTaskReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ARIA_TASK_INFO_ACTION");
        registerReceiver(taskReceiver, filter);
    }

    /**
     * The pager is rebuilt only when the commodity has combinations. The fragments and their item
     * listeners are created anew each time this runs.
     */
    public final void showGoodsDetail() {
        if (commodity == null) {
            return;
        }

        ImageLoader.load(this, commodity.getImageUrl(), 9, ivImage);
        tvGoodsName.setText(commodity.getName());
        tvGoodsHot.setText(commodity.getHot());
        tvGoodsBonus.setText("佣金" + commodity.getBonusRate() + "%");
        tvGoodsEarn.setText("赚￥" + commodity.getEarn());
        tvTitle.setText(commodity.getCombinationCount() + "个组合  |  " + commodity.getMaterialCount() + "个素材");
        // The contact row is shown with the first entry, or hidden when the list is null or empty.
        contacts = commodity.getContacts();
        if (contacts != null && contacts.size() > 0) {
            llContact.setVisibility(View.VISIBLE);
            tvContact.setText(contacts.get(0));
        } else {
            llContact.setVisibility(View.GONE);
        }

        if (commodity.getCombinations() != null && commodity.getCombinations().size() > 0) {
            GroupPagerAdapter pagerAdapter = new GroupPagerAdapter(getSupportFragmentManager());
            fragments = new ArrayList<>();
            for (CommodityCombination combination : commodity.getCombinations()) {
                VideoGroupFragment groupFragment = new VideoGroupFragment();
                Bundle bundle = new Bundle();
                // The cast requires getVideos to return an ArrayList, because the Bundle stores it
                // as Serializable; any other List type would throw here.
                bundle.putSerializable("video_list", (ArrayList<VideoItem>) combination.getVideos());
                groupFragment.setArguments(bundle);
                fragments.add(groupFragment);
                // 设置监听
                groupFragment.setOnClickListener(new VideoListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(VideoItem item) {
                        try {
                            if (item != null) {
                                if (item.isSelected()) {
                                    selectedVideos.add(item);
                                } else {
                                    if (selectedVideos.contains(item)) {
                                        selectedVideos.remove(item);
                                    }
                                }
                                tvSelectCount.setText("已选：" + selectedVideos.size());
                                int pointTotal = 0;
                                for (VideoItem element : selectedVideos) {
                                    pointTotal += Integer.parseInt(element.getPoint());
                                }
                                tvUsePointTotal.setText("本次消耗" + pointTotal + "点");
                            }
                        } catch (Exception e) {

                        }
                    }
                });
            }
            pagerAdapter.setFragments(fragments);
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
            // setupWithViewPager creates tabs from the adapter. Those tabs are removed and
            // replaced with "name(count)" labels, and a combination with a null video list gets no
            // label.
            tabLayout.removeAllTabs();
            for (CommodityCombination combination : commodity.getCombinations()) {
                if (combination.getVideos() != null) {
                    String name = (combination.getName() + "(" + combination.getVideos().size() + ")");
                    tabLayout.addTab(tabLayout.newTab().setText(name));
                }
            }
            tabLayout.getTabAt(0).select();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the membership screen, request 99 from message 10,
        // refreshes the user info.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 99:
                    // 升级VIP成功
                    ChatNavigator.refreshUserInfo(this, null);
                    break;

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_home);
        initViews();
        // goods_id must be read before loadGoodsDetail starts the request. The receiver registered
        // here is unregistered in onDestroy, which keeps the pair balanced.
        goodsId = getIntent().getStringExtra("goods_id");
        loadGoodsDetail();
        registerTaskReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(taskReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recounts the badge every time the screen comes back into view, for instance after
        // returning from the download list.
        updateSucCount();
    }
}
