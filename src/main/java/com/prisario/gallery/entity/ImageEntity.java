package com.prisario.gallery.entity;

import android.content.ContentUris;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

import opsource.FileSource;

/**
 * One photo or video: a row of the {@code image} table of gallery.db, a MediaStore item, or an
 * item of the private space / recycle bin. Two entities are equal when they stand for the same
 * file, so lists can be compared across reloads.
 */
public class ImageEntity extends BaseImageEntity implements Parcelable, FileSource {

    /** Address text of an item whose place is not known yet. */
    public static final String UNKNOWN_ADDRESS = "unknow_address";

    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 3;

    // stored columns
    private long id;
    private long mediaId;
    private String path;
    private String displayName;
    private long size;
    private long dateTaken;
    private long lastModify;
    private long dateAdded;
    private double longitude;
    private double latitude;
    private String address;
    private int mediaType = MEDIA_TYPE_IMAGE;
    private int bucketId;
    private String bucketName;
    private int orientation;
    private long collectTime;
    private long excludeTime;
    private long deleteTime;
    private long hideTime;
    private int width;
    private int height;
    private long duration;
    private long videoStartTime;
    private String subtitlePath;
    private int subtitleOffset;
    private int subtitleTrack;
    private int storyType;
    private String label;
    private int person = -1;

    // private space / recycle bin
    private String originalPath;
    private long privateTime;
    private String privateFolder;

    // album and story membership
    private int groupId;
    private int storyId;
    private String albumPath;

    // list state, not saved
    private String targetPath;
    private String groupTitle;
    private int indexInGroup;
    private ImageGroupEntity group;

    public ImageEntity() {
    }

    /**
     * A copy of this item (same file and values), for copy operations that then point it at
     * another path.
     */
    public ImageEntity copy() {
        Parcel parcel = Parcel.obtain();
        try {
            writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return new ImageEntity(parcel);
        } finally {
            parcel.recycle();
        }
    }

    // ---------------------------------------------------------------- BaseImageEntity

    @Override
    public boolean isGroup() {
        return false;
    }

    @Override
    public Object getGroupKey() {
        if (group != null) {
            return group.getGroupKey();
        }
        return groupTitle == null ? "" : groupTitle;
    }

    @Override
    public String getLabel() {
        return groupTitle == null ? "" : groupTitle;
    }

    @Override
    public void setGroupName(String name) {
        this.groupTitle = name;
    }

    // ---------------------------------------------------------------- identity

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /** MediaStore id of the file; 0 when it is not indexed. */
    public long getMediaId() {
        return mediaId;
    }

    public void setMediaId(long mediaId) {
        this.mediaId = mediaId;
    }

    /** Absolute path of the file. */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDataPath() {
        return path;
    }

    public void setDataPath(String path) {
        this.path = path;
    }

    public String getFilePath() {
        return path;
    }

    /** Key of the item in caches: its path. */
    public Object getUniqueKey() {
        return path;
    }

    /** Key for the image loader's cache; changes when the file or its rotation changes. */
    public String getSignatureKey() {
        return path + "_" + lastModify + "_" + size + "_" + orientation;
    }

    /** File name with extension, from the path. */
    public String getName() {
        if (path == null) {
            return "";
        }
        int index = path.lastIndexOf('/');
        return index < 0 ? path : path.substring(index + 1);
    }

    /** Name shown for the item: the display name when set, else the file name. */
    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getFileName() {
        return TextUtils.isEmpty(displayName) ? getName() : displayName;
    }

    public void setFileName(String fileName) {
        this.displayName = fileName;
    }

    // ---------------------------------------------------------------- kind

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public boolean isImage() {
        return mediaType != MEDIA_TYPE_VIDEO;
    }

    public boolean isVideo() {
        return mediaType == MEDIA_TYPE_VIDEO;
    }

    /** An empty slot in a list (no file behind it). */
    public boolean isPlaceholder() {
        return TextUtils.isEmpty(path);
    }

    /** True for formats a tiled (subsampling) decoder cannot read: animations and vector-less codecs. */
    public boolean isSubsamplingUnsupported() {
        String name = getName().toLowerCase(Locale.ROOT);
        return isVideo() || name.endsWith(".gif") || name.endsWith(".webp") || name.endsWith(".heic")
                || name.endsWith(".heif") || name.endsWith(".svg");
    }

