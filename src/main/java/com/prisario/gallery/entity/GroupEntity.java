package com.prisario.gallery.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * An album (a folder of photos and videos, or a built-in one such as Favorites or Videos) or a
 * group (a user folder that holds albums). Its settings are a row of the {@code album} table of
 * gallery.db; count and cover are filled when it is loaded. Equal when it stands for the same
 * album or group, so selections survive reloads.
 */
public class GroupEntity extends GroupParent implements Parcelable {

    /** album.type of a user album. */
    public static final int TYPE_USER = 1;
    /** album.type of a built-in album. */
    public static final int TYPE_BUILT_IN = 2;

    /** album.group_type of a folder of albums. */
    public static final int GROUP_TYPE_GROUP = 1;

    // album table
    private int albumId;
    private String albumPath;
    private String bucketName;
    private int bucketId;
    private int sort = 9999;
    private int imageSortType;
    private boolean imageSortDesc;
    private int photoAlbumSort = 9999;
    private int videoAlbumSort = 9999;
    private int defaultSort = 9999;
    private long pinTime;
    private int albumType = TYPE_USER;
    private String coverPath;
    private long createTime;
    private int groupType;
    private int parentId;

    // filled on load
    private String path;
    private int count;
    private int orientation;
    private long coverLastModify;
    private long dateTaken;
    private long lastModify;
    private long startTime = -1;
    private long endTime = -1;
    private String address;
    private final List<GroupEntity> coverAlbumList = new ArrayList<>();
    private final List<ImageEntity> images = new ArrayList<>();

    public GroupEntity() {
    }

    public GroupEntity(int albumId) {
        this.albumId = albumId;
    }

    public GroupEntity(int albumId, String bucketName) {
        this.albumId = albumId;
        this.bucketName = bucketName;
    }

    public GroupEntity(int albumId, String bucketName, String albumPath) {
        this.albumId = albumId;
        this.bucketName = bucketName;
        this.albumPath = albumPath;
    }

    // ---------------------------------------------------------------- kind

    /** Kind of album: 0 a folder, else a built-in kind (2 favourites, 3 videos, 6 places, ...). */
    public int getAlbumId() {
        return albumId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    /** 1 a user album, 2 a built-in one (album.type). */
    public int getAlbumType() {
        return albumType;
    }

    public void setAlbumType(int albumType) {
        this.albumType = albumType;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    /** A folder of albums. */
    public boolean isGroup() {
        return groupType == GROUP_TYPE_GROUP;
    }

    public void setGroup(boolean group) {
        this.groupType = group ? GROUP_TYPE_GROUP : 0;
    }

    /** A plain album (a folder of photos, not a group). */
    public boolean isAlbum() {
        return !isGroup();
    }

    /** Row id of the group this album or group is filed in; 0 = the top level. */
    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    // ---------------------------------------------------------------- names

    /** Folder of the album; the place files are moved or copied to. */
    public String getAlbumPath() {
        return albumPath;
    }

    public void setAlbumPath(String albumPath) {
        this.albumPath = albumPath;
    }

    /** Name shown for the album. */
    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    /** MediaStore bucket id of the folder (the lower-cased folder path's hash). */
    public int getBucketId() {
        return bucketId;
    }

    public void setBucketId(int bucketId) {
        this.bucketId = bucketId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    // ---------------------------------------------------------------- order

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getPhotoAlbumSort() {
        return photoAlbumSort;
    }

    public void setPhotoAlbumSort(int photoAlbumSort) {
        this.photoAlbumSort = photoAlbumSort;
    }

    public int getVideoAlbumSort() {
        return videoAlbumSort;
    }

    public void setVideoAlbumSort(int videoAlbumSort) {
        this.videoAlbumSort = videoAlbumSort;
    }

    public int getDefaultSort() {
        return defaultSort;
    }

    public void setDefaultSort(int defaultSort) {
        this.defaultSort = defaultSort;
    }

    /** Sort of the images in this album; 0 or less = the global setting. */
    public int getImageSortType() {
        return imageSortType;
    }

    public void setImageSortType(int imageSortType) {
        this.imageSortType = imageSortType;
    }

    public boolean isImageSortDesc() {
        return imageSortDesc;
    }

    public void setImageSortDesc(boolean imageSortDesc) {
        this.imageSortDesc = imageSortDesc;
    }

    /** Time the album was pinned to the top; 0 = not pinned. */
    public long getPinTime() {
        return pinTime;
    }

    public void setPinTime(long pinTime) {
        this.pinTime = pinTime;
    }

    public boolean isPin() {
        return pinTime > 0;
    }

    public void setPin(boolean pin) {
        this.pinTime = pin ? System.currentTimeMillis() : 0;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    // ---------------------------------------------------------------- cover and content

    /** Path of the cover image shown for the album; empty for a new, empty album. */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** Cover chosen by the user (album.cover_path); empty = the latest image. */
    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    /** Rotation of the cover image in degrees. */
    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public long getCoverLastModify() {
        return coverLastModify;
    }

    public void setCoverLastModify(long coverLastModify) {
        this.coverLastModify = coverLastModify;
    }

    /** Key for the image loader's cache of the cover. */
    public String getSignatureKey() {
        return path + "_" + coverLastModify + "_" + orientation;
    }

    /** Number of photos and videos. */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }

    /** Newest modification among the album's files (or of the folder), in ms. */
    public long getLastModify() {
        return lastModify;
    }

    public void setLastModify(long lastModify) {
        this.lastModify = lastModify;
    }

    /** Date of the oldest item; -1 = not known. */
    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /** Date of the newest item; -1 = not known. */
    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /** First albums of a group, drawn as its cover; live list. */
    public List<GroupEntity> getCoverAlbumList() {
        return coverAlbumList;
    }

    /** Items collected for this album when it was built from a list; live list. */
    public List<ImageEntity> getImages() {
        return images;
    }

    // ---------------------------------------------------------------- equality

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GroupEntity) || o.getClass() != getClass()) {
            return false;
        }
        GroupEntity other = (GroupEntity) o;
        if (isGroup() != other.isGroup()) {
            return false;
        }
        if (isGroup()) {
            return groupId == other.groupId;
        }
        if (albumId != other.albumId) {
            return false;
        }
        if (albumPath != null || other.albumPath != null) {
            return albumPath != null && albumPath.equalsIgnoreCase(other.albumPath);
        }
        return TextUtils.equals(bucketName, other.bucketName);
    }

