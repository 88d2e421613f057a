/*
 * Parses a JSON reply from the server into code, msg and data strings, with success set only when
 * code is "200". The codes "500002" and "500006" also set the static HomeActivity.sessionExpired
 * flag.
 */
package unnamed;

import com.telreno.dniu.activity.HomeActivity;

import java.io.Serializable;

import org.json.JSONObject;

public class ApiResult implements Serializable {

    /**
     * Defaults to false, so a new ApiResult reads as failed until parse sets it.
     */
    public boolean success = false;
    public String code;
    public String msg;
    public String data;

    /**
     * Never throws: input that is not a JSON object, or any other exception in the try, yields
     * success false, the fixed failure message, and null code and data.
     */
    public static ApiResult parse(String json) {
        ApiResult apiResult = new ApiResult();
        try {
            JSONObject obj = new JSONObject(json);
            String code = HttpClient.getString(obj, "code", "");
            String msg = HttpClient.getString(obj, "msg", "");
            String data = HttpClient.getString(obj, "data", "");
            if ("200".equals(code)) {
                apiResult.setSuccess(true);
            } else {
                apiResult.setSuccess(false);
                if ("500002".equals(code) || "500006".equals(code)) {
                    HomeActivity.sessionExpired = true;
                }
            }
            apiResult.setCode(code);
            apiResult.setMsg(msg);
            apiResult.setData(data);
        } catch (Exception e) {
            apiResult.setMsg("连接服务器失败");
            apiResult.setSuccess(false);
        }

        return apiResult;
    }

    public String getCode() {
        return code;
    }

    public String getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
