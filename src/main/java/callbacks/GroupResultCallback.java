package callbacks;

import com.prisario.gallery.entity.GroupEntity;

/**
 * Receives the group (album folder) that the create-group dialog made.
 */
public interface GroupResultCallback {
    void onGroupCreated(GroupEntity group);
}
