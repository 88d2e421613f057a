package unnamed;

import java.io.Serializable;

/**
 * An image of a draft (JSON "imgs[]" and "vimgs[]"; the latter also carries width and height).
 */
public class ImageItem implements Serializable {
    public String imgUrl;
    public float imgSize;
    public float imgRotation;
    public int imgLeft;
    public int imgTop;
    public int startTime;
    public int duration;
    public int width;
    public int height;
}
