/*
 * Mutable holder for one selectable option. checked starts false, and nothing here stops several
 * options in a list from being checked at once.
 */
package unnamed;

/**
 * One row of a choice list: the value sent, the label shown and whether it is checked.
 */
public class OptionItem {
    public String value;
    public String label;
    public boolean checked;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
