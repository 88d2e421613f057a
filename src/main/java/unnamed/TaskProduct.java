/*
 * Holds one product's display values as plain strings set one by one; nothing here parses, checks
 * or formats them, so a getter returns exactly what was last set, or null for a field never set.
 */
package unnamed;

/**
 * The product of a product task (type "2"); goodsId opens its Douyin page.
 */
public class TaskProduct {

    private String image;
    private String title;
    /**
     * finalPrice, commissionRate and commission are kept as text, so any sum or comparison on them
     * needs parsing by the caller first.
     */
    private String finalPrice;
    private String commissionRate;
    private String commission;
    private String bindAccount;
    /**
     * Never checked here for being set; null until setGoodsId is called.
     */
    private String goodsId;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFinalPrice() {
        return finalPrice;
    }

    public void setFinalPrice(String finalPrice) {
        this.finalPrice = finalPrice;
    }

    public String getCommissionRate() {
        return commissionRate;
    }

    public void setCommissionRate(String commissionRate) {
        this.commissionRate = commissionRate;
    }

    public String getCommission() {
        return commission;
    }

    public void setCommission(String commission) {
        this.commission = commission;
    }

    public String getBindAccount() {
        return bindAccount;
    }

    public void setBindAccount(String bindAccount) {
        this.bindAccount = bindAccount;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }
}
