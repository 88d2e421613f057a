/*
 * Serializable holder for one merchant, filled through setters and read through getters whose
 * names differ from the fields. The setters store the given lists themselves, not copies, so later
 * changes to a list passed in show through the getters. Serializing an item also serializes the
 * Commodity elements of both lists.
 */
package unnamed;

import java.io.Serializable;
import java.util.List;

/**
 * A merchant (shop) as CommodityJsonParser fills it: merchantId = getId, merchantName =
 * getName/getShopName, thumbnailUrl = getImageUrl, bannerUrl = getLogoUrl, materialNum =
 * getCount, materialList (the paged part) = getGoodsList, recommendCommodities = getFeaturedList.
 */
public class ShopItem implements Serializable {

    private String merchantId;
    private String merchantName;
    private String thumbnailUrl;
    private String bannerUrl;
    /**
     * Kept as text, so getCount returns whatever string was set, not a number.
     */
    private String materialNum;
    /**
     * Stays null until set, and getGoodsList then returns null.
     */
    private List<Commodity> materialList;
    private List<Commodity> recommendCommodities;

    public void setMerchantId(String merchantId) { this.merchantId = merchantId; }
    public void setMerchantName(String merchantName) { this.merchantName = merchantName; }
    public void setThumbnailUrl(String thumbnailUrl) { this.thumbnailUrl = thumbnailUrl; }
    public void setBannerUrl(String bannerUrl) { this.bannerUrl = bannerUrl; }
    public void setMaterialNum(String materialNum) { this.materialNum = materialNum; }
    public void setMaterialList(List<Commodity> materialList) { this.materialList = materialList; }
    public void setRecommendCommodities(List<Commodity> recommendCommodities) { this.recommendCommodities = recommendCommodities; }

    public String getId() { return merchantId; }
    public String getName() { return merchantName; }
    public String getShopName() { return merchantName; }
    public String getImageUrl() { return thumbnailUrl; }
    public String getLogoUrl() { return bannerUrl; }
    public String getCount() { return materialNum; }
    public List<Commodity> getGoodsList() { return materialList; }
    public List<Commodity> getFeaturedList() { return recommendCommodities; }
}
