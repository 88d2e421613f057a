/*
 * Holds start-up steps and server-supplied settings in static fields that the rest of the app
 * reads. initCore only creates a folder and can run first. initBackground makes a blocking post,
 * then overwrites the static fields from the reply's data object.
 */
package unnamed;

import android.content.Context;

import org.json.JSONObject;

import java.io.File;

/**
 * App start-up work, split into the part that runs on the main thread and the part that runs on a
 * worker thread, plus the app settings the server hands out (invite page, service contacts).
 */
public class AppConfig {

    /**
     * The default stays in place unless initBackground gets a successful reply that carries the
     * key.
     */
    public static String inviteBaseUrl = Constants.BASE_URL + "static/invite.html";
    public static String wechatQrUrl = "";
    public static String wechatAccount = "";
    public static String officialQrUrl = "";
    public static String officialWechat = "";

    // 主线程：创建剪辑视频目录
    public static void initCore(Context context) {
        // The result of mkdirs is ignored, so an existing folder or a failure to create it goes
        // unnoticed.
        new File(Constants.CUT_VIDEO_DIR).mkdirs();
    }

    // 子线程：读取服务器下发的配置
    public static void initBackground(Context context) {
        // The post is synchronous with an empty body, so this call blocks its thread until the
        // reply arrives.
        ApiResult result = ApiResult.parse(HttpClient.post(Constants.BASE_URL + "AppConfig/initBackground", new JSONObject()));
        if (result.isSuccess()) {
            try {
                JSONObject data = new JSONObject(result.getData());
                // Falls back to the current value, so a reply without this key keeps the default.
                // The other four fields reset to "" instead.
                inviteBaseUrl = HttpClient.getString(data, "inviteBaseUrl", inviteBaseUrl);
                wechatQrUrl = HttpClient.getString(data, "wechatQrUrl", "");
                wechatAccount = HttpClient.getString(data, "wechatAccount", "");
                officialQrUrl = HttpClient.getString(data, "officialQrUrl", "");
                officialWechat = HttpClient.getString(data, "officialWechat", "");
            } catch (Exception e) {
            }
        }
    }
}
