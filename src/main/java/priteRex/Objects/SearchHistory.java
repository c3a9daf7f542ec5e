/*
 * Holds one saved search: an ID, a display name, two argument strings and a timestamp string. The
 * accessors go by shorter names such as getName, getArgs and getTime, which read DisplayName,
 * Arguments and Timestamp.
 */
package priteRex.Objects;

public class SearchHistory {
    String id;
    String DisplayName;
    String Arguments;
    String Arguments2;
    /**
     * A plain string, so this class enforces no time format.
     */
    String Timestamp;

    public String getId() {
        return id;
    }

    public String getName() {
        return DisplayName;
    }

    public String getArgs() {
        return Arguments;
    }

    public String getArgs2() { return Arguments2;}

    public String getTime(){
        return Timestamp;
    }
    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.DisplayName = name;
    }

    public void setArgs(String args) {
        this.Arguments = args;
    }

    public void setArgs2(String args2) { this.Arguments2 = args2;}

    public void setTime(String time) { this.Timestamp = time;}


}
