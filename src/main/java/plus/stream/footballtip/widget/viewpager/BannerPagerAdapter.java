/*
 * Creates one SimpleDraweeView per banner when the pager asks for it. The image is stretched to
 * fill the page, loads the URI from the banner's getOption, and reports a tap with its banner to
 * the listener. instantiateItem returns the view itself as the page key, so isViewFromObject
 * matches by identity and destroyItem removes that view.
 */
package plus.stream.footballtip.widget.viewpager;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import plus.stream.footballtip.feed.Banner;

/**
 * One page per home banner: the banner image, and a tap reported to the listener.
 */
public class BannerPagerAdapter extends PagerAdapter {

    private Activity activity;
    private ArrayList<Banner> banners;
    private OnBannerClickListener listener;

    public BannerPagerAdapter(Activity activity, ArrayList<Banner> banners, OnBannerClickListener listener) {
        this.activity = activity;
        // The list is kept by reference, not copied, so changes to it show in getCount once the
        // pager is notified.
        this.banners = banners;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The banner is captured per page, so a tap reports the item the page was built for.
        final Banner banner = banners.get(position);
        SimpleDraweeView image = new SimpleDraweeView(activity);
        image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
        image.setImageURI(banner.getOption());
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, a tap does nothing.
                if (listener != null) listener.onBannerClick(banner);
            }
        });
        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public interface OnBannerClickListener {
        void onBannerClick(Banner bannerItem);
    }
}
