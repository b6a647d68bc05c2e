/*
 * Groups string resource identifiers as mutable static ints. Most are fixed numbers, while confirm
 * and confirm_title come from the app's generated R class.
 */
package app.resources2;

import com.prisario.gallery.R;

public abstract class StringResourceIds {

    public static int titleResId = 2131820948;

    public static int subtitleResId = 2131821755;

    public static int messageResId = 2131822018;

    public static int actionResId = 2131822023;

    public static int hintResId = 2131822167;

    public static int errorResId = 2131822486;

    public static int confirm = R.string.confirm;

    public static int confirm_title = R.string.confirm_title;
}
