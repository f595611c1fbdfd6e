// Stand-in for the banner slider library's OnBannerClickListener (obfuscated c.b.a_2), called with the clicked position.
package ss.com.bannerslider.events;

public interface OnBannerClickListener {

    void onClick(int position);
}
