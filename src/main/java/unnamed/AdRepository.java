/*
 * Sends a GET, wraps the reply in an ApiResult and, on success, turns each entry of the data list
 * into an AdInfo, keeping the server's order.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Home banners from BASE_URL + "AdRepository/fetchAdList" (data {list:[{id,title,imageUrl,link}]}).
 * Blocking; null when the request fails.
 */
public class AdRepository {

    public static List<AdInfo> fetchAdList() {
        try {
            // Any thrown error, such as a non-JSON data string or a missing list, lands in the
            // catch and yields null. Callers therefore can't tell a network failure from bad data.
            ApiResult result = ApiResult.parse(HttpClient.get(Constants.BASE_URL + "AdRepository/fetchAdList", ""));
            if (!result.isSuccess()) {
                return null;
            }
            JSONArray list = new JSONObject(result.getData()).getJSONArray("list");
            List<AdInfo> ads = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                AdInfo ad = new AdInfo();
                // Absent fields become "" rather than null, so banner fields can be used without
                // null checks.
                ad.setId(HttpClient.getString(item, "id", ""));
                ad.setTitle(HttpClient.getString(item, "title", ""));
                ad.setImageUrl(HttpClient.getString(item, "imageUrl", ""));
                ad.setLink(HttpClient.getString(item, "link", ""));
                ads.add(ad);
            }
            return ads;
        } catch (Exception e) {
            return null;
        }
    }
}
