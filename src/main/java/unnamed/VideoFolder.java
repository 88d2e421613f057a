/*
 * Plain holder with public fields; count is set apart from items, so nothing here keeps it equal
 * to the list size.
 */
package unnamed;

import java.util.List;

/**
 * A folder of local videos: its name, the cover path, the count and the videos.
 */
public class VideoFolder {
    public String name;
    public String cover;
    public int count;
    public List<DownloadItem> items;
}
