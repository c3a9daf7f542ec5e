package priteRex.Objects;

/**
 * Holder for the device's location: the region (upper-case US state code), "" when none is known.
 */
public class GeoData {
    String region;

    public String getRegion() {
        return region == null ? "" : region;
    }

    public void setRegion(String region) {
        this.region = region;
    }
}
