/*
 * Plain data holder for one franchise search row. Setters fill it and getters return the values
 * unchanged, with no checks or conversions. Every field except isChecked is text, including
 * numbers and flags, so callers parse or compare the strings themselves. The fields are
 * package-private, so code in this package, such as the tablet subclass, can read them directly.
 */
package priteRex.Objects;

/**
 * Holder for one franchise search result. Every field except isChecked is an unparsed string.
 * smartPick and isChecked start as false, so the adapters can read them before they are set.
 */
public class SearchResultFranchise {
    /**
     * Two identifiers, each set on its own; nothing here keeps them related.
     */
    String id;
    String fId;
    String fDesc;
    String fTitle;
    String fLogo;
    /**
     * Held as text, so comparing two of them as strings gives the wrong order: "90000" sorts after
     * "100000". Parse them before comparing amounts.
     */
    String fMinInvestment;
    String fMaxInvestment;
    String franchise_fees;
    String established;
    String franchising_since;
    /**
     * One unit count per year, each its own string that stays null until set; there is no list
     * form to loop over.
     */
    String units_2009;
    String units_2010;
    String units_2011;
    String units_2012;
    String units_2013;
    String coUnits_2013;
    String coUnits_2012;
    String companyUnits;
    /**
     * Royalty measure, bounds and amount are stored separately; nothing here combines or checks
     * them against each other.
     */
    String royalty_measure;
    String royalty_high;
    String royalty_low;
    String agreement_term;
    String royaltyAmount;
    String categories;
    String charts;
    /**
     * A String, not a Boolean. It starts as the text "false", so code must compare text, as in
     * "true".equals(getSmartPick()), and a row whose setter is never called reads "false" rather
     * than null.
     */
    String smartPick = "false";
    /**
     * Starts false so a row can be read before its check state is set. setIsChecked(null) would
     * make getIsChecked() return null, and unboxing that into a boolean throws
     * NullPointerException.
     */
    Boolean isChecked = false;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getfId() {
        return fId;
    }

    public void setfId(String fId) {
        this.fId = fId;
    }

    public String getfDesc() {
        return fDesc;
    }

    public void setfDesc(String fDesc) {
        this.fDesc = fDesc;
    }

    public String getfTitle() {
        return fTitle;
    }

    public void setfTitle(String fTitle) {
        this.fTitle = fTitle;
    }

    public String getfLogo() {
        return fLogo;
    }

    public void setfLogo(String fLogo) {
        this.fLogo = fLogo;
    }

    public String getfMinInvestment() {
        return fMinInvestment;
    }

    public void setfMinInvestment(String fMinInvestment) {
        this.fMinInvestment = fMinInvestment;
    }

    public String getfMaxInvestment() {
        return fMaxInvestment;
    }

    public void setfMaxInvestment(String fMaxInvestment) {
        this.fMaxInvestment = fMaxInvestment;
    }

    public String getFranchise_fees() {
        return franchise_fees;
    }

    public void setFranchise_fees(String franchise_fees) {
        this.franchise_fees = franchise_fees;
    }

    public String getEstablished() {
        return established;
    }

    public void setEstablished(String established) {
        this.established = established;
    }

    public String getFranchising_since() {
        return franchising_since;
    }

    public void setFranchising_since(String franchising_since) {
        this.franchising_since = franchising_since;
    }

    public String getUnits_2009() {
        return units_2009;
    }

    public void setUnits_2009(String units_2009) {
        this.units_2009 = units_2009;
    }

    public String getUnits_2010() {
        return units_2010;
    }

    public void setUnits_2010(String units_2010) {
        this.units_2010 = units_2010;
    }

    public String getUnits_2011() {
        return units_2011;
    }

    public void setUnits_2011(String units_2011) {
        this.units_2011 = units_2011;
    }

    public String getUnits_2012() {
        return units_2012;
    }

    public void setUnits_2012(String units_2012) {
        this.units_2012 = units_2012;
    }

    public String getUnits_2013() {
        return units_2013;
    }

    public void setUnits_2013(String units_2013) {
        this.units_2013 = units_2013;
    }

    public String getCoUnits_2013() {
        return coUnits_2013;
    }

    public void setCoUnits_2013(String coUnits_2013) {
        this.coUnits_2013 = coUnits_2013;
    }

    public String getCoUnits_2012() {
        return coUnits_2012;
    }

    public void setCoUnits_2012(String coUnits_2012) {
        this.coUnits_2012 = coUnits_2012;
    }

    public String getCompanyUnits() {
        return companyUnits;
    }

    public void setCompanyUnits(String companyUnits) {
        this.companyUnits = companyUnits;
    }

    public String getRoyalty_measure() {
        return royalty_measure;
    }

    public void setRoyalty_measure(String royalty_measure) {
        this.royalty_measure = royalty_measure;
    }

    public String getRoyalty_high() {
        return royalty_high;
    }

    public void setRoyalty_high(String royalty_high) {
        this.royalty_high = royalty_high;
    }

    public String getRoyalty_low() {
        return royalty_low;
    }

    public void setRoyalty_low(String royalty_low) {
        this.royalty_low = royalty_low;
    }

    public String getAgreement_term() {
        return agreement_term;
    }

    public void setAgreement_term(String agreement_term) {
        this.agreement_term = agreement_term;
    }

    public String getRoyaltyAmount() {
        return royaltyAmount;
    }

    public void setRoyaltyAmount(String royaltyAmount) {
        this.royaltyAmount = royaltyAmount;
    }

    public String getCategories() {
        return categories;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public String getCharts() {
        return charts;
    }

    public void setCharts(String charts) {
        this.charts = charts;
    }

    public String getSmartPick() {
        return smartPick;
    }

    public void setSmartPick(String smartPick) {
        this.smartPick = smartPick;
    }

    public Boolean getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(Boolean isChecked) {
        this.isChecked = isChecked;
    }
}
