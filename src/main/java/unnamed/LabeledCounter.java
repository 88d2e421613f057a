package unnamed;

/**
 * Fields are public, so the accessors enforce nothing; defaults are null label, zero count,
 * disabled.
 */
public class LabeledCounter {
    public String label;
    public int count;
    public boolean enabled;

    public int getCount() {
        return count;
    }

    public String getLabel() {
        return label;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
