package unnamed;

/**
 * Plain holder for track metadata. Every field, duration included, is a String and may be null.
 */
public class Track2 {
    public String title;
    public String artist;
    public String album;
    public String duration;
    public String url;
    public String path;
    public String cover;
    public String lyrics;

    public String getCover() {
        return cover;
    }

    public String getLyrics() {
        return lyrics;
    }

    public String getUrl() {
        return url;
    }

    public String getArtist() {
        return artist;
    }

    public String getTitle() {
        return title;
    }

    public String getDuration() {
        return duration;
    }

    public String getPath() {
        return path;
    }

    public String getAlbum() {
        return album;
    }

    /**
     * The setters store the value as given, with no checks; null is accepted.
     */
    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setLyrics(String lyrics) {
        this.lyrics = lyrics;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    /**
     * The eight values of an earnings detail (InviteApi.getIncomeDetail) ride in the eight fields, in
     * field order.
     */
    public String getFirstValue() {
        return title;
    }

    public String getSecondValue() {
        return artist;
    }

    public String getThirdValue() {
        return album;
    }

    public String getFourthValue() {
        return duration;
    }

    public String getFifthValue() {
        return url;
    }

    public String getSixthValue() {
        return path;
    }

    public String getSeventhValue() {
        return cover;
    }

    public String getEighthValue() {
        return lyrics;
    }
}
