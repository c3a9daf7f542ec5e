package priteRex.Objects;

/**
 * Holder for one sort choice: its label and the value sent to the server.
 */
public class Sort {
    String name;
    String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
