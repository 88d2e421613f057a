// Stand-in for AndroidX fragment's FragmentPagerAdapter: pages are fragments added to the FragmentManager with the ViewPager as their container; a page leaving the offscreen window only takes its view out.
package androidx.fragment.app;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public abstract class FragmentPagerAdapter extends PagerAdapter {

    private final FragmentManager mFragmentManager;

    public FragmentPagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = getItem(position);
        if (fragment.mFragmentManager == null) {
            mFragmentManager.addFragment(fragment, container);
        } else if (fragment.mView != null && fragment.mView.getParent() == null) {
            container.addView(fragment.mView);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = ((Fragment) object).mView;
        // Only the view is taken out here, so the fragment keeps it and gets no onDestroyView;
        // AndroidX detaches the fragment instead.
        if (view != null) container.removeView(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
