/*
 * Two static values read app-wide: the draft folder path and the list page size.
 */
package unnamed;

import android.os.Environment;

/**
 * App-wide constants: the folder the editors save drafts into (one JSON .txt per draft) and the
 * page size of the paged lists (the same value as Constants.PAGE_SIZE).
 */
public class AppConstants {
    /**
     * Computed once, when the class is first loaded, from the external storage root.
     */
    public static String DRAFT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/dniu/draft/";
    public static int PAGE_SIZE = Constants.PAGE_SIZE;
}
