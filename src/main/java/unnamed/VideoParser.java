/*
 * Reads one JSON object of link-parse results into a DownloadItem, copying some values into two or
 * three fields each. It also names a fresh local .mp4 target from the current time in
 * milliseconds.
 */
package unnamed;

import org.json.JSONObject;

/**
 * Turns the data of a share-link parse into a DownloadItem. The local target is a new file in the
 * app's export folder. Returns null when the data is not a JSON object.
 */
public class VideoParser {

    public static DownloadItem parse(String data) {
        try {
            JSONObject obj = new JSONObject(data);
            DownloadItem item = new DownloadItem();
            item.title = HttpClient.getString(obj, "title", "");
            item.coverUrl = HttpClient.getString(obj, "coverUrl", "");
            item.cover = item.coverUrl;
            item.platform = HttpClient.getString(obj, "platform", "");
            // The "downloadUrl" key is read first; the value of the "url" key is passed as its
            // fallback.
            item.downloadUrl = HttpClient.getString(obj, "downloadUrl", HttpClient.getString(obj, "url", ""));
            item.url = item.downloadUrl;
            item.key = item.downloadUrl;
            item.sizeText = HttpClient.getString(obj, "sizeText", "");
            // optLong gives 0 when fileLength is missing or is not a number.
            item.fileLength = obj.optLong("fileLength", 0);
            item.filePath = ClipUtil.getExportFilePath("dl" + System.currentTimeMillis() + ".mp4");
            return item;
        } catch (Exception e) {
            return null;
        }
    }
}
