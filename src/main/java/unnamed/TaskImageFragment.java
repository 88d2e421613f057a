/*
 * Reuses TaskFileFragment in full and only returns material kind "2", which the inherited loader
 * sends along with the task id.
 */
package unnamed;

/**
 * The images (kind "2") of the task named by the argument "task_id"; see TaskFileFragment.
 */
public class TaskImageFragment extends TaskFileFragment {

    @Override
    public String getMaterialType() {
        return "2";
    }
}
