/*
 * Turns JSON text from server responses into Commodity, VideoItem-bearing CommodityCombination and
 * ShopItem objects through stateless static methods. The single-object parsers build their objects
 * field by field, reading each value with HttpClient.getString and a fallback argument. The list
 * and page parsers loop over JSON arrays and hand each element to parseCommodityLink,
 * parseMerchant or parseCommodityDetail. Failures are caught at several nesting levels, so a bad
 * section usually leaves a field unset or a list out rather than failing the whole result.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommodityJsonParser {
    /**
     * Returns null for null or empty input, or when the text is not a JSON object (outer catch).
     * Otherwise it always returns a Commodity, even if the paperwork or combinations sections
     * fail.
     */
    public static Commodity parseCommodityDetail(String jsonString) {
        try {
            if (TextUtils.isEmpty(jsonString)) {
                return null;
            }
            JSONObject json = new JSONObject(jsonString);
            String commodityId = HttpClient.getString(json, "commodityId", "");
            String commodityName = HttpClient.getString(json, "commodityName", "");
            String thumbnailUrl = HttpClient.getString(json, "thumbnailUrl", "");
            // Count, rate and money values stay strings; "0" is passed as their fallback, while
            // text fields use "".
            String materialNum = HttpClient.getString(json,"materialNum", "0");
            String combinationNum = HttpClient.getString(json,"combinationNum", "0");
            String rate = HttpClient.getString(json,"rate", "0");
            String brokerage = HttpClient.getString(json,"brokerage", "0");
            String amount = HttpClient.getString(json,"amount", "0");

            Commodity commodity = new Commodity();
            commodity.setCommodityId(commodityId);
            commodity.setCommodityName(commodityName);
            commodity.setCombinationNum(combinationNum);
            commodity.setThumbnailUrl(thumbnailUrl);
            commodity.setMaterialNum(materialNum);
            commodity.setRate(rate);
            commodity.setBrokerage(brokerage);
            commodity.setAmount(amount);

            // Runs in its own try so that a missing or malformed "paperwork" array only skips
            // setPaperwork and does not discard the header fields set above.
            try {
                List<String> paperwork = new ArrayList();
                JSONArray paperworkArray = json.getJSONArray("paperwork");
                for (int i = 0; i < paperworkArray.length(); ++i) {
                    paperwork.add(paperworkArray.getString(i));
                }
                commodity.setPaperwork(paperwork);
            } catch (Exception e) {

            }

            // One failure anywhere here drops every combination. Example: if the third entry has
            // no "materialList", getJSONArray throws and the two combinations already built are
            // discarded. setCombinations is never called, but the commodity is still returned.
            try {
                List<CommodityCombination> combinations = new ArrayList();
                JSONArray combinationArray = json.getJSONArray("combinations");
                for (int i = 0; i < combinationArray.length(); ++i) {
                    CommodityCombination combination = new CommodityCombination();
                    List<VideoItem> videoItems = new ArrayList<>();

                    JSONObject combinationJson = combinationArray.getJSONObject(i);
                    String combinationName = HttpClient.getString(combinationJson, "combinationName", "");
                    combination.setCombinationName(combinationName);

                    // "materialList" is required for each combination because getJSONArray throws
                    // when it is absent. The per-material string fields are all read with
                    // fallbacks.
                    JSONArray materialArray = combinationJson.getJSONArray("materialList");
                    for (int j = 0; j < materialArray.length(); ++j) {
                        JSONObject materialJson = materialArray.getJSONObject(j);
                        String materialId = HttpClient.getString(materialJson, "materialId", "");
                        String materialName = HttpClient.getString(materialJson, "materialName", "");
                        String materialThumbnailUrl = HttpClient.getString(materialJson, "thumbnailUrl", "");
                        String materialUrl = HttpClient.getString(materialJson, "materialUrl", "");
                        String originalMaterialUrl = HttpClient.getString(materialJson, "originalMaterialUrl", "");
                        String duration = HttpClient.getString(materialJson, "duration", "");
                        String size = HttpClient.getString(materialJson, "size", "");
                        // The material's own "combinationName" is read separately from the
                        // enclosing combination's name at the level above, so the two may differ.
                        String materialCombinationName = HttpClient.getString(materialJson, "combinationName", "");
                        String point = HttpClient.getString(materialJson, "point", "0");

                        VideoItem videoItem = new VideoItem();
                        videoItem.setMaterialId(materialId);
                        videoItem.setMaterialName(materialName);
                        videoItem.setThumbnailUrl(materialThumbnailUrl);
                        videoItem.setMaterialUrl(materialUrl);
                        videoItem.setOriginalMaterialUrl(originalMaterialUrl);
                        videoItem.setDuration(duration);
                        videoItem.setSize(size);
                        videoItem.setCombinationName(materialCombinationName);
                        videoItem.setPoint(point);

                        videoItems.add(videoItem);
                    }

                    combination.setVideoItems(videoItems);
                    combinations.add(combination);
                }
                commodity.setCombinations(combinations);
            } catch (Exception e) {

            }

            return commodity;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads the same header fields as parseCommodityDetail plus "link", but never paperwork or
     * combinations. Returns null for empty input or any parse error, because the catch falls
     * through to the final return.
     */
    public static Commodity parseCommodityLink(String jsonString) {
        try {
            if (!TextUtils.isEmpty(jsonString)) {
                JSONObject json = new JSONObject(jsonString);
                String commodityId = HttpClient.getString(json, "commodityId", "");
                String commodityName = HttpClient.getString(json, "commodityName", "");
                String thumbnailUrl = HttpClient.getString(json, "thumbnailUrl", "");
                String materialNum = HttpClient.getString(json,"materialNum", "0");
                String combinationNum = HttpClient.getString(json,"combinationNum", "0");
                String rate = HttpClient.getString(json,"rate", "0");
                String brokerage = HttpClient.getString(json,"brokerage", "0");
                String amount = HttpClient.getString(json,"amount", "0");
                String link = HttpClient.getString(json, "link", "");

                Commodity commodity = new Commodity();
                commodity.setCommodityId(commodityId);
                commodity.setCommodityName(commodityName);
                commodity.setCombinationNum(combinationNum);
                commodity.setThumbnailUrl(thumbnailUrl);
                commodity.setMaterialNum(materialNum);
                commodity.setRate(rate);
                commodity.setBrokerage(brokerage);
                commodity.setAmount(amount);
                commodity.setLink(link);

                return commodity;
            }
        } catch (Exception e) {

        }

        return null;
    }

    /**
     * Returns null rather than an empty list when the input is empty, is not JSON, or has no
     * "list" array. Individual elements that parseCommodityLink rejects are skipped.
     */
    public static List<Commodity> parseCommodityList(String jsonString) {
        try {
            if (!TextUtils.isEmpty(jsonString)) {
                JSONObject json = new JSONObject(jsonString);
                JSONArray array = json.getJSONArray("list");

                List<Commodity> commodityList = new ArrayList<>();
                for (int i = 0; i < array.length(); ++i) {
                    // Each array element is read back as a string and parsed again as a separate
                    // JSON document by parseCommodityLink, so elements must be JSON objects to
                    // yield a Commodity.
                    Commodity commodity = CommodityJsonParser.parseCommodityLink(array.getString(i));
                    if (commodity != null) {
                        commodityList.add(commodity);
                    }
                }

                return commodityList;
            }
        } catch (Exception e) {

        }

        return null;
    }

    /**
     * Builds a merchant summary; it returns null on empty input or a parse failure, in the same
     * way as parseCommodityLink.
     */
    public static ShopItem parseMerchant(String jsonString) {
        try {
            if (!TextUtils.isEmpty(jsonString)) {
                JSONObject json = new JSONObject(jsonString);
                String merchantId = HttpClient.getString(json, "merchantId", "");
                String merchantName = HttpClient.getString(json, "merchantName", "");
                String thumbnailUrl = HttpClient.getString(json, "thumbnailUrl", "");
                String bannerUrl = HttpClient.getString(json, "bannerUrl", "");
                String materialNum = HttpClient.getString(json,"materialNum", "0");

                ShopItem merchant = new ShopItem();
                merchant.setMerchantId(merchantId);
                merchant.setMerchantName(merchantName);
                merchant.setThumbnailUrl(thumbnailUrl);
                merchant.setBannerUrl(bannerUrl);
                merchant.setMaterialNum(materialNum);

                return merchant;
            }
        } catch (Exception e) {

        }

        return null;
    }

    /**
     * Always returns a map, never null; it is empty when the input is empty or not JSON. Possible
     * keys are "suc_list", "tj_list" and "shop_list", each present only if its section parsed.
     */
    public static Map parseHomePage(String jsonString) {
        Map result = new HashMap();

        try {
            if (!TextUtils.isEmpty(jsonString)) {
                JSONObject json = new JSONObject(jsonString);

                // The paged-material section and the recommended-commodity section each have their
                // own try, so either can be missing without affecting the other.
                try {
                    List<Commodity> materialCommodities = new ArrayList<>();
                    JSONObject pageJson = json.getJSONObject("materialByPage");
                    JSONArray records = pageJson.getJSONArray("records");
                    for (int i = 0; i < records.length(); ++i) {
                        Commodity commodity = parseCommodityLink(records.getString(i));
                        if (commodity != null) {
                            materialCommodities.add(commodity);
                        }
                    }
                    result.put("suc_list", materialCommodities);
                } catch (Exception e) {

                }

                try {
                    List<Commodity> recommendCommodities = new ArrayList<>();
                    JSONArray commodityArray = json.getJSONArray("recommendCommodities");
                    for (int i = 0; i < commodityArray.length(); ++i) {
                        Commodity commodity = parseCommodityLink(commodityArray.getString(i));
                        if (commodity != null) {
                            recommendCommodities.add(commodity);
                        }
                    }
                    result.put("tj_list", recommendCommodities);
                } catch (Exception e) {

                }

                // The merchant section has no inner try. A missing "recommendMerchants" array
                // jumps to the outer catch, which leaves "shop_list" absent but keeps the two
                // lists already put.
                List<ShopItem> recommendMerchants = new ArrayList<>();
                JSONArray merchantArray = json.getJSONArray("recommendMerchants");
                for (int i = 0; i < merchantArray.length(); ++i) {
                    ShopItem shopItem = parseMerchant(merchantArray.getString(i));
                    if (shopItem != null) {
                        recommendMerchants.add(shopItem);
                    }
                }
                result.put("shop_list", recommendMerchants);
            }
        } catch (Exception e) {

        }

        return result;
    }

    /**
     * Reads only the merchant name and banner plus two commodity lists; merchantId, thumbnailUrl
     * and materialNum stay unset. Returns null for empty or non-JSON input.
     */
    public static ShopItem parseMerchantPage(String jsonString) {
        try {
            if (TextUtils.isEmpty(jsonString)) {
                return null;
            }
            JSONObject json = new JSONObject(jsonString);

            String merchantName = HttpClient.getString(json, "merchantName", "");
            String bannerUrl = HttpClient.getString(json, "bannerUrl", "");

            ShopItem shopItem = new ShopItem();
            shopItem.setMerchantName(merchantName);
            shopItem.setBannerUrl(bannerUrl);

            try {
                List<Commodity> materialList = new ArrayList();
                JSONObject pageJson = json.getJSONObject("materialByPage");
                JSONArray records = pageJson.getJSONArray("records");
                for (int i = 0 ; i < records.length(); ++i) {
                    // Each record goes through the full parseCommodityDetail, unlike the home
                    // page, which uses parseCommodityLink. Its result is added without a null
                    // check, so a record that is not a JSON object puts a null entry into the
                    // list.
                    materialList.add(parseCommodityDetail(records.getString(i)));
                }
                shopItem.setMaterialList(materialList);
            } catch (Exception e) {

            }

            // Handled independently of the material list above, so a missing
            // "recommendCommodities" array only leaves setRecommendCommodities uncalled. Its
            // entries can also be null, as above.
            try {
                List<Commodity> recommendCommodities = new ArrayList();
                JSONArray commodityArray = json.getJSONArray("recommendCommodities");
                for (int i = 0 ; i < commodityArray.length(); ++i) {
                    recommendCommodities.add(parseCommodityDetail(commodityArray.getString(i)));
                }
                shopItem.setRecommendCommodities(recommendCommodities);
            } catch (Exception e) {

            }

            return shopItem;
        } catch (Exception e) {
            return null;
        }
    }
}
