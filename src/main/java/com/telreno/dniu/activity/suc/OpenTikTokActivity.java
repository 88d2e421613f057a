/*
 * Shows a commodity's summary and a copyable link text. Both are fetched by goods_id on a worker
 * thread and drawn when the handler receives message 1. The copy button puts the shown link on the
 * clipboard, and the go button launches the app with the hard-coded package name, or toasts when
 * no launch intent is found.
 */
package com.telreno.dniu.activity.suc;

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

import unnamed.ClipUtil;
import unnamed.Commodity;
import unnamed.GoodsApi;
import unnamed.ImageLoader;
import unnamed.ViewClickListener;

public class OpenTikTokActivity extends BaseActivity {
    public ImageView ivImage;
    public TextView tvTitle, tvGoodsName, tvGoodsHot, tvGoodsBonus, tvGoodsEarn;
    public TextView tvContact;
    public String goodsId;
    public Commodity commodity;
    public ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View v) {
            int id = v.getId();
            if(id == R.id.copy_btn){
                // Copies whatever tvContact shows at that moment, including before the detail has
                // arrived.
                ClipUtil.copyText(OpenTikTokActivity.this,tvContact.getText().toString());
                showToast("复制成功");
            }else if(id == R.id.tvGoTikTok){
                // 前往抖音
                Intent intent = getPackageManager()
                        .getLaunchIntentForPackage("com.ss.android.ugc.aweme");
                // getLaunchIntentForPackage returns null when no launchable app with that package
                // is installed.
                if (intent == null) {
                    showToast("未安装抖音");
                } else {
                    startActivity(intent);
                }
            }
        }
    };

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showDetail();
                    break;
            }
        }
    };

    /**
     * 获取详情
     */
    public final void loadDetail() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Calls getTikTokDetail for the same goods_id that GoodsHomeActivity loads with a
                // different request. commodity is written off the main thread and read only after
                // message 1 arrives.
                commodity = GoodsApi.getTikTokDetail(goodsId);
                handler.sendEmptyMessage(1);
            }
        }).start();
    }

    public final void initViews(){
        setTitleListeners((TitleLayout)findViewById(R.id.titleLayout));
        tvContact = findViewById(R.id.link_text);
        ivImage = findViewById(R.id.ivImage);
        tvTitle = findViewById(R.id.tvTitle);
        tvGoodsName = findViewById(R.id.tvGoodsName);
        tvGoodsHot = findViewById(R.id.tvGoodsHot);
        tvGoodsBonus = findViewById(R.id.tvGoodsBonus);
        tvGoodsEarn = findViewById(R.id.tvGoodsEarn);
        findViewById(R.id.copy_btn).setOnClickListener(clickListener);
        findViewById(R.id.tvGoTikTok).setOnClickListener(clickListener);
    }

    public final void showDetail(){
        // A null result from the request leaves every view as the layout set it.
        if(commodity == null){
            return;
        }

        tvContact.setText(commodity.getTikTokContact());
        ImageLoader.load(this, commodity.getImageUrl(), 9, ivImage);
        tvGoodsName.setText(commodity.getName());
        tvGoodsHot.setText(commodity.getHot());
        tvGoodsBonus.setText("佣金"+commodity.getBonusRate()+"%");
        tvGoodsEarn.setText("赚￥"+commodity.getEarn());
        tvTitle.setText(commodity.getCombinationCount()+"个组合  |  "+commodity.getMaterialCount()+"个素材");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opentiktok);
        // goods_id is read before loadDetail starts, because the worker thread uses it. initViews
        // runs after setContentView so that every lookup finds its view.
        goodsId = getIntent().getStringExtra("goods_id");
        initViews();
        loadDetail();
    }
}
