/*
 * Supplies type "3" to the shared TypeFragment form, which does everything else.
 */
package unnamed;

/**
 * AI copywriting tab 文案二创: the form of TypeFragment under type "3".
 */
public class ScriptFragment extends TypeFragment {

    @Override
    public String getType() {
        return "3";
    }
}
