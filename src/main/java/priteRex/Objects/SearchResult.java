package priteRex.Objects;

/**
 * Holds one search result's ID, name, description, price, cash flow, revenue, state, logo, record
 * type and availability as strings, plus two Boolean flags for featured and checked. Several
 * accessor names differ from their fields: getDec reads desc, getCashFLow reads cashFlow and
 * getFeatureListing reads featuredListing.
 */
public class SearchResult {
    String id;
    String name;
    String desc;
    String price;
    String cashFlow;
    String revenue;
    String state;
    /**
     * A Boolean object, so it is null until setFeaturedListing runs, and unboxing it before then
     * throws NullPointerException.
     */
    Boolean featuredListing;
    String isAvailable;
    /**
     * Also a Boolean object, so it stays null until setIsChecked is called.
     */
    Boolean isChecked;
    String logo;
    /**
     * Stored as text with no checks, so any string is accepted.
     */
    String recordType;
    public String getRecordType() {
        return recordType;
    }

    public void setRecordType(String recordType) {
        this.recordType = recordType;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public Boolean getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(Boolean checked) { isChecked = checked; }

    public String getIsAvailable() {
        return isAvailable;
    }

    public void setIsAvailable(String isAvailable) { this.isAvailable = isAvailable; }

    public String getId() {
        return id;
    }

    public String getState(){
        return state;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Note the capital L in the getter name, while the setter is setCashFlow.
     */
    public String getCashFLow() {
        return cashFlow;
    }

    public String getRevenue() {
        return revenue;
    }

    /**
     * Returns featuredListing, which may be null.
     */
    public Boolean getFeatureListing(){ return featuredListing; }

    /**
     * The getter for desc, which is written through setDesc.
     */
    public String getDec() {
        return desc;
    }

    public String getName() {
        return name;
    }

    public void setName(String title) {
        this.name = title;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }


    public void setPrice(String price) {
        this.price = price;
    }

    public void setCashFlow(String cashFlow) {
        this.cashFlow = cashFlow;
    }

    public void setRevenue(String revenue) {
        this.revenue = revenue;
    }

    public void setFeaturedListing(Boolean featuredListing){ this.featuredListing = featuredListing; }
}
