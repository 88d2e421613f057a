/*
 * Each call builds a JSON body, posts it to Constants.BASE_URL + "TikTokSearchApi/" + method, and
 * parses the reply as an ApiResult. search hands that result back as is, while queryDiagnosis
 * unwraps its data into a TikTokResultData.
 */
package unnamed;

import org.json.JSONObject;

/**
 * Douyin account lookup and diagnosis. Blocking; call them off the main thread.
 */
public class TikTokSearchApi {

    /**
     * One page of accounts matching a Douyin number or nickname; data is read by
     * TikTokUserParser. The server refuses with 1001 (VIP only), 1006 (VIP expired) or 1007 (trials
     * used up).
     */
    public static ApiResult search(int page, String keyword) {
        JSONObject body = new JSONObject();
        // A failed put is swallowed, so the request still goes out with whatever fields were set.
        try {
            body.put("page", page);
            body.put("keyword", keyword);
        } catch (Exception e) {
        }
        return call("search", body);
    }

    /** The account's diagnosis; null when the call fails. */
    public static TikTokResultData queryDiagnosis(String userId) {
        try {
            ApiResult result = call("queryDiagnosis", new JSONObject().put("userId", userId));
            if (!result.isSuccess()) {
                return null;
            }
            // The data field is itself JSON text and is parsed again here; malformed text lands in
            // the catch and gives null.
            return new TikTokResultData(new JSONObject(result.getData()));
        } catch (Exception e) {
            return null;
        }
    }

    private static ApiResult call(String method, JSONObject body) {
        return ApiResult.parse(HttpClient.post(Constants.BASE_URL + "TikTokSearchApi/" + method, body));
    }
}
