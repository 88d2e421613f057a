/*
 * Plain banner record filled field by field by AdRepository.fetchAdList, with each field set to ""
 * when the reply lacks it. It implements Serializable, so a whole banner can be passed in an
 * Intent or Bundle extra.
 */
package unnamed;

import java.io.Serializable;

/**
 * One home banner: its picture and the page it opens.
 */
public class AdInfo implements Serializable {
    private String id;
    private String title;
    private String imageUrl;
    private String link;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public String getLink() { return link; }
    public void setLink(String link) { this.link = link; }
}
