package com.prisario.gallery.entity;

/**
 * Anything that can be filed under a group (a folder of albums): an album or a group. Holds the
 * row id of the group in the {@code album} table.
 */
public abstract class GroupParent {

    /** Row id in the album table; 0 = not stored / the top level. */
    protected int groupId;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }
}
