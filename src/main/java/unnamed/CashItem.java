/*
 * A withdrawal option holding a string id and a string amount.
 */
package unnamed;

/**
 * Withdrawal amount option; id "-1" is the custom amount typed by the user.
 */
public class CashItem {
    public String id;
    public String amount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
