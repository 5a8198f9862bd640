package cn.galbelor.zuiyouLite.widget.image;

/**
 * What a WebImageView loads: the image URL that ImageUrlBuilder made. A null URL leaves the
 * placeholder showing.
 */
public class ImageRequestConfig {

    private final String url;

    public ImageRequestConfig(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
