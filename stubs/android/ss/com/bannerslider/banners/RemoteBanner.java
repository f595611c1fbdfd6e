// Stand-in for the banner slider library's RemoteBanner (obfuscated c.a.c_2): a banner loaded from a URL.
// The image is loaded with Universal Image Loader, initialised with the default configuration if needed.
package ss.com.bannerslider.banners;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class RemoteBanner extends Banner {

    private final String url;

    public RemoteBanner(String url) {
        this.url = url;
    }

    @Override
    public void show(ImageView imageView) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(imageView.getContext().getApplicationContext()));
        }
        loader.displayImage(url, imageView);
    }
}
