/*
 * Holds one category's name and icon value as read from JSON; the two getters only read them.
 */
package app.model;

/**
 * One category of the server's list (Gson fills the fields by name).
 */
public class CategoryItem {
    private String cat_name;
    private String cat_icon;

    public String getCat_name() {
        return cat_name;
    }

    public String getCat_icon() {
        return cat_icon;
    }
}
