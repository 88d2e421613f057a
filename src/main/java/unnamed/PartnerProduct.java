/*
 * Mutable bean for one partner package, filled by ProductApi.getPartnerProducts from server fields
 * with the same names. Every field is a string stored exactly as received, with no parsing or
 * checks. ProductApi passes "" as the default for each field it reads.
 */
package unnamed;

/**
 * Partner package (level "5" or "6"); payAmount is the whole-yuan amount charged, price its label.
 */
public class PartnerProduct {
    public String level;
    public String percent;
    public String rebate;
    public String price;
    public String payAmount;
    public String id;

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public String getRebate() {
        return rebate;
    }

    public void setRebate(String rebate) {
        this.rebate = rebate;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
