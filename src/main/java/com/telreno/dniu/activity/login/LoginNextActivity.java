/*
 * Completes the profile after login by collecting an avatar and a nickname. Tapping the image asks
 * for storage permission (request 98), then opens the gallery (request 100). The picked path is
 * compressed, or decoded and re-saved if compression fails, and the result goes into avatarPath
 * and is previewed. Submitting uploads that file and updates the profile on a worker thread,
 * updates UserSession.currentUser, and lets the main-thread handler persist the session and open
 * the home screen.
 */
package com.telreno.dniu.activity.login;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.telreno.dniu.R;
import com.telreno.dniu.activity.BaseActivity;
import com.telreno.dniu.activity.HomeActivity;

import java.io.File;

import unnamed.AccountApi;
import unnamed.ImageLoader;
import unnamed.AvatarLoadListener;
import unnamed.ViewClickListener;
import unnamed.ClipUtil;
import unnamed.Constants;
import unnamed.ImageCompressor;
import unnamed.CompressCallback;
import unnamed.DialogUtil;
import unnamed.ApiResult;
import unnamed.UserSession;
import unnamed.HttpClient;
import unnamed.ImageRequest;

public class LoginNextActivity extends BaseActivity {
    /**
     * Empty until a pick has been compressed or re-saved, and submitProfile refuses to continue
     * while it is empty.
     */
    public String avatarPath;
    public String nickname;

    // 0/1：提交资料失败/成功；121/120：头像压缩成功/失败
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissDialog();
            switch (msg.what) {
                case 0:
                    showToast((String) msg.obj);
                    break;
                case 1:
                    // Persists the login data string that LoginActivity left in
                    // Constants.userInfo.
                    UserSession.saveUserInfo(LoginNextActivity.this, Constants.userInfo);
                    openActivity(HomeActivity.class);
                    finish();
                    break;
                case 121:
                    loadAvatarImage();
                    break;
                case 120:
                    // msg.obj carries the original picked path, which the fallback decodes instead
                    // of the compressed file.
                    saveFallbackAvatar((String) msg.obj);
                    break;
            }
        }
    };

    public ImageView avatarView;
    public EditText nicknameInput;

    public ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.iv_select_img:
                    // The gallery opens only from onPermissionResult, and only once request 98 is
                    // granted.
                    requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 98);
                    break;
                case R.id.tv_complete:
                    submitProfile();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_next);
        initViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 matches the startActivityForResult call below. Cancelled picks and missing data are
        // ignored.
        if (resultCode == RESULT_OK && requestCode == 100 && data != null) {
            Uri selectedImage = data.getData();
            if (selectedImage != null) {
                String picPath = ClipUtil.getPathFromUri(this, selectedImage);
                compressAndSetAvatar(picPath);
            }
        }
    }

    /** 头像权限通过后，从系统相册选择头像 */
    @Override
    public void onPermissionResult(int requestCode, int[] grantResults) {
        super.onPermissionResult(requestCode, grantResults);
        // If the permission is denied, nothing happens and the user can tap again.
        if (requestCode == 98 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, 100);
        }
    }

    /** 压缩头像图片，压缩失败时使用原图兜底 */
    public final void compressAndSetAvatar(final String picPath) {
        try {
            ImageCompressor.Builder builder = ImageCompressor.with(this);
            builder.load(picPath);
            builder.setMaxSize(1024);
            // An exception thrown while configuring, such as from a null external cache dir, is
            // caught below and sent to the same fallback as onError.
            builder.setCacheDir(getExternalCacheDir().getPath());
            builder.setListener(new CompressCallback() {
                @Override
                public void onStart() {
                }
                @Override
                public void onSuccess(File file) {
                    // Set on the callback's thread before the message is posted, so the handler's
                    // loadAvatarImage reads the new path.
                    avatarPath = file.getPath();
                    handler.sendEmptyMessage(121);
                }
                @Override
                public void onError(Throwable e) {
                    handler.sendMessage(handler.obtainMessage(120, picPath));
                }
            });
            builder.start();
        } catch (Exception e) {
            handler.sendMessage(handler.obtainMessage(120, picPath));
        }
    }

    /** 压缩失败时解码原图并保存到缓存目录 */
    public final void saveFallbackAvatar(String picPath) {
        // Any failure is swallowed, and avatarPath keeps its previous value, which is empty if
        // nothing was chosen before.
        try {
            Bitmap img = ClipUtil.decodeBitmap(picPath);
            avatarPath = ClipUtil.saveBitmap(getExternalCacheDir().getPath(), img);
            loadAvatarImage();
        } catch (Exception ignored) {
        }
    }

    /** 初始化头像选择与完成按钮 */
    public final void initViews() {
        avatarView = (ImageView) findViewById(R.id.iv_select_avatar);
        nicknameInput = (EditText) findViewById(R.id.et_nickname);
        findViewById(R.id.iv_select_img).setOnClickListener(clickListener);
        findViewById(R.id.tv_complete).setOnClickListener(clickListener);
    }

    /** 校验头像和昵称后上传头像并保存用户资料 */
    public final void submitProfile() {
        if (TextUtils.isEmpty(avatarPath)) {
            showToast("请选择头像");
            return;
        }
        // Trimmed, so a nickname made only of spaces counts as empty.
        nickname = nicknameInput.getText().toString().trim();
        if (TextUtils.isEmpty(nickname)) {
            showToast("请输入昵称");
            return;
        }
        dialog = DialogUtil.showLoading(this, "进入抖牛榜…");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An empty return from the upload counts as failure, and updateProfile is then
                // never called.
                String avatar = HttpClient.uploadFile(new File(avatarPath));
                if (TextUtils.isEmpty(avatar)) {
                    handler.sendMessage(handler.obtainMessage(0, "头像上传失败，请稍后再试"));
                } else {
                    ApiResult result = AccountApi.updateProfile(avatar, nickname);
                    if (result.isSuccess()) {
                        // currentUser is updated before message 1 is posted, so the home screen
                        // opens with the new nickname and avatar in memory.
                        UserSession.currentUser.setNickname(nickname);
                        UserSession.currentUser.setAvatar(avatar);
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendMessage(handler.obtainMessage(0, result.getMsg()));
                    }
                }
            }
        }).start();
    }

    /** 加载并展示已选择的头像 */
    public final void loadAvatarImage() {
        // Loads from the local cached file path, not from the uploaded copy.
        ImageRequest request = ImageLoader.with(this).load(avatarPath);
        request.listener(new AvatarLoadListener(this));
        request.into(avatarView);
    }
}
