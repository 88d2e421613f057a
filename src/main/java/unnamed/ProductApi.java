/*
 * Loads the three product catalogues from the server. Each public method posts an empty JSON body
 * through fetch to its own path under BASE_URL. It then maps every object in the returned list
 * into a bean, reading each field as a string with "" as the default. Because fetch swallows every
 * error, callers get null for a failed call and an empty list for a successful call with no
 * entries. Each call builds a fresh list in server order, so callers may keep or change it freely.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The catalogue: VIP packages, partner packages and points packages. Each call returns null when it
 * fails.
 */
public class ProductApi {

    public static List<VipProduct> fetchProducts() {
        JSONArray array = fetch("ProductApi/fetchProducts");
        if (array == null) {
            return null;
        }
        List<VipProduct> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // optJSONObject returns null for an entry that is not an object, and that null is
            // passed on to HttpClient.getString unchanged.
            JSONObject o = array.optJSONObject(i);
            VipProduct product = new VipProduct();
            product.setLevel(HttpClient.getString(o, "level", ""));
            product.setName(HttpClient.getString(o, "name", ""));
            product.setOriginalPrice(HttpClient.getString(o, "originalPrice", ""));
            product.setSaving(HttpClient.getString(o, "saving", ""));
            product.setTitle(HttpClient.getString(o, "title", ""));
            product.setDesc(HttpClient.getString(o, "desc", ""));
            product.setDetail(HttpClient.getString(o, "detail", ""));
            product.setTag(HttpClient.getString(o, "tag", ""));
            product.setNote(HttpClient.getString(o, "note", ""));
            product.setDiscount(HttpClient.getString(o, "discount", ""));
            product.setPrice(HttpClient.getString(o, "price", ""));
            product.setProductId(HttpClient.getString(o, "productId", ""));
            list.add(product);
        }
        return list;
    }

    public static List<PartnerProduct> getPartnerProducts() {
        JSONArray array = fetch("ProductApi/getPartnerProducts");
        if (array == null) {
            return null;
        }
        List<PartnerProduct> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            PartnerProduct product = new PartnerProduct();
            product.setLevel(HttpClient.getString(o, "level", ""));
            product.setPercent(HttpClient.getString(o, "percent", ""));
            product.setRebate(HttpClient.getString(o, "rebate", ""));
            product.setPrice(HttpClient.getString(o, "price", ""));
            product.setPayAmount(HttpClient.getString(o, "payAmount", ""));
            product.setId(HttpClient.getString(o, "id", ""));
            list.add(product);
        }
        return list;
    }

    public static List<PointProduct> getPointProducts() {
        JSONArray array = fetch("ProductApi/getPointProducts");
        if (array == null) {
            return null;
        }
        List<PointProduct> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            // Only id, title and amount are filled; the bean's other fields stay null.
            PointProduct item = new PointProduct();
            item.setId(HttpClient.getString(o, "id", ""));
            item.setTitle(HttpClient.getString(o, "title", ""));
            item.setAmount(HttpClient.getString(o, "amount", ""));
            list.add(item);
        }
        return list;
    }

    /**
     * The "list" of the answer's data, or null when the call fails.
     */
    static JSONArray fetch(String path) {
        try {
            // The request body is always an empty JSON object, so the path alone selects which
            // catalogue comes back.
            ApiResult result = ApiResult.parse(HttpClient.post(Constants.BASE_URL + path, new JSONObject()));
            if (result.isSuccess()) {
                // The data is wrapped in a JSONObject and its "list" array is returned. A missing
                // key or a value that is not an array throws and falls into the catch below.
                return new JSONObject(result.getData()).getJSONArray("list");
            }
        } catch (Exception e) {
        }
        // Reached on a non-success result or on any exception, including network and parse
        // failures.
        return null;
    }
}
