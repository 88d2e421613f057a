/*
 * Plain holder of one commodity combination. The getters are getName and getVideos, while the
 * setters follow the field names. The video list is kept as passed in, with no copy.
 */
package unnamed;

import java.util.List;

/**
 * One combination of a commodity: its name and the material videos in it.
 */
public class CommodityCombination {

    private String combinationName;
    private List<VideoItem> videoItems;

    public String getName() {
        return combinationName;
    }

    public void setCombinationName(String combinationName) {
        this.combinationName = combinationName;
    }

    public List<VideoItem> getVideos() {
        return videoItems;
    }

    public void setVideoItems(List<VideoItem> videoItems) {
        this.videoItems = videoItems;
    }
}
