// Stand-in for the banner slider library's Banner (ss.com.bannerslider), which no registry here serves.
// Replaces the base type of the banners HomeFragment hands to BannerSlider.setBanners (obfuscated c.a.a_2).
package ss.com.bannerslider.banners;

import android.widget.ImageView;

public abstract class Banner {

    public abstract void show(ImageView imageView);
}
