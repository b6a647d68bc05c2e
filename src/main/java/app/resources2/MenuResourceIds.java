/*
 * Holds one menu resource identifier as a mutable static int.
 */
package app.resources2;

public abstract class MenuResourceIds {

    public static int menuItemResId = 2131492984;
}
