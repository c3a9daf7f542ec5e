/*
 * Holds one lead's franchise name, message, investment level, ID, status and header text, all as
 * strings. It has simple getters and setters and no validation or defaults, so any field never set
 * reads as null.
 */
package priteRex.Objects;

public class Lead {
    String FranName;
    String Message;
    String InvestmentLevel;
    String FBOID;
    String Status;
    String header;

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getFranName() {
        return FranName;
    }

    public void setFranName(String franName) {
        FranName = franName;
    }

    public String getInvestmentLevel() {
        return InvestmentLevel;
    }

    public void setInvestmentLevel(String investmentLevel) {
        InvestmentLevel = investmentLevel;
    }

    public String getFBOID() {
        return FBOID;
    }

    public void setFBOID(String FBOID) {
        this.FBOID = FBOID;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }


}
