/*
 * A ViewPager adapter that builds one ImageView per page on demand and removes it when the pager
 * drops it. It keeps its own copy of the banner list, which setData replaces. Each image loads
 * through ImageLoader, and a tap opens the banner's link in a web screen.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.telreno.dniu.activity.web.SimpleWebViewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner pages. With more than one banner the count is a large multiple of the list size, so
 * AdLayout's auto-advance (current + 1) keeps going round; page n shows banner n % size. A tap
 * opens the banner's link in SimpleWebViewActivity.
 */
public class BannerAdapter extends PagerAdapter {

    private final Context context;
    /**
     * A separate list, so later changes to the caller's list do not affect the pages until setData
     * is called.
     */
    private final List<AdInfo> list = new ArrayList<>();

    public BannerAdapter(Context context, List<AdInfo> list) {
        this.context = context;
        this.list.addAll(list);
    }

    public void setData(List<AdInfo> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With 3 banners the count is 3000, so paging can go on for a long way. With 1 banner the
        // count is 1 and the pager cannot loop. With none the count is 0 and no page is built.
        return list.size() > 1 ? list.size() * 1000 : list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Maps a virtual page to a banner. For example, page 2503 with 3 banners gives 2503 % 3 =
        // 1, which is the second banner.
        final AdInfo ad = list.get(position % list.size());
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.load(context, ad.getImageUrl(), image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A banner with an empty or null link does nothing on tap.
                if (!TextUtils.isEmpty(ad.getLink())) {
                    Intent intent = new Intent(context, SimpleWebViewActivity.class);
                    intent.putExtra("simple_url", ad.getLink());
                    intent.putExtra("simple_title", ad.getTitle());
                    context.startActivity(intent);
                }
            }
        });
        // The ImageView itself is returned as the page key, which is what the identity check in
        // isViewFromObject expects.
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
