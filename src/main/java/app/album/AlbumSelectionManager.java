/*
 * Holds the select mode flag, the set of selected albums or groups, the latest list, and the
 * listeners of one album list. Each change that actually alters the mode or the selection calls
 * notifyMode or notifyCount, which call every alias callback method on each listener. Most public
 * methods are other names that forward to setSelectMode, setSelected, setSelectedItems,
 * clearSelection or setAlbums. setAlbums is the step that trims the selection after a reload.
 */
package app.album;

import android.text.TextUtils;

import com.prisario.gallery.entity.GroupEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Selection of albums and groups in album lists (the album counterpart of ImageSelection): the
 * select mode, the selected entries, and listeners told of count and mode changes. Entries are
 * compared with equals, so a selection survives a reload of the list.
 */
public class AlbumSelectionManager {

    /**
     * Told of selection changes. The screens name the two events differently, so every name is
     * offered; each is called on every change.
     */
    public interface SelectionCallback {
        /**
         * Every callback method has an empty default, so a listener overrides only the name its
         * screen uses.
         */
        default void onSelectedCountChanged(int count) {
        }

        default void onSelectionCountChanged(int count) {
        }

        default void onCountChanged(int count) {
        }

        default void onItemCountChange(int count) {
        }

        default void onSelectionChanged(int count) {
        }

        default void onSelectCountChange(int count) {
        }

        default void onEditModeChanged(boolean selecting) {
        }

        default void onSelectModeChanged(boolean selecting) {
        }

        default void onModeChanged(boolean selecting) {
        }

        default void onSelectModeChange(boolean selecting) {
        }

        /** The group pages' name for entering (true) or leaving select mode. */
        default void onSelectAllChange(boolean selecting) {
        }
    }

    /** Listener of album pages. */
    public interface SelectionListener extends SelectionCallback {
    }

    /** Listener of group pages and search. */
    public interface Listener extends SelectionCallback {
    }

    /** Listener of the places screen. */
    public interface SelectionCountListener extends SelectionCallback {
    }

    /**
     * A LinkedHashSet holds no duplicates and keeps the order in which entries were added, using
     * GroupEntity's equals and hashCode.
     */
    private final Set<GroupEntity> selected = new LinkedHashSet<>();
    /**
     * Holds no null and no duplicate, since addListener checks both and setListener skips null.
     */
    private final List<SelectionCallback> listeners = new ArrayList<>();
    /**
     * A copy of the last list given to setAlbums; setAlbums is the only method that reads it.
     */
    private final List<GroupEntity> items = new ArrayList<>();
    private boolean selectMode;

    public AlbumSelectionManager() {
    }

    // ---------------------------------------------------------------- listeners

