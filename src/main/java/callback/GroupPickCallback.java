package callback;

import com.prisario.gallery.entity.GroupEntity;

/**
 * Listener of the album picker: the "new album" row, or the album chosen (null for none).
 */
public interface GroupPickCallback {
    void onNewGroup();

    void onGroupSelected(GroupEntity group);

    /** Same as {@link #onNewGroup()}: the picker's header row is the "new album" entry. */
    default void onHeaderClick() {
        onNewGroup();
    }
}
