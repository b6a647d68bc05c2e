/*
 * Three public, non-final static resource ids: layoutA, layoutB and layoutC.
 */
package app.resource;

/**
 * 资源id
 */
public abstract class LayoutIds {

    public static int layoutA = 2131493412;
    public static int layoutB = 2131493413;
    public static int layoutC = 2131493415;

}
