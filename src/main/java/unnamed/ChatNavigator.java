/*
 * init copies the token from the saved login data into ApiConfig.token, then calls
 * refreshUserInfo. That method fetches the user on a worker thread and hands the result back on
 * the main thread. getFans is a blocking paged call that returns whatever
 * UserSession.parseFansList builds.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Reloads the signed-in user from the server by token, and pages the user's fans.
 */
public class ChatNavigator {

    public interface UserInfoCallback {
        void onResult(boolean success);
    }

    // 初始化token（取自保存的登录数据）并获取用户信息
    public static void init(Context context, UserInfoCallback callback) {
        // If the saved data does not parse, the token already in ApiConfig stays as it is.
        UserInfo saved = UserSession.parseUser(Constants.userInfo);
        if (saved != null) {
            ApiConfig.token = saved.getToken();
        }
        // Runs even when no saved user was found, so the server decides with the token the app
        // currently has.
        refreshUserInfo(context, callback);
    }

    /**
     * Fetches the current user by token on a worker thread, sets UserSession.currentUser and calls
     * back (may be null) on the main thread.
     */
    public static void refreshUserInfo(Context context, final UserInfoCallback callback) {
        // Bound to the main looper, so the callback runs on the main thread whichever thread calls
        // this.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiResult result = ApiResult.parse(HttpClient.post(Constants.BASE_URL + "ChatNavigator/refreshUserInfo",
                        new JSONObject()));
                // Null for a reply that is not a success and for data that does not parse, and
                // both count as failure.
                UserInfo user = result.isSuccess() ? UserSession.parseUser(result.getData()) : null;
                final boolean success = user != null;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            // On failure the previous currentUser stays as it was.
                            UserSession.currentUser = user;
                        }
                        if (callback != null) {
                            callback.onResult(success);
                        }
                    }
                });
            }
        }).start();
    }

    // 粉丝列表：sort "0"/"1"/"2"，asc 升序，keyword 搜索词，page 从 1 开始
    public static Map getFans(String sort, boolean asc, String keyword, int page) {
        try {
            JSONObject body = new JSONObject();
            body.put("sort", sort);
            body.put("asc", asc);
            body.put("keyword", keyword);
            body.put("page", page);
            body.put("pageSize", Constants.PAGE_SIZE);
            ApiResult result = ApiResult.parse(HttpClient.post(Constants.BASE_URL + "ChatNavigator/getFans", body));
            if (result.isSuccess()) {
                // The raw Map from parseFansList is returned unchanged.
                return UserSession.parseFansList(result.getData());
            }
        } catch (Exception e) {
        }
        // Returns an empty map rather than null on failure, so callers cannot tell a failure from
        // an empty page.
        return new HashMap();
    }
}
