package priteRex.Objects;

/**
 * Holder for one keyword suggestion: the franchise title shown in the list.
 */
public class KeywordResult {
    String fTitle;

    public String getfTitle() {
        return fTitle;
    }

    public void setfTitle(String fTitle) {
        this.fTitle = fTitle;
    }
}
