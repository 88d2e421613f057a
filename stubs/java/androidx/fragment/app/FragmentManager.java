// Stand-in for AndroidX fragment's FragmentManager: keeps the added fragments, puts their views in their containers and moves them through the host activity's
// lifecycle (a child manager through its parent fragment's).
package androidx.fragment.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {

    static final int INITIALIZING = 0, CREATED = 1, ACTIVITY_CREATED = 2, RESUMED = 3;

    final FragmentActivity mHost;
    Fragment mParent;
    final List<Fragment> mAdded = new ArrayList<>();
    int mState = CREATED;
    int mNextIndex = 1;

    FragmentManager(FragmentActivity host) {
        mHost = host;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public List<Fragment> getFragments() {
        return new ArrayList<>(mAdded);
    }

    Fragment findByIndex(int index) {
        for (Fragment f : mAdded) {
            if (f.mIndex == index) return f;
        }
        return null;
    }

    void addFragment(Fragment f, ViewGroup container) {
        if (f.mFragmentManager != null) {
            throw new IllegalStateException("Fragment already added: " + f);
        }
        f.mFragmentManager = this;
        f.mHost = mHost;
        f.mContainer = container;
        f.mIndex = mNextIndex++;
        mAdded.add(f);
        f.mState = CREATED;
        f.onCreate(null);
        moveToState(f, mState);
    }

    void removeFragment(Fragment f) {
        if (!mAdded.remove(f)) return;
        moveToState(f, INITIALIZING);
        f.mFragmentManager = null;
        f.mHost = null;
        f.mContainer = null;
    }

    void dispatchState(int state) {
        mState = state;
        for (Fragment f : new ArrayList<>(mAdded)) {
            moveToState(f, state);
        }
    }

    /**
     * This stub never calls onAttach, onStart, onStop or onDetach, while fragments under
     * AndroidX's FragmentManager also pass through those callbacks.
     */
    void moveToState(Fragment f, int target) {
        if (f.mState == CREATED && target >= ACTIVITY_CREATED) {
            f.mState = ACTIVITY_CREATED;
            f.mView = f.onCreateView(LayoutInflater.from(mHost), f.mContainer, null);
            if (f.mView != null) {
                if (f.mHidden) f.mView.setVisibility(View.GONE);
                if (f.mContainer != null && f.mView.getParent() == null) f.mContainer.addView(f.mView);
                f.onViewCreated(f.mView, null);
            }
            f.onActivityCreated(null);
        }
        if (f.mState == ACTIVITY_CREATED && target >= RESUMED) {
            f.mState = RESUMED;
            f.onResume();
        }
        if (f.mState == RESUMED && target < RESUMED) {
            f.mState = ACTIVITY_CREATED;
            f.onPause();
        }
        if (f.mState >= CREATED && target < CREATED) {
            if (f.mView != null) {
                f.onDestroyView();
                if (f.mView.getParent() instanceof ViewGroup) ((ViewGroup) f.mView.getParent()).removeView(f.mView);
                f.mView = null;
            }
            f.mState = INITIALIZING;
            f.onDestroy();
        }
        if (f.mChildFragmentManager != null) f.mChildFragmentManager.dispatchState(f.mState);
    }

    /** A hide or show only reports onHiddenChanged when the fragment's state really changed. */
    void setHidden(Fragment f, boolean hidden) {
        if (f.mHidden == hidden) return;
        f.mHidden = hidden;
        if (f.mView != null) f.mView.setVisibility(hidden ? View.GONE : View.VISIBLE);
        f.onHiddenChanged(hidden);
    }
}
