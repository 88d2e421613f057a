/*
 * Plain holder of a bound account's id, nickname, avatar URL, fan count and platform code, filled
 * by AccountApi.getAccounts. The fan count is kept as text and parsed only where it is compared
 * against a minimum.
 */
package unnamed;

/**
 * A platform account (Douyin, Xiaohongshu, Channels) bound to the user.
 */
public class Account {

    private String accountId;
    private String nickName;
    private String headPicUrl;
    private String fansNum;
    private String platform;

    /**
     * Returns the same value as getAccountId.
     */
    public String getId() {
        return accountId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadPicUrl() {
        return headPicUrl;
    }

    public void setHeadPicUrl(String headPicUrl) {
        this.headPicUrl = headPicUrl;
    }

    public String getFansNum() {
        return fansNum;
    }

    public void setFansNum(String fansNum) {
        this.fansNum = fansNum;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
