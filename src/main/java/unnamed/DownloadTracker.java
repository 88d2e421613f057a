/*
 * Static state with no locking; this class only ever adds to entries. The two entry points differ
 * only in which DownloadCache list they prune.
 */
package unnamed;

import com.arialyy.aria.core.download.DownloadEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Bookkeeping of finished Aria downloads, fed by HomeActivity's Aria broadcast. A finished task
 * is recorded in entries and dropped (matched by its key, the URL Aria loaded) from the queue
 * its downloader keeps in DownloadCache (materials "suc": cachedItems, videos: items), so a
 * downloader screen opened later does not list it as still running.
 */
public class DownloadTracker {

    public static List<DownloadEntity> entries = new ArrayList<>();

    public static void onComplete(DownloadEntity entity) {
        entries.add(entity);
        remove(DownloadCache.cachedItems, entity);
    }

    public static void onVideoTask(DownloadEntity entity) {
        entries.add(entity);
        remove(DownloadCache.items, entity);
    }

    /**
     * Removes only the first item whose url equals the entity key, then stops; a null queue is
     * skipped. Example: in queue [A, B], with B.url equal to the key, the queue becomes [A].
     */
    private static void remove(List<DownloadItem> queue, DownloadEntity entity) {
        if (queue == null) {
            return;
        }
        for (Iterator<DownloadItem> it = queue.iterator(); it.hasNext(); ) {
            if (entity.getKey().equals(it.next().url)) {
                it.remove();
                return;
            }
        }
    }
}
