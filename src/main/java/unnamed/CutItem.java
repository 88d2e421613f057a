/*
 * Data holder shared by both cut editors. Which fields carry values depends on the editor and, in
 * the AI editor, on type. The public fields and the getters and setters reach the same values.
 */
package unnamed;

import com.telreno.dniu.util.view.DragImgView1;
import com.telreno.dniu.util.view.DragLabelView1;

/**
 * An item of the cut editors. In the frame editor it is a background or sticker image from the
 * server (url). In the AI editor it is a track item: type 1 text (labelView), 2 image (preview),
 * 3 to 5 video (videoPath).
 */
public class CutItem {
    public String url;
    /**
     * Items built by CutApi.fetchItems never set it, so frame-editor items keep 0.
     */
    public int type;
    public String videoPath;
    public DragLabelView1 labelView;
    public DragImgView1 preview;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public DragLabelView1 getLabelView() {
        return labelView;
    }

    public void setLabelView(DragLabelView1 labelView) {
        this.labelView = labelView;
    }

    public DragImgView1 getPreview() {
        return preview;
    }

    public void setPreview(DragImgView1 preview) {
        this.preview = preview;
    }
}
