/*
 * Carries one draft between the draft list and the editors as a Serializable, with the crop
 * rectangle, the overlay lists and the video's file details in plain fields. It only stores
 * values: nothing here reads or writes the draft file or checks one field against another.
 */
package unnamed;

import java.io.Serializable;
import java.util.List;

/**
 * A saved editor draft: one JSON .txt file in AppConstants.DRAFT_DIR (keys videoPath, filePath,
 * bgPath, updTime, type "1" cut / "2" AI, cutLeft/Top/Right/Bottom, txts, imgs, videos, vimgs).
 * name is the file name, filePath the draft file itself; duration (ms) and fileSize come from the
 * video. Passed to the editors as the extra "video_draft".
 */
public class VideoDraft implements Serializable {

    private String name;
    private String videoPath;
    private String filePath;
    private String bgPath;
    private String updTime;
    private String type;
    /**
     * The four cut values are floats kept exactly as set; nothing here checks that left is below
     * right or top below bottom.
     */
    private float cutLeft;
    private float cutTop;
    private float cutRight;
    private float cutBottom;
    /**
     * fileSize is a long, so sizes past 2 GiB fit, while duration as an int of milliseconds tops
     * out near 24.8 days.
     */
    private int duration;
    private long fileSize;
    /**
     * Each list is null until set, and getters return the stored list itself, so changes made
     * through a returned list change the draft.
     */
    private List<TextItem> txts;
    private List<ImageItem> imgs;
    private List<VideoItem> videos;
    /**
     * Holds ImageItem like imgs, but as a separate list.
     */
    private List<ImageItem> videoImgs;
    /**
     * Not among the draft file keys listed above; it has only this setter and getter, and no
     * default.
     */
    private String exportPath;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getVideoPath() { return videoPath; }
    public void setVideoPath(String videoPath) { this.videoPath = videoPath; }
    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public String getBgPath() { return bgPath; }
    public void setBgPath(String bgPath) { this.bgPath = bgPath; }
    public String getUpdTime() { return updTime; }
    public void setUpdTime(String updTime) { this.updTime = updTime; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public float getCutLeft() { return cutLeft; }
    public void setCutLeft(float cutLeft) { this.cutLeft = cutLeft; }
    public float getCutTop() { return cutTop; }
    public void setCutTop(float cutTop) { this.cutTop = cutTop; }
    public float getCutRight() { return cutRight; }
    public void setCutRight(float cutRight) { this.cutRight = cutRight; }
    public float getCutBottom() { return cutBottom; }
    public void setCutBottom(float cutBottom) { this.cutBottom = cutBottom; }
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
    public long getFileSize() { return fileSize; }
    public void setFileSize(long fileSize) { this.fileSize = fileSize; }
    public List<TextItem> getTxts() { return txts; }
    public void setTxts(List<TextItem> txts) { this.txts = txts; }
    public List<ImageItem> getImgs() { return imgs; }
    public void setImgs(List<ImageItem> imgs) { this.imgs = imgs; }
    public List<VideoItem> getVideos() { return videos; }
    public void setVideos(List<VideoItem> videos) { this.videos = videos; }
    public List<ImageItem> getVideoImgs() { return videoImgs; }
    public void setVideoImgs(List<ImageItem> videoImgs) { this.videoImgs = videoImgs; }
    public String getExportPath() { return exportPath; }
    public void setExportPath(String exportPath) { this.exportPath = exportPath; }
}