    @Override
    public int hashCode() {
        if (isGroup()) {
            return 31 + groupId;
        }
        int result = albumId;
        result = 31 * result + (albumPath != null ? albumPath.toLowerCase(Locale.ROOT).hashCode()
                : bucketName != null ? bucketName.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + albumId + ", " + bucketName + ", " + albumPath + "}";
    }

    // ---------------------------------------------------------------- Parcelable

    protected GroupEntity(Parcel in) {
        groupId = in.readInt();
        albumId = in.readInt();
        albumPath = in.readString();
        bucketName = in.readString();
        bucketId = in.readInt();
        sort = in.readInt();
        imageSortType = in.readInt();
        imageSortDesc = in.readInt() != 0;
        photoAlbumSort = in.readInt();
        videoAlbumSort = in.readInt();
        defaultSort = in.readInt();
        pinTime = in.readLong();
        albumType = in.readInt();
        coverPath = in.readString();
        createTime = in.readLong();
        groupType = in.readInt();
        parentId = in.readInt();
        path = in.readString();
        count = in.readInt();
        orientation = in.readInt();
        coverLastModify = in.readLong();
        dateTaken = in.readLong();
        lastModify = in.readLong();
        startTime = in.readLong();
        endTime = in.readLong();
        address = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(groupId);
        dest.writeInt(albumId);
        dest.writeString(albumPath);
        dest.writeString(bucketName);
        dest.writeInt(bucketId);
        dest.writeInt(sort);
        dest.writeInt(imageSortType);
        dest.writeInt(imageSortDesc ? 1 : 0);
        dest.writeInt(photoAlbumSort);
        dest.writeInt(videoAlbumSort);
        dest.writeInt(defaultSort);
        dest.writeLong(pinTime);
        dest.writeInt(albumType);
        dest.writeString(coverPath);
        dest.writeLong(createTime);
        dest.writeInt(groupType);
        dest.writeInt(parentId);
        dest.writeString(path);
        dest.writeInt(count);
        dest.writeInt(orientation);
        dest.writeLong(coverLastModify);
        dest.writeLong(dateTaken);
        dest.writeLong(lastModify);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeString(address);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GroupEntity> CREATOR = new Creator<GroupEntity>() {
        @Override
        public GroupEntity createFromParcel(Parcel in) {
            return new GroupEntity(in);
        }

        @Override
        public GroupEntity[] newArray(int size) {
            return new GroupEntity[size];
        }
    };
}
