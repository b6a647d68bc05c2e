/*
 * Holds one public, non-final static resource id, themeAttr, that any code can reassign.
 */
package app.resource;

/**
 * 资源id
 */
public abstract class AttrIds {

    public static int themeAttr = 2130772037;
}
