/*
 * Differs from TypeFragment only in the type string it reports.
 */
package unnamed;

/**
 * AI copywriting tab 自媒体内容创作: the form of TypeFragment under type "5".
 */
public class MediaFragment extends TypeFragment {

    @Override
    public String getType() {
        return "5";
    }
}
