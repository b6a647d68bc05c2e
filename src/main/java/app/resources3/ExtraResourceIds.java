/*
 * Holds three mutable static int values, read by class name.
 */
package app.resources3;

public abstract class ExtraResourceIds {
    public static int resIdExtraA = 2131886084;
    public static int resIdExtraB = 2131886085;
    public static int resIdExtraC = 2131886876;
}
