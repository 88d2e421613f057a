/*
 * Plain serializable holder for one text overlay: its content, colour, position, size and
 * rotation, plus when it appears and how long it stays.
 */
package unnamed;

import java.io.Serializable;

/**
 * A text label of a draft (JSON "txts[]": txtStr, txtColor, txtLeft, txtTop, txtSize, txtRotation,
 * startTime, duration).
 */
public class TextItem implements Serializable {
    /**
     * startTime and duration are public fields with no accessors, unlike the rest, and no unit is
     * fixed for them here.
     */
    public int startTime;
    public int duration;

    private String text;
    private int color;
    private int left;
    private int top;
    /**
     * size and rotation are floats while left and top are whole ints.
     */
    private float size;
    private float rotation;

    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public int getLeft() { return left; }
    public void setLeft(int left) { this.left = left; }
    public int getTop() { return top; }
    public void setTop(int top) { this.top = top; }
    public float getSize() { return size; }
    public void setSize(float size) { this.size = size; }
    public float getRotation() { return rotation; }
    public void setRotation(float rotation) { this.rotation = rotation; }
}
