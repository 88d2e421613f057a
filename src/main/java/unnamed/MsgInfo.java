/*
 * Carries one message as plain strings, with getters and setters and no validation; any field
 * stays null until it is set. MessageAdapter reads the face URL, time, content, click text and
 * link, and does not read type.
 */
package unnamed;

/**
 * Plain holder for one IM message row, with every field kept as a string.
 */
public class MsgInfo {
    public String type;
    public String content;
    public String link;
    public String time;
    public String faceUrl;
    /**
     * Label of the link line. MessageAdapter shows the line only when both this and link are
     * non-empty.
     */
    public String clickText;

    public String getClickText() {
        return this.clickText;
    }

    public String getContent() {
        return this.content;
    }

    public String getFaceUrl() {
        return this.faceUrl;
    }

    public String getLink() {
        return this.link;
    }

    public String getTime() {
        return this.time;
    }

    public String getType() {
        return this.type;
    }

    public void setClickText(String clickText) {
        this.clickText = clickText;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /**
     * Accepts a value and discards it; no field changes.
     */
    public void ignore(String value) {
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }
}
