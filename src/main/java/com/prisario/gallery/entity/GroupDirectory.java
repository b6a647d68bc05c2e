package com.prisario.gallery.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One level of a group/album drill-down (the group shown, null for the top level) with the scroll
 * position to restore when the user comes back to it.
 */
public class GroupDirectory implements Parcelable {

    private final GroupEntity entity;
    private int position;
    private int offset;
    private boolean restorePending;

    public GroupDirectory(GroupEntity entity) {
        this.entity = entity;
    }

    /** The group of this level; null for the top level. */
    public GroupEntity getEntity() {
        return entity;
    }

    public GroupEntity getGroupEntity() {
        return entity;
    }

    /** First visible adapter position saved when the user went deeper. */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
        this.restorePending = true;
    }

    /** Top offset in pixels of the first visible item. */
    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
        this.restorePending = true;
    }

    /** A saved scroll position waits to be restored. */
    public boolean needsRestore() {
        return restorePending;
    }

    public boolean hasScrollState() {
        return restorePending;
    }

    public boolean hasSavedPosition() {
        return restorePending;
    }

    /** The saved position was restored (or is no longer wanted). */
    public void markRestored() {
        restorePending = false;
    }

    public void clearRestore() {
        restorePending = false;
    }

    public void clearScrollState() {
        restorePending = false;
    }

    public void clearSavedPosition() {
        restorePending = false;
    }

    protected GroupDirectory(Parcel in) {
        entity = in.readParcelable(GroupEntity.class.getClassLoader());
        position = in.readInt();
        offset = in.readInt();
        restorePending = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(entity, flags);
        dest.writeInt(position);
        dest.writeInt(offset);
        dest.writeInt(restorePending ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GroupDirectory> CREATOR = new Creator<GroupDirectory>() {
        @Override
        public GroupDirectory createFromParcel(Parcel in) {
            return new GroupDirectory(in);
        }

        @Override
        public GroupDirectory[] newArray(int size) {
            return new GroupDirectory[size];
        }
    };
}
