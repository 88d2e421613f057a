/*
 * Mutable record shared by list screens and download code; every field is public and set directly.
 * Because it is Serializable, a whole item can be put into a Bundle or Intent extra. selected
 * drives the edit-mode checks in CutHistoryAdapter.
 */
package unnamed;

import java.io.Serializable;

/**
 * One video row: a local file, a parsed link or a queued download. filePath and url
 * name a location; key is the Aria entity key (the download URL).
 */
public class DownloadItem implements Serializable {
    public String title;
    public String cover;
    public String coverUrl;
    public String url;
    public String downloadUrl;
    public String filePath;
    public String folderName;
    public String platform;
    public String key;
    public String speed;
    public String fileSize;
    public String sizeText;
    public long size;
    public long fileLength;
    public long taskId;
    public long duration;
    public int percent;
    public boolean selected;
    public boolean failed;
    public boolean downloading;
}
