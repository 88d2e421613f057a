/*
 * Static holders. Both lists stay null until a downloader assigns one, and DownloadTracker skips a
 * null list.
 */
package unnamed;

import java.util.List;

/**
 * Download queues kept for the life of the process: items for the video downloader, cachedItems
 * for the material downloader.
 */
public class DownloadCache {
    public static List<DownloadItem> items;
    public static List<DownloadItem> cachedItems;
}
