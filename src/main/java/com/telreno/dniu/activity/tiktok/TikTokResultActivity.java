/*
 * Drives a results screen that plays a looping PAG animation while eleven check items are ticked
 * off one at a time after random delays, and shows the diagnosis once it has been fetched. A
 * single main-thread Handler is the hub: message 1 reveals the next item, message 2 polls for the
 * end, and message 3 (posted by a worker thread) sets dataLoaded. The eleven items are driven by
 * two parallel ID arrays, doneIds and pendingIds. Only when the last item is reached and the data
 * is loaded does fillResultViews copy the response into the result layout and swap it in. A save
 * button captures the scroll view as an image once storage permission is granted.
 */
package com.telreno.dniu.activity.tiktok;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telreno.dniu.R;
import com.telreno.dniu.activity.BaseActivity;
import com.telreno.dniu.util.view.TitleLayout;

import java.util.Random;

import org.libpag.PAGFile;
import org.libpag.PAGView;

import unnamed.ClipUtil;
import unnamed.TikTokSearchApi;
import unnamed.ViewClickListener;
import unnamed.ImageLoader;
import unnamed.TikTokResultData;
import unnamed.TikTokUser;
import unnamed.TimeFormatUtil;

/**
 * 抖音诊断结果页
 * 使用PAG动画模拟分步检测过程，逐项随机延迟展示，第11项等诊断数据加载完成后出结果
 */
public class TikTokResultActivity extends BaseActivity {
    /**
     * Read from the "tiktok_user" intent extra in onCreate. Only when it is non-null does initData
     * fill the header and start loadResultData, so it is the only path that sends message 3.
     */
    public TikTokUser userInfo;
    /**
     * Written on the worker thread in loadResultData and read on the main thread only after
     * message 3 has set dataLoaded. It may stay null if the query returns nothing.
     */
    public TikTokResultData resultData;
    public String userId;

    // 标题栏与截图
    public int titleOffset;
    /**
     * Source for the saved image. captureScrollView measures its children and draws it into a
     * bitmap.
     */
    public ScrollView scrollView;
    public TextView saveButton;

    // 状态切换
    public View loadingView, resultView;
    public PAGView animationView;
    public View bottomBar;

    // 头像昵称
    public ImageView avatarView;
    public TextView nicknameText, douyinIdText;

    // 账号信息区
    public TextView levelText, weightLevelText;
    public TextView popularityText, fansCountText;
    public TextView qualityText, tagText;

    // 热门指数区
    public TextView viewsCountText, reviewText, commentText;
    public TextView shareCountText, optimizeText;

    // 账号权重区
    public TextView accountText;

    // 赞粉比区
    public TextView likesCountText, likeFansRatioText, regionText, verifyText;

    // 账号诊断结果区
    public TextView diagnosisText, degreeText;

    // 运营数据异常检测区
    public TextView normalStatusText, suggestionCountText;
    public TextView normalStatusDetailText;

    // 视频诊断概览区
    public TextView riskLevelText;
    public TextView score1Text, score2Text, score3Text;

    // 视频综合表现区
    public TextView appearPeopleText, sellPeopleText, overallContentText, contentEnvironmentText;

    // 对应11个检测项完成状态的视图ID
    public int[] doneIds = {
            R.id.loadding11_dyfans_done, R.id.loadding12_dynewQuality_done,
            R.id.loadding13_dyhotIndex_done, R.id.loadding14_dyseven_done,
            R.id.loadding15_dymonth_done, R.id.loadding16_dyfive_done,
            R.id.loadding17_dyaichoub_done, R.id.loadding18_dyVideo_done,
            R.id.loadding19_dymore_done, R.id.loadding6_dybusiness_done,
            R.id.loadding7_dydy_done
    };

