/*
 * Holds four strings per account; it is Serializable so the whole object can go into an Intent
 * extra.
 */
package unnamed;

import java.io.Serializable;

/**
 * A Douyin account found by TikTokSearchApi.search; passed to TikTokResultActivity as an extra.
 */
public class TikTokUser implements Serializable {

    /**
     * When filled by TikTokUserParser, each field is "" rather than null if the server left its
     * key out.
     */
    private String userId;
    private String nickname;
    private String douyinNumber;
    private String avatarUrl;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getDouyinNumber() {
        return douyinNumber;
    }

    public void setDouyinNumber(String douyinNumber) {
        this.douyinNumber = douyinNumber;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
