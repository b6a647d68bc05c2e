/*
 * Two public, non-final static resource ids, dimenA and dimenB.
 */
package app.resource;

/**
 * 资源id
 */
public abstract class DimenIds {

    public static int dimenA = 2131821516;
    public static int dimenB = 2131821517;


}
