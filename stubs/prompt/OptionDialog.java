/* Stand-in for the prompt SDK's option dialog: its remote prompt content is never fetched, so nothing shows. */
package prompt;

import android.app.Activity;

/**
 * The SDK's option prompt. Its options come from the SDK's remote content, which is never
 * fetched, so there is nothing to show and no option is chosen.
 */
public class OptionDialog {

    private OptionDialog() {
    }

    /**
     * Returns false: the prompt was not shown.
     */
    public static boolean show(Activity activity, OptionDialogConfig config) {
        return false;
    }
}
