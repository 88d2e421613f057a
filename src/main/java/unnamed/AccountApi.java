/*
 * Every call builds a JSON body and posts it through call to BASE_URL + "AccountApi/" + method,
 * then reads the reply as an ApiResult. The simple calls return that result unchanged.
 * getSwitchConfig and getAccounts parse the result's data string into a map or a list of Account,
 * and return null on a failed result or any parse error.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Account calls: SMS code, login, profile, feature switches and bound platform accounts. Blocking;
 * call them off the main thread.
 */
public class AccountApi {

    /**
     * Shared entry point for all account calls; the method name becomes the last path segment.
     */
    public static ApiResult call(String method, JSONObject body) {
        return ApiResult.parse(HttpClient.post(Constants.BASE_URL + "AccountApi/" + method, body));
    }

    public static ApiResult sendSmsCode(String phone) {
        JSONObject body = new JSONObject();
        try {
            // JSONObject.put declares the checked JSONException but doesn't throw for a literal
            // key, so the empty catch only satisfies the compiler and the request is still sent.
            body.put("phone", phone);
        } catch (Exception e) {
        }
        return call("sendSmsCode", body);
    }

    public static ApiResult login(String phone, String password) {
        JSONObject body = new JSONObject();
        try {
            body.put("phone", phone);
            body.put("password", password);
        } catch (Exception e) {
        }
        return call("login", body);
    }

    public static ApiResult updateProfile(String avatarUrl, String nickname) {
        JSONObject body = new JSONObject();
        try {
            body.put("headPicUrl", avatarUrl);
            body.put("nickName", nickname);
        } catch (Exception e) {
        }
        return call("updateProfile", body);
    }

    public static ApiResult bindCode(String platform, String authCode, String extra) {
        JSONObject body = new JSONObject();
        try {
            body.put("platform", platform);
            body.put("authCode", authCode);
            body.put("extra", extra);
        } catch (Exception e) {
        }
        return call("bindCode", body);
    }

    /**
     * Feature switches for this version and channel (keys openai, download; "1" = on); null when the
     * call fails.
     */
    public static Map getSwitchConfig(String versionName, String channel) {
        try {
            JSONObject body = new JSONObject();
            body.put("version", versionName);
            body.put("channel", channel);
            ApiResult result = call("getSwitchConfig", body);
            if (!result.isSuccess()) {
                return null;
            }
            JSONObject data = new JSONObject(result.getData());
            Map<String, String> map = new HashMap<>();
            // A missing key becomes "", which any check for "1" reads as off.
            map.put("openai", HttpClient.getString(data, "openai", ""));
            map.put("download", HttpClient.getString(data, "download", ""));
            return map;
        } catch (Exception e) {
            return null;
        }
    }

    // 已绑定的平台账号（"0" 抖音，"1" 小红书，"2" 视频号）；失败时为 null
    public static List<Account> getAccounts(String platform) {
        try {
            JSONObject body = new JSONObject();
            body.put("platform", platform);
            ApiResult result = call("getAccounts", body);
            if (!result.isSuccess()) {
                return null;
            }
            // A successful reply with no list array throws here and ends as null, not as an empty
            // list.
            JSONArray list = new JSONObject(result.getData()).getJSONArray("list");
            List<Account> accounts = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                Account account = new Account();
                account.setAccountId(HttpClient.getString(o, "accountId", ""));
                account.setNickName(HttpClient.getString(o, "nickname", ""));
                account.setHeadPicUrl(HttpClient.getString(o, "avatarUrl", ""));
                // The fan count defaults to "0" so enoughFans still gets a number to parse. The
                // platform falls back to the one that was requested.
                account.setFansNum(HttpClient.getString(o, "fansCount", "0"));
                account.setPlatform(HttpClient.getString(o, "platform", platform));
                accounts.add(account);
            }
            return accounts;
        } catch (Exception e) {
            return null;
        }
    }
}
