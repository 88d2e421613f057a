/*
 * A serializable goods record filled through the setters. Its getters expose the fields under
 * several aliases, and each pair of aliases returns the same field, so changing one setter affects
 * every alias.
 */
package unnamed;

import java.io.Serializable;
import java.util.List;

/**
 * A commodity (goods) as CommodityJsonParser fills it. The screens read the same fields under
 * other names: commodityId = getId/getGoodsId, commodityName = getName, thumbnailUrl =
 * getImageUrl, materialNum = getMaterialCount, combinationNum = getComboCount/getCombinationCount,
 * rate = getCommissionRate/getBonusRate, brokerage = getProfit/getEarn, amount = getHot,
 * paperwork = getContacts, link = getTikTokContact.
 */
public class Commodity implements Serializable {

    private String commodityId;
    private String commodityName;
    private String combinationNum;
    private String thumbnailUrl;
    private String materialNum;
    private String rate;
    private String brokerage;
    private String amount;
    private String link;
    /**
     * The setters store the given lists themselves, not copies, and the getters return them as
     * stored.
     */
    private List<String> paperwork;
    private List<CommodityCombination> combinations;

    public void setCommodityId(String commodityId) { this.commodityId = commodityId; }
    public void setCommodityName(String commodityName) { this.commodityName = commodityName; }
    public void setCombinationNum(String combinationNum) { this.combinationNum = combinationNum; }
    public void setThumbnailUrl(String thumbnailUrl) { this.thumbnailUrl = thumbnailUrl; }
    public void setMaterialNum(String materialNum) { this.materialNum = materialNum; }
    public void setRate(String rate) { this.rate = rate; }
    public void setBrokerage(String brokerage) { this.brokerage = brokerage; }
    public void setAmount(String amount) { this.amount = amount; }
    public void setLink(String link) { this.link = link; }
    public void setPaperwork(List<String> paperwork) { this.paperwork = paperwork; }
    public void setCombinations(List<CommodityCombination> combinations) { this.combinations = combinations; }

    /**
     * getId and getGoodsId both read commodityId.
     */
    public String getId() { return commodityId; }
    public String getGoodsId() { return commodityId; }
    public String getName() { return commodityName; }
    public String getImageUrl() { return thumbnailUrl; }
    public String getMaterialCount() { return materialNum; }
    /**
     * getComboCount and getCombinationCount both read combinationNum.
     */
    public String getComboCount() { return combinationNum; }
    public String getCombinationCount() { return combinationNum; }
    /**
     * getCommissionRate and getBonusRate both read rate.
     */
    public String getCommissionRate() { return rate; }
    public String getBonusRate() { return rate; }
    /**
     * getProfit and getEarn both read brokerage.
     */
    public String getProfit() { return brokerage; }
    public String getEarn() { return brokerage; }
    public String getHot() { return amount; }
    public List<String> getContacts() { return paperwork; }
    public String getTikTokContact() { return link; }
    public List<CommodityCombination> getCombinations() { return combinations; }
}
