/*
 * Reads and writes one string setting through PrefsStore, under the key "trial_count".
 */
package unnamed;

/**
 * Saved settings of the Douyin lookup: the trial count a non-VIP user may still spend on opening
 * a result ("" until something stores one).
 */
public class AppPrefs {

    /**
     * A shared instance, so callers use AppPrefs.instance rather than constructing one.
     */
    public static AppPrefs instance = new AppPrefs();

    public String getTrialCount() {
        // Needs AppContextInstaller.context to be set first, since it is passed straight to
        // PrefsStore.
        return PrefsStore.getString(AppContextInstaller.context, "trial_count", "");
    }

    public void setTrialCount(String count) {
        PrefsStore.putString(AppContextInstaller.context, "trial_count", count);
    }
}
