/*
 * Two public, non-final static resource ids, iconOne and iconTwo.
 */
package app.resource;

/**
 * 资源id
 */
public abstract class DrawableIds {

    public static int iconOne = 2131231278;
    public static int iconTwo = 2131231282;

}
