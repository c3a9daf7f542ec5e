package priteRex.Objects;

/**
 * Holder for one testimonial: its author and its text (HTML).
 */
public class Testimonial {
    String name;
    String testimonal;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTestimonal() {
        return testimonal;
    }

    public void setTestimonal(String testimonal) {
        this.testimonal = testimonal;
    }
}
