/*
 * Plain holder of one fan row. Every value, counts and times included, is a string that
 * FansAdapter shows as it is. The fields are public, so direct access and the getters and setters
 * reach the same values.
 */
package unnamed;

/**
 * A fan (invited user), filled by UserSession.parseFan.
 */
public class Fan {

    public String userId;
    public String nickName;
    public String headPicUrl;
    public String level;
    /**
     * Shown in FansAdapter after a fixed prefix, with no number formatting.
     */
    public String fansNum;
    /**
     * Displayed unchanged, so its format is whatever parseFan stored.
     */
    public String createTime;
    public String phone;
    public String fansType;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getFansNum() {
        return fansNum;
    }

    public void setFansNum(String fansNum) {
        this.fansNum = fansNum;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setFansType(String fansType) {
        this.fansType = fansType;
    }
}
