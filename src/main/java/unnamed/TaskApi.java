/*
 * Calls the server's task endpoints: each method builds a JSON body or a query string, sends it
 * through HttpClient and wraps the reply text with ApiResult.parse. The POST methods catch every
 * exception while building or sending and then parse an empty string, so callers see failure only
 * through the ApiResult. The GET methods have no try block, so any exception from HttpClient.get
 * or ApiResult.parse reaches the caller.
 */
package unnamed;

import org.json.JSONObject;

public class TaskApi {

    /**
     * The speaker argument is sent under the JSON key "type".
     */
    public static ApiResult createTextTask(String text, String speaker, String speed)
    {
        String response = "";
        try {
            JSONObject body = new JSONObject();
            body.put("text", text);
            body.put("type", speaker);
            body.put("speed", speed);
            response = HttpClient.post(Constants.CREATE_TEXT_TASK_URL, body);
        } catch (Exception ignored) {}
        return ApiResult.parse(response);
    }

    public static ApiResult createVideoTask(String videoUrl)
    {
        String response = "";
        try {
            JSONObject body = new JSONObject();
            body.put("videoUrl", videoUrl);
            response = HttpClient.post(Constants.CREATE_VIDEO_TASK_URL, body);
        } catch (Exception ignored) {}
        return ApiResult.parse(response);
    }

    public static ApiResult queryTask(String taskId)
    {
        // The query is built by plain concatenation, e.g. taskId 42 gives "taskId=42".
        return ApiResult.parse(HttpClient.get(Constants.QUERY_TASK_URL, "taskId=" + taskId));
    }

    public static ApiResult cancelTask(String taskId)
    {
        return ApiResult.parse(HttpClient.get(Constants.CANCEL_TASK_URL, "taskId=" + taskId));
    }

    /**
     * AI copywriting: the text generated for a creation type ("1" to "5", the tabs of
     * AiTxtAddActivity) and the user's brief. The server keeps it as a record.
     */
    public static ApiResult createAiText(String type, String content)
    {
        String response = "";
        try {
            JSONObject body = new JSONObject();
            body.put("type", type);
            body.put("content", content);
            response = HttpClient.post(Constants.BASE_URL + "TaskApi/createAiText", body);
        } catch (Exception ignored) {}
        return ApiResult.parse(response);
    }

    /**
     * The user's AI copywriting records, newest first: {"list":[{type, content, result,
     * createTime}], "total"}.
     */
    public static ApiResult getAiRecords(int page)
    {
        // Page size is fixed by Constants.PAGE_SIZE, e.g. page 2 sends "page=2&pageSize=" followed
        // by that value.
        return ApiResult.parse(HttpClient.get(Constants.BASE_URL + "TaskApi/getAiRecords", "page=" + page + "&pageSize=" + Constants.PAGE_SIZE));
    }
}
