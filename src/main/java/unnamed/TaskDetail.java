/*
 * Plain mutable holder for one task. Every field is a String except the nested TaskProduct, and no
 * getter converts or checks its value. Codes such as status and platform are compared as strings
 * by callers, for example the row adapter in TaskListFragment.
 */
package unnamed;

/**
 * A task with this user's status in it: status "0" may sign up, "1" in review, "2" may submit work;
 * platform "0" Douyin, "1" Xiaohongshu, "2" Channels; type "2" is a product task.
 */
public class TaskDetail {

    private String taskId;
    private String status;
    private String type;
    private String platform;
    /**
     * Kept as text, so any numeric comparison has to parse it first.
     */
    private String minFans;
    private String minWorks;
    private String name;
    private String shopName;
    /**
     * Held as given; the task list only puts a ￥ sign in front of it.
     */
    private String reward;
    private String sucnewsId;
    /**
     * Null unless set.
     */
    private TaskProduct product;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getMinFans() {
        return minFans;
    }

    public void setMinFans(String minFans) {
        this.minFans = minFans;
    }

    public String getMinWorks() {
        return minWorks;
    }

    public void setMinWorks(String minWorks) {
        this.minWorks = minWorks;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getReward() {
        return reward;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }

    public String getSucnewsId() {
        return sucnewsId;
    }

    public void setSucnewsId(String sucnewsId) {
        this.sucnewsId = sucnewsId;
    }

    public TaskProduct getProduct() {
        return product;
    }

    public void setProduct(TaskProduct product) {
        this.product = product;
    }
}
