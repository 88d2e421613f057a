// Stand-in for AndroidX fragment's FragmentTransaction: add/replace/remove/show/hide, carried out at commit (synchronously).
package androidx.fragment.app;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FragmentTransaction {

    private static final int ADD = 1, REPLACE = 2, REMOVE = 3, SHOW = 4, HIDE = 5;

    private final FragmentManager mManager;
    private final List<Object[]> mOps = new ArrayList<>();

    FragmentTransaction(FragmentManager manager) {
        mManager = manager;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        mOps.add(new Object[]{ADD, fragment, containerViewId});
        return this;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        mOps.add(new Object[]{REPLACE, fragment, containerViewId});
        return this;
    }

    public FragmentTransaction remove(Fragment fragment) {
        mOps.add(new Object[]{REMOVE, fragment, 0});
        return this;
    }

    public FragmentTransaction show(Fragment fragment) {
        mOps.add(new Object[]{SHOW, fragment, 0});
        return this;
    }

    public FragmentTransaction hide(Fragment fragment) {
        mOps.add(new Object[]{HIDE, fragment, 0});
        return this;
    }

    /**
     * Ops run at once in this stub, while AndroidX's commit only schedules them on the main
     * thread.
     */
    public int commit() {
        // Hide/show ops are folded first, so a hide followed by a show of the same fragment is no change.
        Map<Fragment, Boolean> hidden = new LinkedHashMap<>();
        for (Object[] op : mOps) {
            int kind = (Integer) op[0];
            Fragment f = (Fragment) op[1];
            if (kind == SHOW || kind == HIDE) {
                hidden.put(f, kind == HIDE);
            } else if (kind == REMOVE) {
                mManager.removeFragment(f);
            } else {
                ViewGroup container = mManager.mHost.findViewById((Integer) op[2]);
                if (container == null) {
                    throw new IllegalArgumentException("No view found for id 0x" + Integer.toHexString((Integer) op[2]) + " for fragment " + f);
                }
                if (kind == REPLACE) {
                    for (Fragment old : mManager.getFragments()) {
                        if (old != f && old.mContainer == container) mManager.removeFragment(old);
                    }
                }
                if (f.mFragmentManager == null) mManager.addFragment(f, container);
            }
        }
        for (Map.Entry<Fragment, Boolean> e : hidden.entrySet()) {
            mManager.setHidden(e.getKey(), e.getValue());
        }
        // Always 0 here; AndroidX returns a negative number when addToBackStack was not called.
        return 0;
    }

}
