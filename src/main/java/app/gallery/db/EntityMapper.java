/*
 * Converts gallery items and albums to and from the app's own database rows. toRecord and
 * toAlbumValues build ContentValues for writes, while toImage and toGroup rebuild entities through
 * small lookup helpers that fall back to a default when a column is absent or NULL. bucketIdOf
 * turns a path into a folder key, and toRecord uses it so that the folder stored with an item
 * always matches the path being written; MediaDataSource's readRow uses it as well when MediaStore
 * gives no bucket id.
 */
package app.gallery.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.util.Locale;

/**
 * Maps entities to rows of gallery.db's {@code image} and {@code album} tables (see
 * GalleryDbHelper) and back. Rows are read by column name, since upgraded databases order the
 * columns differently from fresh ones.
 */
public class EntityMapper {

    private EntityMapper() {
    }

    /** MediaStore's bucket id of a file: the hash of its lower-cased folder path. */
    public static int bucketIdOf(String path) {
        // A null path gives 0, the same id as a path with no parent folder.
        if (path == null) {
            return 0;
        }
        File parent = new File(path).getParentFile();
        // For example, "/sdcard/DCIM/Camera/a.jpg" and "/sdcard/dcim/camera/b.jpg" both hash
        // "/sdcard/dcim/camera" and so share one id. Locale.ROOT keeps the lower-casing the same
        // whatever the device language is.
        return parent == null ? 0 : parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode();
    }

    /** The image-table row of an item, as kept for the path it now has. */
    public static ContentValues toRecord(ImageEntity image) {
        // No _id is put, so the same values serve both an insert, which gets a new key, and an
        // update by _id, which keeps the row's key.
        ContentValues values = new ContentValues();
        values.put("media_id", image.getMediaId());
        values.put("_data", image.getPath());
        values.put("_size", image.getSize());
        values.put("_time", image.getDateTaken());
        values.put("last_modify", image.getLastModify());
        values.put("longitude", image.getLongitude());
        values.put("latitude", image.getLatitude());
        values.put("address", image.getAddress());
        values.put("media_type", image.getMediaType());
        int bucketId = image.getBucketId();
        String bucketName = image.getBucketName();
        if (image.getPath() != null) {
            // The folder follows the path, which changes on moves and renames.
            bucketId = bucketIdOf(image.getPath());
            File parent = new File(image.getPath()).getParentFile();
            // The stored name is kept only when the folder is unchanged and a name exists. For
            // example, an item stored with the id of "/a/Camera" and now at "/a/Trips/x.jpg" gets
            // a new id, so its name becomes "Trips". An item still in its folder keeps a name
            // MediaStore gave it, even one that differs from the folder's name.
            if (parent != null && (TextUtils.isEmpty(bucketName) || bucketId != image.getBucketId())) {
                bucketName = parent.getName();
            }
        }
        // With a null path, the entity's own bucket id and name are written unchanged.
        values.put("bucket_id", bucketId);
        values.put("bucket_name", bucketName);
        values.put("orientation", image.getOrientation());
        values.put("collect_time", image.getCollectTime());
        values.put("exclude_time", image.getExcludeTime());
        values.put("delete_time", image.getDeleteTime());
        values.put("width", image.getWidth());
        values.put("height", image.getHeight());
        values.put("duration", image.getDuration());
        values.put("video_start_time", image.getVideoStartTime());
        values.put("subtitle_path", image.getSubtitlePath());
        values.put("subtitle_offset", image.getSubtitleOffset());
        // The subtitle track is kept in the subtitle_position column, and toImage reads it back
        // from that same column, so the two must change together.
        values.put("subtitle_position", image.getSubtitleTrack());
        values.put("story_type", image.getStoryType());
        values.put("story_hide_time", image.getHideTime());
        values.put("label", image.getNote());
        values.put("is_person", image.getPerson());
        return values;
    }

    private static int index(Cursor cursor, String column) {
        return cursor.getColumnIndex(column);
    }

    private static long getLong(Cursor cursor, String column) {
        int i = index(cursor, column);
        // A column the query did not select (index -1) or a NULL cell both give 0, so rows of
        // older schemas still load.
        return i < 0 || cursor.isNull(i) ? 0 : cursor.getLong(i);
    }

    private static int getInt(Cursor cursor, String column, int defValue) {
        int i = index(cursor, column);
        return i < 0 || cursor.isNull(i) ? defValue : cursor.getInt(i);
    }

    private static double getDouble(Cursor cursor, String column) {
        int i = index(cursor, column);
        return i < 0 || cursor.isNull(i) ? 0 : cursor.getDouble(i);
    }

    private static String getString(Cursor cursor, String column) {
        int i = index(cursor, column);
        // A column the query did not select gives null, not an exception.
        return i < 0 ? null : cursor.getString(i);
    }

