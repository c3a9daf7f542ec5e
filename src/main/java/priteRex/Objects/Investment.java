package priteRex.Objects;

/**
 * Holder for one investment range: the display text and its bounds as unparsed strings.
 */
public class Investment {
    String investment;
    String minValue;
    String maxValue;

    public String getInvestment() {
        return investment;
    }

    public void setInvestment(String investment) {
        this.investment = investment;
    }

    public String getMinValue() {
        return minValue;
    }

    public void setMinValue(String minValue) {
        this.minValue = minValue;
    }

    public String getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(String maxValue) {
        this.maxValue = maxValue;
    }
}
