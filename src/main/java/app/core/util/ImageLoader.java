/*
 * Shows an image from a URL in an ImageView through Universal Image Loader's shared instance. It
 * sets that instance up with the default configuration on first use. loadImage is a second name
 * for load.
 */
package app.core.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ImageLoader {

    public static void load(ImageView imageView, String url, DisplayImageOptions options) {
        com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        if (!loader.isInited()) {
            // The library's singleton must be initialised before displayImage. The application
            // context is used so the configuration does not hold the view's own context.
            loader.init(ImageLoaderConfiguration.createDefault(imageView.getContext().getApplicationContext()));
        }
        loader.displayImage(url, imageView, options);
    }

    public static void loadImage(ImageView imageView, String url, DisplayImageOptions options) {
        load(imageView, url, options);
    }
}
