package priteRex.Objects;

/**
 * Holder for the device's location: the region (upper-case US state code).
 */
public class GeoData {
    String region;

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }
}
