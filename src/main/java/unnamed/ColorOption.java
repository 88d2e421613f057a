/*
 * A plain holder for one swatch.
 */
package unnamed;

/**
 * Fields are public, so the accessors enforce nothing; defaults are null color, zero imageRes,
 * not selected.
 */
public class ColorOption {
    /**
     * The colour is kept as text, as given by whoever sets it.
     */
    public String color;
    /**
     * A drawable id that ColorAdapter passes to setImageResource.
     */
    public int imageRes;
    /**
     * ColorAdapter flips this flag so that at most one option in its list is selected.
     */
    public boolean selected;

    public int getImageRes() {
        return imageRes;
    }

    public String getColor() {
        return color;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