    /**
     * Parallel to doneIds: index i in both arrays is the same check item, and both must keep
     * eleven entries in the same order. Index 10 is the item that stays pending until the
     * diagnosis data arrives.
     */
    public int[] pendingIds = {
            R.id.loadding11_dyfans_pending, R.id.loadding12_dynewQuality_pending,
            R.id.loadding13_dyhotIndex_pending, R.id.loadding14_dyseven_pending,
            R.id.loadding15_dymonth_pending, R.id.loadding16_dyfive_pending,
            R.id.loadding17_dyaichoub_pending, R.id.loadding18_dyVideo_pending,
            R.id.loadding19_dymore_pending, R.id.loadding6_dybusiness_pending,
            R.id.loadding7_dydy_pending
    };

    // 每个完成状态的视图
    public View[] doneViews = new View[11];

    // 每个进行中状态的视图
    public View[] pendingViews = new View[11];

    // 当前揭示到第几项（0-based）
    public int currentIndex = 0;
    /**
     * Created in initData before the first scheduleNextReveal call, which needs it.
     */
    public Random random;

    // 诊断数据加载完成标记
    public boolean dataLoaded = false;

    /**
     * Created on the main thread during construction, so the no-argument Handler binds to the main
     * looper. That lets the worker thread's message 3 flip dataLoaded on the UI thread. Codes 1
     * and 2 are delayed self-posts that onDestroy removes.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // 展示下一项
                    revealNextItem();
                    break;
                case 2:
                    // 第11项结束，准备显示结果
                    showResultAfterAnimation();
                    break;
                case 3:
                    // 诊断数据加载完成
                    dataLoaded=true;
                    break;
            }
        }
    };

    /**
     * Request code 98 pairs with the save click. Only the first grant result is checked, since a
     * single permission is requested; if it is denied, nothing is saved and no message is shown.
     */
    @Override
    public void onPermissionResult(int requestCode, int[] grantResults) {
        super.onPermissionResult(requestCode, grantResults);
        if (requestCode == 98) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Bitmap bitmap = captureScrollView(scrollView);
                saveBitmap(bitmap);
            }
        }
    }

    /**
     * Any click first goes through the storage-permission request. The capture and save run later
     * in onPermissionResult, not here.
     */
    public ViewClickListener saveClickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View v) {
            int id = v.getId();
            if (id == R.id.save_results) {
                requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 98);
            }
        }
    };

    /**
     * The layout must be set before initView looks up views, and userInfo must be read before
     * initData uses it. titleOffset converts 78 dp to pixels once; captureScrollView later
     * subtracts it from the image height.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tiktok_result);
        titleOffset = ClipUtil.dp2px(this, 78f);

        userInfo = (TikTokUser) getIntent().getSerializableExtra("tiktok_user");
        initView();
        initData();
    }

    /**
     * Looks up every view once; later methods use these fields without null checks. The loop uses
     * doneIds.length (11) to index both view arrays, which are also sized 11.
     */
    public final void initView() {
        setTitleListeners((TitleLayout) findViewById(R.id.title));
        scrollView = findViewById(R.id.result_scroll);
        saveButton = findViewById(R.id.save_results);
        saveButton.setOnClickListener(saveClickListener);

        loadingView = findViewById(R.id.loadding_view);
        resultView = findViewById(R.id.result_view);

        for (int i = 0; i < doneIds.length; i++) {
            doneViews[i] = findViewById(doneIds[i]);
            pendingViews[i] = findViewById(pendingIds[i]);
        }

        animationView = findViewById(R.id.animation_view);
        bottomBar = findViewById(R.id.bottom_bar);
        avatarView = findViewById(R.id.tv_avatar);
        nicknameText = findViewById(R.id.tvintive_nickname);
        douyinIdText = findViewById(R.id.tv_dynumber);

        levelText = findViewById(R.id.tv_levelText1);
        weightLevelText = findViewById(R.id.tv_levelTwo);
        popularityText = findViewById(R.id.tv_sumPopularity);
        fansCountText = findViewById(R.id.tv_levelThreeText);
        qualityText = findViewById(R.id.tv_fourText);
        tagText = findViewById(R.id.tv_fiveText);

        viewsCountText = findViewById(R.id.number);
        reviewText = findViewById(R.id.review);
        commentText = findViewById(R.id.comment);
        shareCountText = findViewById(R.id.addLike);
        optimizeText = findViewById(R.id.optimize);

        accountText = findViewById(R.id.tv_account);

        likesCountText = findViewById(R.id.likes);
        likeFansRatioText = findViewById(R.id.tv_colourPercentage);
        regionText = findViewById(R.id.tv_aboutWhere);
        verifyText = findViewById(R.id.tv_aboutPe);

        diagnosisText = findViewById(R.id.tv_diagnosis);
        degreeText = findViewById(R.id.tv_degree);

        normalStatusText = findViewById(R.id.tv_normalTalkAboutSt);
        suggestionCountText = findViewById(R.id.tv_proposal);

        normalStatusDetailText = findViewById(R.id.tv_normalTalkAboutSti);

        riskLevelText = findViewById(R.id.explain);
        score1Text = findViewById(R.id.fraction1);
        score2Text = findViewById(R.id.fraction2);
        score3Text = findViewById(R.id.fraction3);

        appearPeopleText = findViewById(R.id.tv_appearPeople);
        sellPeopleText = findViewById(R.id.tv_sellPeople);
        overallContentText = findViewById(R.id.tv_overallUnderContentContent);
        contentEnvironmentText = findViewById(R.id.tv_contentEnvironmentContent);
    }

    /**
     * The animation is started and the first reveal is scheduled before any network work. The
     * check-item sequence therefore runs on timers, independent of how long the query takes. The
     * animation keeps running until showResultAfterAnimation stops and hides it.
     */
    public final void initData() {
        // 加载PAG动画
        PAGFile pagFile = PAGFile.Load(getAssets(), "dyresult.pag");
        animationView.setComposition(pagFile);
        animationView.setRepeatCount(0);
        animationView.play();

        // 初始化随机项显示
        random = new Random();
        currentIndex = 0;
        scheduleNextReveal();   // 延迟触发第一项

        if (userInfo != null) {
            ImageLoader.load(this, userInfo.getAvatarUrl(), avatarView);
            nicknameText.setText(userInfo.getNickname());
            douyinIdText.setText("抖音号：" + userInfo.getDouyinNumber());
            userId = userInfo.getUserId();
            loadResultData();
        }
    }

    /**
     * The query runs off the main thread. Message 3 is sent whether or not a result came back, so
     * a null resultData still ends the wait and is handled in fillResultViews.
     */
    public final void loadResultData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                resultData = TikTokSearchApi.queryDiagnosis(userId);
                handler.sendEmptyMessage(3);
            }
        }).start();
    }

    /**
     * The guard stops scheduling once all eleven indices are used. revealNextItem itself stops
     * calling this after index 9 and switches to the message 2 poll.
     */
    public final void scheduleNextReveal() {
        if (currentIndex >= 11) {
            // 全部检测项已展示，不再调度
            return;
        }
        // nextInt(600) yields 0 to 599, so the delay is 100 to 699 ms; for example, a draw of 250
        // gives a 350 ms wait before message 1 fires.
        int delay = random.nextInt(600) + 100; // 100~699 ms
        handler.sendEmptyMessageDelayed(1, delay);
    }

    /**
     * Marks the current item done and advances. For indices 0 to 8, it shows the next pending
     * view, increments the index and schedules another reveal. At index 9, it shows item 10 as
     * pending and starts polling with message 2, leaving currentIndex at 9. Any exception from a
     * missing view is swallowed, which stops the sequence silently.
     */
    public final void revealNextItem() {
        try {
            pendingViews[currentIndex].setVisibility(View.GONE);
            doneViews[currentIndex].setVisibility(View.VISIBLE);

            // Trace: at index 8, item 8 switches to done, item 9 switches to pending, the index
            // becomes 9, and a new delay is scheduled. The next call takes the index-9 branch.
            if (currentIndex < 9) {
                pendingViews[currentIndex + 1].setVisibility(View.VISIBLE);
                currentIndex++;
                scheduleNextReveal();
            } else if (currentIndex == 9) {
                // 第10项完成，显示第11项的进行中状态
                pendingViews[10].setVisibility(View.VISIBLE);
                // 轮询等待诊断数据加载完成后再显示结果
                handler.sendEmptyMessageDelayed(2, 300);
            }
        }catch (Exception e){}
    }

    /**
     * Re-posts itself every 300 ms until dataLoaded is true, so the final item stays pending for
     * as long as the query takes. Only then is item 10 marked done, the results filled and the
     * loading area replaced by the result area.
     */
    public final void showResultAfterAnimation() {
        try {
            if (dataLoaded) {
                pendingViews[10].setVisibility(View.GONE);
                doneViews[10].setVisibility(View.VISIBLE);
                // If resultData is null, this shows a toast and calls finish(), but the visibility
                // changes below still run on the finishing activity.
                fillResultViews();
                animationView.stop();
                animationView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                resultView.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.VISIBLE);
                saveButton.setVisibility(View.VISIBLE);
            } else {
                handler.sendEmptyMessageDelayed(2, 300); // 继续等待
            }
        } catch (Exception e) {
        }
    }

    /**
     * Overwrites the header that initData set from the intent with values from the response. Count
     * fields go through formatCount, and several labels are coloured by matching their text.
     */
    public final void fillResultViews() {
        if (resultData == null) {
            showToast("暂无诊断数据");
            finish();
            return;
        }

        // 账号信息区
        ImageLoader.load(this, resultData.getAvatarUrl(), avatarView);
        nicknameText.setText(resultData.getNickname());
        douyinIdText.setText("抖音号：" + resultData.getDouyinNumber());

        // 账号权重
        String levelStr = resultData.getLevel();
        // For example, level "3" shows "Lv3"; weightLevelLabel maps it to the label containing 良好,
        // which colorForQuality then turns green (#73D13D).
        levelText.setText("Lv" + levelStr);
        popularityText.setText(resultData.getPopularity());

        // Weight level label from numeric string
        weightLevelText.setText(weightLevelLabel(levelStr));
        // The colour is derived from the label just set rather than from the level number, so it
        // always follows weightLevelLabel's wording.
        weightLevelText.setTextColor(colorForQuality(weightLevelText.getText().toString()));

        fansCountText.setText(formatCount(resultData.getFansCount()));

        // 质量等级
        String qualityStr = resultData.getQuality();
        qualityText.setText(qualityStr);
        qualityText.setTextColor(colorForQuality(qualityStr));

        tagText.setText(resultData.getTag());

        // 热门指数
        viewsCountText.setText(formatCount(resultData.getViewsCount()));

        // 点赞评论: raw text + color
        String reviewStr = resultData.getReview();
        reviewText.setText(reviewStr);
        reviewText.setTextColor(colorForQuality(reviewStr));
        commentText.setText(resultData.getComment());

        shareCountText.setText(formatCount(resultData.getShareCount()));

        // Optimize color: special "无需优化"
        optimizeText.setText(resultData.getOptimize());
        // This is an exact string match: only that precise text gets the teal colour, and any
        // other value, including null, is shown red.
        if ("无需优化".equals(resultData.getOptimize()))
            optimizeText.setTextColor(Color.parseColor("#29BBB2"));
        else
            optimizeText.setTextColor(Color.parseColor("#FF4D4F"));

        // 账号权重
        accountText.setText(resultData.getAccount());

        // 赞粉比
        likesCountText.setText(formatCount(resultData.getLikesCount()));
        likeFansRatioText.setText("赞粉比：" + resultData.getLikeFansRatio());
        regionText.setText(resultData.getRegion());
        verifyText.setText(resultData.getVerify());

        // 账号诊断结果 — title colored by quality
        diagnosisText.setText(resultData.getDiagnosis());
        diagnosisText.setTextColor(colorForQuality(resultData.getDiagnosis()));
        degreeText.setText(resultData.getDegree());

        // 运营数据异常检测
        normalStatusText.setText(resultData.getNormalStatus());
        normalStatusDetailText.setText(resultData.getNormalStatusDetail());
        // This suggestion count is a fixed text and is not taken from resultData.
        suggestionCountText.setText("建议1-2个");

        // 视频诊断概览
        riskLevelText.setText(resultData.getRiskLevel());
        // Risk level uses the separate severity palette, not the quality one.
        riskLevelText.setTextColor(colorForSeverity(resultData.getRiskLevel()));
        score1Text.setText(resultData.getScore1());
        score2Text.setText(resultData.getScore2());
        score3Text.setText(resultData.getScore3());

        // 视频综合表现
        appearPeopleText.setText(resultData.getAppearPeople());
        sellPeopleText.setText(resultData.getSellPeople());
        overallContentText.setText(resultData.getOverallContent());
        contentEnvironmentText.setText(resultData.getContentEnvironment());
    }

    /** 等级字符串 → 权重等级描述 */
    public final String weightLevelLabel(String levelStr) {
        if ("0".equals(levelStr)) return "权重等级较低";
        if ("1".equals(levelStr)) return "权重等级一般";
        if ("2".equals(levelStr) || "3".equals(levelStr)) return "权重等级良好";
        if ("4".equals(levelStr) || "5".equals(levelStr) || "6".equals(levelStr)) return "权重等级较优";
        if ("7".equals(levelStr) || "8".equals(levelStr)) return "权重等级较高";
        if ("9".equals(levelStr)) return "权重等级极高";
        return "权重等级一般";
    }

    /** Quality text → color */
    public final int colorForQuality(String quality) {
        if (TextUtils.isEmpty(quality)) return Color.parseColor("#29BBB2");
        if (quality.contains("极高") || quality.contains("极好")) return Color.parseColor("#FFBB00");
        if (quality.contains("较高")) return Color.parseColor("#B37FEB");
        if (quality.contains("较优") || quality.contains("优质")) return Color.parseColor("#1890FF");
        if (quality.contains("良好")) return Color.parseColor("#73D13D");
        if (quality.contains("较好")) return Color.parseColor("#D3F261");
        if (quality.contains("一般")) return Color.parseColor("#29BBB2");
        if (quality.contains("较差") || quality.contains("较低")) return Color.parseColor("#FF4D4F");
        return Color.parseColor("#29BBB2");
    }

    /** Severity text → color */
    public final int colorForSeverity(String text) {
        if (TextUtils.isEmpty(text)) return Color.parseColor("#29BBB2");
        if (text.contains("较好")) return Color.parseColor("#FFBB00");
        if (text.contains("轻微")) return Color.parseColor("#1890FF");
        if (text.contains("中度")) return Color.parseColor("#D3F261");
        if (text.contains("严重")) return Color.parseColor("#FF4D4F");
        return Color.parseColor("#29BBB2");
    }

    /** 格式化数字显示（大于等于1万使用w单位） */
    public final String formatCount(String countStr) {
        try {
            Double num = Double.parseDouble(countStr);
            if (num >= 10000) {
                return TimeFormatUtil.formatDecimal(num / 10000.0) + "w";
            }
        } catch (Exception e) {}
        return countStr;
    }

    /**
     * Height is the sum of all child heights, minus titleOffset (78 dp in pixels). The width is
     * the scroll view's current width. RGB_565 stores no alpha, so transparent areas come out
     * opaque.
     */
    public final Bitmap captureScrollView(ScrollView scrollView) {
        int h = 0;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            h += scrollView.getChildAt(i).getHeight();
        }
        Bitmap bitmap = Bitmap.createBitmap(scrollView.getWidth(), h - titleOffset, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        scrollView.draw(canvas);
        return bitmap;
    }

    /**
     * The current time in milliseconds is added to the file name so repeated saves get distinct
     * names. A false return and a thrown exception both produce the failure toast.
     */
    public final void saveBitmap(Bitmap bitmap) {
        try {
            boolean success = ClipUtil.saveImage(this, bitmap, "抖牛榜抖音诊断结果" + System.currentTimeMillis() + ".jpg");
            if (success) {
                showToast("保存成功");
            } else {
                showToast("保存失败");
            }
        } catch (Exception e) {
            showToast("保存失败");
        }
    }

    /**
     * Removing the pending reveal and poll messages stops delayed callbacks from touching views
     * after the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeMessages(1);
        handler.removeMessages(2);
    }
}
