/*
 * One withdrawal record with all values kept as the server's strings. CashApi.fetchRecords fills
 * each field, using "" when a key is missing. The fields are public, and fee has only a setter, so
 * code that needs it reads the field directly.
 */
package unnamed;

/**
 * One withdrawal request of the user.
 */
public class CashRecord {
    public String id;
    public String amount;
    public String fee;
    public String account;
    public String name;
    public String status;
    public String createTime;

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

    /**
     * There is no matching getter for fee in this class.
     */
    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
