package unnamed;

/**
 * Plain holder for one video's metadata, with every field kept as a string.
 */
public class VideoInfo {
    public String author;
    public String cover;
    public String duration;
    public String subtitle;
    public String title;
    public String url;

    public String getUrl() {
        return this.url;
    }

    public String getCover() {
        return this.cover;
    }

    public String getTitle() {
        return this.title;
    }

    public String getDuration() {
        return this.duration;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public String getAuthor() {
        return this.author;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * Accepts a value and discards it; no field changes.
     */
    public void ignore(String value) {
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setAuthor(String author) {
        this.author = author;
    }
}
