/*
 * Static settings read across the app: endpoint URLs, the page size, the cut output folder and the
 * signed-in user. The URL fields are built once, when the class is first loaded, so the
 * dniu.api.base property must be set before any code touches Constants; a later change is not
 * seen. userId and userInfo are plain mutable statics shared by every caller, with no locking.
 */
package unnamed;

import android.os.Environment;

/**
 * Server addresses and app-wide values. Every URL is BASE_URL plus the call's path; BASE_URL
 * comes from the system property dniu.api.base.
 */
public class Constants {

    /**
     * BASE_URL has to end with a slash, since every path below is appended to it directly.
     */
    public static final String BASE_URL = System.getProperty("dniu.api.base", "http://localhost:8080/");

    public static final String UPDATE_URL = BASE_URL + "update";
    public static final String ORDER_URL = BASE_URL + "order";
    public static final String GOODS_LIST_URL = BASE_URL + "goods_list";
    public static final String CREATE_TEXT_TASK_URL = BASE_URL + "create_text_task";
    public static final String CREATE_VIDEO_TASK_URL = BASE_URL + "create_video_task";
    public static final String QUERY_TASK_URL = BASE_URL + "query_task";
    public static final String CANCEL_TASK_URL = BASE_URL + "cancel_task";

    // 分页大小，与服务器一致
    public static final int PAGE_SIZE = 20;

    // 剪辑完成的视频目录
    public static final String CUT_VIDEO_DIR = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_MOVIES).getPath() + "/dniu/cut/";

    // 当前登录用户
    public static String userId = "";
    // 保存的用户信息 JSON
    public static String userInfo = "";
}
