/*
 * Holds the gallery's multi-select state: an ordered list of selected ImageEntity items plus a
 * selection-mode flag. Changes go through selectItem, updateSelection, setSelectedItems or
 * retainSelected, and each of these ends by reporting the new count to the optional
 * SelectionListener. setSelectionMode also turns drag selection on or off in the attached
 * SlidingSelectLayout. Many public members only forward to these under other names, so the
 * behavior lives in the first group.
 */
package app.album;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class ImageSelection {
    /**
     * Kept in selection order, and getLastSelected relies on the newest item being at the end.
     * updateSelection replaces this list with a LinkedList.
     */
    private List selectedItems = new ArrayList();
    private boolean inSelectionMode;
    private SelectionListener listener;
    private SlidingSelectLayout slidingLayout;

    // --- Listener interface ---

    public interface SelectionListener {
        void onCountChanged(int count);
        void onModeChanged(boolean enabled);
        void onSelectionCleared();
    }

    private void notifyListenerClear() {
        if (listener != null) {
            listener.onSelectionCleared();
        }
    }

    /**
     * Keeps items of source absent from removed, in source's order, using equals/hashCode. Example: [a,
     * b, c] minus [b] gives [a, c].
     */
    private List difference(List source, List removed) {
        LinkedList result = new LinkedList();
        HashSet removedSet = new HashSet(removed);
        Iterator it = source.iterator();
        while (it.hasNext()) {
            Object item = it.next();
            if (!removedSet.contains(item)) {
                result.add((ImageEntity) item);
            }
        }
        return result;
    }

    // --- Public API ---

    public void selectItem(ImageEntity entity, boolean selected) {
        // Removing first keeps the item from appearing twice and moves a re-selected item to the
        // end. For example, [a, b] plus a gives [b, a].
        this.selectedItems.remove(entity);
        if (selected) {
            this.selectedItems.add(entity);
        }
        notifyCountChanged();
    }

    public void updateSelection(List items, boolean selected) {
        // Drops every given item, then re-adds them all at the end when selecting. For example,
        // items [b, d] applied to [a, b, c] give [a, c, b, d] with selected true and [a, c] with
        // false.
        List diff = difference(this.selectedItems, items);
        this.selectedItems = diff;
        if (selected) {
            diff.addAll(items);
        }
        notifyCountChanged();
    }

    /**
     * Works like selectItem, then also fires onSelectionCleared after onCountChanged.
     */
    public void selectItemWithClear(ImageEntity entity, boolean selected) {
        this.selectedItems.remove(entity);
        if (selected) {
            this.selectedItems.add(entity);
        }
        notifyCountChanged();
        notifyListenerClear();
    }

    public void clearSelection() {
        this.selectedItems.clear();
        notifyCountChanged();
    }

    /**
     * Returns the most recently added item, or null when nothing is selected.
     */
    public ImageEntity getLastSelected() {
        if (this.selectedItems.size() > 0) {
            List list = this.selectedItems;
            return (ImageEntity) list.get(list.size() - 1);
        }
        return null;
    }

    /**
     * Returns the live list, not a copy, so changes made through it bypass the listener.
     */
    public List getSelectedItems() {
        return this.selectedItems;
    }

    public boolean areAllSelectedValid() {
        // Stops at the first invalid item; an empty selection counts as valid.
        Iterator it = this.selectedItems.iterator();
        while (it.hasNext()) {
            if (!((ImageEntity) it.next()).isValid()) {
                return false;
            }
        }
        return true;
    }

    public boolean isSelectionMode() {
        return this.inSelectionMode;
    }

    public boolean isSelected(ImageEntity entity) {
        if (entity == null) {
            return false;
        }
        return this.selectedItems.contains(entity);
    }

    public boolean isAllSelected(List items) {
        if (items == null) {
            return false;
        }
        // Ignores duplicates and order. An empty items list gives true and a null one gives false.
        return new HashSet(this.selectedItems).containsAll(items);
    }

    public void notifyCountChanged() {
        if (this.listener != null) {
            this.listener.onCountChanged(this.selectedItems.size());
        }
    }

    /**
     * Keeps only selected items also present in shownItems, in selection order.
     */
    public void retainSelected(List shownItems) {
        // The HashSet gives constant-time lookups. For example, selected [c, a] with shown [a, b]
        // leaves [a].
        HashSet shownSet = new HashSet(shownItems);
        ArrayList retained = new ArrayList();
        Iterator it = this.selectedItems.iterator();
        while (it.hasNext()) {
            ImageEntity imageEntity = (ImageEntity) it.next();
            if (shownSet.contains(imageEntity)) {
                retained.add(imageEntity);
            }
        }
        setSelectedItems(retained);
    }

    public void setSlidingLayout(SlidingSelectLayout slidingSelectLayout) {
        this.slidingLayout = slidingSelectLayout;
    }

    /**
     * Clears this list before copying. selectAll and setSelection pass a new ArrayList copy, which
     * keeps this working even when they are given getSelectedItems().
     */
    public void setSelectedItems(List items) {
        this.selectedItems.clear();
        this.selectedItems.addAll(items);
        notifyCountChanged();
    }

    /**
     * Leaving selection mode empties the list without calling onCountChanged; the listener gets
     * only onModeChanged. An attached sliding layout follows the flag.
     */
    public void setSelectionMode(boolean enabled) {
        this.inSelectionMode = enabled;
        SlidingSelectLayout slidingSelectLayout = this.slidingLayout;
        if (slidingSelectLayout != null) {
            slidingSelectLayout.setSelectEnabled(enabled);
        }
        if (!this.inSelectionMode) {
            this.selectedItems.clear();
        }
        if (this.listener != null) {
            this.listener.onModeChanged(enabled);
        }
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    // Names other screens use for the members above.

    public boolean isSelectMode() {
        return isSelectionMode();
    }

    public void setSelectMode(boolean enabled) {
        setSelectionMode(enabled);
    }

    public boolean isSelecting() {
        return isSelectionMode();
    }

    public void setSelecting(boolean enabled) {
        setSelectionMode(enabled);
    }

    public void select(ImageEntity entity, boolean selected) {
        selectItem(entity, selected);
    }

    public void setSelected(ImageEntity entity, boolean selected) {
        selectItem(entity, selected);
    }

    public void selectAll(List items) {
        setSelectedItems(new ArrayList(items));
    }

    public void selectAll(List items, boolean selected) {
        updateSelection(items, selected);
    }

    public void setSelection(List items) {
        setSelectedItems(new ArrayList(items));
    }

    /** The list shown changed: selected items no longer in it are dropped. */
    public void syncItems(List items) {
        retainSelected(items);
    }

    public void setItems(List items) {
        retainSelected(items);
    }

    public void attachLayout(SlidingSelectLayout layout) {
        setSlidingLayout(layout);
    }

    public void setSelectLayout(SlidingSelectLayout layout) {
        setSlidingLayout(layout);
    }

    public List getSelected() {
        return getSelectedItems();
    }

    /**
     * True when something is selected and every selected item is a favourite; the favourite
     * action then removes the mark instead of adding it.
     */
    public boolean isAllFavorite() {
        if (this.selectedItems.isEmpty()) {
            return false;
        }
        for (Object item : this.selectedItems) {
            if (!((ImageEntity) item).isFavorite()) {
                return false;
            }
        }
        return true;
    }
}
