/*
 * One public, non-final static resource id, styleA.
 */
package app.resource;

/**
 * 资源id
 */
public abstract class StyleIds {

    public static int styleA = 2131886890;

}
