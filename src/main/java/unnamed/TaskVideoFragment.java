/*
 * Only getMaterialType is overridden; loading and display all come from TaskFileFragment.
 */
package unnamed;

/**
 * The videos (kind "1") of the task named by the argument "task_id"; see TaskFileFragment.
 */
public class TaskVideoFragment extends TaskFileFragment {

    @Override
    public String getMaterialType() {
        return "1";
    }
}
