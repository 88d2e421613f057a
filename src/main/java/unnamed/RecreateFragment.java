/*
 * Supplies type "4" to the shared TypeFragment form, which does everything else.
 */
package unnamed;

/**
 * AI copywriting tab 视频标题文案: the form of TypeFragment under type "4".
 */
public class RecreateFragment extends TypeFragment {

    @Override
    public String getType() {
        return "4";
    }
}
