package net.businessbroker.businessbroker;

/**
 * One row of the menu list: a section title, or an entry with a title and an icon (a drawable id).
 */
public class MenuListItem {
    public boolean isSection;
    public String title;
    public int icon;

    // a section
    public MenuListItem(String title) {
        this.isSection = true;
        this.title = title;
    }

    // an entry
    public MenuListItem(String title, int icon) {
        this.isSection = false;
        this.title = title;
        this.icon = icon;
    }
}
