package unnamed;

import org.json.JSONObject;

public class TaskApi {

    public static ApiResult createTextTask(String text, String speaker, String speed)
    {
        String response = "";
        // Any failure while building or posting leaves the response empty, and it is still passed
        // to ApiResult.parse instead of throwing.
        try {
            JSONObject body = new JSONObject();
            body.put("text", text);
            body.put("type", speaker);
            body.put("speed", speed);
            response = HttpUtils.postJson(Constants.CREATE_TEXT_TASK_URL, body);
        } catch (Exception ignored) {}
        return ApiResult.parse(response);
    }

    public static ApiResult createVideoTask(String videoUrl)
    {
        String response = "";
        try {
            JSONObject body = new JSONObject();
            body.put("videoUrl", videoUrl);
            response = HttpUtils.postJson(Constants.CREATE_VIDEO_TASK_URL, body);
        } catch (Exception ignored) {}
        return ApiResult.parse(response);
    }

    public static ApiResult queryTask(String taskId)
    {
        // No catch here, unlike the create calls; taskId goes into the query as given.
        String response = HttpUtils.get(Constants.QUERY_TASK_URL, "taskId=" + taskId);
        return ApiResult.parse(response);
    }

    public static ApiResult cancelTask(String taskId)
    {
        String response = HttpUtils.get(Constants.CANCEL_TASK_URL, "taskId=" + taskId);
        return ApiResult.parse(response);
    }
}
