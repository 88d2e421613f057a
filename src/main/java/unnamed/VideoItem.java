/*
 * Serializable so that lists of it can travel in a Bundle, as VideoGroupFragment reads them with
 * getSerializable. Nothing links the two groups of fields: setting the public clip fields leaves
 * the private material fields untouched, and the reverse. Several getters return fields under
 * other names, so a maintainer should look at the field each getter reads rather than at its name.
 */
package unnamed;

import java.io.Serializable;

/**
 * One class, two uses. As a material video of a commodity combination (CommodityJsonParser,
 * GoodsHomeActivity, VideoListAdapter): materialId = getId, materialName = getTitle,
 * thumbnailUrl = getCover, materialUrl = getUrl, originalMaterialUrl = getEncryptedUrl,
 * combinationName = getSubtitle, size = getInfo, plus duration, point and the selection flag.
 * As a video clip of a draft (HomeFm, DraftListActivity, the AI editor): the public fields
 * videoPath, startTime, width, height, left, top and type.
 */
public class VideoItem implements Serializable {

    // draft clip
    public String videoPath;
    public int startTime;
    public int width;
    public int height;
    public int left;
    public int top;
    public int type;

    // material video
    private String materialId;
    private String materialName;
    private String thumbnailUrl;
    private String materialUrl;
    private String originalMaterialUrl;
    private String duration;
    private String size;
    private String combinationName;
    private String point;
    /**
     * The selection flag belongs to the object, so every list or adapter holding the same instance
     * sees the same state.
     */
    private boolean selected;

    public void setMaterialId(String materialId) { this.materialId = materialId; }
    public void setMaterialName(String materialName) { this.materialName = materialName; }
    public void setThumbnailUrl(String thumbnailUrl) { this.thumbnailUrl = thumbnailUrl; }
    public void setMaterialUrl(String materialUrl) { this.materialUrl = materialUrl; }
    public void setOriginalMaterialUrl(String originalMaterialUrl) { this.originalMaterialUrl = originalMaterialUrl; }
    public void setDuration(String duration) { this.duration = duration; }
    public void setSize(String size) { this.size = size; }
    public void setCombinationName(String combinationName) { this.combinationName = combinationName; }
    public void setPoint(String point) { this.point = point; }
    public void setSelected(boolean selected) { this.selected = selected; }

    public String getId() { return materialId; }
    public String getTitle() { return materialName; }
    public String getCover() { return thumbnailUrl; }
    public String getUrl() { return materialUrl; }
    public String getEncryptedUrl() { return originalMaterialUrl; }
    public String getPoint() { return point; }
    public String getSubtitle() { return combinationName; }
    public String getInfo() { return size; }
    public boolean isSelected() { return selected; }

    /**
     * Duration is kept as text and parsed on each call: "15000" gives 15000, while null, "" or a
     * decimal such as "12.5" makes parseLong throw and gives 0.
     */
    public long getDuration() {
        try {
            return Long.parseLong(duration);
        } catch (Exception e) {
            return 0;
        }
    }
}
