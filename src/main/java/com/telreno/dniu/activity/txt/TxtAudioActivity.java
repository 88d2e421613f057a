/*
 * Runs a text-to-speech voiceover screen. The play button sends the typed text with the chosen
 * voiceId and speedId to TaskApi on a worker thread, stores the returned taskId, and the handler
 * polls every 3 seconds through message 1 until the task reports status "2" or "3". On "2" the
 * result URL lands in audioUrl, membership info is refreshed and speechPlayer streams the audio on
 * a loop. Export downloads audioUrl with Aria, registers the file with MediaScanner and closes the
 * screen. Voice and speed are picked in bottom dialogs built on OptionAdapter, whose selection
 * also plays a bundled sample through assetPlayer.
 */
package com.telreno.dniu.activity.txt;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.arialyy.annotations.Download;
import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.task.DownloadTask;
import com.telreno.dniu.R;
import com.telreno.dniu.activity.BaseActivity;
import com.telreno.dniu.activity.my.MyVipActivity;
import com.telreno.dniu.util.view.TitleLayout;
import com.telreno.dniu.util.view.VipView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.ApiResult;
import unnamed.ChatNavigator;
import unnamed.ClipUtil;
import unnamed.DialogUtil;
import unnamed.HttpClient;
import unnamed.MediaScanner;
import unnamed.OptionItem;
import unnamed.TabUtils;
import unnamed.TaskApi;
import unnamed.UserInfo;
import unnamed.UserSession;
import unnamed.ViewClickListener;

public class TxtAudioActivity extends BaseActivity {

    public VipView vipView;
    public EditText textInput;
    public View hintView;
    public TextView countView;
    public TextView voiceNameView;
    public TextView speedView;
    public TextView playButton;

    /**
     * Option values sent with each synthesis request. "0" matches the first voice row and the
     * "正常语速" speed row, and only the dialogs' right buttons change them.
     */
    public String voiceId = "0";
    public String speedId = "0";
    /**
     * Written by the synthesis worker and read by each polling worker.
     */
    public String taskId;
    /**
     * Cleared at the start of each synthesis and filled by the poll on status "2", so export
     * refuses until the current text has a result.
     */
    public String audioUrl;
    /**
     * Taken from the "txt_audio" extra and may be null.
     */
    public String initialText;

    /**
     * Plays the synthesized result; assetPlayer plays voice previews. Both are created lazily,
     * reused with reset and released in onDestroy.
     */
    public android.media.MediaPlayer speechPlayer;
    public android.media.MediaPlayer assetPlayer;

