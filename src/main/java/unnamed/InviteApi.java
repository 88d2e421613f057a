package unnamed;

import org.json.JSONObject;

/**
 * The user's earnings: the summary and the detail of each period tab ("0" to "3").
 */
public class InviteApi {

    /**
     * Null when the call fails.
     */
    public static IncomeInfo getIncomeInfo() {
        try {
            ApiResult result = ApiResult.parse(HttpClient.post(Constants.BASE_URL + "InviteApi/getIncomeInfo", new JSONObject()));
            if (result.isSuccess()) {
                JSONObject o = new JSONObject(result.getData());
                IncomeInfo info = new IncomeInfo();
                info.setBalance(HttpClient.getString(o, "balance", "0"));
                info.setTotal(HttpClient.getString(o, "total", "0"));
                info.setPending(HttpClient.getString(o, "pending", "0"));
                info.setWithdrawn(HttpClient.getString(o, "withdrawn", "0"));
                info.setSettled(HttpClient.getString(o, "settled", "0"));
                info.setUnsettled(HttpClient.getString(o, "unsettled", "0"));
                return info;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * The eight values of the tab, first to eighth, in IncomeDetail's fields; null when the call fails.
     */
    public static IncomeDetail getIncomeDetail(String type) {
        try {
            JSONObject body = new JSONObject();
            body.put("type", type);
            ApiResult result = ApiResult.parse(HttpClient.post(Constants.BASE_URL + "InviteApi/getIncomeDetail", body));
            if (result.isSuccess()) {
                JSONObject o = new JSONObject(result.getData());
                IncomeDetail detail = new IncomeDetail();
                detail.setFirstValue(HttpClient.getString(o, "firstValue", "0"));
                detail.setSecondValue(HttpClient.getString(o, "secondValue", "0"));
                detail.setThirdValue(HttpClient.getString(o, "thirdValue", "0"));
                detail.setFourthValue(HttpClient.getString(o, "fourthValue", "0"));
                detail.setFifthValue(HttpClient.getString(o, "fifthValue", "0"));
                detail.setSixthValue(HttpClient.getString(o, "sixthValue", "0"));
                detail.setSeventhValue(HttpClient.getString(o, "seventhValue", "0"));
                detail.setEighthValue(HttpClient.getString(o, "eighthValue", "0"));
                return detail;
            }
        } catch (Exception e) {
        }
        return null;
    }
}
