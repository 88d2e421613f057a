/*
 * Both methods build a one-field JSON body and post it to a path under Constants.BASE_URL. Each
 * then turns whatever reply came back into an ApiResult, so callers always get an object and never
 * an exception.
 */
package unnamed;

import org.json.JSONObject;

/**
 * Share-link parsing and redeem codes. Both POST JSON and hand the reply to ApiResult.parse; any
 * failure leaves an empty body, which parses as "连接服务器失败".
 */
public class ApiService {

    public static ApiResult request(String link) {
        // Set only if the post returns, so any exception in building or sending leaves it empty.
        String response = "";
        try {
            JSONObject body = new JSONObject();
            body.put("link", link);
            response = HttpClient.post(Constants.BASE_URL + "VideoParseApi/parse", body);
        } catch (Exception ignored) {}
        return ApiResult.parse(response);
    }

    public static ApiResult redeemCode(String code) {
        String response = "";
        try {
            JSONObject body = new JSONObject();
            body.put("code", code);
            response = HttpClient.post(Constants.BASE_URL + "ApiService/redeemCode", body);
        } catch (Exception ignored) {}
        return ApiResult.parse(response);
    }
}
