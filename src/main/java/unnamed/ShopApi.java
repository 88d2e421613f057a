/*
 * Wraps the merchant search endpoint. getShopList posts the page and keyword and, on a successful
 * result, parses the data's "list" array into ShopItem objects one element at a time through
 * CommodityJsonParser.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Merchant list calls.
 */
public class ShopApi {

    /**
     * One page of merchants matching the keyword; null when the call fails.
     */
    public static List<ShopItem> getShopList(int page, String keyword) {
        try {
            JSONObject body = new JSONObject();
            body.put("page", page);
            body.put("keyword", keyword);
            ApiResult result = ApiResult.parse(HttpClient.post(Constants.BASE_URL + "ShopApi/getShopList", body));
            if (result.isSuccess()) {
                JSONArray array = new JSONObject(result.getData()).getJSONArray("list");
                List<ShopItem> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    // Each element is read as a string and parsed alone. Elements for which the
                    // parser returns null are left out rather than failing the page.
                    ShopItem item = CommodityJsonParser.parseMerchant(array.getString(i));
                    if (item != null) {
                        list.add(item);
                    }
                }
                return list;
            }
        } catch (Exception e) {
        }
        // Null means failure: either an unsuccessful result or any exception while building,
        // sending or parsing. An empty list means the call succeeded with no merchants.
        return null;
    }
}
