package selection;

import app.album.ImageSelection;

/**
 * The selection of the similar-photo screen: an {@link ImageSelection} that reports to the
 * screen's {@link Listener}.
 */
public class SelectionHelper extends ImageSelection {

    /**
     * The screen's side of the selection.
     */
    public interface Listener {

        void onSelectionCountChanged(int selectedCount);

        /** The selection was emptied: the list must be redrawn. */
        void resetAdapterState();

        /** Selection mode went on (show the action bar) or off. */
        void onAnimationToggle(boolean showMenu);
    }

    public void setListener(final Listener listener) {
        super.setListener(listener == null ? null : new SelectionListener() {
            @Override
            public void onCountChanged(int count) {
                listener.onSelectionCountChanged(count);
            }

            @Override
            public void onModeChanged(boolean enabled) {
                listener.onAnimationToggle(enabled);
            }

            @Override
            public void onSelectionCleared() {
                listener.resetAdapterState();
            }
        });
    }

    /**
     * Something is selected and every selected item is a favourite: the screen then offers to
     * remove the favourite mark (its field keeps this answer under the name canMove).
     */
    public boolean canMove() {
        return isAllFavorite();
    }
}
