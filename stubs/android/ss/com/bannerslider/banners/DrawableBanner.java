// Stand-in for the banner slider library's DrawableBanner (obfuscated c.a.b_2): a banner from a drawable resource.
package ss.com.bannerslider.banners;

import android.widget.ImageView;

public class DrawableBanner extends Banner {

    private final int drawable;

    public DrawableBanner(int drawable) {
        this.drawable = drawable;
    }

    @Override
    public void show(ImageView imageView) {
        imageView.setImageResource(drawable);
    }
}
