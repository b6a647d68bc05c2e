package app.option;

/**
 * Receives the choice made in the file-name conflict dialog (replace, skip, keep both) and
 * whether it applies to all remaining files.
 */
public interface OptionSelectListener {
    void onOptionSelected(int option, boolean applyToAll);
}
