/*
 * Mutable bean that ProductApi.getPointProducts fills with the id, title and amount of one points
 * package. It also carries forced, version, link, prompt and fileName fields with accessors, which
 * ProductApi does not set. getLink reads the version field and getVersion reads the link field,
 * and the matching setters cross over the same way, so each getter returns what its like-named
 * setter stored.
 */
package unnamed;

public class PointProduct {
    public boolean isForced() {
        return forced;
    }

    public String getLink() {
        return version;
    }

    public String getVersion() {
        return link;
    }

    public String getPrompt() {
        return prompt;
    }

    public String getFileName() {
        return fileName;
    }

    public String getTitle() {
        return title;
    }

    public boolean forced;

    public String version;

    public String link;

    public String prompt;

    public String fileName;

    public String title;

    // A points package of the catalogue (ProductApi.getPointProducts) rides in this bean: id, title, amount.
    public String id;

    /**
     * Kept as the string received; PointAdapter shows it after a yuan sign.
     */
    public String amount;

    public String getId() {
        return id;
    }

    public String getAmount() {
        return amount;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setForced(boolean forced) {
        this.forced = forced;
    }

    public void setLink(String link) {
        this.version = link;
    }

    public void setVersion(String version) {
        this.link = version;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setChecksum(String checksum) {
    }

    public void setSignature(String signature) {
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
