package unnamed;

/**
 * Earnings summary of the user, with the detail of each of the four tabs kept once fetched.
 */
public class IncomeInfo {
    public String balance;
    public String total;
    public String pending;
    public String withdrawn;
    public String settled;
    public String unsettled;
    public IncomeDetail tabOneDetail;
    public IncomeDetail tabTwoDetail;
    public IncomeDetail tabThreeDetail;
    public IncomeDetail tabFourDetail;

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getPending() {
        return pending;
    }

    public void setPending(String pending) {
        this.pending = pending;
    }

    public String getWithdrawn() {
        return withdrawn;
    }

    public void setWithdrawn(String withdrawn) {
        this.withdrawn = withdrawn;
    }

    public String getSettled() {
        return settled;
    }

    public void setSettled(String settled) {
        this.settled = settled;
    }

    public String getUnsettled() {
        return unsettled;
    }

    public void setUnsettled(String unsettled) {
        this.unsettled = unsettled;
    }

    public IncomeDetail getTabOneDetail() {
        return tabOneDetail;
    }

    public void setTabOneDetail(IncomeDetail detail) {
        this.tabOneDetail = detail;
    }

    public IncomeDetail getTabTwoDetail() {
        return tabTwoDetail;
    }

    public void setTabTwoDetail(IncomeDetail detail) {
        this.tabTwoDetail = detail;
    }

    public IncomeDetail getTabThreeDetail() {
        return tabThreeDetail;
    }

    public void setTabThreeDetail(IncomeDetail detail) {
        this.tabThreeDetail = detail;
    }

    public IncomeDetail getTabFourDetail() {
        return tabFourDetail;
    }

    public void setTabFourDetail(IncomeDetail detail) {
        this.tabFourDetail = detail;
    }
}
