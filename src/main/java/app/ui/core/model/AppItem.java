/*
 * Holds one app entry's name, logo and link as read from JSON; only the parser sets them, and the
 * getters just read them.
 */
package app.ui.core.model;

/**
 * One entry of the apps list (Gson fills the fields by name).
 */
public class AppItem {
    private String app_name;
    private String app_logo;
    private String app_link;

    public String getApp_name() {
        return app_name;
    }

    public String getApp_logo() {
        return app_logo;
    }

    public String getApp_link() {
        return app_link;
    }
}
