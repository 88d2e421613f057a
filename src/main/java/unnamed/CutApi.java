/*
 * Two server calls, each posted to BASE_URL plus a CutApi path. checkPermission sends an empty
 * body and hands the raw response to ApiResult.parse, which decides the outcome. If post throws,
 * the initial response string is parsed instead. fetchItems turns one page of the chosen catalogue
 * into CutItems.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Cut quota check and the background ("1") and sticker ("0") catalogues.
 */
public class CutApi {

    public static ApiResult checkPermission() {
        String response = "";
        try {
            response = HttpClient.post(Constants.BASE_URL + "CutApi/checkPermission", new JSONObject());
        } catch (Exception ignored) {}
        return ApiResult.parse(response);
    }

    /**
     * One page of items; null when the call fails.
     */
    public static List<CutItem> fetchItems(String type, int page) {
        try {
            JSONObject body = new JSONObject();
            body.put("type", type);
            body.put("page", page);
            // pageSize comes from Constants.PAGE_SIZE, so the request matches the server's page
            // size.
            body.put("pageSize", Constants.PAGE_SIZE);
            ApiResult result = ApiResult.parse(HttpClient.post(Constants.BASE_URL + "CutApi/fetchItems", body));
            if (!result.isSuccess()) {
                return null;
            }
            // data is a JSON array string; only each element's url is kept and other fields are
            // dropped.
            JSONArray array = new JSONArray(result.getData());
            List<CutItem> items = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                CutItem item = new CutItem();
                item.setUrl(HttpClient.getString(array.getJSONObject(i), "url", ""));
                items.add(item);
            }
            return items;
        } catch (Exception e) {
            // Any network or JSON error also gives null, while an empty array gives an empty list,
            // so a caller can tell failure from the end of the data.
            return null;
        }
    }
}
