// Stand-in for the banner slider library's BannerSlider view (ss.com.bannerslider), imported by HomeFragment
// as bannerslider.views.BannerSlider. Keeps the banners, shows each in turn in an ImageView (the next every
// few seconds) and reports clicks with the position to the OnBannerClickListener.
package bannerslider.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import ss.com.bannerslider.banners.Banner;
import ss.com.bannerslider.events.OnBannerClickListener;

public class BannerSlider extends FrameLayout {

    private final ImageView imageView;
    private List<Banner> banners = new ArrayList<>();
    private int current;
    private OnBannerClickListener listener;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            current = (current + 1) % banners.size();
            banners.get(current).show(imageView);
            postDelayed(this, 4000);
        }
    };

    public BannerSlider(Context context) {
        this(context, null);
    }

    public BannerSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null && current < banners.size()) {
                    listener.onClick(current);
                }
            }
        });
    }

    public void setBanners(List<Banner> banners) {
        this.banners = new ArrayList<>(banners);
        current = 0;
        removeCallbacks(next);
        if (!this.banners.isEmpty()) {
            this.banners.get(current).show(imageView);
            postDelayed(next, 4000);
        }
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        this.listener = listener;
    }
}
