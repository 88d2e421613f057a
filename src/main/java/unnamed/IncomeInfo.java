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
    public Track2 tabOneDetail;
    public Track2 tabTwoDetail;
    public Track2 tabThreeDetail;
    public Track2 tabFourDetail;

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

    public Track2 getTabOneDetail() {
        return tabOneDetail;
    }

    public void setTabOneDetail(Track2 detail) {
        this.tabOneDetail = detail;
    }

    public Track2 getTabTwoDetail() {
        return tabTwoDetail;
    }

    public void setTabTwoDetail(Track2 detail) {
        this.tabTwoDetail = detail;
    }

    public Track2 getTabThreeDetail() {
        return tabThreeDetail;
    }

    public void setTabThreeDetail(Track2 detail) {
        this.tabThreeDetail = detail;
    }

    public Track2 getTabFourDetail() {
        return tabFourDetail;
    }

    public void setTabFourDetail(Track2 detail) {
        this.tabFourDetail = detail;
    }
}
