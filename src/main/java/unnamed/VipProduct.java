/*
 * Data holder for one purchasable package. Every value, prices and ids included, is kept as a
 * String, and nothing here parses, checks or formats them. The fields are public and also have
 * getter and setter pairs; both reach the same storage, so code may use either style and sees the
 * same values.
 */
package unnamed;

/**
 * VIP package of the catalogue (level "2" to "4"); price is whole yuan as text.
 */
public class VipProduct {
    /**
     * Level is text, so compare it with equals against strings such as "2", not as a number.
     */
    public String level;
    public String name;
    public String originalPrice;
    public String saving;
    public String title;
    public String desc;
    public String detail;
    public String tag;
    public String note;
    public String discount;
    /**
     * The price fields are strings, so any arithmetic on them needs parsing by the caller; null or
     * non-numeric values are not guarded against here.
     */
    public String price;
    public String productId;

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getSaving() {
        return saving;
    }

    public void setSaving(String saving) {
        this.saving = saving;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
