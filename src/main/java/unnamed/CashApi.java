/*
 * Three calls that each post to a path under Constants.BASE_URL and parse the reply with
 * ApiResult. The two fetch methods turn the reply's data JSON into model objects and return null
 * on any failure. submitWithdraw returns the parsed result either way.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Withdrawals: the fee rate and amount options, a withdrawal request, and the user's records.
 */
public class CashApi {

    /**
     * Map with "cash_rate" (percent text) and "cash_list" (List of CashItem, which the caller may
     * extend); null when the call fails.
     */
    public static Map<String, Object> fetchConfig() {
        try {
            // Posts an empty body. A reply that is not a success falls through to the null return
            // below.
            ApiResult result = ApiResult.parse(HttpClient.post(Constants.BASE_URL + "CashApi/fetchConfig", new JSONObject()));
            if (result.isSuccess()) {
                JSONObject data = new JSONObject(result.getData());
                List<CashItem> items = new ArrayList<>();
                // If cash_list is missing, an exception is thrown and the method returns null
                // rather than an empty list.
                JSONArray array = data.getJSONArray("cash_list");
                for (int i = 0; i < array.length(); i++) {
                    CashItem item = new CashItem();
                    // Each option takes id and amount from its array entry, with "" for a missing
                    // key.
                    item.setId(HttpClient.getString(array.getJSONObject(i), "id", ""));
                    item.setAmount(HttpClient.getString(array.getJSONObject(i), "amount", ""));
                    items.add(item);
                }
                // Values are mixed types, a String and a List, so callers must cast them by key.
                Map<String, Object> map = new HashMap<>();
                map.put("cash_rate", HttpClient.getString(data, "cash_rate", ""));
                map.put("cash_list", items);
                return map;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * All five values go up as strings in one body. A failed post leaves the response empty, and
     * that empty text is what gets parsed.
     */
    public static ApiResult submitWithdraw(String id, String amount, String account, String name, String type) {
        String response = "";
        try {
            JSONObject body = new JSONObject();
            body.put("id", id);
            body.put("amount", amount);
            body.put("account", account);
            body.put("name", name);
            body.put("type", type);
            response = HttpClient.post(Constants.BASE_URL + "CashApi/submitWithdraw", body);
        } catch (Exception ignored) {
        }
        return ApiResult.parse(response);
    }

    /**
     * One page (from 1) of the user's withdrawal records, newest first; null when the call fails.
     */
    public static List<CashRecord> fetchRecords(int page) {
        try {
            JSONObject body = new JSONObject();
            // The page number and Constants.PAGE_SIZE let the server slice the records.
            body.put("page", page);
            body.put("pageSize", Constants.PAGE_SIZE);
            ApiResult result = ApiResult.parse(HttpClient.post(Constants.BASE_URL + "CashApi/fetchRecords", body));
            if (result.isSuccess()) {
                // Records come from the "list" array inside data. A missing array throws, and the
                // method returns null.
                JSONArray array = new JSONObject(result.getData()).getJSONArray("list");
                List<CashRecord> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    CashRecord record = new CashRecord();
                    // Each record field falls back to "" when its key is absent.
                    record.setId(HttpClient.getString(o, "id", ""));
                    record.setAmount(HttpClient.getString(o, "amount", ""));
                    record.setFee(HttpClient.getString(o, "fee", ""));
                    record.setAccount(HttpClient.getString(o, "account", ""));
                    record.setName(HttpClient.getString(o, "name", ""));
                    record.setStatus(HttpClient.getString(o, "status", ""));
                    record.setCreateTime(HttpClient.getString(o, "createTime", ""));
                    list.add(record);
                }
                return list;
            }
        } catch (Exception e) {
        }
        // Reached on a reply that is not a success or on any exception, so null means failure and
        // an empty list means no records.
        return null;
    }
}
