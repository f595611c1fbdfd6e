/*
 * Holds a banner's position and image URL as text; only the URL can be read back.
 */
package app.model;

public class Banner {

    private String position;

    private String bannerUrl;

    public void setPosition(String position) {
        this.position = position;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }
}
