/* Stand-in for the prompt SDK (rating and consent prompts): its remote prompts are never fetched. */
package app.prompt;

import android.app.Activity;

/**
 * Shows the SDK's prompts through a launcher the app supplies. The prompts come from the SDK's
 * server, which is never contacted, so none is due.
 */
public class PromptManager {

    /**
     * Shows the app's own dialog for a prompt; the callback runs when the user agrees.
     */
    public interface DialogLauncher {
        void launch(Activity activity, Runnable callback);
    }

    private static final PromptManager INSTANCE = new PromptManager();

    private DialogLauncher launcher;

    private PromptManager() {
    }

    public static PromptManager getInstance() {
        return INSTANCE;
    }

    public void setDialogLauncher(DialogLauncher launcher) {
        this.launcher = launcher;
    }

    public DialogLauncher getDialogLauncher() {
        return launcher;
    }
}
