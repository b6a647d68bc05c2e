package app.resources;

/**
 * Menu ids, read through R. The fields are not final, like the other holders.
 */
public abstract class MenuIds {
    public static int menu_security_setting = R.menu.menu_security_setting;
}