    /** An item from an image-table row (also reads the private-store columns when present). */
    public static ImageEntity toImage(Cursor cursor) {
        ImageEntity image = new ImageEntity();
        image.setId(getLong(cursor, "_id"));
        image.setMediaId(getLong(cursor, "media_id"));
        image.setPath(getString(cursor, "_data"));
        image.setSize(getLong(cursor, "_size"));
        image.setDateTaken(getLong(cursor, "_time"));
        image.setLastModify(getLong(cursor, "last_modify"));
        image.setLongitude(getDouble(cursor, "longitude"));
        image.setLatitude(getDouble(cursor, "latitude"));
        String address = getString(cursor, "address");
        // A null or empty stored address reaches callers as the unknown-address marker, never as
        // null or "".
        image.setAddress(TextUtils.isEmpty(address) ? ImageEntity.UNKNOWN_ADDRESS : address);
        image.setMediaType(getInt(cursor, "media_type", ImageEntity.MEDIA_TYPE_IMAGE));
        image.setBucketId(getInt(cursor, "bucket_id", 0));
        image.setBucketName(getString(cursor, "bucket_name"));
        image.setOrientation(getInt(cursor, "orientation", 0));
        image.setCollectTime(getLong(cursor, "collect_time"));
        image.setExcludeTime(getLong(cursor, "exclude_time"));
        image.setDeleteTime(getLong(cursor, "delete_time"));
        image.setWidth(getInt(cursor, "width", 0));
        image.setHeight(getInt(cursor, "height", 0));
        image.setDuration(getLong(cursor, "duration"));
        image.setVideoStartTime(getLong(cursor, "video_start_time"));
        image.setSubtitlePath(getString(cursor, "subtitle_path"));
        image.setSubtitleOffset(getInt(cursor, "subtitle_offset", 0));
        image.setSubtitleTrack(getInt(cursor, "subtitle_position", 0));
        image.setStoryType(getInt(cursor, "story_type", 0));
        image.setHideTime(getLong(cursor, "story_hide_time"));
        image.setNote(getString(cursor, "label"));
        // -1 when the column is absent or NULL, so that case stays distinct from a stored 0.
        image.setPerson(getInt(cursor, "is_person", -1));
        // columns of joined or private-store queries
        if (index(cursor, "story_id") >= 0) {
            image.setStoryId(getInt(cursor, "story_id", 0));
        }
        // original_path marks a private-store row; only then are the other two private columns
        // read.
        if (index(cursor, "original_path") >= 0) {
            image.setOriginalPath(getString(cursor, "original_path"));
            image.setPrivateTime(getLong(cursor, "private_time"));
            image.setPrivateFolder(getString(cursor, "private_folder"));
        }
        return image;
    }

    /** The album-table row of an album or group (without _id). */
    public static ContentValues toAlbumValues(GroupEntity group) {
        ContentValues values = new ContentValues();
        values.put("album_id", group.getAlbumId());
        values.put("album_path", group.getAlbumPath());
        // A null name is stored as "", so toGroup reads it back as "" rather than null.
        values.put("album_name", group.getBucketName() == null ? "" : group.getBucketName());
        values.put("bucket_id", group.getBucketId());
        values.put("sort", group.getSort());
        values.put("image_sort_type", group.getImageSortType());
        // SQLite has no boolean type, so the flag is stored as 1 or 0 and toGroup treats any
        // non-zero value as true.
        values.put("image_sort_desc", group.isImageSortDesc() ? 1 : 0);
        values.put("photo_album_sort", group.getPhotoAlbumSort());
        values.put("video_album_sort", group.getVideoAlbumSort());
        values.put("default_sort", group.getDefaultSort());
        values.put("pin_time", group.getPinTime());
        values.put("type", group.getAlbumType());
        values.put("cover_path", group.getCoverPath());
        values.put("group_type", group.getGroupType());
        values.put("group_parent", group.getParentId());
        return values;
    }

    /** An album or group from an album-table row. */
    public static GroupEntity toGroup(Cursor cursor) {
        GroupEntity group = new GroupEntity(getInt(cursor, "album_id", 0), getString(cursor, "album_name"),
                getString(cursor, "album_path"));
        group.setGroupId(getInt(cursor, "_id", 0));
        group.setBucketId(getInt(cursor, "bucket_id", 0));
        // 9999 when absent or NULL, as for the other three sort fields below.
        group.setSort(getInt(cursor, "sort", 9999));
        group.setImageSortType(getInt(cursor, "image_sort_type", 0));
        group.setImageSortDesc(getInt(cursor, "image_sort_desc", 0) != 0);
        group.setPhotoAlbumSort(getInt(cursor, "photo_album_sort", 9999));
        group.setVideoAlbumSort(getInt(cursor, "video_album_sort", 9999));
        group.setDefaultSort(getInt(cursor, "default_sort", 9999));
        group.setPinTime(getLong(cursor, "pin_time"));
        group.setAlbumType(getInt(cursor, "type", GroupEntity.TYPE_USER));
        group.setCoverPath(getString(cursor, "cover_path"));
        // toAlbumValues puts neither create_time nor modify_time, so an update built from it
        // leaves these two columns as the table holds them.
        group.setCreateTime(getLong(cursor, "create_time"));
        group.setLastModify(getLong(cursor, "modify_time"));
        group.setGroupType(getInt(cursor, "group_type", 0));
        group.setParentId(getInt(cursor, "group_parent", 0));
        return group;
    }
}
