package priteRex.Objects;

/**
 * Holder for one state: name, id and code, all as strings. The code stays null until set.
 */
public class State {
    String state;
    String stateId;
    String stateCode;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getStateId() {
        return stateId;
    }

    public void setStateId(String stateId) {
        this.stateId = stateId;
    }

    public String getStateCode() {
        return stateCode;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }
}
