/*
 * Mutable pair of a public index and a selected flag, with getters mirroring the fields.
 */
package app.model;

public class SelectionState {
    public int index;
    public boolean selected;

    public SelectionState(int index, boolean selected) {
        this.index = index;
        this.selected = selected;
    }

    public int getIndex() {
        return index;
    }

    public boolean isSelected() {
        return selected;
    }
}
