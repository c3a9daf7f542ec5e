/*
 * Holds one inquiry history row's date, name, investment, ID and franchise flag as plain strings
 * behind getters and setters, with no checks, so an unset field reads as null.
 */
package priteRex.Objects;

public class InquiryHistory {
    String Date;
    String Name;
    String Investment;
    String fboId;
    /**
     * Kept as text rather than a boolean, so callers compare string values.
     */
    String isFranchise;

    public String getIsFranchise() {
        return isFranchise;
    }

    public void setIsFranchise(String isFranchise) {
        this.isFranchise = isFranchise;
    }

    public String getFboId() {
        return fboId;
    }

    public void setFboId(String fboId) {
        this.fboId = fboId;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getInvestment() {
        return Investment;
    }

    public void setInvestment(String investment) {
        Investment = investment;
    }
}
