package action;

/**
 * Options a screen hands to the dialogs and file operations it starts: whether the operation
 * goes on by itself after a permission is granted, and how the dialog window treats the system
 * bars (for dialogs shown over a full-screen preview).
 */
public class DialogAction {
    private boolean autoContinue;
    private boolean immersive;
    private boolean hideNavigation;

    public DialogAction() {
    }

    public DialogAction(boolean autoContinue, boolean immersive, boolean hideNavigation) {
        this.autoContinue = autoContinue;
        this.immersive = immersive;
        this.hideNavigation = hideNavigation;
    }

    /**
     * The operation continues without asking again once the access it waited for is granted.
     */
    public boolean isAutoContinue() {
        return autoContinue;
    }

    public DialogAction setAutoContinue(boolean autoContinue) {
        this.autoContinue = autoContinue;
        return this;
    }

    /**
     * The dialog is shown over an immersive (full-screen) screen and keeps it so.
     */
    public boolean isImmersive() {
        return immersive;
    }

    public DialogAction setImmersive(boolean immersive) {
        this.immersive = immersive;
        return this;
    }

    /**
     * The dialog window hides the navigation bar.
     */
    public boolean hideNavigation() {
        return hideNavigation;
    }

    public DialogAction setHideNavigation(boolean hideNavigation) {
        this.hideNavigation = hideNavigation;
        return this;
    }
}
