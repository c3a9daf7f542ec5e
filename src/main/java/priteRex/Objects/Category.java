package priteRex.Objects;

/**
 * Holder for one category: its display name and id, both as strings.
 */
public class Category {
    String category;
    String catId;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCatId() {
        return catId;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }
}
