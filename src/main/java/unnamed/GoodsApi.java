package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * Goods/material calls. Every call posts a JSON body to BASE_URL + "GoodsApi/<method>"; the list
 * and detail answers are parsed by CommodityJsonParser. A failed request gives null (lists, maps,
 * details) or a failed ApiResult.
 */
public class GoodsApi {

    private static ApiResult call(String method, JSONObject body) {
        String response = "";
        try {
            response = HttpClient.post(Constants.BASE_URL + "GoodsApi/" + method, body);
        } catch (Exception ignored) {}
        return ApiResult.parse(response);
    }

    private static String data(String method, JSONObject body) {
        ApiResult result = call(method, body);
        return result.isSuccess() ? result.getData() : null;
    }

    /** The user's goods, page by page ({list:[…]}). */
    public static List<Commodity> getGoodsList(int page) {
        try {
            return CommodityJsonParser.parseCommodityList(data("getGoodsList", new JSONObject().put("page", page)));
        } catch (Exception e) {
            return null;
        }
    }

    public static ApiResult deleteGoods(String goodsId) {
        try {
            return call("deleteGoods", new JSONObject().put("goodsId", goodsId));
        } catch (Exception e) {
            return ApiResult.parse("");
        }
    }

    /** Material market page: map shop_list, tj_list, suc_list. */
    public static Map search(int page, String keyword) {
        try {
            return CommodityJsonParser.parseHomePage(data("search", new JSONObject().put("page", page).put("keyword", keyword)));
        } catch (Exception e) {
            return null;
        }
    }

    public static Map getShopData(int page, String keyword) {
        return search(page, keyword);
    }

    public static ShopItem getShopDetail(String shopId, int page) {
        try {
            return CommodityJsonParser.parseMerchantPage(data("getShopDetail", new JSONObject().put("shopId", shopId).put("page", page)));
        } catch (Exception e) {
            return null;
        }
    }

    public static Commodity getGoodsDetail(String goodsId) {
        try {
            return CommodityJsonParser.parseCommodityDetail(data("getGoodsDetail", new JSONObject().put("goodsId", goodsId)));
        } catch (Exception e) {
            return null;
        }
    }

    /** The commodity with its Douyin link (link form). */
    public static Commodity getTikTokDetail(String goodsId) {
        try {
            return CommodityJsonParser.parseCommodityLink(data("getTikTokDetail", new JSONObject().put("goodsId", goodsId)));
        } catch (Exception e) {
            return null;
        }
    }

    /** Pays the materials' points; 1001 = members only. */
    public static ApiResult submitDownloadPoints(List<Long> materialIds) {
        try {
            return call("submitDownloadPoints", new JSONObject().put("materialIds", new JSONArray(materialIds)));
        } catch (Exception e) {
            return ApiResult.parse("");
        }
    }
}
