/*
 * Builds DownloadItem entries for the .mp4 files directly inside one folder, sorted with the
 * newest first; subfolders are not entered.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the .mp4 files of a folder, newest first.
 */
public class VideoFileUtil {

    public static List<DownloadItem> listVideos(String dir) {
        List<DownloadItem> list = new ArrayList<>();
        // A null dir, a path that is not a folder, or a listing error all leave files null, and
        // the method returns an empty list.
        File[] files = dir == null ? null : new File(dir).listFiles();
        if (files == null) {
            return list;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // The arguments are swapped to sort in descending order, so a file modified at
                // 2000 ms comes before one modified at 1000 ms.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        for (File file : files) {
            // The suffix test is case-sensitive, so a name ending in .MP4 is skipped.
            if (file.isFile() && file.getName().endsWith(".mp4")) {
                DownloadItem item = new DownloadItem();
                item.title = file.getName();
                item.filePath = file.getAbsolutePath();
                item.url = item.filePath;
                item.size = file.length();
                list.add(item);
            }
        }
        return list;
    }
}
