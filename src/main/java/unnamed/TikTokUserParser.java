/*
 * Turns the "list" array of a search reply into TikTokUser objects, giving each missing field "".
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the accounts of a TikTokSearchApi.search answer ({"list": [...]}).
 */
public class TikTokUserParser {

    /** The accounts; empty when the text holds none or cannot be read. */
    public static List<TikTokUser> parse(String data) {
        List<TikTokUser> users = new ArrayList<>();
        // One try wraps the whole loop: text that is not JSON, or a reply without "list", yields
        // an empty list, and an element that fails midway stops the loop but keeps the accounts
        // already added.
        try {
            JSONArray list = new JSONObject(data).getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                TikTokUser user = new TikTokUser();
                user.setUserId(HttpClient.getString(o, "userId", ""));
                user.setNickname(HttpClient.getString(o, "nickname", ""));
                user.setDouyinNumber(HttpClient.getString(o, "douyinNumber", ""));
                user.setAvatarUrl(HttpClient.getString(o, "avatarUrl", ""));
                users.add(user);
            }
        } catch (Exception e) {
        }
        return users;
    }
}
