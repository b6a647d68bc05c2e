package popup;

/**
 * A popup the activity closes on the next touch or back press while it is showing.
 */
public interface DismissCallback {

    boolean isShowing();

    void onDismiss();
}
