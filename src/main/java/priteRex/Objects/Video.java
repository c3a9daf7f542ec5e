package priteRex.Objects;

/**
 * Holder for one video: the URL of its thumbnail.
 */
public class Video {
    String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
