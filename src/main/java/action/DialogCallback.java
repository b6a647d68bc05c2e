package action;

/**
 * Listener of a two-choice dialog. Each method returns whether the dialog should close.
 */
public interface DialogCallback {
    boolean onFirstChoice();

    boolean onSecondChoice();
}