    /** Makes this the only listener. */
    public void setListener(SelectionCallback listener) {
        // Also drops any listeners added with addListener.
        listeners.clear();
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void addListener(SelectionCallback listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(SelectionCallback listener) {
        listeners.remove(listener);
    }

    private void notifyCount() {
        int count = selected.size();
        // Iterating over a copy lets a listener add or remove listeners from inside its callback
        // without a ConcurrentModificationException.
        for (SelectionCallback listener : new ArrayList<>(listeners)) {
            // All six count methods run for each listener, so a listener that overrides two of
            // them hears each change twice.
            listener.onSelectedCountChanged(count);
            listener.onSelectionCountChanged(count);
            listener.onCountChanged(count);
            listener.onItemCountChange(count);
            listener.onSelectionChanged(count);
            listener.onSelectCountChange(count);
        }
    }

    private void notifyMode() {
        for (SelectionCallback listener : new ArrayList<>(listeners)) {
            listener.onEditModeChanged(selectMode);
            listener.onSelectModeChanged(selectMode);
            listener.onModeChanged(selectMode);
            listener.onSelectModeChange(selectMode);
            // onSelectAllChange receives the mode flag as well, not a select-all state.
            listener.onSelectAllChange(selectMode);
        }
    }

    // ---------------------------------------------------------------- mode

    public boolean isSelectMode() {
        return selectMode;
    }

    /** Enters or leaves select mode; leaving it clears the selection. */
    public void setSelectMode(boolean selectMode) {
        // Setting the current mode again does nothing and notifies no one.
        if (this.selectMode == selectMode) {
            return;
        }
        this.selectMode = selectMode;
        // The emptiness check is taken before clearing, so a count event follows only when leaving
        // the mode really removed entries, and it comes after the mode event. Entering the mode
        // keeps any existing selection.
        boolean hadSelection = !selected.isEmpty();
        if (!selectMode) {
            selected.clear();
        }
        notifyMode();
        if (hadSelection && !selectMode) {
            notifyCount();
        }
    }

    public boolean isSelectionMode() {
        return selectMode;
    }

    public void setSelectionMode(boolean selectMode) {
        setSelectMode(selectMode);
    }

    public boolean isSelecting() {
        return selectMode;
    }

    public void setSelecting(boolean selectMode) {
        setSelectMode(selectMode);
    }

    public boolean isEditMode() {
        return selectMode;
    }

    public void setEditMode(boolean selectMode) {
        setSelectMode(selectMode);
    }

    public boolean isSelectable() {
        return selectMode;
    }

    public void setSelectable(boolean selectMode) {
        setSelectMode(selectMode);
    }

    // ---------------------------------------------------------------- entries

    public boolean isSelected(GroupEntity group) {
        // Null is never selected.
        return group != null && selected.contains(group);
    }

    public boolean isGroupSelected(GroupEntity group) {
        return isSelected(group);
    }

    public void setSelected(GroupEntity group, boolean select) {
        if (group == null) {
            return;
        }
        // Set.add and Set.remove report whether anything changed, so selecting an entry that is
        // already selected sends no event. The mode is not checked here.
        boolean changed = select ? selected.add(group) : selected.remove(group);
        if (changed) {
            notifyCount();
        }
    }

    public void selectGroup(GroupEntity group, boolean select) {
        setSelected(group, select);
    }

    public void setGroupSelected(GroupEntity group, boolean select) {
        setSelected(group, select);
    }

    public void selectItem(GroupEntity group, boolean select) {
        setSelected(group, select);
    }

    /** Selects exactly these entries. */
    public void setSelectedItems(Collection<? extends GroupEntity> groups) {
        // Always notifies, even when the new set equals the old one; duplicates collapse, so
        // selecting [a, a, b] gives a count of 2.
        selected.clear();
        if (groups != null) {
            selected.addAll(groups);
        }
        notifyCount();
    }

    public void selectAll(List<? extends GroupEntity> groups) {
        setSelectedItems(groups);
    }

    public void selectAllGroups(List<? extends GroupEntity> groups) {
        setSelectedItems(groups);
    }

    public void clearSelection() {
        // Notifies only when something was actually removed.
        if (!selected.isEmpty()) {
            selected.clear();
            notifyCount();
        }
    }

    public void clearSelected() {
        clearSelection();
    }

    public boolean hasSelection() {
        return !selected.isEmpty();
    }

    /** The selected entries, in the order they were selected. */
    public List<GroupEntity> getSelectedItems() {
        // Returns a copy, so changing the returned list leaves the selection unchanged.
        return new ArrayList<>(selected);
    }

    public List<GroupEntity> getSelectedGroups() {
        return getSelectedItems();
    }

    /** Cover paths of the selected entries. */
    public List<String> getSelectedPaths() {
        List<String> paths = new ArrayList<>();
        for (GroupEntity group : selected) {
            // Entries with a null or empty path are skipped, so this list can be shorter than the
            // selected count.
            if (!TextUtils.isEmpty(group.getPath())) {
                paths.add(group.getPath());
            }
        }
        return paths;
    }

    // ---------------------------------------------------------------- list changes

    /**
     * The list was reloaded: entries no longer in it leave the selection, and entries equal to
     * selected ones take their place.
     */
    public void setAlbums(List<? extends GroupEntity> groups) {
        items.clear();
        if (groups != null) {
            items.addAll(groups);
        }
        // The kept entries are taken in the new list's order and as the new list's instances, so
        // after a reload the selection follows the list's order rather than the order of
        // selection.
        Set<GroupEntity> kept = new LinkedHashSet<>();
        for (GroupEntity group : items) {
            if (selected.contains(group)) {
                kept.add(group);
            }
        }
        // kept only holds entries that were already selected, so an equal size means an unchanged
        // set. For example, selected {a, b, c} and a new list [b, d, a] give kept {b, a}; the size
        // drops from 3 to 2, so listeners hear a count of 2.
        boolean changed = kept.size() != selected.size();
        selected.clear();
        selected.addAll(kept);
        if (changed) {
            notifyCount();
        }
    }

    /**
     * These five methods are other names for setAlbums.
     */
    public void updateAlbums(List<? extends GroupEntity> groups) {
        setAlbums(groups);
    }

    public void retainGroups(List<? extends GroupEntity> groups) {
        setAlbums(groups);
    }

    public void retainSelected(List<? extends GroupEntity> groups) {
        setAlbums(groups);
    }

    public void syncSelection(List<? extends GroupEntity> groups) {
        setAlbums(groups);
    }

    public void updateList(List<? extends GroupEntity> groups) {
        setAlbums(groups);
    }
}
