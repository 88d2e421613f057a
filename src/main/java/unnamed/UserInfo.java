/*
 * Holds the signed-in user's profile, account figures, VIP state and inviter details as public
 * strings, set one by one through setters. Many values have two or three getters under different
 * names that read the same field, and setNickname and setAvatar likewise write nickName and
 * headPicUrl. Several fields have a setter but no getter of their own and are read only through an
 * alias, such as invitationCode through getInviteCode.
 */
package unnamed;

/**
 * The signed-in user, filled by UserSession.parseUser from the user JSON (keys as the field
 * names). The other getters are the names the screens read the same values under.
 */
public class UserInfo {

    /**
     * Every field is public as well as behind accessors, so code can write it directly without
     * going through a setter.
     */
    public String token;
    public String userId;
    public String userSig;
    public String phone;
    public String nickName;
    public String headPicUrl;
    /**
     * point, balance, the incomes and the counts are all text; parse them before doing sums or
     * comparisons.
     */
    public String point;
    public String level;
    /**
     * vipStartTime, inviterCode, downloadStrip, withdrawDiscount, todayIncome, inviterNickName,
     * inviterHeadPicUrl and inviterId have setters but no getter here, so they can be read only
     * through the public field.
     */
    public String vipStartTime;
    public String vipEndTime;
    public String invitationCode;
    public String inviterCode;
    public String downloadStrip;
    public String parsingNum;
    public String transformNum;
    public String clipNum;
    public String incomeRate;
    public String rechargeDiscount;
    public String withdrawDiscount;
    public String balance;
    public String totalIncome;
    public String todayIncome;
    public String inviterNickName;
    public String inviterHeadPicUrl;
    public String inviterId;
    public String inviterWechat;
    public String inviterWechatQrCode;
    /**
     * vipText is kept as its own text and is not derived from vipState here.
     */
    public String vipState;
    public String vipText;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserSig() {
        return userSig;
    }

    public void setUserSig(String userSig) {
        this.userSig = userSig;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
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

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setVipStartTime(String vipStartTime) {
        this.vipStartTime = vipStartTime;
    }

    public String getVipEndTime() {
        return vipEndTime;
    }

    public void setVipEndTime(String vipEndTime) {
        this.vipEndTime = vipEndTime;
    }

    public void setInvitationCode(String invitationCode) {
        this.invitationCode = invitationCode;
    }

    public void setInviterCode(String inviterCode) {
        this.inviterCode = inviterCode;
    }

    public void setDownloadStrip(String downloadStrip) {
        this.downloadStrip = downloadStrip;
    }

    public String getParsingNum() {
        return parsingNum;
    }

    public void setParsingNum(String parsingNum) {
        this.parsingNum = parsingNum;
    }

    public String getTransformNum() {
        return transformNum;
    }

    public void setTransformNum(String transformNum) {
        this.transformNum = transformNum;
    }

    public String getClipNum() {
        return clipNum;
    }

    public void setClipNum(String clipNum) {
        this.clipNum = clipNum;
    }

    public void setIncomeRate(String incomeRate) {
        this.incomeRate = incomeRate;
    }

    public void setRechargeDiscount(String rechargeDiscount) {
        this.rechargeDiscount = rechargeDiscount;
    }

    public void setWithdrawDiscount(String withdrawDiscount) {
        this.withdrawDiscount = withdrawDiscount;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setTotalIncome(String totalIncome) {
        this.totalIncome = totalIncome;
    }

    public void setTodayIncome(String todayIncome) {
        this.todayIncome = todayIncome;
    }

    public void setInviterNickName(String inviterNickName) {
        this.inviterNickName = inviterNickName;
    }

    public void setInviterHeadPicUrl(String inviterHeadPicUrl) {
        this.inviterHeadPicUrl = inviterHeadPicUrl;
    }

    public void setInviterId(String inviterId) {
        this.inviterId = inviterId;
    }

    public void setInviterWechat(String inviterWechat) {
        this.inviterWechat = inviterWechat;
    }

    public void setInviterWechatQrCode(String inviterWechatQrCode) {
        this.inviterWechatQrCode = inviterWechatQrCode;
    }

    /**
     * getNickname and getNickName both read nickName, so renaming the field means updating both.
     */
    public String getNickname() {
        return nickName;
    }

    public String getAvatar() {
        return headPicUrl;
    }

    /**
     * getAvatar and getAvatarUrl return the same value as getHeadPicUrl.
     */
    public String getAvatarUrl() {
        return headPicUrl;
    }

    /**
     * getVipLevel returns level, not vipState; the two are not linked here.
     */
    public String getVipLevel() {
        return level;
    }

    public String getPoints() {
        return point;
    }

    public String getInviteCode() {
        return invitationCode;
    }

    /**
     * getRate returns incomeRate and getDiscount returns rechargeDiscount; withdrawDiscount has no
     * getter.
     */
    public String getRate() {
        return incomeRate;
    }

    public String getDiscount() {
        return rechargeDiscount;
    }

    /**
     * getWechatId and getWechatNumber both return the inviter's WeChat, not the user's own.
     */
    public String getWechatId() {
        return inviterWechat;
    }

    public String getWechatNumber() {
        return inviterWechat;
    }

    public String getQrCodeUrl() {
        return inviterWechatQrCode;
    }

    /**
     * getAccount returns phone, so the account shown is the phone number.
     */
    public String getAccount() {
        return phone;
    }

    /**
     * getCredit returns totalIncome, not balance.
     */
    public String getCredit() {
        return totalIncome;
    }

    /**
     * Writes nickName, so it and setNickName are interchangeable.
     */
    public void setNickname(String nickname) {
        this.nickName = nickname;
    }

    /**
     * Writes headPicUrl, the same field setHeadPicUrl sets.
     */
    public void setAvatar(String avatar) {
        this.headPicUrl = avatar;
    }

    // "0" 非会员，"1" 会员有效，"2" 已过期
    public String getVipState() {
        return vipState;
    }

    public void setVipState(String vipState) {
        this.vipState = vipState;
    }

    public String getVipText() {
        return vipText;
    }

    public void setVipText(String vipText) {
        this.vipText = vipText;
    }
}