    public ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View v) {
            int id = v.getId();
            if (id == R.id.export) {
                if (TextUtils.isEmpty(audioUrl)) {
                    showToast("请先合成配音");
                } else {
                    exportAudio();
                }
            } else if (id == R.id.play) {
                // The button's label doubles as playback state. "停止播放" means playing, so a tap
                // pauses; "继续播放" means paused, so a tap resumes; any other label, such as "合成配音"
                // after an edit, starts a new synthesis.
                String status = playButton.getText().toString();
                if (status.equals("停止播放")) {
                    pausePlayback();
                } else if (status.equals("继续播放")) {
                    resumePlayback();
                } else {
                    String text = textInput.getText().toString();
                    if (TextUtils.isEmpty(text)) {
                        showToast("请先输入配音文案");
                    } else {
                        synthesizeVoice(text);
                    }
                }
            } else if (id == R.id.paste) {
                // Replaces the whole text, which fires the TextWatcher and resets any loaded
                // voiceover.
                String text = ClipUtil.readClipboard(TxtAudioActivity.this);
                textInput.setText(text);
            } else if (id == R.id.voice_layout) {
                // The dialogs receive the current label so the row with that label starts checked;
                // a label matching no row leaves none checked.
                showVoiceDialog(voiceNameView.getText().toString());
            } else if (id == R.id.speed_layout) {
                showSpeedDialog(speedView.getText().toString());
            } else if (id == R.id.layout_vip) {
                // Request code 99 is the one onActivityResult reacts to.
                openActivityForResult(MyVipActivity.class, 99);
            }
        }
    };

    // 0: error text, 1: poll task, 2: synthesis done, 10/11/12: membership prompts. A worker that
    // answers after the screen is gone finds nothing to do.
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isDestroyed()) {
                return;
            }
            if (msg.what == 0) {
                dismissDialog();
                // Message 0 carries its text in obj and ends the loading dialog for every failure
                // path.
                showToast((String) msg.obj);
            } else if (msg.what == 1) {
                // Each poll runs on a new thread and reschedules itself, so this keeps firing
                // until a terminal status or a failed request.
                queryTaskStatus();
            } else if (msg.what == 2) {
                dismissDialog();
                showToast("合成配音成功");
                // Rebinds the membership view from fresh user info before playback starts.
                checkVipAccess();
                prepareSpeechPlayer();
            } else if (msg.what == 10) {
                dismissDialog();
                // Kept in dialog so dismissDialog can close it; the button closes it and opens the
                // membership screen with request 99, same as the other two prompts.
                dialog = DialogUtil.showDialog(TxtAudioActivity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissDialog();
                        openActivityForResult(MyVipActivity.class, 99);
                    }
                }, "升级会员解锁权限", "此功能限会员用户使用，请开通会员后再试", "前往开通");
            } else if (msg.what == 11) {
                dismissDialog();
                dialog = DialogUtil.showDialog(TxtAudioActivity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissDialog();
                        openActivityForResult(MyVipActivity.class, 99);
                    }
                }, "次数已用完", "您的文案配音次数已用完，请升级或续费会员后继续使用此功能", "前往升级");
            } else if (msg.what == 12) {
                dismissDialog();
                dialog = DialogUtil.showDialog(TxtAudioActivity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissDialog();
                        openActivityForResult(MyVipActivity.class, 99);
                    }
                }, "会员已过期", "您的会员已过期，请续费会员后继续使用此功能", "前往续费");
            }
        }
    };

    /**
     * Starts playback once prepareAsync finishes; the null check covers a player released in
     * onDestroy before preparation ended.
     */
    public android.media.MediaPlayer.OnPreparedListener preparedListener = new android.media.MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(android.media.MediaPlayer mp) {
            if (speechPlayer != null) {
                speechPlayer.start();
            }
        }
    };

    @Override
    public void onRightClick() {
        super.onRightClick();
        TabUtils.openAgreement(this, 7);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the membership screen refreshes the view; a cancelled one
        // leaves it as is.
        if (resultCode == RESULT_OK && requestCode == 99) {
            checkVipAccess();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_txt_audio);
        initialText = getIntent().getStringExtra("txt_audio");
        // initViews must run before applyInitialText, which writes to textInput and vipView that
        // initViews looks up.
        initViews();
        applyInitialText();
        // Registration lets Aria deliver the annotated onTaskComplete and onTaskFail callbacks
        // through the listener proxy.
        Aria.download(this).register();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a pending poll so no new query thread starts once the screen is gone; the handler
        // drops what a running one posts later.
        handler.removeMessages(1);
        if (speechPlayer != null) {
            speechPlayer.release();
            speechPlayer = null;
        }
        if (assetPlayer != null) {
            assetPlayer.release();
            assetPlayer = null;
        }
    }

    /**
     * One status query per call on a worker thread; every outcome goes back to the main thread as
     * a handler message. Status "2" stores the URL and posts 2, "3" posts a failure text, any
     * other status posts 1 again after 3000 ms, and a bad JSON body or failed request posts 0.
     */
    public final void queryTaskStatus() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiResult result = TaskApi.queryTask(taskId);
                if (result.isSuccess()) {
                    try {
                        JSONObject data = new JSONObject(result.getData());
                        String status = HttpClient.getString(data, "status", "");
                        if ("2".equals(status)) {
                            // Set on the worker before message 2 is posted so prepareSpeechPlayer
                            // reads it. A missing key gives "", which makes prepareSpeechPlayer do
                            // nothing and export refuse.
                            audioUrl = HttpClient.getString(data, "resultUrl", "");
                            handler.sendEmptyMessage(2);
                        } else if ("3".equals(status)) {
                            handler.sendMessage(handler.obtainMessage(0, "合成配音失败，请稍后再试"));
                        } else {
                            // Example: a task created at 0 s is first checked at 3 s; a pending
                            // status there schedules the next check at 6 s, and so on.
                            handler.sendEmptyMessageDelayed(1, 3000);
                        }
                    } catch (Exception e) {
                        handler.sendMessage(handler.obtainMessage(0, "合成配音失败，请稍后再试。"));
                    }
                } else {
                    handler.sendMessage(handler.obtainMessage(0, result.getMsg()));
                }
            }
        }).start();
    }

    /**
     * Shows a loading dialog that stays up until message 0, 2 or 10 to 12 dismisses it.
     */
    public final void synthesizeVoice(final String text) {
        audioUrl = "";
        dialog = DialogUtil.showLoading(this, "正在合成配音...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiResult result = TaskApi.createTextTask(text, voiceId, speedId);
                if (result.isSuccess()) {
                    taskId = result.getData();
                    // taskId is stored before the first poll, which runs 3 seconds later.
                    handler.sendEmptyMessageDelayed(1, 3000);
                } else if ("1001".equals(result.getCode())) {
                    handler.sendEmptyMessage(10);
                } else if ("1005".equals(result.getCode())) {
                    handler.sendEmptyMessage(11);
                } else if ("1006".equals(result.getCode())) {
                    handler.sendEmptyMessage(12);
                } else {
                    handler.sendMessage(handler.obtainMessage(0, result.getMsg()));
                }
            }
        }).start();
    }

    public AlertDialog showSpeedDialog(String speed) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        // show() comes before the window setup, because content set on an AlertDialog's window
        // before it is shown is replaced by the alert's own layout.
        dialog.show();

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM);
        window.setContentView(R.layout.alert_list_view);

        ListView listView = window.findViewById(R.id.listview);
        final OptionAdapter adapter = new OptionAdapter(this);
        listView.setAdapter(adapter);
        adapter.setItems(buildSpeedOptions());
        // selectItem also plays a preview. Speed labels match none of the voice labels, so
        // playAssetVoice falls back to nan1.mp3 here.
        adapter.selectItem(speed);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OptionItem item = adapter.getItem(position);
                if (item != null) {
                    // Tapping a row only moves the check. speedId and speedView change together on
                    // the right button.
                    adapter.selectItem(item.getLabel());
                }
            }
        });

        window.findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel, back or an outside touch all leave speedId unchanged.
                dialog.cancel();
            }
        });
        window.findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // Null when the opening label matched no row and none was tapped; then nothing
                // changes.
                OptionItem item = adapter.getSelectedItem();
                if (item != null) {
                    speedId = item.getValue();
                    speedView.setText(item.getLabel());
                }
            }
        });

        return dialog;
    }

    public AlertDialog showVoiceDialog(String voice) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        // Not cancellable, so only the two buttons close it, and both stop the preview.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM);
        window.setContentView(R.layout.alert_list_view_voice);

        ListView listView = window.findViewById(R.id.listview);
        final OptionAdapter adapter = new OptionAdapter(this);
        listView.setAdapter(adapter);
        adapter.setItems(buildVoiceOptions());
        // Checks the current voice and starts its sample as the dialog opens.
        adapter.selectItem(voice);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OptionItem item = adapter.getItem(position);
                if (item != null) {
                    adapter.selectItem(item.getLabel());
                }
            }
        });

        window.findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // stop leaves the player stopped; the next playAssetVoice call resets it before
                // reuse.
                if (assetPlayer != null && assetPlayer.isPlaying()) {
                    assetPlayer.stop();
                }
            }
        });
        window.findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                if (assetPlayer != null && assetPlayer.isPlaying()) {
                    assetPlayer.stop();
                }

                OptionItem item = adapter.getSelectedItem();
                if (item != null) {
                    voiceId = item.getValue();
                    voiceNameView.setText(item.getLabel());
                }
            }
        });

        return dialog;
    }

    /**
     * Four rows whose values become voiceId. The labels must equal those tested in playAssetVoice,
     * or the preview falls back to the first sample.
     */
    public final List<OptionItem> buildVoiceOptions() {
        List<OptionItem> list = new ArrayList<OptionItem>();
        OptionItem item = new OptionItem();
        item.setValue("0");
        item.setLabel("男音1");
        list.add(item);

        item = new OptionItem();
        item.setValue("1");
        item.setLabel("男音2");
        list.add(item);

        item = new OptionItem();
        item.setValue("2");
        item.setLabel("女音1");
        list.add(item);

        item = new OptionItem();
        item.setValue("3");
        item.setLabel("女音2");
        list.add(item);
        return list;
    }

    // Plays the bundled preview sample for the given voice label
    public final void playAssetVoice(String label) {
        try {
            // Covers "男音1" and any label that matches none of the branches below.
            String fileName = "nan1.mp3";
            if ("男音2".equals(label)) {
                fileName = "nan2.mp3";
            } else if ("女音1".equals(label)) {
                fileName = "nv1.mp3";
            } else if ("女音2".equals(label)) {
                fileName = "nv2.mp3";
            }

            if (assetPlayer == null) {
                assetPlayer = new android.media.MediaPlayer();
            } else {
                // reset returns a reused player to idle, which setDataSource requires. Any failure
                // here or below is swallowed and no preview plays.
                assetPlayer.reset();
            }

            AssetFileDescriptor afd = getAssets().openFd(fileName);
            assetPlayer.setDataSource(afd);
            // The player holds its own copy of the descriptor.
            afd.close();
            // Synchronous prepare of a local asset on the main thread.
            assetPlayer.prepare();
            assetPlayer.start();
        } catch (Exception ignored) {
        }
    }

    /**
     * Five rows from "-2" to "2"; the chosen value is sent as speedId.
     */
    public final List<OptionItem> buildSpeedOptions() {
        List<OptionItem> list = new ArrayList<OptionItem>();
        OptionItem item = new OptionItem();
        item.setValue("-2");
        item.setLabel("0.6倍速");
        list.add(item);

        item = new OptionItem();
        item.setValue("-1");
        item.setLabel("0.8倍速");
        list.add(item);

        item = new OptionItem();
        item.setValue("0");
        item.setLabel("正常语速");
        list.add(item);

        item = new OptionItem();
        item.setValue("1");
        item.setLabel("1.2倍速");
        list.add(item);

        item = new OptionItem();
        item.setValue("2");
        item.setLabel("1.5倍速");
        list.add(item);
        return list;
    }

    /**
     * Rebinds the view only when the refresh succeeds; on failure it keeps its earlier state.
     */
    public final void checkVipAccess() {
        ChatNavigator.refreshUserInfo(this, new ChatNavigator.UserInfoCallback() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    vipView.bindUser(UserSession.currentUser, 3);
                }
            }
        });
    }

    /**
     * Setting the text fires the TextWatcher, so hint and count update too; speechPlayer is still
     * null here, so nothing resets.
     */
    public final void applyInitialText() {
        if (!TextUtils.isEmpty(initialText)) {
            textInput.setText(initialText);
        }
        UserInfo userInfo = UserSession.currentUser;
        if (userInfo != null) {
            vipView.bindUser(userInfo, 3);
        }
    }

    public final void initViews() {
        setTitleListeners((TitleLayout) findViewById(R.id.title));

        vipView = findViewById(R.id.layout_vip);
        vipView.setOnClickListener(clickListener);

        hintView = findViewById(R.id.hint);
        countView = findViewById(R.id.count);
        playButton = findViewById(R.id.play);
        textInput = findViewById(R.id.input);
        textInput.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(android.text.Editable s) {
                if (!TextUtils.isEmpty(s)) {
                    hintView.setVisibility(View.GONE);
                } else {
                    hintView.setVisibility(View.VISIBLE);
                }
                // Counts the full text, e.g. 37 characters shows "37/200"; this only displays the
                // number.
                countView.setText(textInput.getText().length() + "/200");
                // Edited text needs a new voiceover: the old one stops and the button synthesizes.
                if (speechPlayer != null) {
                    speechPlayer.reset();
                    playButton.setText("合成配音");
                }
            }
        });
        voiceNameView = findViewById(R.id.voice_name);
        speedView = findViewById(R.id.speed_name);

        playButton.setOnClickListener(clickListener);
        findViewById(R.id.export).setOnClickListener(clickListener);
        findViewById(R.id.paste).setOnClickListener(clickListener);
        findViewById(R.id.voice_layout).setOnClickListener(clickListener);
        findViewById(R.id.speed_layout).setOnClickListener(clickListener);
    }

    /**
     * Sets the button to "停止播放" before audio actually starts; playback begins in preparedListener.
     * An empty audioUrl does nothing, and a thrown error is swallowed with the label already
     * changed.
     */
    public final void prepareSpeechPlayer() {
        try {
            if (!TextUtils.isEmpty(audioUrl)) {
                playButton.setText("停止播放");
                if (speechPlayer == null) {
                    speechPlayer = new android.media.MediaPlayer();
                } else {
                    // reset is needed because setDataSource only works on an idle player.
                    speechPlayer.reset();
                }
                speechPlayer.setDataSource(audioUrl);
                speechPlayer.prepareAsync();
                // Looping makes the voiceover repeat until paused or reset by an edit.
                speechPlayer.setLooping(true);
                speechPlayer.setOnPreparedListener(preparedListener);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Null-guarded, like pausePlayback; the label change keeps the play button's state in step
     * with the player.
     */
    public final void resumePlayback() {
        if (speechPlayer != null) {
            playButton.setBackgroundResource(R.drawable.bg_dniu);
            playButton.setText("停止播放");
            speechPlayer.start();
        }
    }

    public final void pausePlayback() {
        if (speechPlayer != null) {
            playButton.setBackgroundResource(R.drawable.bg_dniu);
            playButton.setText("继续播放");
            speechPlayer.pause();
        }
    }

    /**
     * The file name is "DNBAudio" plus the current milliseconds, so repeated exports do not
     * collide. The loading dialog stays until one of the two annotated callbacks below.
     */
    public final void exportAudio() {
        dialog = DialogUtil.showLoading(this, "正在导出配音...");
        String fileName = "DNBAudio" + System.currentTimeMillis() + ".mp4";
        String path = ClipUtil.getExportFilePath(fileName);
        Aria.download(this).load(audioUrl).setFilePath(path).create();
    }

    @Download.onTaskComplete
    public void onExportComplete(DownloadTask task) {
        // Registers the saved file with MediaScanner, then closes the screen after a successful
        // export.
        File file = new File(task.getFilePath());
        new MediaScanner(this, file);
        dismissDialog();
        showToast("导出配音成功，已保存到相册");
        finish();
    }

    @Download.onTaskFail
    public void onExportFail(DownloadTask task) {
        // The screen stays open, so the user can export again.
        dismissDialog();
        showToast("导出配音失败，请稍后再试");
    }

    /**
     * Single-selection list adapter keyed by label; each dialog builds its own instance, and
     * selectItem also plays the preview through the outer activity.
     */
    public class OptionAdapter extends BaseAdapter {
        public Context context;
        public LayoutInflater inflater;
        public List<OptionItem> items;

        public OptionAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            items = new ArrayList<OptionItem>();
        }

        /**
         * Copies the rows into its own list; null just clears it.
         */
        public void setItems(List<OptionItem> list) {
            items.clear();
            if (list != null) {
                items.addAll(list);
            }
            notifyDataSetChanged();
        }

        /**
         * Out-of-range positions return null instead of throwing, and callers check for null.
         */
        public OptionItem getItem(int position) {
            try {
                return items.get(position);
            } catch (Exception e) {
                return null;
            }
        }

        public OptionItem getSelectedItem() {
            for (OptionItem item : items) {
                if (item.isChecked()) {
                    return item;
                }
            }
            return null;
        }

        // Marks the matching label as checked and plays its preview sample
        public void selectItem(String label) {
            for (OptionItem item : items) {
                if (item.getLabel().equals(label)) {
                    item.setChecked(true);
                } else {
                    item.setChecked(false);
                }
            }
            notifyDataSetChanged();
            playAssetVoice(label);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            // Always 0; the click listeners use position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Reuses a recycled row only when it carries a holder.
            if (convertView == null || convertView.getTag() == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_alert_list_view, null);
                holder.checkIcon = convertView.findViewById(R.id.image);
                holder.label = convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            OptionItem item = getItem(position);
            if (item != null) {
                if (item.isChecked()) {
                    holder.checkIcon.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE keeps the icon's space, so labels stay aligned across rows.
                    holder.checkIcon.setVisibility(View.INVISIBLE);
                }
                holder.label.setText(item.getLabel());
            }
            return convertView;
        }

        public class ViewHolder {
            public ImageView checkIcon;
            public TextView label;
        }
    }
}
