/*
 * Holds three style resource identifiers as mutable static ints.
 */
package app.resources2;

public abstract class StyleResourceIds {

    public static int themeStyleResId = 2131886329;

    public static int dialogStyleResId = 2131886341;

    public static int buttonStyleResId = 2131886342;
}
