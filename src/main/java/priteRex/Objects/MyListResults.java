/*
 * Holds one listing's details as strings: identifiers, description, title, logo, investment range,
 * fees, founding data, unit counts, royalty terms, categories, charts, and availability, franchise
 * and separator flags. The only other field is a Boolean selection state. Each field has a plain
 * getter and setter with no conversion or checks, so any value a caller needs as a number must be
 * parsed by that caller.
 */
package priteRex.Objects;

public class MyListResults {

    /**
     * id and fId are separate fields, and each has its own setter.
     */
    String id;
    String fId;
    String fDesc;
    String fTitle;
    String fLogo;
    /**
     * The investment bounds are strings, so comparing them as text orders "9" after "10".
     */
    String fMinInvestment;
    String fMaxInvestment;
    String franchise_fees;
    String established;
    String franchising_since;
    /**
     * One unit-count field per year, with company-unit counts only for the last two of those
     * years.
     */
    String units_2009;
    String units_2010;
    String units_2011;
    String units_2012;
    String units_2013;
    String coUnits_2013;
    String coUnits_2012;
    String companyUnits;
    String royalty_type;
    String royalty_measure;
    String royalty_high;
    String royalty_low;
    String agreement_term;
    /**
     * An availability flag held as text, like isFranchise and isSeparator.
     */
    String isAvailable;
    String royaltyAmount;
    String categories;
    String charts;
    /**
     * A Boolean object, so it is null until set, and unboxing it into a boolean before then throws
     * NullPointerException.
     */
    Boolean isChecked;
    String isFranchise;
    /**
     * Stored as text, and set through its setter like any other field.
     */
    String isSeparator;

    public String getIsFranchise() {
        return isFranchise;
    }

    public void setIsFranchise(String isFranchise) {
        this.isFranchise = isFranchise;
    }

    public String getIsSeparator() {
        return isSeparator;
    }

    public void setIsSeparator(String isSeparator) {
        this.isSeparator = isSeparator;
    }

    public String getIsAvailable() {
        return isAvailable;
    }

    public void setIsAvailable(String isAvailable) {
        this.isAvailable = isAvailable;
    }

    public String getId() {
        return id;
    }

    public String getfId() {
        return fId;
    }

    public String getfDesc() {
        return fDesc;
    }

    public String getfTitle() {
        return fTitle;
    }

    public String getfLogo() {
        return fLogo;
    }

    public String getfMinInvestment() {
        return fMinInvestment;
    }

    public String getfMaxInvestment() {
        return fMaxInvestment;
    }

    public String getFranchise_fees() {
        return franchise_fees;
    }

    public String getEstablished() {
        return established;
    }

    public String getFranchising_since() {
        return franchising_since;
    }

    public String getUnits_2009() {
        return units_2009;
    }

    public String getUnits_2010() {
        return units_2010;
    }

    public String getUnits_2011() {
        return units_2011;
    }

    public String getUnits_2012() {
        return units_2012;
    }

    public String getUnits_2013() {
        return units_2013;
    }

    public String getCoUnits_2013() {
        return coUnits_2013;
    }

    public String getCoUnits_2012() {
        return coUnits_2012;
    }

    public String getCompanyUnits() {
        return companyUnits;
    }

    public String getRoyalty_type() {
        return royalty_type;
    }

    public String getRoyalty_measure() {
        return royalty_measure;
    }

    public String getRoyalty_high() {
        return royalty_high;
    }

    public String getRoyalty_low() {
        return royalty_low;
    }

    public String getAgreement_term() {
        return agreement_term;
    }

    /**
     * Returns null if setIsChecked has never been called.
     */
    public Boolean getIsChecked() {
        return isChecked;
    }

    public String getCategories() {
        return categories;
    }

    public String getRoyaltyAmount() {
        return royaltyAmount;
    }

    public String getCharts() {
        return charts;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setfId(String fId) {
        this.fId = fId;
    }

    public void setfDesc(String fDesc) {
        this.fDesc = fDesc;
    }

    public void setfTitle(String fTitle) {
        this.fTitle = fTitle;
    }

    public void setfLogo(String fLogo) {
        this.fLogo = fLogo;
    }

    public void setfMinInvestment(String fMinInvestment) {
        this.fMinInvestment = fMinInvestment;
    }

    public void setfMaxInvestment(String fMaxInvestment) {
        this.fMaxInvestment = fMaxInvestment;
    }

    public void setFranchise_fees(String franchise_fees) {
        this.franchise_fees = franchise_fees;
    }

    public void setEstablished(String established) {
        this.established = established;
    }

    public void setFranchising_since(String franchising_since) {
        this.franchising_since = franchising_since;
    }

    public void setUnits_2009(String units_2009) {
        this.units_2009 = units_2009;
    }

    public void setUnits_2010(String units_2010) {
        this.units_2010 = units_2010;
    }

    public void setUnits_2011(String units_2011) {
        this.units_2011 = units_2011;
    }

    public void setUnits_2012(String units_2012) {
        this.units_2012 = units_2012;
    }

    public void setUnits_2013(String units_2013) {
        this.units_2013 = units_2013;
    }

    public void setCompanyUnits(String companyUnits) {
        this.companyUnits = companyUnits;
    }

    public void setCoUnits_2012(String coUnits_2012) {
        this.coUnits_2012 = coUnits_2012;
    }

    public void setCoUnits_2013(String coUnits_2013) {
        this.coUnits_2013 = coUnits_2013;
    }

    public void setRoyalty_type(String royalty_type) {
        this.royalty_type = royalty_type;
    }

    public void setRoyalty_measure(String royalty_measure) {
        this.royalty_measure = royalty_measure;
    }

    public void setRoyalty_high(String royalty_high) {
        this.royalty_high = royalty_high;
    }

    public void setRoyalty_low(String royalty_low) {
        this.royalty_low = royalty_low;
    }

    public void setAgreement_term(String agreement_term) {
        this.agreement_term = agreement_term;
    }

    /**
     * Accepts null, which getIsChecked then returns unchanged.
     */
    public void setIsChecked(Boolean checked) {
        isChecked = checked;
    }

    public void setRoyaltyAmount(String royaltyAmount) {
        this.royaltyAmount = royaltyAmount;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public void setCharts(String charts) {
        this.charts = charts;
    }
}
