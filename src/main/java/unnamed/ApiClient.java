/*
 * Each call posts a JSON body to BASE_URL + "ApiClient/" + method through post and reads the reply
 * as an ApiResult. The submit-style calls return that result directly, and a JSON error falls back
 * to parsing an empty reply. The reader calls parse the data string into TaskDetail, TaskProduct
 * or DownloadItem objects, or into a map for paged lists. They return null on a failed result or
 * any exception.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Task calls: task detail, sign-up, work submission and support-task submission.
 */
public class ApiClient {

    /**
     * The task with this user's status in it; null when the call fails.
     */
    public static TaskDetail getTaskInfo(String taskId) {
        try {
            ApiResult result = post("getTaskInfo", new JSONObject().put("taskId", taskId));
            if (!result.isSuccess()) {
                return null;
            }
            JSONObject obj = new JSONObject(result.getData());
            TaskDetail task = new TaskDetail();
            // Missing fields take defaults: the requested id for taskId, "0" for the fan and work
            // minimums so they still parse as numbers, and "" for everything else.
            task.setTaskId(HttpClient.getString(obj, "taskId", taskId));
            task.setStatus(HttpClient.getString(obj, "status", ""));
            task.setType(HttpClient.getString(obj, "type", ""));
            task.setPlatform(HttpClient.getString(obj, "platform", ""));
            task.setMinFans(HttpClient.getString(obj, "minFans", "0"));
            task.setMinWorks(HttpClient.getString(obj, "minWorks", "0"));
            task.setName(HttpClient.getString(obj, "name", ""));
            task.setShopName(HttpClient.getString(obj, "shopName", ""));
            task.setReward(HttpClient.getString(obj, "reward", ""));
            task.setSucnewsId(HttpClient.getString(obj, "sucnewsId", ""));
            // The product object is optional; without it, the task's product stays unset.
            JSONObject p = obj.optJSONObject("product");
            if (p != null) {
                TaskProduct product = new TaskProduct();
                product.setImage(HttpClient.getString(p, "image", ""));
                product.setTitle(HttpClient.getString(p, "title", ""));
                product.setFinalPrice(HttpClient.getString(p, "finalPrice", ""));
                product.setCommissionRate(HttpClient.getString(p, "commissionRate", ""));
                product.setCommission(HttpClient.getString(p, "commission", ""));
                product.setBindAccount(HttpClient.getString(p, "bindAccount", ""));
                product.setGoodsId(HttpClient.getString(p, "goodsId", ""));
                task.setProduct(product);
            }
            return task;
        } catch (Exception e) {
            return null;
        }
    }

    public static ApiResult applyTask(String taskId, String accountId) {
        try {
            return post("applyTask", new JSONObject().put("taskId", taskId).put("accountId", accountId));
        } catch (Exception e) {
            // Instead of throwing, a JSON error returns whatever ApiResult.parse makes of an empty
            // reply, so callers still get a result object.
            return ApiResult.parse("");
        }
    }

    public static ApiResult submitWork(String taskId, String link) {
        try {
            return post("submitWork", new JSONObject().put("taskId", taskId).put("link", link));
        } catch (Exception e) {
            return ApiResult.parse("");
        }
    }

    public static ApiResult submit(String accountId, String dynamicId, String url) {
        try {
            return post("submit", new JSONObject().put("accountId", accountId).put("dynamicId", dynamicId).put("url", url));
        } catch (Exception e) {
            return ApiResult.parse("");
        }
    }

    /**
     * One page of tasks: with a type, the user's own ("3" all, "0" in progress, "1" done, "2"
     * cancelled); with none, every task matching the keyword. Keys: "list" (List<TaskDetail>) and the
     * user's task count per type under "3", "0", "1", "2". Null when the call fails.
     */
    public static Map getTaskList(String type, String keyword, int page) {
        try {
            ApiResult result = post("getTaskList", new JSONObject().put("type", type).put("keyword", keyword).put("page", page));
            if (!result.isSuccess()) {
                return null;
            }
            JSONObject data = new JSONObject(result.getData());
            JSONArray list = data.getJSONArray("list");
            List<TaskDetail> tasks = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                TaskDetail task = new TaskDetail();
                // List rows carry only id, status, platform, name, shop and reward. Type, the
                // minimums and the product stay unset until getTaskInfo is called.
                task.setTaskId(HttpClient.getString(o, "taskId", ""));
                task.setStatus(HttpClient.getString(o, "status", ""));
                task.setPlatform(HttpClient.getString(o, "platform", ""));
                task.setName(HttpClient.getString(o, "name", ""));
                task.setShopName(HttpClient.getString(o, "shopName", ""));
                task.setReward(HttpClient.getString(o, "reward", ""));
                tasks.add(task);
            }
            Map<String, Object> map = new HashMap<>();
            map.put("list", tasks);
            // Per-type counts come from the counts object and default to "0". For example, counts
            // {"0":"4","1":"9"} leaves "3" and "2" as "0".
            for (String t : new String[]{"3", "0", "1", "2"}) {
                map.put(t, HttpClient.getString(data.optJSONObject("counts"), t, "0"));
            }
            return map;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A task's materials of one kind ("0" files, "1" videos, "2" images) as download rows (title,
     * url, coverUrl, size); null when the call fails.
     */
    public static List<DownloadItem> getTaskMaterials(String taskId, String type) {
        try {
            ApiResult result = post("getTaskMaterials", new JSONObject().put("taskId", taskId).put("type", type));
            if (!result.isSuccess()) {
                return null;
            }
            JSONArray list = new JSONObject(result.getData()).getJSONArray("list");
            List<DownloadItem> items = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                DownloadItem item = new DownloadItem();
                item.title = HttpClient.getString(o, "name", "");
                item.url = HttpClient.getString(o, "url", "");
                item.coverUrl = HttpClient.getString(o, "cover", "");
                // The size is parsed as a long, so "2048" gives 2048. A non-numeric size throws
                // and makes the whole list null.
                item.size = Long.parseLong(HttpClient.getString(o, "size", "0"));
                items.add(item);
            }
            return items;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Shared entry point for the task calls; only the "ApiClient/" path segment differs from
     * AccountApi.call.
     */
    private static ApiResult post(String method, JSONObject body) {
        return ApiResult.parse(HttpClient.post(Constants.BASE_URL + "ApiClient/" + method, body));
    }
}