    /** Videos are turned through the media store's orientation; photos by rewriting the file. */
    public boolean usesMediaRotation() {
        return isVideo();
    }

    // ---------------------------------------------------------------- size and times

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getFileSize() {
        return size;
    }

    public void setFileSize(long size) {
        this.size = size;
    }

    /** Time the photo was taken, in ms; the timeline's sort key. */
    public long getDateTaken() {
        return dateTaken;
    }

    public void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }

    public long getDate() {
        return dateTaken;
    }

    /** Last modification of the file, in ms. */
    public long getLastModify() {
        return lastModify;
    }

    public void setLastModify(long lastModify) {
        this.lastModify = lastModify;
    }

    public long getDateModified() {
        return lastModify;
    }

    public void setDateModified(long time) {
        this.lastModify = time;
    }

    public long getLastModified() {
        return lastModify;
    }

    public void setLastModified(long time) {
        this.lastModify = time;
    }

    public long getModifiedTime() {
        return lastModify;
    }

    public void setModifiedTime(long time) {
        this.lastModify = time;
    }

    public long getModifyTime() {
        return lastModify;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /** Video length in ms. */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getVideoStartTime() {
        return videoStartTime;
    }

    public void setVideoStartTime(long videoStartTime) {
        this.videoStartTime = videoStartTime;
    }

    /** Rotation in degrees: 0, 90, 180 or 270. */
    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getRotation() {
        return orientation;
    }

    public void setRotation(int rotation) {
        this.orientation = rotation;
    }

    // ---------------------------------------------------------------- place

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    // ---------------------------------------------------------------- album

    /** MediaStore bucket id of the folder (the lower-cased folder path's hash). */
    public int getBucketId() {
        return bucketId;
    }

    public void setBucketId(int bucketId) {
        this.bucketId = bucketId;
    }

    public int getAlbumBucketId() {
        return bucketId;
    }

    /** Folder display name. */
    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    /** Folder of the file; the album it belongs to. */
    public String getAlbumPath() {
        if (albumPath == null && path != null) {
            File parent = new File(path).getParentFile();
            return parent == null ? null : parent.getAbsolutePath();
        }
        return albumPath;
    }

    public void setAlbumPath(String albumPath) {
        this.albumPath = albumPath;
    }

    /** Row id of the group (album folder of albums) the item was filed in; 0 = none. */
    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    // ---------------------------------------------------------------- flags

    /** Time the item was marked as favourite; 0 = not a favourite. */
    public long getCollectTime() {
        return collectTime;
    }

    public void setCollectTime(long collectTime) {
        this.collectTime = collectTime;
    }

    public boolean isFavorite() {
        return collectTime > 0;
    }

    public void setFavorite(boolean favorite) {
        this.collectTime = favorite ? System.currentTimeMillis() : 0;
    }

    /** A favourite is a preferred pick for memories. */
    public boolean isPreferred() {
        return isFavorite();
    }

    /** A photo with people on it is a featured pick for memories. */
    public boolean isFeatured() {
        return person > 0;
    }

    /** Face scan result: -1 = not scanned, 0 = nobody, 1 = people. */
    public int getPerson() {
        return person;
    }

    public void setPerson(int person) {
        this.person = person;
    }

    /** Time the item was excluded from memories; 0 = included. */
    public long getExcludeTime() {
        return excludeTime;
    }

    public void setExcludeTime(long excludeTime) {
        this.excludeTime = excludeTime;
    }

    /** 1 when the item is left out of memories, else 0. */
    public int getDeleteState() {
        return excludeTime > 0 ? 1 : 0;
    }

    /**
     * Time the privacy mark was set (column story_hide_time); 0 = not marked. Marked items are
     * kept out of memories and counted apart.
     */
    public long getHideTime() {
        return hideTime;
    }

    public void setHideTime(long hideTime) {
        this.hideTime = hideTime;
    }

    public boolean isHidden() {
        return hideTime > 0;
    }

    /** True when the privacy mark is set (see {@link #getHideTime()}). */
    public boolean isValid() {
        return hideTime > 0;
    }

    /** User text of the item (column label). */
    public String getNote() {
        return label;
    }

    public void setNote(String note) {
        this.label = note;
    }

    // ---------------------------------------------------------------- private space / recycle bin

    /** Path the file had before it went to the private space or the recycle bin. */
    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    /** Time the item went to the private space; 0 = not private. */
    public long getPrivateTime() {
        return privateTime;
    }

    public void setPrivateTime(long privateTime) {
        this.privateTime = privateTime;
    }

    public long getHiddenTime() {
        return privateTime;
    }

    public boolean isPrivate() {
        return privateTime > 0;
    }

    public boolean isPrivacy() {
        return isPrivate();
    }

    public boolean isProtected() {
        return isPrivate();
    }

    /** Time the item went to the recycle bin; 0 = not recycled. */
    public long getDeleteTime() {
        return deleteTime;
    }

    public void setDeleteTime(long deleteTime) {
        this.deleteTime = deleteTime;
    }

    public boolean isRecycled() {
        return deleteTime > 0;
    }

    public boolean isTrashed() {
        return isRecycled();
    }

    /** Private and recycled items live in the app's own store rather than in gallery.db. */
    public boolean isStoredInApp() {
        return isPrivate() || isRecycled();
    }

    /** Base time of the recycle bin's "days left": the time it was deleted. */
    public long getTimestamp() {
        return deleteTime > 0 ? deleteTime : privateTime;
    }

    /** Name of the private album the item is filed under; empty = none. */
    public String getPrivateFolder() {
        return privateFolder;
    }

    public void setPrivateFolder(String privateFolder) {
        this.privateFolder = privateFolder;
    }

    public String getAlbumName() {
        return privateFolder;
    }

    public String getPrivateBucketName() {
        return privateFolder;
    }

    public String getGroupName() {
        return privateFolder;
    }

    /** Folder name the item had before it was hidden. */
    public String getOriginBucketName() {
        String source = originalPath != null ? originalPath : path;
        if (source == null) {
            return null;
        }
        File parent = new File(source).getParentFile();
        return parent == null ? null : parent.getName();
    }

    /** MediaStore-style bucket id of the folder the item had before it was hidden. */
    public int getOriginBucketId() {
        String source = originalPath != null ? originalPath : path;
        if (source == null) {
            return 0;
        }
        File parent = new File(source).getParentFile();
        return parent == null ? 0 : parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode();
    }

    // ---------------------------------------------------------------- stories

    /** Id of the memory (story) the item belongs to; 0 = none. */
    public int getStoryId() {
        return storyId;
    }

    public void setStoryId(int storyId) {
        this.storyId = storyId;
    }

    /** Kind of memory the item was collected for (column story_type). */
    public int getStoryType() {
        return storyType;
    }

    public void setStoryType(int storyType) {
        this.storyType = storyType;
    }

    public int getStoryTag() {
        return storyType;
    }

    // ---------------------------------------------------------------- subtitles

    public String getSubtitlePath() {
        return subtitlePath;
    }

    public void setSubtitlePath(String subtitlePath) {
        this.subtitlePath = subtitlePath;
    }

    public int getSubtitleOffset() {
        return subtitleOffset;
    }

    public void setSubtitleOffset(int subtitleOffset) {
        this.subtitleOffset = subtitleOffset;
    }

    public int getSubtitleTrack() {
        return subtitleTrack;
    }

    public void setSubtitleTrack(int subtitleTrack) {
        this.subtitleTrack = subtitleTrack;
    }

    // ---------------------------------------------------------------- list state

    /** Destination of the file operation under way (rename, move, hide, recycle, restore). */
    public String getTargetPath() {
        return targetPath;
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    public ImageGroupEntity getGroup() {
        return group;
    }

    public void setGroup(ImageGroupEntity group) {
        this.group = group;
    }

    public void setGroupTitle(String groupTitle) {
        this.groupTitle = groupTitle;
    }

    public String getTitle() {
        return groupTitle;
    }

    public String getSectionTitle() {
        return groupTitle;
    }

    /** Index of the item under its section header. */
    public int getIndexInGroup() {
        return indexInGroup;
    }

    public void setIndexInGroup(int indexInGroup) {
        this.indexInGroup = indexInGroup;
    }

    public int getGroupIndex() {
        return indexInGroup;
    }

    /** The item this one stands for (itself; a similar-photo entry returns its photo). */
    public ImageEntity getOriginal() {
        return this;
    }

    /** One line of details: the size in pixels, or the length of a video. */
    public String getInfo() {
        if (isVideo() && duration > 0) {
            long seconds = duration / 1000;
            return String.format(Locale.getDefault(), "%d:%02d", seconds / 60, seconds % 60);
        }
        if (width > 0 && height > 0) {
            return width + " x " + height;
        }
        return "";
    }

    // ---------------------------------------------------------------- FileSource

    public String getMimeType() {
        String extension = MimeTypeMap.getFileExtensionFromUrl(getName().replace(' ', '_'));
        String type = extension == null ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
        if (type == null) {
            type = isVideo() ? "video/*" : "image/*";
        }
        return type;
    }

    /**
     * Uri of the file: index 0 is the MediaStore content Uri when the item is indexed, any other
     * index (or an item not indexed) gives the file Uri.
     */
    public Uri getUri(int index) {
        if (index == 0 && mediaId > 0) {
            Uri base = isVideo() ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            return ContentUris.withAppendedId(base, mediaId);
        }
        return path == null ? null : Uri.fromFile(new File(path));
    }

    // ---------------------------------------------------------------- equality

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ImageEntity)) {
            return false;
        }
        ImageEntity other = (ImageEntity) o;
        if (path == null || other.path == null) {
            return path == null && other.path == null && id == other.id;
        }
        return path.equalsIgnoreCase(other.path);
    }

    @Override
    public int hashCode() {
        return path == null ? (int) (id ^ (id >>> 32)) : path.toLowerCase(Locale.ROOT).hashCode();
    }

    @Override
    public String toString() {
        return "ImageEntity{" + path + "}";
    }

    // ---------------------------------------------------------------- Parcelable

    protected ImageEntity(Parcel in) {
        id = in.readLong();
        mediaId = in.readLong();
        path = in.readString();
        displayName = in.readString();
        size = in.readLong();
        dateTaken = in.readLong();
        lastModify = in.readLong();
        dateAdded = in.readLong();
        longitude = in.readDouble();
        latitude = in.readDouble();
        address = in.readString();
        mediaType = in.readInt();
        bucketId = in.readInt();
        bucketName = in.readString();
        orientation = in.readInt();
        collectTime = in.readLong();
        excludeTime = in.readLong();
        deleteTime = in.readLong();
        hideTime = in.readLong();
        width = in.readInt();
        height = in.readInt();
        duration = in.readLong();
        videoStartTime = in.readLong();
        subtitlePath = in.readString();
        subtitleOffset = in.readInt();
        subtitleTrack = in.readInt();
        storyType = in.readInt();
        label = in.readString();
        person = in.readInt();
        originalPath = in.readString();
        privateTime = in.readLong();
        privateFolder = in.readString();
        groupId = in.readInt();
        storyId = in.readInt();
        albumPath = in.readString();
        targetPath = in.readString();
        groupTitle = in.readString();
        indexInGroup = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(mediaId);
        dest.writeString(path);
        dest.writeString(displayName);
        dest.writeLong(size);
        dest.writeLong(dateTaken);
        dest.writeLong(lastModify);
        dest.writeLong(dateAdded);
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
        dest.writeString(address);
        dest.writeInt(mediaType);
        dest.writeInt(bucketId);
        dest.writeString(bucketName);
        dest.writeInt(orientation);
        dest.writeLong(collectTime);
        dest.writeLong(excludeTime);
        dest.writeLong(deleteTime);
        dest.writeLong(hideTime);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(duration);
        dest.writeLong(videoStartTime);
        dest.writeString(subtitlePath);
        dest.writeInt(subtitleOffset);
        dest.writeInt(subtitleTrack);
        dest.writeInt(storyType);
        dest.writeString(label);
        dest.writeInt(person);
        dest.writeString(originalPath);
        dest.writeLong(privateTime);
        dest.writeString(privateFolder);
        dest.writeInt(groupId);
        dest.writeInt(storyId);
        dest.writeString(albumPath);
        dest.writeString(targetPath);
        dest.writeString(groupTitle);
        dest.writeInt(indexInGroup);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImageEntity> CREATOR = new Creator<ImageEntity>() {
        @Override
        public ImageEntity createFromParcel(Parcel in) {
            return new ImageEntity(in);
        }

        @Override
        public ImageEntity[] newArray(int size) {
            return new ImageEntity[size];
        }
    };
}
