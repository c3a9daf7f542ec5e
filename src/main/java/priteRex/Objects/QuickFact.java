package priteRex.Objects;

/**
 * Holder for one quick fact of a franchise: its title and its data (HTML).
 */
public class QuickFact {
    String name;
    String data;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
