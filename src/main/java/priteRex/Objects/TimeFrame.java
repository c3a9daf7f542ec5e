package priteRex.Objects;

/**
 * Holder for one time frame: its label and its id (a day count as text).
 */
public class TimeFrame {
    String name;
    String id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
