/*
 * Wraps the diagnosis JSON and reads each field from it on every getter call; nothing is parsed or
 * cached up front. All getters go through get, which calls HttpClient.getString with the default
 * "", so a missing key never comes back as null. Every value stays text, including the counts and
 * scores.
 */
package unnamed;

import org.json.JSONObject;

/**
 * The diagnosis of one Douyin account (TikTokSearchApi.queryDiagnosis). Every value is text, "" when
 * the server leaves it out; counts are plain numbers.
 */
public class TikTokResultData {

    /**
     * Held as passed in and never copied or checked; every getter reads from this one object.
     */
    private final JSONObject data;

    public TikTokResultData(JSONObject data) {
        this.data = data;
    }

    /**
     * The single point of access for every getter, so changing the default here changes it for all
     * of them.
     */
    private String get(String key) {
        return HttpClient.getString(data, key, "");
    }

    public String getAvatarUrl() { return get("avatarUrl"); }

    public String getNickname() { return get("nickname"); }

    public String getDouyinNumber() { return get("douyinNumber"); }

    /** "0" to "9". */
    public String getLevel() { return get("level"); }

    public String getPopularity() { return get("popularity"); }

    public String getFansCount() { return get("fansCount"); }

    public String getQuality() { return get("quality"); }

    public String getTag() { return get("tag"); }

    public String getViewsCount() { return get("viewsCount"); }

    public String getReview() { return get("review"); }

    public String getComment() { return get("comment"); }

    public String getShareCount() { return get("shareCount"); }

    public String getOptimize() { return get("optimize"); }

    public String getAccount() { return get("account"); }

    public String getLikesCount() { return get("likesCount"); }

    /**
     * likeFansRatio is the server's own text; no ratio is computed here from likesCount and
     * fansCount.
     */
    public String getLikeFansRatio() { return get("likeFansRatio"); }

    public String getRegion() { return get("region"); }

    public String getVerify() { return get("verify"); }

    public String getDiagnosis() { return get("diagnosis"); }

    public String getDegree() { return get("degree"); }

    public String getNormalStatus() { return get("normalStatus"); }

    public String getNormalStatusDetail() { return get("normalStatusDetail"); }

    public String getRiskLevel() { return get("riskLevel"); }

    /**
     * score1 to score3 are separate keys read as text; nothing here turns them into numbers or
     * combines them.
     */
    public String getScore1() { return get("score1"); }

    public String getScore2() { return get("score2"); }

    public String getScore3() { return get("score3"); }

    public String getAppearPeople() { return get("appearPeople"); }

    public String getSellPeople() { return get("sellPeople"); }

    public String getOverallContent() { return get("overallContent"); }

    public String getContentEnvironment() { return get("contentEnvironment"); }
}
