/*
 * Plain holder pairing a county's display name with its code; both are strings and stay null until
 * set.
 */
package priteRex.Objects;

/**
 * Holder for one county: name and code.
 */
public class County {
    String name;
    String code;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
