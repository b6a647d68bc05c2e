/*
 * Holds three theme resource identifiers as mutable static ints.
 */
package app.resources2;

public abstract class ThemeResourceIds {

    public static int primaryResId = 2131296758;

    public static int secondaryResId = 2131296815;

    public static int tertiaryResId = 2131298316;
}
